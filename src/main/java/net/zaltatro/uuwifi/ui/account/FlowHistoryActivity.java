/*
 * Shows per-day data usage history for a device passed in the intent, or otherwise for the
 * account, and pages further back as the user pulls up. initViews chooses the id and header,
 * registers UsageReceiver for two local broadcasts and sends the first DeviceManager.getDayUsage
 * request. Replies arrive only through that receiver, which routes success to updateUsageList and
 * failure to finishRefresh. loadedCount is the shared paging state, raised by pageStep in
 * onLoadMore and in updateUsageList, and onDestroy unregisters the receiver.
 */
package net.zaltatro.uuwifi.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.api.AppUtils;
import app.adapter.DayUsageAdapter;
import app.account.DeviceManager;
import app.net.client.DisplayUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.DayUsageBean;

public class FlowHistoryActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleText;
    @ViewInject(R.id.tv_account)
    public TextView accountText;
    @ViewInject(R.id.tv_sum)
    public TextView sumText;
    @ViewInject(R.id.rlv_history_flow)
    public SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_history_flow)
    public ListView historyListView;
    public String deviceId;
    /**
     * Held as the enum's label string and compared with equals; it switches to FROM_DEVICE only
     * when the intent carries a device id.
     */
    public String sourceType = SourceType.FROM_ACCOUNT.toString();
    public List<DayUsageBean.UsageBean> usageList = new ArrayList<>();
    public DayUsageAdapter adapter;
    public DeviceManager deviceManager;
    public BroadcastReceiver usageReceiver;

    /**
     * Size of the current request: it starts at 10, grows by pageStep, and is passed both as the
     * count and, negated, to AppUtils.getTimeAfterDays.
     */
    public int loadedCount = 10;
    public int pageStep = 10;

    public enum SourceType {
        FROM_DEVICE("FROM_DEVICE"),
        FROM_ACCOUNT("FROM_ACCOUNT");

        public final String label;

        SourceType(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.flow_history);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != usageReceiver) {
            LocalBroadcastManager.getInstance(FlowHistoryActivity.this).unregisterReceiver(usageReceiver);
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "EXTRA_DEVICE_ID")) {
            deviceId = intent.getStringExtra("EXTRA_DEVICE_ID");
            sourceType = SourceType.FROM_DEVICE.toString();
        } else {
            // Without a device id, the application's SIP domain is used as the id.
            deviceId = UUWiFiDataApplication.getSipDomain();
        }
        Logger.getInstance().debugTagged("DayUsage", "device id -> " + deviceId);

        // 账户设置 - 流量历史记录
        if (sourceType.equals(SourceType.FROM_ACCOUNT.toString())) {
            String account = PreferenceUtil.getString2("phonenum", "");
            accountText.setText(String.format("%s:%s", getString(R.string.account_name), account));
            // Uuwifi 详情 - 流量历史记录
        } else if (sourceType.equals(SourceType.FROM_DEVICE.toString())) {
            accountText.setText(String.format("%s:%s",
                    getString(R.string.fragment_vifi_gridview_device),
                    DisplayUtils.prefixOemName(deviceId)));
        }
        adapter = new DayUsageAdapter(FlowHistoryActivity.this, R.layout.item_day_usage, usageList);
        historyListView.setAdapter(adapter);
        IntentFilter filter;
        filter = IntentUtils.createIntentFilter("ACTION_DAY_USAGE_SUCCESS",
                "ACTION_DAY_USAGE_FAIL");
        usageReceiver = new UsageReceiver();
        // Registered before the first request so the receiver is in place for its reply; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(FlowHistoryActivity.this).registerReceiver(usageReceiver, filter);
        deviceManager = new DeviceManager();
        // The first request uses loadedCount 10; later requests repeat this call with a larger
        // count.
        deviceManager.getDayUsage(deviceId, "", AppUtils.getTimeAfterDays(-loadedCount),
                loadedCount);
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(FlowHistoryActivity.this,
                    getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_flow_history);
        x.view().inject(this);
    }

    // 上拉加载更多历史记录
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Each pull raises the count, for example from 10 to 20, and asks again; updateUsageList
        // then replaces the whole list with the reply.
        loadedCount += pageStep;
        Logger.getInstance().debug("mDeviceImpl.getDayUsage   " + loadedCount);
        deviceManager.getDayUsage(deviceId, "",
                AppUtils.getTimeAfterDays(-loadedCount), loadedCount);
    }

    public class UsageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_DAY_USAGE_SUCCESS":
                    Logger.getInstance().debug("ACTION_DAY_USAGE_SUCCESS");
                    updateUsageList(intent);
                    break;

                case "ACTION_DAY_USAGE_FAIL":
                    Logger.getInstance().debug("ACTION_DAY_USAGE_FAIL");
                    finishRefresh(intent);
                    break;
            }
        }
    }

    /**
     * Called on failure; the intent is not read, and only the load-more spinner is stopped.
     */
    public final void finishRefresh(Intent intent) {
        refreshLayout.finishLoadMore();
    }

    public final void updateUsageList(Intent intent) {
        List<DayUsageBean.UsageBean> list = intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
        // Total number of records carried by the broadcast, or 0 when the extra is missing.
        int size = intent.getIntExtra("KEY_DAY_USAGE_SUM", 0);
        sumText.setText(getString(R.string.sum_of_mark) + "(" + size + ")");
        // The sum is shown even when no list came back.
        if (list == null) return;

        //逆序变顺序
        if (list.size() > usageList.size()) {
            usageList.clear();
            for (int i = list.size() - 1; i >= 0; i--) {
                usageList.add(list.get(i));
            }
            Collections.sort(usageList, new UsageDateComparator());
            refreshLayout.finishLoadMore();
            adapter.notifyDataSetChanged();
        } else if (list.size() == size) {
            refreshLayout.finishLoadMore();
            ToastUtils.show(getString(R.string.no_more_data));
        } else if (list.size() == usageList.size() && list.size() < size) {
            loadedCount += pageStep;
            Logger.getInstance().debug("mDeviceImpl.getDayUsage   " + loadedCount);
            deviceManager.getDayUsage(deviceId, "",
                    AppUtils.getTimeAfterDays(-loadedCount), loadedCount);
        }
    }

    public class UsageDateComparator implements Comparator<DayUsageBean.UsageBean> {

        @Override
        public int compare(DayUsageBean.UsageBean o1, DayUsageBean.UsageBean o2) {
            // Returns 1 when o2 is later, so sorting puts later dates first; comparing instead of
            // subtracting avoids overflow.
            if (o2.getDate() > o1.getDate()) {
                return 1;
            } else if (o2.getDate() < o1.getDate()) {
                return -1;
            }
            return 0;
        }
    }
}
