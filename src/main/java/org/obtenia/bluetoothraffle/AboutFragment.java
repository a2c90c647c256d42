/*
 * Shows one padded TextView, built in code rather than inflated, holding the app's name, a blank
 * line and the about text.
 */
package org.obtenia.bluetoothraffle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's name and what it does.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // 24 dp in pixels: at a density of 2.0 this gives 48 px, and the cast truncates any
        // fraction.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.app_name) + "\n\n" + getString(R.string.fragment_about_text));
        return text;
    }
}
