/*
 * Binds one contact row from a ContactItemViewModel and holds an item_background_swipe include as
 * contentBinding. setItemViewModel() registers the model as local field 0, so its property changes
 * reach onChangeItem(), which maps each property id to one dirty bit. setListener() sets bit 0x4.
 * executeBindings() takes and zeroes the flags under the lock, calls only the getters whose masks
 * are hit, writes only the matching views, and then runs the include. Bit 0x800 is the full pass
 * and 0x1 means the model was replaced; every mask that reads the model contains both.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import app.model.ContactItemViewModel;
import net.zaltatro.shanyu.R;

/**
 * Binds one ContactItemViewModel row with a swipe background. Each bit of dirtyFlags stands for one
 * input, and the pass in executeBindings() rebinds a view only when a bit in that view's mask is set.
 */
public class SwipeItemBinding extends ClientItemBinding{

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Every bit is set at the start, so hasPendingBindings() reports pending work even before the constructor's invalidateAll()
     * call replaces the value with 0x800.
     */
    public long dirtyFlags = -1L;

    static {
        // Ten slots. The include sits inside the view at index 2 and takes slot 8, and
        // foregroundView is found by id into slot 9.
        includes = new ViewDataBinding.IncludedLayouts(10);
        includes.setIncludes(2, new String[] { "item_background_swipe" }, new int[] { 8 }, new int[] { R.layout.item_background_swipe });
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.foregroundView, 9);
    }

    public SwipeItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewsWithIds));
    }

    @Override
    public void setItemViewModel(ContactItemViewModel item) {
        // The model is observed as local field 0, replacing any earlier registration, so its later
        // property changes reach onFieldChange() with localFieldId 0.
        this.updateRegistration(0, item);
        itemViewModel = item;
        synchronized(SwipeItemBinding.this) {
            dirtyFlags |= 0x1L;
        }
        // 17 is the variable id that setVariable() maps to the view model.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (17 == variableId) {
            setItemViewModel((ContactItemViewModel) variable);
        }
        else if (21 == variableId) {
            setListener((View.OnClickListener) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int id) {
        // Local field 0 is the view model and local field 1 is the included background binding,
        // matching the count of 2 passed to the superclass.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((app.model.ContactItemViewModel) object, id);
            case 1 :
                return onChangeBackgroundSwipe((app.databinding.ItemBackgroundSwipeBinding) object, id);
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(SwipeItemBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Unapplied work in the included background also counts as pending here.
        if (contentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(SwipeItemBinding.this) {
            // The value is assigned, not OR-ed, which drops the finer bits. 0x800 is in every
            // model mask and in the listener mask 0x804, so this one bit makes executeBindings()
            // rebind every view.
            dirtyFlags = 0x800L;
        }
        // The include gets its own full invalidation, so hasPendingBindings() stays true until
        // both this binding and the include have run.
        contentBinding.invalidateAll();
        requestRebind();
    }

    public SwipeItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass observes 2 local fields and receives the include from slot 8,
        // foregroundView from slot 9 and the row views from the other slots, in the order its
        // parameters require.
        super(bindingComponent, root, 2
            , (app.databinding.ItemBackgroundSwipeBinding) bindings[8]
            , (android.widget.CheckBox) bindings[4]
            , (net.zaltatro.uuwifi.view.BothSideCoordinatorLayout) bindings[2]
            , (net.zaltatro.app.view.swipemaker.SwipeLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        this.checkBox.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.actionLayout.setTag(null);
        // The root is not passed to the superclass, so this class's final rootLayout is taken from
        // slot 0 here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.avatarText.setTag(null);
        this.groupHeaderText.setTag(null);
        this.nameText.setTag(null);
        this.phoneText.setTag(null);
        setRootTag(root);
        // invalidateAll() runs last, after every view field is assigned, because it dereferences
        // contentBinding.
        invalidateAll();
    }

    @Override
    public void setListener(View.OnClickListener Listener) {
        this.listener = Listener;
        synchronized(SwipeItemBinding.this) {
            // Bit 0x4 appears only in the listener mask 0x804, so a new listener is rewired
            // without calling any model getter. 21 is the listener variable id.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Maps property ids to bits: 0 (the whole model) to 0x1, 11 to 0x8 (group letter), 3 to 0x10
     * (group header flag), 10 to 0x20 (checked), 19 to 0x40 (avatar drawable), 22 to 0x80 (avatar
     * char), 28 to 0x100 (name), 7 to 0x200 (phone) and 26 to 0x400 (match mode). Any other id
     * returns false and marks nothing.
     */
    public final boolean onChangeItem(ContactItemViewModel itemViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only field id 0, a change of the whole background binding, sets 0x2. Any other id returns
     * false.
     */
    public final boolean onChangeBackgroundSwipe(ItemBackgroundSwipeBinding backgroundSwipe, int fieldId) {
        if (fieldId == 0) {
            synchronized(SwipeItemBinding.this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and zeroed in one lock, so a property change that lands during the
        // pass sets a fresh bit for the next pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(SwipeItemBinding.this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is read once into a local, so the whole pass uses one model and one listener
        // even if a setter runs in the meantime.
        ContactItemViewModel itemViewModel = this.itemViewModel;
        View.OnClickListener listener = this.listener;
        // These defaults are used when the model is null: null strings, false flags and '\0' for
        // the avatar char. Visibility computed from a false flag gives GONE for phone and group
        // header.
        String itemViewModelPhone = null;
        boolean itemViewModelMatchMode = false;
        int itemViewModelPhoneVisibility = 0;
        String itemViewModelName = null;
        char itemViewModelAvatarChar = '\0';
        String itemViewModelAvatarCharString = null;
        boolean itemViewModelGroupHeader = false;
        int itemViewModelGroupHeaderVisibility = 0;
        String itemViewModelGroupLetter = null;
        boolean itemViewModelChecked = false;
        Drawable itemViewModelAvatarDrawable = null;

        // Each dirty bit marks one changed property; only those values are read again
        if ((dirtyFlags & 0xff9L) != 0) {
            // The outer mask 0xff9 leaves out only 0x2 and 0x4, the include bit and the listener
            // bit, so a listener-only change calls no getter. Here 0xa01 = 0x800 full pass | 0x200
            // phone changed | 0x1 model replaced.
            if ((dirtyFlags & 0xa01L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelPhone = itemViewModel.getPhone();
                }
            }
            // Match mode decides phone visibility: true gives VISIBLE, while false or a null model
            // gives GONE. The 0x2000 and 0x1000 bits only record in the local copy which branch
            // was taken.
            if ((dirtyFlags & 0xc01L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelMatchMode = itemViewModel.isMatchMode();
                }
                if((dirtyFlags & 0xc01L) != 0) {
                    if(itemViewModelMatchMode) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                itemViewModelPhoneVisibility = itemViewModelMatchMode ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x901L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelName = itemViewModel.getName();
                }
            }
            if ((dirtyFlags & 0x881L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelAvatarChar = itemViewModel.getAvatarChar();
                }
                // With a null model the '\0' default still becomes a one-character string, not an
                // empty one.
                itemViewModelAvatarCharString = String.valueOf(itemViewModelAvatarChar);
            }
            if ((dirtyFlags & 0x811L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelGroupHeader = itemViewModel.isGroupHeader();
                }
                if((dirtyFlags & 0x811L) != 0) {
                    if(itemViewModelGroupHeader) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                // The group header flag selects VISIBLE or GONE for groupHeaderText, the same
                // pattern as match mode.
                itemViewModelGroupHeaderVisibility = itemViewModelGroupHeader ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x809L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelGroupLetter = itemViewModel.getGroupLetter();
                }
            }
            if ((dirtyFlags & 0x821L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelChecked = itemViewModel.isChecked();
                }
            }
            if ((dirtyFlags & 0x841L) != 0) {
                if (itemViewModel != null) {
                    itemViewModelAvatarDrawable = itemViewModel.getAvatarDrawable();
                }
            }
        }
        // 0x804 = full pass | listener set. The same listener is passed to the include's
        // setListener() and set as actionLayout's click listener.
        if ((dirtyFlags & 0x804L) != 0) {
            this.contentBinding.setListener(listener);
            this.actionLayout.setOnClickListener(listener);
        }
        // Each view write from here on repeats the mask that recomputed its value above, so a view
        // changes only when its value was refreshed in this pass.
        if ((dirtyFlags & 0x821L) != 0) {
            this.checkBox.setChecked(itemViewModelChecked);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            this.avatarText.setBackground(itemViewModelAvatarDrawable);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            this.avatarText.setText(itemViewModelAvatarCharString);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            this.groupHeaderText.setText(itemViewModelGroupLetter);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            this.groupHeaderText.setVisibility(itemViewModelGroupHeaderVisibility);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            this.nameText.setText(itemViewModelName);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            this.phoneText.setText(itemViewModelPhone);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            this.phoneText.setVisibility(itemViewModelPhoneVisibility);
        }
        // The include runs last, after setListener() may have marked it, so the new listener is
        // applied in this same pass.
        ViewDataBinding.executeBindingsOn(this.contentBinding);
    }
}
