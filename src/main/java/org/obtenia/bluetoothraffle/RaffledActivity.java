/*
 * Shows the winners of the latest raffle round in a list under a toolbar whose back arrow leaves
 * the screen. The devices come from the DeviceRaffledRound singleton, which RaffleFragment fills
 * before starting this activity.
 */
package org.obtenia.bluetoothraffle;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.obtenia.bluetoothraffle.adapter.DeviceRaffledListAdapter;
import org.obtenia.bluetoothraffle.adapter.DeviceRaffledRound;

public class RaffledActivity extends AppCompatActivity {
    private ListView mListDevices;
    public static final int REQUEST_RAFFLED_ACTIVITY = 10;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_raffled);
        // The request constant is reused as the result code. RaffleFragment's onActivityResult does
        // not act on it; MainActivity's contracts the sheet on it.
        setResult(REQUEST_RAFFLED_ACTIVITY);
        initToolbar();
        bindComponents();
    }

    private void bindComponents() {
        mListDevices = findViewById(R.id.activity_raffled_list);
        // Uses the round as stored when the activity is created; a later raffle does not update
        // this list.
        mListDevices.setAdapter(new DeviceRaffledListAdapter(this, DeviceRaffledRound.getInstance().getRoundDevices()));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.activity_raffled_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Back navigation goes through onBackPressed, so the result set in onCreate is
            // delivered.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

}
