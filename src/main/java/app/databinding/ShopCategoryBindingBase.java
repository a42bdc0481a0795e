/*
 * Abstract holder for the shop category views: two grids, a package layout, the root refresh
 * layout and an included error binding, each set once through the constructor. The included
 * binding is registered as a contained child right after it is assigned, so it is tied to this
 * parent from the moment the holder exists.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ShopCategoryBindingBase extends ViewDataBinding {
    public final android.widget.GridView categoriesGrid;
    public final net.zaltatro.uuwifi.view.MyGridView descGrid;
    public final EmptyBaseBinding errorInclude;
    public final android.widget.LinearLayout packageLayout;
    public final com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;

    public ShopCategoryBindingBase(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.GridView categoriesGrid
        , net.zaltatro.uuwifi.view.MyGridView descGrid
        , EmptyBaseBinding errorInclude
        , android.widget.LinearLayout packageLayout
        , com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.categoriesGrid = categoriesGrid;
        this.descGrid = descGrid;
        this.errorInclude = errorInclude;
        // Reads the field just assigned, so it must stay after that assignment.
        setContainedBinding(this.errorInclude);
        this.packageLayout = packageLayout;
        this.refreshLayout = refreshLayout;
    }
}
