/*
 * Binds a contact detail screen whose title bar and detail pager are included layouts, and
 * forwards a click listener to the pager. setClickListener() and the two onChange handlers set
 * bits in dirtyFlags under a lock on this object. executeBindings() takes and zeroes those flags
 * in one step, passes the listener to detailPager only when the full-pass bit or the listener bit
 * is set, then runs both includes. The includes run on every call, so their own pending changes
 * are applied even when this binding had nothing dirty. hasPendingBindings() and invalidateAll()
 * also query or reset both includes.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zaltatro.shanyu.R;

/**
 * dirtyFlags bits: 0x1 means titleBar changed, 0x2 detailPager changed, 0x4 click listener set, and
 * 0x8 full rebind.
 */
public class ContactDetailBinding extends ContactDetailBaseBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Every bit is set at first, so hasPendingBindings() is true until the constructor's
     * invalidateAll() call replaces the value with 0x8.
     */
    public long dirtyFlags = -1L;

    static {
        // View 0, the root, holds both includes, which go into binding slots 1 and 2. The avatar
        // view is found by id into slot 3, so mapBindings() below is asked for 4 slots.
        includes = new ViewDataBinding.IncludedLayouts(4);
        includes.setIncludes(0, new String[] { "view_title", "layout_contact_detail_msg" }, new int[] { 1, 2 }, new int[] { R.layout.view_title, R.layout.layout_contact_detail_msg });
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.tv_avatar, 3);
    }

    /**
     * Four slots: the root at 0, the two includes at 1 and 2, and the avatar view at 3.
     */
    public ContactDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(ContactDetailBinding.this) {
            dirtyFlags |= 0x4L;
        }
        // 21 is the click listener's variable id, the same id that setVariable() routes to this
        // method.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (21 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            // Any other variable id returns false, so the caller knows this layout does not
            // declare it.
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int id) {
        // Local field 0 is titleBar and local field 1 is detailPager, matching the count of 2 given
        // to the superclass.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleBar((app.databinding.TitleBarBinding) object, id);
            case 1 :
                return onChangeDetailPager((app.databinding.ContactDetailPagerBinding) object, id);
        }
        // Any other local field id falls through and reports no change.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(ContactDetailBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Unapplied work in either include also makes this binding report pending work.
        if (detailPager.hasPendingBindings()) {
            return true;
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(ContactDetailBinding.this) {
            // The value is assigned rather than OR-ed, which drops any finer bits. 0x8 is in the
            // 0xc mask, so a full pass re-sends the current listener.
            dirtyFlags = 0x8L;
        }
        detailPager.invalidateAll();
        titleBar.invalidateAll();
        requestRebind();
    }

    public ContactDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass is told to observe 2 local fields and receives the includes from slots 1
        // and 2 and the avatar view from slot 3.
        super(bindingComponent, root, 2
            , (app.databinding.TitleBarBinding) bindings[1]
            , (app.databinding.ContactDetailPagerBinding) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // The root is not a superclass parameter, so it is taken from slot 0 here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll() comes last because it dereferences detailPager and titleBar, which the superclass
        // constructor sets.
        invalidateAll();
    }
    /**
     * Only field id 0, a change of the whole included binding, marks titleBar dirty with 0x1. Any
     * other id returns false and leaves the flags as they were.
     */
    public final boolean onChangeTitleBar(TitleBarBinding titleBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(ContactDetailBinding.this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same as onChangeTitleBar(), but for detailPager and bit 0x2.
     */
    public final boolean onChangeDetailPager(ContactDetailPagerBinding detailPager, int fieldId) {
        if (fieldId == 0) {
            synchronized(ContactDetailBinding.this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives during the pass
        // then sets a fresh bit for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(ContactDetailBinding.this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;
        // 0xc = 0x8 full pass | 0x4 listener set. The listener is handed on to detailPager (the
        // included message pager with the calllog, info and msg tabs) rather than to a view here.
        if ((dirtyFlags & 0xcL) != 0) {
            this.detailPager.setClickListener(clickListener);
        }
        // The pager runs after it has been given the listener, so the new listener takes effect in
        // this same pass.
        ViewDataBinding.executeBindingsOn(this.detailPager);
        ViewDataBinding.executeBindingsOn(this.titleBar);
    }
}
