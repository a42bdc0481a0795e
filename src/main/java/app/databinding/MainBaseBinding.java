/*
 * Takes the help layout's views and the included TitleBarBinding from the subclass. It keeps final
 * public references to the info and unlogin frames, help red point, help and logout rows, refresh
 * layout, help content and logout texts, status view and title binding.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Base binding for the layout with the included title, help and logout rows.
 */
public abstract class MainBaseBinding extends ViewDataBinding {
    public MainBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final FrameLayout frlEntrance, final FrameLayout frlInfo, final FrameLayout frlUnlogin
        , final ImageView ivHelpRedPoint, final LinearLayout llHelp, final LinearLayout llLogout
        , final SmartRefreshLayout refreshLayout, final TextView tvHelp, final TextView tvHelpContent
        , final TextView tvLogout, final View viewStatus, final TitleBarBinding viewTitle
    ) {
        super(bindingComponent, root, localFieldCount);
        this.frameInfo = frlInfo;
        this.frameUnlogin = frlUnlogin;
        this.helpRedPoint = ivHelpRedPoint;
        this.helpLayout = llHelp;
        this.logoutLayout = llLogout;
        this.refreshLayout = refreshLayout;
        this.helpContentText = tvHelpContent;
        this.logoutText = tvLogout;
        this.statusView = viewStatus;
        this.titleBinding = viewTitle;
        // Registers the included binding as contained by this one, so a rebind the title requests
        // is routed through this binding; titleBinding must be assigned before this call.
        setContainedBinding(this.titleBinding);
    }

    public final FrameLayout frameInfo;
    public final FrameLayout frameUnlogin;
    public final ImageView helpRedPoint;
    public final LinearLayout helpLayout;
    public final LinearLayout logoutLayout;
    public final SmartRefreshLayout refreshLayout;
    public final TextView helpContentText;
    public final TextView logoutText;
    public final View statusView;
    /**
     * Binding of the included view_title layout; HelpBinding takes it from slot 1 of its bindings
     * array.
     */
    public final TitleBarBinding titleBinding;
}
