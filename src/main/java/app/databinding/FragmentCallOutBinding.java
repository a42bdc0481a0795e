/*
 * Fills the outgoing call layout from a CallInfoModel. mapBindings places the 19 mapped views in
 * slots 1 to 19, and the constructor hands most of them to CallOutFragmentBinding while keeping
 * the number text here. setCallInfo, or setVariable with the matching id, stores the model, sets
 * dirty bit 0x1 and requests a rebind. executeBindings then takes and clears the flags under the
 * lock and, if any of 0x1 or 0x2 is set, copies the avatar, number and signal icon into their
 * views.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.common.main.model.CallInfoModel;
import net.zaltatro.shanyu.R;

/**
 * Binding for the outgoing call layout. callInfo fills the avatar, the number and the signal
 * icon. dirtyFlags bits: 0x1 callInfo set, 0x2 full rebind.
 */
public class FragmentCallOutBinding extends CallOutFragmentBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot numbers follow the order of the views in the layout, from ll_call_info at 1 to
     * iv_call_reject at 19.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ll_call_info, 1);
        sViewsWithIds.put(R.id.iv_avatar, 2);
        sViewsWithIds.put(R.id.tv_avatar, 3);
        sViewsWithIds.put(R.id.tv_contact_name, 4);
        sViewsWithIds.put(R.id.tv_call_number, 5);
        sViewsWithIds.put(R.id.iv_call_signal, 6);
        sViewsWithIds.put(R.id.ch_call_timer, 7);
        sViewsWithIds.put(R.id.ll_call_buttons, 8);
        sViewsWithIds.put(R.id.tv_call_mute, 9);
        sViewsWithIds.put(R.id.tv_call_kb, 10);
        sViewsWithIds.put(R.id.tv_call_speaker, 11);
        sViewsWithIds.put(R.id.tv_call_pause, 12);
        sViewsWithIds.put(R.id.tv_call_bluetooth, 13);
        sViewsWithIds.put(R.id.tv_call_add, 14);
        sViewsWithIds.put(R.id.ll_transfer_conference, 15);
        sViewsWithIds.put(R.id.tv_call_transfer, 16);
        sViewsWithIds.put(R.id.tv_call_conference, 17);
        sViewsWithIds.put(R.id.dialpad, 18);
        sViewsWithIds.put(R.id.iv_call_reject, 19);
    }
    // views
    public final android.widget.LinearLayout rootLayout;
    public final TextView numberText;
    /**
     * Starts with all bits set, and the constructor's invalidateAll then replaces that with 0x2.
     */
    public long mDirtyFlags = -1L;

    public FragmentCallOutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 20 = the root slot plus the 19 mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public FragmentCallOutBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order, not slot order: for example slot 8,
        // ll_call_buttons, becomes callButtonsLayout, and slot 4, tv_contact_name, is passed last
        // as tvContactName.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.Chronometer) bindings[7]
            , (net.zaltatro.app.view.dialpad.DialpadView) bindings[18]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[14]
            , (TextView) bindings[13]
            , (TextView) bindings[17]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (TextView) bindings[16]
            , (TextView) bindings[4]
            );
        // Slot 5, tv_call_number, is held only here and receives callInfo's number during
        // executeBindings.
        this.numberText = (TextView) bindings[5];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 forces the next pass to update the views even if no callInfo has been set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the id 4 is accepted here, and it is routed to setCallInfo; any other id returns
        // false so a caller can tell it was not taken.
        if (4 == variableId) {
            setCallInfo((CallInfoModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setCallInfo(CallInfoModel callInfo) {
        // The model is stored before the dirty bit is set, so a pass that sees the bit also sees
        // the new model.
        this.callInfo = callInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells this binding's own observers that the variable with the same id 4 changed.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under one lock, so a setCallInfo during the pass sets a
        // fresh bit and gets its own later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so all three views come from the same model even if setCallInfo
        // runs meanwhile.
        CallInfoModel callInfo = this.callInfo;
        Drawable callInfoAvatar = null;
        String callInfoNumber = null;
        Drawable callInfoAudioLevel = null;

        // Example: after setCallInfo alone, dirtyFlags is 0x1, and 0x1 & 0x3 is 1, so the views
        // update; with dirtyFlags 0 the pass leaves them as they are.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null callInfo the avatar, number and signal icon are cleared.
            if (callInfo != null) {
                callInfoAvatar = callInfo.getAvatar();
                callInfoNumber = callInfo.getNumber();
                callInfoAudioLevel = callInfo.getAudioLevel();
            }
            this.ivAvatar.setImageDrawable(callInfoAvatar);
            this.numberText.setText(callInfoNumber);
            this.ivCallSignal.setImageDrawable(callInfoAudioLevel);
        }
    }
}
