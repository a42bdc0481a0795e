/*
 * Exposes every view of the outgoing call screen as a typed final field and declares the callInfo
 * variable. A subclass maps the layout, hands the views to the constructor and implements
 * setCallInfo, which stores the model and schedules the views to be filled from it. Apart from
 * that one variable, the fields only give code direct access to the views.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.main.model.CallInfoModel;
import net.zaltatro.app.view.dialpad.DialpadView;

/**
 * Base binding for the outgoing call screen: the callee's info, the call timer, the call control
 * buttons, the in-call dialpad and the hang-up button. callInfo is set through setCallInfo.
 */
public abstract class CallOutFragmentBinding extends ViewDataBinding {
    public final LinearLayout callButtonsLayout;
    public final LinearLayout callInfoLayout;
    public final LinearLayout transferConferenceLayout;
    public final Chronometer callTimer;
    public final DialpadView dialpad;
    public final ImageView ivAvatar;
    public final ImageView ivCallReject;
    public final ImageView ivCallSignal;
    public final TextView tvAvatar;
    public final TextView tvCallAdd;
    public final TextView tvCallBluetooth;
    public final TextView tvCallConference;
    public final TextView tvCallKb;
    public final TextView tvCallMute;
    public final TextView tvCallPause;
    public final TextView tvCallSpeaker;
    public final TextView tvCallTransfer;
    public final TextView tvContactName;
    /**
     * Read by the subclass during executeBindings; it stays null until setCallInfo is called, and
     * a null value clears the bound views.
     */
    public CallInfoModel callInfo;

    /**
     * Several parameters share a type, especially the TextViews, so a subclass that passes two of
     * them in swapped order still compiles but fills the wrong fields; the order here must match
     * what the subclass passes.
     */
    public CallOutFragmentBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , LinearLayout callButtonsLayout
        , LinearLayout callInfoLayout
        , LinearLayout transferConferenceLayout
        , Chronometer callTimer
        , DialpadView dialpad
        , ImageView ivAvatar
        , ImageView ivCallReject
        , ImageView ivCallSignal
        , TextView tvAvatar
        , TextView tvCallAdd
        , TextView tvCallBluetooth
        , TextView tvCallConference
        , TextView tvCallKb
        , TextView tvCallMute
        , TextView tvCallPause
        , TextView tvCallSpeaker
        , TextView tvCallTransfer
        , TextView tvContactName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callButtonsLayout = callButtonsLayout;
        this.callInfoLayout = callInfoLayout;
        this.transferConferenceLayout = transferConferenceLayout;
        this.callTimer = callTimer;
        this.dialpad = dialpad;
        this.ivAvatar = ivAvatar;
        this.ivCallReject = ivCallReject;
        this.ivCallSignal = ivCallSignal;
        this.tvAvatar = tvAvatar;
        this.tvCallAdd = tvCallAdd;
        this.tvCallBluetooth = tvCallBluetooth;
        this.tvCallConference = tvCallConference;
        this.tvCallKb = tvCallKb;
        this.tvCallMute = tvCallMute;
        this.tvCallPause = tvCallPause;
        this.tvCallSpeaker = tvCallSpeaker;
        this.tvCallTransfer = tvCallTransfer;
        this.tvContactName = tvContactName;
    }

    /**
     * FragmentCallOutBinding stores the model, marks it dirty and requests a rebind; setVariable
     * calls this for the callInfo variable id.
     */
    public abstract void setCallInfo(CallInfoModel callInfo);
}
