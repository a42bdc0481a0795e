/*
 * Finds the server settings views by id and hands each one to the base class, with no variables or
 * observed fields. The constructor maps the views into slots and then calls invalidateAll(), which
 * sets a single flag. executeBindings() clears that flag, and hasPendingBindings() reports whether
 * it is still set.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zaltatro.shanyu.R;

/**
 * This binding has no bound expressions, so executeBindings() only clears the flag that invalidateAll() sets.
 */
public class ServerSettingBinding extends ServerSettingBaseBinding {

    public static final ViewDataBinding.IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Every bit is set until the constructor's invalidateAll() call replaces the value with 0x1.
     */
    public long dirtyFlags = -1L;

    static {
        includes = null;
        // These slot numbers index the bindings array that the constructor reads: 1 is the radio
        // group, 2 to 5 are the radio buttons, 6 is the edit text and 7 is the button.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.rgp_server, 1);
        viewsWithIds.put(R.id.rbtn_182, 2);
        viewsWithIds.put(R.id.rbtn_197, 3);
        viewsWithIds.put(R.id.rbtn_190, 4);
        viewsWithIds.put(R.id.rbtn_4, 5);
        viewsWithIds.put(R.id.et_server, 6);
        viewsWithIds.put(R.id.btn_finish, 7);
    }

    /**
     * Eight slots: the root at 0 plus the seven views found by id.
     */
    public ServerSettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, includes, viewsWithIds));
    }

    @Override
    public void executeBindings() {
        synchronized(ServerSettingBinding.this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(ServerSettingBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(ServerSettingBinding.this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    public ServerSettingBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the radio buttons in the order 182, 190, 197, 4. The slots
        // passed are therefore 2, 4, 3, 5 rather than ascending, and swapping them would put the
        // wrong view behind a field.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[6]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioGroup) bindings[1]
            );
        // The root is not a base class parameter, so it is read from slot 0 here.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables.
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int id) {
        // The local field count is 0, so nothing is observed and no change is reported.
        return false;
    }
}
