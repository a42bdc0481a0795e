/*
 * Binds one call log row from a CallItemModel onto the swipe item views, with an
 * item_background_swipe include held as backgroundSwipe and a badge image. setItem() registers the
 * model as local field 0, so its property changes reach onChangeItem(), which turns each property
 * id into one dirty bit; setClickListener() sets 0x2. executeBindings() takes and zeroes the flags
 * under the object lock, calls only the getters whose masks are hit, writes only the matching
 * views, and then runs the include. Bit 0x2000 is the full pass set by invalidateAll(), and every
 * item mask also contains 0x1, the item replaced.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.CallItemModel;
import net.zaltatro.shanyu.R;

public class SwipeItemDetailBinding extends SwipeItemBaseBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    public final ItemBackgroundSwipeBinding backgroundSwipe;
    public final ImageView badgeView;
    /**
     * Every bit is set at the start, so hasPendingBindings() is true until invalidateAll() in the constructor replaces the
     * value with 0x2000.
     */
    public long dirtyFlags = -1L;

    static {
        // Fourteen slots. The include sits inside the view at index 2 and takes slot 12,
        // foregroundView is found by id into slot 13, and slots 0 to 11 hold the row views.
        includes = new ViewDataBinding.IncludedLayouts(14);
        includes.setIncludes(2, new String[] { "item_background_swipe" }, new int[] { 12 }, new int[] { R.layout.item_background_swipe });
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.foregroundView, 13);
    }

    public SwipeItemDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, includes, viewsWithIds));
    }

    @Override
    public void setItem(CallItemModel item) {
        // The model is observed as local field 0, replacing any earlier registration, so its
        // property changes arrive at onFieldChange().
        this.updateRegistration(0, item);
        this.item = item;
        synchronized(SwipeItemDetailBinding.this) {
            dirtyFlags |= 0x1L;
        }
        // 13 is the variable id that setVariable() maps to the item.
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (13 == variableId) {
            setItem((CallItemModel) variable);
        }
        else if (21 == variableId) {
            setClickListener((View.OnClickListener) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int id) {
        // The count of 1 passed to the superclass covers only the item, which is local field 0.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((CallItemModel) object, id);
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(SwipeItemDetailBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Unapplied work in the included background also counts as pending here.
        if (backgroundSwipe.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(SwipeItemDetailBinding.this) {
            // The value is assigned, not OR-ed, which drops the finer bits. 0x2000 is in every
            // mask in executeBindings(), including the listener mask 0x2002, so this one bit
            // rebinds every view.
            dirtyFlags = 0x2000L;
        }
        // The include gets its own full invalidation.
        backgroundSwipe.invalidateAll();
        requestRebind();
    }

    public SwipeItemDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes its views in a fixed parameter order. For example, slots 10, 6, 9
        // and 11 go to the duration, name, number and date time texts, so each slot must follow
        // that order, not ascending numbers.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[4]
            , (net.zaltatro.uuwifi.view.BothSideCoordinatorLayout) bindings[2]
            , (net.zaltatro.app.view.swipemaker.SwipeLayout) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            );
        this.checkBox.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.callTypeIcon.setTag(null);
        // rootLayout, backgroundSwipe and badgeView are not superclass parameters, so they are
        // taken from slots 0, 12 and 7 here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Assigned before invalidateAll() at the end of the constructor, because invalidateAll() and hasPendingBindings() both dereference
        // backgroundSwipe.
        this.backgroundSwipe = (app.databinding.ItemBackgroundSwipeBinding) bindings[12];
        setContainedBinding(this.backgroundSwipe);
        this.badgeView = (android.widget.ImageView) bindings[7];
        this.badgeView.setTag(null);
        this.contentLayout.setTag(null);
        this.avatarText.setTag(null);
        this.dayHeaderText.setTag(null);
        this.durationText.setTag(null);
        this.nameText.setTag(null);
        this.numberText.setTag(null);
        this.dateTimeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(SwipeItemDetailBinding.this) {
            // Bit 0x2 appears only in the listener mask 0x2002, so a new listener rewires the
            // include and contentLayout without calling any item getter. 21 is the listener
            // variable id.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    /**
     * Maps property ids to bits: 0 (the whole item) to 0x1, 1 to 0x4 (day header text), 30 to 0x8
     * (day header visible), 10 to 0x10 (checked), 9 to 0x20 (avatar drawable), 2 to 0x40 (avatar
     * char), 28 to 0x80 (name), 18 to 0x100 (badge visible), 24 to 0x200 (icon), 29 to 0x400
     * (number), 5 to 0x800 (duration) and 27 to 0x1000 (date time). Any other id returns false.
     */
    public final boolean onChangeItem(CallItemModel item, int fieldId) {
        if (fieldId == 0) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 10) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(SwipeItemDetailBinding.this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and zeroed in one lock, so a change that arrives during the pass
        // sets a fresh bit and is bound on the next pass.
        long dirtyFlags = 0;
        synchronized(SwipeItemDetailBinding.this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is read once, so the whole pass uses one item and one listener.
        CallItemModel item = this.item;
        View.OnClickListener listener = this.clickListener;
        String itemName = null;
        Drawable itemAvatarDrawable = null;
        Drawable itemIcon = null;
        String itemNumber = null;
        String itemDayHeader = null;
        boolean itemBadgeVisible = false;
        int itemBadgeVisibility = 0;
        boolean itemDayHeaderVisible = false;
        int itemDayHeaderVisibility = 0;
        String itemDuration = null;
        String itemDateTime = null;
        boolean itemChecked = false;
        char itemAvatarChar = '\0';
        String itemAvatarCharString = null;

        // Each dirty bit marks one changed property; only those values are read again
        if ((dirtyFlags & 0x3ffdL) != 0) {
            // The outer mask 0x3ffd covers every bit up to 0x2000 except the listener bit 0x2, so
            // a listener-only change calls no getter. Here 0x2081 = full pass | name changed |
            // item replaced.
            if ((dirtyFlags & 0x2081L) != 0) {
                // With a null item the texts, icon and drawable stay null, the checkbox stays
                // unchecked, and both badge and day header are GONE.
                if (item != null) {
                    itemName = item.getName();
                }
            }
            if ((dirtyFlags & 0x2021L) != 0) {
                if (item != null) {
                    itemAvatarDrawable = item.getAvatarDrawable();
                }
            }
            if ((dirtyFlags & 0x2201L) != 0) {
                if (item != null) {
                    itemIcon = item.getIcon();
                }
            }
            if ((dirtyFlags & 0x2401L) != 0) {
                if (item != null) {
                    itemNumber = item.getNumber();
                }
            }
            if ((dirtyFlags & 0x2005L) != 0) {
                if (item != null) {
                    itemDayHeader = item.getDayHeader();
                }
            }
            // Example: setItem() sets 0x1, which hits 0x2101, so isBadgeVisible() is read. True
            // gives VISIBLE, while false or a null item gives GONE. The 0x20000 and 0x10000 bits
            // only mark the branch taken in the local copy.
            if ((dirtyFlags & 0x2101L) != 0) {
                if (item != null) {
                    itemBadgeVisible = item.isBadgeVisible();
                }
                if((dirtyFlags & 0x2101L) != 0) {
                    if(itemBadgeVisible) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                itemBadgeVisibility = itemBadgeVisible ? View.VISIBLE : View.GONE;
            }
            // Property 30 sets only 0x8, which hits 0x2009 and no other mask, so only the day
            // header visibility is recomputed and written.
            if ((dirtyFlags & 0x2009L) != 0) {
                if (item != null) {
                    itemDayHeaderVisible = item.isDayHeaderVisible();
                }
                if((dirtyFlags & 0x2009L) != 0) {
                    if(itemDayHeaderVisible) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                itemDayHeaderVisibility = itemDayHeaderVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                if (item != null) {
                    itemDuration = item.getDuration();
                }
            }
            if ((dirtyFlags & 0x3001L) != 0) {
                if (item != null) {
                    itemDateTime = item.getDateTime();
                }
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                if (item != null) {
                    itemChecked = item.isChecked();
                }
            }
            if ((dirtyFlags & 0x2041L) != 0) {
                if (item != null) {
                    itemAvatarChar = item.getAvatarChar();
                }
                // With a null item the '\0' default still becomes a one-character string.
                itemAvatarCharString = String.valueOf(itemAvatarChar);
            }
        }
        // 0x2002 = full pass | listener set. It contains no item bit, so replacing the item does
        // not reassign the listener.
        long listenerDirtyFlags = dirtyFlags & 0x2002L;
        // Each view write below repeats the mask that recomputed its value above, so a view
        // changes only when its value was refreshed in this pass.
        if ((dirtyFlags & 0x2011L) != 0) {
            this.checkBox.setChecked(itemChecked);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            this.callTypeIcon.setImageDrawable(itemIcon);
        }
        if (listenerDirtyFlags != 0) {
            // The same listener goes to the include's setListener() and becomes contentLayout's
            // click listener.
            this.backgroundSwipe.setListener(listener);
            this.contentLayout.setOnClickListener(listener);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            this.badgeView.setVisibility(itemBadgeVisibility);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            // avatarText receives both the drawable (mask 0x2021) and the char text (mask 0x2041).
            // On a full pass the drawable call runs first.
            this.avatarText.setBackground(itemAvatarDrawable);
        }
        if ((dirtyFlags & 0x2041L) != 0) {
            this.avatarText.setText(itemAvatarCharString);
        }
        if ((dirtyFlags & 0x2005L) != 0) {
            this.dayHeaderText.setText(itemDayHeader);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            this.dayHeaderText.setVisibility(itemDayHeaderVisibility);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            this.durationText.setText(itemDuration);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            this.nameText.setText(itemName);
        }
        if ((dirtyFlags & 0x2401L) != 0) {
            this.numberText.setText(itemNumber);
        }
        // 0x3001 = 0x2000 full pass | 0x1000 date time changed | 0x1 item replaced.
        if ((dirtyFlags & 0x3001L) != 0) {
            this.dateTimeText.setText(itemDateTime);
        }
        // The include runs last, after setListener() may have marked it, so a new listener is
        // applied in this same pass.
        ViewDataBinding.executeBindingsOn(this.backgroundSwipe);
    }
}
