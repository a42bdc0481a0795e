package app.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

/**
 * A layout with only its root: no includes, no id-mapped views and no bound expressions.
 */
public class RootLayoutBinding extends SingleLayoutBaseBinding {

    public static final ViewDataBinding.j includes;
    public static final SparseIntArray viewsWithIds;
    public long dirtyFlags = -1L;

    static {
        includes = null;
        viewsWithIds = null;
    }

    public RootLayoutBinding(a.b.d_2 bindingComponent, View root) {
        // Only bindings[0] is read, so the count is 1.
        this(bindingComponent, root, ViewDataBinding.a(bindingComponent, root, 1, includes, viewsWithIds));
    }

    @Override
    public void a() {
        synchronized(RootLayoutBinding.this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean e() {
        synchronized(RootLayoutBinding.this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void f() {
        synchronized(RootLayoutBinding.this) {
            // Any nonzero value makes e() true until a() clears it.
            dirtyFlags = 0x1L;
        }
        g();
    }

    public RootLayoutBinding(a.b.d_2 bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        a(root);
        f();
    }

    @Override
    public boolean b(int localFieldId, Object object, int id) {
        return false;
    }
}
