/*
 * Binds a ContactsViewModel to the contacts screen, with the title layout included as a child
 * binding. Dirty bits in mDirtyFlags track what needs refreshing: the view model setter and its
 * property callbacks set bits, invalidateAll sets the full-refresh bit, and executeBindings takes
 * a snapshot of the bits, clears them, reads only the model values whose bits are set and pushes
 * them to the views. The two tracked local fields are the view model (0) and the title binding
 * (1), matched by onFieldChange. Locking covers only the flag word, so the model is read and the
 * views are updated outside it.
 */
package app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ContactsViewModel;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.shanyu.R;

public class ContactsBindingImpl extends ContactsBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // The root layout, at binding index 0, includes view_title, which is placed at binding
        // index 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(
            0, new String[] {"view_title"},
            new int[] {3},
            new int[] {R.layout.view_title});
        sViewsWithIds = new SparseIntArray();
        // Views that are only looked up by id are mapped to binding indexes 4 to 7; indexes 1 and
        // 2 are the tagged status bar spacer and letter hint.
        sViewsWithIds.put(R.id.view_search, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
        sViewsWithIds.put(R.id.side_bar, 6);
        sViewsWithIds.put(R.id.tv_lst_empty, 7);
    }

    public final LinearLayout rootLayout;
    /**
     * Starts with all bits set, so everything counts as dirty until invalidateAll sets the full-refresh bit.
     */
    public long mDirtyFlags = -1l;

    public ContactsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public ContactsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 2 as the local field count: slot 0 for the view model and slot 1 for the title
        // binding.
        super(bindingComponent, root, 2
            , (RecyclerView) bindings[5]
            , (SideBar) bindings[6]
            , (TitleBarBinding) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (SearchView) bindings[4]
            , (View) bindings[1]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tags that the binding mapper used to find these views, so the views no longer
        // carry them.
        this.rootLayout.setTag(null);
        this.letterHintText.setTag(null);
        this.statusBarView.setTag(null);
        setRootTag(root);
        // Schedules a first full bind as soon as the binding is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-refresh bit. Every mask tested in executeBindings() includes it, so all
                // values are recomputed.
                mDirtyFlags = 0x40L;
        }
        // The included title binding is invalidated as well, so both refresh on the next pass.
        this.titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work in either this binding or the title binding counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(ContactsViewModel viewModel) {
        // Registering the model in slot 0 routes its property change callbacks to onFieldChange
        // with localFieldId 0.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask tested in executeBindings, so a new model refreshes all
            // four bound values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 13 is accepted; any other id returns false so the caller knows the
        // variable was not set.
        if (13 == variableId) {
            setViewModel((ContactsViewModel) variable);
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the view model and 1 is the title binding; any other slot reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ContactsViewModel) object, fieldId);
            case 1 :
                return onChangeTitle((TitleBarBinding) object, fieldId);
        }
        return false;
    }

    // fieldId is the id of the view model property that changed
    public final boolean onChangeViewModel(ContactsViewModel viewModel, int fieldId) {
        // Bits: fieldId 0 gives 0x1 (whole model), 6 gives 0x4 (status bar spacer), 20 gives 0x8 (title
        // bar), 12 gives 0x10 (letter hint) and 8 gives 0x20 (letter hint visibility). Any other id
        // is ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    public final boolean onChangeTitle(TitleBarBinding titleBinding, int fieldId) {
        // Sets 0x2, which no mask in executeBindings() tests; the title binding is executed on every pass
        // anyway.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared together under the lock, so a change that arrives
            // during the pass sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactsViewModel viewModel = this.viewModel;
        String viewModelLetterHint = null;
        int viewModelStatusBarVisibility = 0;
        int viewModelTitleBarVisibility = 0;
        int viewModelLetterHintVisibility = 0;

        // 0x7d covers every bit except 0x2. If only fieldId 12 fired, the flags are 0x10, and 0x10
        // & 0x51 is non-zero, so only the letter hint is read and set.
        if ((dirtyFlags & 0x7dL) != 0) {
                if ((dirtyFlags & 0x51L) != 0 && viewModel != null) {
                        viewModelLetterHint = viewModel.getLetterHint();
                }
                // 0x45 is the full-refresh bit, the whole-model bit and the status bar bit.
                if ((dirtyFlags & 0x45L) != 0) {
                        boolean statusBarVisible = false;
                        // With a null view model, the letter hint stays null and the title bar,
                        // letter hint and status bar spacer all become GONE.
                        if(viewModel != null) {
                                statusBarVisible = viewModel.isStatusBarVisible();
                        }
                        if((dirtyFlags & 0x45L) != 0) {
                                if(statusBarVisible) {
                                        dirtyFlags |= 0x1000L;
                                }
                                else {
                                        dirtyFlags |= 0x0800L;
                                }
                        }

                        viewModelStatusBarVisibility = ((statusBarVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x49 combines the title bar bit with the full-refresh and whole-model bits.
                if ((dirtyFlags & 0x49L) != 0) {
                        boolean titleBarVisible = false;
                        if(viewModel != null) {
                                titleBarVisible = viewModel.isTitleBarVisible();
                        }
                        if((dirtyFlags & 0x49L) != 0) {
                                if(titleBarVisible) {
                                        dirtyFlags |= 0x0400L;
                                }
                                else {
                                        dirtyFlags |= 0x0200L;
                                }
                        }

                        viewModelTitleBarVisibility = ((titleBarVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x61 combines the letter hint visibility bit with the full-refresh and
                // whole-model bits.
                if ((dirtyFlags & 0x61L) != 0) {
                        boolean letterHintVisible = false;
                        if(viewModel != null) {
                                letterHintVisible = viewModel.isLetterHintVisible();
                        }
                        if((dirtyFlags & 0x61L) != 0) {
                                if(letterHintVisible) {
                                        dirtyFlags |= 0x100L;
                                }
                                else {
                                        dirtyFlags |= 0x80L;
                                }
                        }

                        viewModelLetterHintVisibility = ((letterHintVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }

        // Views are written only for the bits that were set, using the same masks that decided
        // which values to read.
        if ((dirtyFlags & 0x49L) != 0) {
            this.titleBinding.getRoot().setVisibility(viewModelTitleBarVisibility);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            this.letterHintText.setText(viewModelLetterHint);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            this.letterHintText.setVisibility(viewModelLetterHintVisibility);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            this.statusBarView.setVisibility(viewModelStatusBarVisibility);
        }
        // Runs the included title binding on every pass, whatever the flags say.
        executeBindingsOn(this.titleBinding);
    }
}
