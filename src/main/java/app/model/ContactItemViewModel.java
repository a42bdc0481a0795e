package app.model;

import android.databinding.BaseObservable;
import android.graphics.drawable.Drawable;

/**
 * Row model of the contact list (item_contact_list). The row shows a letter header above the
 * first contact of each initial group, a round letter avatar, the name and, in match mode, the
 * phone number.
 */
public class ContactItemViewModel extends BaseObservable {
    public boolean checked;
    public boolean checkable;
    public char avatarChar;
    public Drawable avatarDrawable;
    public String name;
    public String phone;
    public boolean matchMode;
    public String tag;
    public boolean groupHeader;

    public ContactItemViewModel(boolean checked, boolean checkable, char avatarChar, Drawable avatarDrawable,
                                String name, String phone, boolean matchMode, String tag, boolean groupHeader) {
        this.checked = checked;
        this.checkable = checkable;
        this.avatarChar = avatarChar;
        this.avatarDrawable = avatarDrawable;
        this.name = name;
        this.phone = phone;
        this.matchMode = matchMode;
        this.tag = tag;
        this.groupHeader = groupHeader;
    }

    public boolean isChecked() {
        return checked;
    }

    public char getAvatarChar() {
        return avatarChar;
    }

    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    /**
     * The group letter shown in the header row.
     */
    public String getGroupLetter() {
        return tag;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public String getName() {
        return name;
    }

    /**
     * The phone number, shown only while the list shows matches.
     */
    public String getPhone() {
        return phone;
    }

    public boolean isMatchMode() {
        return matchMode;
    }
}
