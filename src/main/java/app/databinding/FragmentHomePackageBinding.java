/*
 * Holds the views of a home page layout with a refresh container, a chart, a grid and rows of
 * status text, for a subclass to fill and for other code to read. A subclass finds the views,
 * casts each slot and passes them positionally to the constructor. The constructor stores them in
 * final fields once the base ViewDataBinding is set up. This class binds nothing and has no
 * variable setters, so invalidation and binding passes are left to the subclass.
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.uuwifi.view.ChartView;
import net.zaltatro.uuwifi.view.MyGridView;

/**
 * Base binding for the layout with a chart, a grid and refreshable text rows.
 */
public abstract class FragmentHomePackageBinding extends ViewDataBinding {
    /**
     * A caller must match each argument to the parameter of the same name; the thirteen TextView
     * parameters and the five LinearLayout parameters can be exchanged among themselves without
     * any compile error.
     */
    public FragmentHomePackageBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final Button buyFlowButton, final ChartView chartView, final MyGridView gridView
        , final ImageView downloadSpeedImage, final ImageView netStateImage, final LinearLayout connectedLayout
        , final LinearLayout middleLayout, final LinearLayout unconnectedLayout, final LinearLayout unconnectedPackageLayout
        , final LinearLayout weekFlowLayout, final SmartRefreshLayout refreshLayout
        , final RelativeLayout netSpeedLayout, final TextView accountNameText, final TextView bottomMorePackageText
        , final TextView downloadSpeedText, final TextView flowCountText, final TextView flowUnitText
        , final TextView invalidDateText, final TextView morePackageText, final TextView netStateText
        , final TextView netStateDetailText, final TextView packageDeviceText, final TextView packageLimitTipsText
        , final TextView packageNameText, final TextView usedOrLeftFlowText
    ) {
        // The base constructor must run before any of the final fields below are assigned.
        super(bindingComponent, root, localFieldCount);
        // Every final field has to be assigned exactly once on this path, or the class will not
        // compile; adding a view means adding a parameter, a field and an assignment here.
        this.buyFlowButton = buyFlowButton;
        this.chartView = chartView;
        this.gridView = gridView;
        this.downloadSpeedImage = downloadSpeedImage;
        this.netStateImage = netStateImage;
        this.connectedLayout = connectedLayout;
        this.unconnectedLayout = unconnectedLayout;
        this.unconnectedPackageLayout = unconnectedPackageLayout;
        this.weekFlowLayout = weekFlowLayout;
        // The subclass in this document passes its slot 0, the layout root, here, so refreshLayout
        // and the root are the same view.
        this.refreshLayout = refreshLayout;
        this.netSpeedLayout = netSpeedLayout;
        this.accountNameText = accountNameText;
        this.bottomMorePackageText = bottomMorePackageText;
        this.downloadSpeedText = downloadSpeedText;
        this.flowCountText = flowCountText;
        this.flowUnitText = flowUnitText;
        this.invalidDateText = invalidDateText;
        this.morePackageText = morePackageText;
        this.netStateText = netStateText;
        this.netStateDetailText = netStateDetailText;
        this.packageDeviceText = packageDeviceText;
        this.packageLimitTipsText = packageLimitTipsText;
        this.packageNameText = packageNameText;
        this.usedOrLeftFlowText = usedOrLeftFlowText;
    }

    /**
     * These fields are final, so each is set once in the constructor.
     */
    public final Button buyFlowButton;
    /**
     * Field types are the concrete view classes, so callers can use their own methods without
     * casting; a slot holding a different class fails with ClassCastException at the subclass's
     * cast, before this constructor runs.
     */
    public final ChartView chartView;
    public final MyGridView gridView;
    public final ImageView downloadSpeedImage;
    public final ImageView netStateImage;
    public final LinearLayout connectedLayout;
    public final LinearLayout unconnectedLayout;
    public final LinearLayout unconnectedPackageLayout;
    public final LinearLayout weekFlowLayout;
    public final SmartRefreshLayout refreshLayout;
    public final RelativeLayout netSpeedLayout;
    public final TextView accountNameText;
    public final TextView bottomMorePackageText;
    public final TextView downloadSpeedText;
    public final TextView flowCountText;
    public final TextView flowUnitText;
    public final TextView invalidDateText;
    public final TextView morePackageText;
    public final TextView netStateText;
    public final TextView netStateDetailText;
    public final TextView packageDeviceText;
    public final TextView packageLimitTipsText;
    public final TextView packageNameText;
    public final TextView usedOrLeftFlowText;
}
