package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zaltatro.shanyu.R;

/**
 * This binding has no bound expressions. The pass only clears the flags, and b() reports no local
 * field change.
 */
public class CallLogBinding extends ListViewBinding {

    public static final ViewDataBinding.j includes;
    public static final SparseIntArray viewsWithIds;
    public final LinearLayout rootLayout;
    /**
     * Every bit is set until the constructor's f() call replaces the value with 0x1.
     */
    public long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.lst_calllog, 1);
        viewsWithIds.put(R.id.tv_lst_empty, 2);
    }

    /**
     * The constructor reads slots 0 to 2 (root, list and empty text), so the count is 3.
     */
    public CallLogBinding(a.b.d_2 bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.a(bindingComponent, root, 3, includes, viewsWithIds));
    }

    @Override
    public void a() {
        synchronized(CallLogBinding.this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean e() {
        synchronized(CallLogBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void f() {
        synchronized(CallLogBinding.this) {
            // Any nonzero value makes e() report pending work until a() sets it back to 0.
            dirtyFlags = 0x1L;
        }
        g();
    }

    public CallLogBinding(a.b.d_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        a(root);
        f();
    }

    @Override
    public boolean b(int localFieldId, Object object, int id) {
        return false;
    }
}
