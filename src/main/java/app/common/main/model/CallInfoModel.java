package app.common.main.model;

import android.graphics.drawable.Drawable;

/**
 * What the outgoing call screen (fragment_call_out) shows of the call: the avatar, the callee's
 * name and number, and the signal level icon.
 */
public class CallInfoModel {
    public Drawable avatar;
    public String name;
    public String number;
    public Drawable audioLevel;

    public CallInfoModel(Drawable avatar, String name, String number, Drawable audioLevel) {
        this.avatar = avatar;
        this.name = name;
        this.number = number;
        this.audioLevel = audioLevel;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public String getNumber() {
        return number;
    }

    public Drawable getAudioLevel() {
        return audioLevel;
    }
}
