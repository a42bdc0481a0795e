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
public abstract class DashboardBinding extends ViewDataBinding {
    /**
     * Each parameter is stored under the field name on its left, not a matching name. For example,
     * tvStartTime goes to countText and tvEndTime to rateText.
     */
    public DashboardBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , final Button actionButton, final ChartView chartView, final MyGridView gridView
        , final ImageView ivAvatar, final ImageView ivBanner, final LinearLayout headerLayout
        , final LinearLayout middleLayout, final LinearLayout simFlowLayout, final LinearLayout listLayout
        , final LinearLayout footerLayout, final SmartRefreshLayout refreshLayout
        , final RelativeLayout toolbarLayout, final TextView tvAccount, final TextView tvFlowMb
        , final TextView tvFlowGb, final TextView tvFlowGb1, final TextView tvEffectiveTime
        , final TextView tvPhase, final TextView tvNotice, final TextView tvSimStatus
        , final TextView tvRealTime, final TextView tvStartTime, final TextView tvEndTime
        , final TextView tvTotalFlow, final TextView tvFlowInfo
    ) {
        // The base constructor must run before any of the final fields below are assigned.
        super(bindingComponent, root, localFieldCount);
        this.actionButton = actionButton;
        this.chartView = chartView;
        this.gridView = gridView;
        this.avatarImage = ivAvatar;
        this.bannerImage = ivBanner;
        this.headerLayout = headerLayout;
        // simFlowLayout is stored as statsLayout. Callers must use the field name.
        this.statsLayout = simFlowLayout;
        this.listLayout = listLayout;
        this.footerLayout = footerLayout;
        this.refreshLayout = refreshLayout;
        this.toolbarLayout = toolbarLayout;
        this.titleText = tvAccount;
        this.subtitleText = tvFlowMb;
        this.valueText = tvFlowGb;
        this.unitText = tvFlowGb1;
        this.labelText = tvEffectiveTime;
        this.detailText = tvPhase;
        this.noteText = tvNotice;
        this.statusText = tvSimStatus;
        this.timeText = tvRealTime;
        this.countText = tvStartTime;
        this.rateText = tvEndTime;
        this.totalText = tvTotalFlow;
        this.remarkText = tvFlowInfo;
    }

    /**
     * These fields are final, so each is set once in the constructor.
     */
    public final Button actionButton;
    public final ChartView chartView;
    public final MyGridView gridView;
    public final ImageView avatarImage;
    public final ImageView bannerImage;
    public final LinearLayout headerLayout;
    public final LinearLayout statsLayout;
    public final LinearLayout listLayout;
    public final LinearLayout footerLayout;
    public final SmartRefreshLayout refreshLayout;
    public final RelativeLayout toolbarLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView valueText;
    public final TextView unitText;
    public final TextView labelText;
    public final TextView detailText;
    public final TextView noteText;
    public final TextView statusText;
    public final TextView timeText;
    public final TextView countText;
    public final TextView rateText;
    public final TextView totalText;
    public final TextView remarkText;
}
