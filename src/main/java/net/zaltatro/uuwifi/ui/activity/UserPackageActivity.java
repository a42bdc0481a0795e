/*
 * Shows the user's cached monthly and daily package lists in one ListView, switched by two tabs or
 * a horizontal swipe. initData builds the adapter over monthList and dayList, then loadPackageInfo
 * clears those same list objects, refills them from file-backed preferences and calls
 * notifyDataSetChanged. The type field records the shown tab (0 month, 1 day, -1 before initData).
 * showMonthPackages and showDayPackages change type, call setType on the adapter, toggle the empty
 * view and move the tab selection, and do nothing when that tab is already shown. A local
 * broadcast receiver is registered in initData and unregistered in onDestroy.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.adapter.PackageListAdapter;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户 套餐信息
 */
public class UserPackageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.iv_left)
    private ImageButton leftButton;

    @ViewInject(R.id.ll_divider)
    private LinearLayout dividerLayout;

    /**
     * The two tab containers; their selected state marks the shown list, and both are click
     * targets for switching.
     */
    @ViewInject(R.id.ll_pack_month)
    private LinearLayout monthLayout;
    @ViewInject(R.id.ll_pack_day)
    private LinearLayout dayLayout;
    @ViewInject(R.id.lst_pack)
    private ListView packListView;
    /**
     * Shown when the list for the newly shown tab has no entries, hidden otherwise.
     */
    @ViewInject(R.id.tv_lst_empty)
    private TextView emptyView;

    // adapter
    private PackageListAdapter packAdapter;

    /**
     * Backing lists passed to the adapter in initData; loadPackageInfo changes them in place
     * rather than reassigning them, so those objects stay the ones the adapter was built with.
     */
    private List<UserAccountInfoBean.PkgInfosBean.DBean> monthList = new ArrayList<>();
    private List<UserAccountInfoBean.RentListBean> dayList = new ArrayList<>();

    // 0 -> month, 1 -> day
    private int type = -1;
    // handle account info 广播
    private BroadcastReceiver accountInfoReceiver = new AccountInfoReceiver();

    // ---- touch ----
    private float downX = 0.0f;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older devices keep the default
        // status bar. The tint manager then paints title_color behind the translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager statusBarMng = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            statusBarMng.setStatusBarTintColor(ContextCompat.getColor(this, R.color.title_color));
            statusBarMng.setStatusBarTintEnabled(true);
        }
        setContentView(R.layout.activity_user_package);
        // Must follow setContentView, because injection looks the annotated ids up in the inflated
        // layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        leftButton.setImageResource(R.drawable.ib_register_back);
        titleView.setText(R.string.user_package);
        // 隐藏
        dividerLayout.setVisibility(View.GONE);

        // 重置 tab 样式
        resetTabSelection();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 注册广播
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(accountInfoReceiver, IntentUtils.createIntentFilter("ACTION_ACCOUNT_INFO_SUCCESS"));

        // 初始化 adapter -> 月套餐
        packAdapter = new PackageListAdapter(monthList, dayList);
        packListView.setAdapter(packAdapter);

        // 刷新
        type = 0;
        // Month is marked shown directly; calling showMonthPackages here would do nothing, since
        // it returns early once type is 0.
        monthLayout.setSelected(true);
        loadPackageInfo();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData, so the receiver does not outlive the activity.
        super.onDestroy();
        // unregister
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(accountInfoReceiver);
    }

    /**
     * 从缓存中加载套餐信息
     */
    private void loadPackageInfo() {
        // clear
        monthList.clear();
        dayList.clear();
        // refresh all
        List<UserAccountInfoBean.PkgInfosBean.DBean> monthData = (List<UserAccountInfoBean.PkgInfosBean.DBean>) PreferenceUtil.getObjectFromFile("title_account_pack_info", "key_account_pack_info");
        // Both reads are unchecked casts of whatever object was stored under these keys; a null
        // result means nothing is cached, and the checks below then leave that list empty.
        List<UserAccountInfoBean.RentListBean> dayData = (List<UserAccountInfoBean.RentListBean>) PreferenceUtil.getObjectFromFile("title_account_day_pack_info", "key_account_day_pack_info");

        if (monthData != null) {
            monthList.addAll(monthData);
        }

        if (dayData != null) {
            dayList.addAll(dayData);
        }

        // update ui
        packAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        leftButton.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        packListView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pack_month:
                // 月套餐
                showMonthPackages();
                break;

            case R.id.ll_pack_day:
                // 日套餐
                showDayPackages();
                break;

            case R.id.iv_left:
                // 关闭
                finish();
                break;
        }
    }

    /**
     * Detects a horizontal swipe on the list from where the finger goes down and comes up,
     * ignoring the path in between.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // get action down x
                downX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                // Threshold is 300 pixels. Down at x=100 and up at x=450 gives +350, which shows
                // the month tab. Down at 400 and up at 50 gives -350, which shows the day tab. A
                // shorter move such as 120 switches nothing, so taps and vertical scrolls keep the
                // current tab.
                if (event.getX() - downX > 300.0F) {
                    // 手指向右滑动：将要显示的 是月套餐
                    showMonthPackages();
                } else if (event.getX() - downX < -300.0F) {
                    // 手指向左滑动：将要显示的是日套餐
                    showDayPackages();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the ListView still scrolls and handles
        // clicks.
        return false;
    }

    /**
     * 显示月套餐
     */
    private void showMonthPackages() {
        // Guard against redoing work when the month tab is already shown; the same holds for the
        // day method below.
        if (type != 0) {
            // set list empty
            if (monthList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // set type -> 0
            packAdapter.setType(0);

            type = 0;
            // 重置 tab 样式
            resetTabSelection();
            // Selection is cleared on both tabs first, so exactly one tab ends up selected.
            monthLayout.setSelected(true);
        }
    }

    /**
     * 显示日套餐
     */
    private void showDayPackages() {
        // show days
        if (type != 1) {
            // set list empty
            if (dayList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // set type -> 1
            packAdapter.setType(1);

            type = 1;
            // 重置 tab 样式
            resetTabSelection();
            dayLayout.setSelected(true);
        }
    }

    /**
     * 重置 tab bar 选择样式
     */
    private void resetTabSelection() {
        // 月套餐
        monthLayout.setSelected(false);
        // 日套餐
        dayLayout.setSelected(false);

    }

    /**
     * 接收 账户信息
     */
    private class AccountInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get action
            switch (intent.getAction()) {
                // Must match the action string used in the filter registered in initData; other
                // actions fall through unhandled.
                case "ACTION_ACCOUNT_INFO_SUCCESS":
                    // handle account result
                    handleAccountInfo(intent);
                    break;
            }
        }
    }

    private void handleAccountInfo(Intent intent) {
    }

}
