package app.model;

import android.databinding.BaseObservable;

/**
 * State of the contacts screen (fragment_contact). The title bar carries the SIP button and is
 * shown while SIP is enabled; the status bar spacer goes with search. When the screen sits inside
 * the contact toggle frame (main_fun_type 3), the frame has its own status bar and SIP button, and
 * both are turned off. The letter hint text starts hidden; the side bar shows it while touched.
 */
public class ContactsViewModel extends BaseObservable {
    public boolean searchEnabled = true;
    public boolean sipEnabled = true;
    public String letterHint;
    public boolean letterHintVisible;

    public ContactsViewModel() {
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
        // status bar spacer visibility
        notifyPropertyChanged(6);
    }

    public void setSipEnabled(boolean sipEnabled) {
        this.sipEnabled = sipEnabled;
        // titleBar visibility
        notifyPropertyChanged(20);
    }

    public String getLetterHint() {
        return letterHint;
    }

    public boolean isLetterHintVisible() {
        return letterHintVisible;
    }

    public boolean isTitleBarVisible() {
        return sipEnabled;
    }

    public boolean isStatusBarVisible() {
        return searchEnabled;
    }
}
