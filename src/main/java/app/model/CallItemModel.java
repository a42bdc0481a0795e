package app.model;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

/**
 * Row model of the call log list (item_dialer_list). The day header is shown above the first
 * call of each day.
 */
public class CallItemModel extends BaseObservable {
    public boolean checked;
    public boolean checkable;
    public Drawable avatarDrawable;
    public char avatarChar;
    public String primaryText;
    public Drawable icon;
    public String secondaryText;
    public String durationText;
    public String dateTime;
    public String dateText;
    public boolean newDay;
    public boolean badgeVisible;

    public CallItemModel(boolean checked, boolean checkable, Drawable avatarDrawable, char avatarChar,
                         String primaryText, Drawable icon, String secondaryText, String durationText,
                         String dateTime, String dateText, boolean newDay, boolean badgeVisible) {
        this.checked = checked;
        this.checkable = checkable;
        this.avatarDrawable = avatarDrawable;
        this.avatarChar = avatarChar;
        this.primaryText = primaryText;
        this.icon = icon;
        this.secondaryText = secondaryText;
        this.durationText = durationText;
        this.dateTime = dateTime;
        this.dateText = dateText;
        this.newDay = newDay;
        this.badgeVisible = badgeVisible;
    }

    public boolean isChecked() {
        return checked;
    }

    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    public char getAvatarChar() {
        return avatarChar;
    }

    /**
     * The call type icon (in, out or missed).
     */
    public Drawable getIcon() {
        return icon;
    }

    public boolean isBadgeVisible() {
        return badgeVisible;
    }

    /**
     * The day header text: today, yesterday or the date.
     */
    public String getDayHeader() {
        return dateText;
    }

    public boolean isDayHeaderVisible() {
        return newDay;
    }

    /**
     * The name, or the number when there is no name.
     */
    public String getName() {
        return primaryText;
    }

    /**
     * The number, or the unknown-contact text.
     */
    public String getNumber() {
        return secondaryText;
    }

    public String getDuration() {
        return durationText;
    }

    public String getDateTime() {
        return dateTime;
    }
}
