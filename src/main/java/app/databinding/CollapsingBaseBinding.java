/*
 * Holds views of the collapsing layout for its subclass. It receives the app bar, collapsing
 * toolbar, coordinator, ad and content frames and a status view from the subclass. It keeps final
 * public references to the app bar, collapsing toolbar, ad frame, content LinearLayout and status
 * view.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Base binding for the layout with a collapsing app bar and content frames.
 */
public abstract class CollapsingBaseBinding extends ViewDataBinding {
    public CollapsingBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final AppBarLayout appbarLayout, final CollapsingToolbarLayout collapsingLayout
        , final CoordinatorLayout coordinatorLayout, final FrameLayout flAd, final FrameLayout flContent1
        , final FrameLayout flContent2, final FrameLayout flContent3, final LinearLayout llContent
        , final View viewStatus
    ) {
        super(bindingComponent, root, localFieldCount);
        // The appbarLayout parameter is stored under the name appBarLayout, and flAd and llContent
        // become adContentLayout and contentLayout; callers reach the views by these field names.
        this.appBarLayout = appbarLayout;
        this.collapsingLayout = collapsingLayout;
        this.adContentLayout = flAd;
        this.contentLayout = llContent;
        this.statusView = viewStatus;
    }

    public final AppBarLayout appBarLayout;
    public final CollapsingToolbarLayout collapsingLayout;
    public final FrameLayout adContentLayout;
    public final LinearLayout contentLayout;
    public final View statusView;
}
