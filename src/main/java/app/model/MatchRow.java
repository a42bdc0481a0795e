package app.model;

import android.graphics.drawable.Drawable;

/**
 * Row model of the dial match list (item_match_dialer_list): a round letter avatar, the name and
 * the matched number.
 */
public class MatchRow {
    public Drawable avatarDrawable;
    public char avatarChar;
    public String name;
    public String phone;

    public MatchRow(Drawable avatarDrawable, char avatarChar, String name, String phone) {
        this.avatarDrawable = avatarDrawable;
        this.avatarChar = avatarChar;
        this.name = name;
        this.phone = phone;
    }

    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    public char getAvatarChar() {
        return avatarChar;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
