package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for the library of the same name, which no registry serves: hears a showcase shown
 * and dismissed.
 */
public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView);

    void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView);
}
