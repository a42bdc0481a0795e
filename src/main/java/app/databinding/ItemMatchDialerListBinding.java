/*
 * Binds one MatchRow to a list row. setItem, or setVariable with id 13, stores the row, sets dirty
 * bit 0x1 and asks for a rebind. executeBindings then copies the avatar drawable and character,
 * the name and the phone into the row's views. invalidateAll sets bit 0x2 instead, and either bit
 * triggers the same full update because only one variable exists.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import app.model.MatchRow;
import net.zaltatro.shanyu.R;

/**
 * Binds one MatchRow of the dial match list: the round letter avatar, the name and the matched
 * number. dirtyFlags bits: 0x1 item set, 0x2 full rebind.
 */
public class ItemMatchDialerListBinding extends RelativeTextBaseBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_avatar, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        sViewsWithIds.put(R.id.tv_phone, 3);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x2, since
     * field initialisers run right after the super constructor returns.
     */
    public long mDirtyFlags = -1L;

    public ItemMatchDialerListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ItemMatchDialerListBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent constructor's parameter order, not slot order: 0 is the
        // root, then 3, 1 and 2.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 13 must stay equal to the id setItem passes to notifyPropertyChanged; any other id is
        // refused with false.
        if (13 == variableId) {
            setItem((MatchRow) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setItem(MatchRow item) {
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setItem arriving mid-pass sets a
            // new bit and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MatchRow item = this.item;
        Drawable itemAvatarDrawable = null;
        String itemAvatarCharString = null;
        String itemName = null;
        String itemPhone = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null item the avatar text becomes the one-character string of '\0', the
            // background is cleared, and name and phone are set to null.
            char itemAvatarChar = '\0';
            if (item != null) {
                itemAvatarDrawable = item.getAvatarDrawable();
                itemAvatarChar = item.getAvatarChar();
                itemName = item.getName();
                itemPhone = item.getPhone();
            }
            itemAvatarCharString = String.valueOf(itemAvatarChar);

            this.avatarText.setBackground(itemAvatarDrawable);
            this.avatarText.setText(itemAvatarCharString);
            this.nameText.setText(itemName);
            this.phoneText.setText(itemPhone);
        }
    }
}
