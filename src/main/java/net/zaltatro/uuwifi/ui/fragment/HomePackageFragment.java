/*
 * Drives a home screen that shows the user's current data package, a grid of packages for sale, a
 * seven-day usage chart, and the live network state and speed. Lifecycle callbacks start the work:
 * onActivityCreated registers a local broadcast receiver and sends the first package query, while
 * onResume and onHiddenChanged reconnect to the device and start or stop the traffic monitor.
 * Results arrive only as local broadcasts, which ActionReceiver routes to handler methods that
 * update the binding and the shared fields. A device connection sets deviceName, an account-info
 * reply sets deviceVid and requests day usage, and deviceVid then filters the user's own packages;
 * logout clears that state.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.api.AppUtils;
import app.account.DeviceManager;
import app.account.RemoteRequests;
import app.adapter.PackageAdapter;
import app.net.client.DisplayUtils;
import app.databinding.FragmentHomePackageBinding;
import app.log.Logger;
import app.monitor.TrafficMonitor;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.PreferenceUtil;
import app.util.StringUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;
import net.zaltatro.uuwifi.ui.account.AccountPackageActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;

public class HomePackageFragment extends BaseFragment
		implements PackageAdapter.OnPackageSelectedListener, OnRefreshListener, View.OnClickListener {
	/**
	 * Set in onCreateView and read by every UI update below.
	 */
	public FragmentHomePackageBinding binding = null;
	public PackageAdapter dataPackageAdapter;
	/**
	 * Backing list shared with dataPackageAdapter. Handlers clear and refill it in place and then
	 * notify the adapter, so the adapter keeps the same list object. The whole list is also passed
	 * to PackageListActivity.
	 */
	public List<DataPackageBean.DpBean> dataPackages = new ArrayList<>();
	/**
	 * Created with the fragment so that onDestroy unregisters the same instance that
	 * onActivityCreated registered.
	 */
	public BroadcastReceiver connectReceiver = new ActionReceiver();
	/**
	 * Seven chart slots with the oldest day first: handleDayUsageSuccess puts today in slot 6 and
	 * six days ago in slot 0.
	 */
	public int[] dayUsageData = new int[7];
	/**
	 * Device name from the last successful connect. It is used as the EXTRA_PACK_DEVICE value when
	 * deviceVid is empty.
	 */
	public String deviceName;

	/**
	 * The user's packages, sorted by PackageSorter and filtered to those whose vid equals
	 * deviceVid. The list is passed to AccountPackageActivity.
	 */
	public List<MyDataPackageBean.PkgInfoListBean> myPackages;
	/**
	 * Size of myPackages after filtering. A value of zero makes openMyPackages show a toast
	 * instead of opening the list.
	 */
	public int myPackageCount;
	public DeviceManager deviceManager;
	public RemoteRequests packagePresenter;
	/**
	 * Vid of the first device in the account info. handleMyDataPackageSuccess drops replies while
	 * it is empty, and logout resets it to the empty string.
	 */
	public String deviceVid;

	@Override
	public View onCreateView(LayoutInflater inflater,
				  ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned
		// view.
		View rootView = inflater.inflate(R.layout.fragment_home_package, container, false);
		// Binds the already inflated view to the generated binding rather than inflating through
		// the binding.
		binding = DataBindingUtil.bind(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered before any request below is sent, so replies to the first
		// package query and the first connect can reach it.
		IntentFilter filter = IntentUtils.createIntentFilter(
				"ACTION_CONNECT_DEVICE_SUCCESS",
				"ACTION_CONNECT_DEVICE_FAIL",
				"ACTION_ACCOUNT_INFO_SUCCESS",
				"ACTION_ACCOUNT_INFO_FAIL",
				"ACTION_DAY_USAGE_SUCCESS",
				"ACTION_DAY_USAGE_FAIL",
				"ACTION_LOGOUT_SUCCESS",
				"ACTION_LOGOUT_FAIL",
				"ACTION_LOGIN_SUCCESS",
				"ACTION_GET_ANNOUNCEMENT_FAIL",
				"ACTION_GET_ANNOUNCEMENT_SUCCESS",
				"ACTION_DATA_PACKAGE_SUCCESS",
				"ACTION_DATA_PACKAGE_FAIL",
				"ACTION_MY_DATA_PACKAGE_SUCCESS",
				"ACTION_MY_DATA_PACKAGE_FAIL",
				"ACTION_UPDATE_PACKAGE",
				"ACTION_TRAFFIC_TIMER"
		);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(connectReceiver, filter);

		deviceManager = new DeviceManager();
		packagePresenter = new RemoteRequests();

		dataPackageAdapter = new PackageAdapter(getContext(), R.layout.item_data_package, dataPackages);
		dataPackageAdapter.setListener(this);
		// Highlighting is off because a tap opens the package list directly through
		// onPackageSelected.
		dataPackageAdapter.setHighlightSelected(false);
		binding.gridView.setAdapter(dataPackageAdapter);

		// With package info enabled, the sale list is loaded for the current device id. Otherwise
		// the connected layout is forced visible and the buy button is hidden.
		if (getResources().getBoolean(R.bool.home_ui_package_info)) {
			packagePresenter.queryDataPackages(UUWiFiDataApplication.getCurrentDeviceId(), "");
		} else {
			binding.unconnectedLayout.setVisibility(View.GONE);
			binding.connectedLayout.setVisibility(View.VISIBLE);
			binding.buyFlowButton.setVisibility(View.GONE);
		}

		if (getResources().getBoolean(R.bool.home_ui_net_speed)) {
			binding.netSpeedLayout.setVisibility(View.VISIBLE);
		} else {
			binding.netSpeedLayout.setVisibility(View.GONE);
		}

		updateNetState();
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initListeners() {
		binding.refreshLayout.setOnRefreshListener(HomePackageFragment.this);
		binding.morePackageText.setOnClickListener(this);
		binding.buyFlowButton.setOnClickListener(this);
		binding.bottomMorePackageText.setOnClickListener(this);
		binding.netStateImage.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connectReceiver != null) {
			// Unregistering happens in onDestroy, so broadcasts can still arrive after the view is
			// gone. Most handlers check isAdded before they touch the binding.
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(connectReceiver);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping the monitor ends the ACTION_TRAFFIC_TIMER ticks that drive updateNetSpeed while
		// the fragment is paused.
		TrafficMonitor.getInstance().stop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reconnects on every resume. The outcome comes back as ACTION_CONNECT_DEVICE_SUCCESS or
		// ACTION_CONNECT_DEVICE_FAIL.
		deviceManager.connectDevice();
		TrafficMonitor.getInstance().start();
	}

	/**
	 * Routes each local broadcast to one handler. Both logout outcomes reset state the same way,
	 * ACTION_UPDATE_PACKAGE requests account info again, and registered actions without a case,
	 * such as the announcement ones, do nothing here.
	 */
	public class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "ACTION_CONNECT_DEVICE_SUCCESS":
					handleConnectDeviceSuccess(intent);
					break;
				case "ACTION_CONNECT_DEVICE_FAIL":
					handleConnectDeviceFail(intent);
					break;
				case "ACTION_ACCOUNT_INFO_SUCCESS":
					handleAccountInfoSuccess(intent);
					break;
				case "ACTION_ACCOUNT_INFO_FAIL":
					handleAccountInfoFail(intent);
					break;
				case "ACTION_DAY_USAGE_FAIL":
					handleDayUsageFail(intent);
					break;
				case "ACTION_DAY_USAGE_SUCCESS":
					handleDayUsageSuccess(intent);
					break;
				case "ACTION_DATA_PACKAGE_SUCCESS":
					handleDataPackageSuccess(intent);
					break;
				case "ACTION_DATA_PACKAGE_FAIL":
					handleDataPackageFail(intent);
					break;
				case "ACTION_UPDATE_PACKAGE":
					requestAccountInfo();
					break;
				case "ACTION_MY_DATA_PACKAGE_SUCCESS":
					handleMyDataPackageSuccess(intent);
					break;
				case "ACTION_MY_DATA_PACKAGE_FAIL":
					handleMyDataPackageFail(intent);
					break;
				case "ACTION_LOGOUT_SUCCESS":
					handleLogout(intent);
					break;
				case "ACTION_LOGOUT_FAIL":
					handleLogout(intent);
					break;
				case "ACTION_TRAFFIC_TIMER":
					updateNetSpeed();
					break;
				case "ACTION_LOGIN_SUCCESS":
					handleLoginSuccess(intent);
					break;
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean isEnable) {
		super.onHiddenChanged(isEnable);
		if (!isEnable) {
			deviceManager.connectDevice();
			TrafficMonitor.getInstance().start();
		} else {
			TrafficMonitor.getInstance().stop();
		}
	}

	/**
	 * Asks for device info for the current device id with the field list D,U,E,R. Nothing is sent
	 * if the fragment is detached or no current device id is set.
	 */
	public final void requestAccountInfo() {
		if (!isAdded()) {
			return;
		}

		String domain = UUWiFiDataApplication.getCurrentDeviceId();
		if (!TextUtils.isEmpty(domain)) {
			deviceManager.fetchDeviceInfo(domain, "", "D,U,E,R");
		}
	}

	/**
	 * Reloads the sale list after login, but only when package info is enabled.
	 */
	public final void handleLoginSuccess(Intent intent) {
		if (getResources().getBoolean(R.bool.home_ui_package_info)) {
			packagePresenter.queryDataPackages(UUWiFiDataApplication.getCurrentDeviceId(), "");
		}
	}

	/**
	 * Has three outcomes. On Wi-Fi it sets the label and reconnects, and the connect handlers then
	 * fill the detail text and icon. On mobile data it shows the carrier name and appends the net
	 * type unless getNetType returns "0". With no network it shows the unavailable text and the
	 * invalid speed icon.
	 */
	public final void updateNetState() {
		if (NetUtils.isNetworkAvailable()) {
			binding.downloadSpeedImage.setImageResource(R.drawable.icon_home_upload_download);

			if (NetUtils.isWifiConnected()) {
				binding.netStateText.setText(R.string.net_state);
				deviceManager.connectDevice();
			} else {
				String type = NetUtils.getNetType();
				binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_nowifi);
				binding.netStateText.setText(R.string.data_net);
				if (type.equals("0")) {
					binding.netStateDetailText.setText(AppUtils.getCarrierName(getContext()));
				} else {
					binding.netStateDetailText.setText(AppUtils.getCarrierName(getContext()) + " " + NetUtils.getNetType());
				}
			}
		} else {
			binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_nowifi);
			binding.netStateText.setText(R.string.net_state);
			binding.netStateDetailText.setText(R.string.network_unavailable);
			binding.downloadSpeedImage.setImageResource(R.drawable.icon_home_upload_download_invalid);
		}
	}

	/**
	 * Runs on each ACTION_TRAFFIC_TIMER. The monitor total is logged as k/s, a negative value is
	 * shown as zero, and the formatted count gets a "/s" suffix.
	 */
	public final void updateNetSpeed() {
		if (!isAdded()) {
			return;
		}

		int speed = TrafficMonitor.getInstance().getTotalSpeed();
		Logger.getInstance().debugTagged("Home", "current net speed -> " + speed + " k/s");
		if (speed < 0) {
			speed = 0;
		}
		String sNetSpeed = StringUtils.formatCount(speed);
		binding.downloadSpeedText.setText(String.format(Locale.getDefault(), "%s/s", sNetSpeed));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_net_state_pic:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));//设置界面
				break;

			case R.id.tv_more_package:
				openMyPackages();
				break;

			case R.id.bt_buy_flow:
				openBuyPackage();
				break;

			// The bottom link opens the buy list only after packages have been loaded from the
			// network or from the cache.
			case R.id.tv_bottom_more_package:
				if (dataPackages.size() > 0) {
					openBuyPackage();
				} else {
					ToastUtils.show(getString(R.string.no_more_package));
				}
				break;
		}
	}

	/**
	 * Checks myPackageCount rather than the list itself. The list extra is added only after a
	 * package reply has set myPackages.
	 */
	public final void openMyPackages() {
		if (myPackageCount <= 0) {
			ToastUtils.show(R.string.package_count_zero);
		} else {
			Intent intentPackage = new Intent(HomePackageFragment.this.getActivity(), AccountPackageActivity.class);
			if (null != myPackages) {
				intentPackage.putParcelableArrayListExtra("extra_my_data_package", (ArrayList<? extends Parcelable>) myPackages);
			}
			startActivity(intentPackage);
		}
	}

	/**
	 * When buy_package_need_bind is set, buying needs a non-empty SIP domain. Otherwise
	 * PackageListActivity opens with the whole sale list, and the device is given as deviceVid or,
	 * when that is empty, as deviceName.
	 */
	public final void openBuyPackage() {
		if (getResources().getBoolean(R.bool.buy_package_need_bind) && TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
			ToastUtils.show(getString(R.string.buy_package_need_device));
		} else {
			Intent intent = new Intent(HomePackageFragment.this.getActivity(), PackageListActivity.class);
			intent.putParcelableArrayListExtra("extra_data_package", (ArrayList<? extends Parcelable>) dataPackages);

			if (!TextUtils.isEmpty(deviceVid)) {
				intent.putExtra("EXTRA_PACK_DEVICE", deviceVid);
			} else {
				intent.putExtra("EXTRA_PACK_DEVICE", deviceName);
			}

			startActivity(intent);
		}
	}

	@Override
	public void onPackageSelected(DataPackageBean.DpBean dpBean) {
		// Reads the adapter's selected position at callback time and passes it with the bean, so
		// the list screen can start at that entry.
		openPackageListAt(dataPackageAdapter.getSelectedPosition(), dpBean);
	}

	@Override
	public void onRefresh(RefreshLayout controller) {
		// finishRefresh with 2000 ms ends the pull animation on a timer, not when the requests
		// below reply.
		binding.refreshLayout.finishRefresh(2000);

		if (getResources().getBoolean(R.bool.home_ui_ad)) {
			packagePresenter.queryAnnouncement();
		}
		if (getResources().getBoolean(R.bool.home_ui_package_info)) {
			packagePresenter.queryDataPackages(UUWiFiDataApplication.getCurrentDeviceId(), "");
		}

		updateNetState();
		if (NetUtils.isWifiConnected()) {
			deviceManager.connectDevice();
		}
	}

	/**
	 * Same bind check and extras as openBuyPackage, plus the selected index and bean.
	 */
	public final void openPackageListAt(int index, DataPackageBean.DpBean dpBean) {
		if (getResources().getBoolean(R.bool.buy_package_need_bind) && TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
			ToastUtils.show(getString(R.string.buy_package_need_device));
		} else {
			Intent intent = new Intent(HomePackageFragment.this.getActivity(), PackageListActivity.class);
			intent.putExtra("data_package_index", index);
			intent.putExtra("select_data_package", dpBean);
			intent.putParcelableArrayListExtra("extra_data_package", (ArrayList<? extends Parcelable>) dataPackages);

			if (!TextUtils.isEmpty(deviceVid)) {
				intent.putExtra("EXTRA_PACK_DEVICE", deviceVid);
			} else {
				intent.putExtra("EXTRA_PACK_DEVICE", deviceName);
			}

			startActivity(intent);
		}
	}

	/**
	 * Shows only the first entry, which after PackageSorter has the lowest suite state and, within
	 * that state, the earliest invalid date. A null or empty list resets every field to blank and
	 * shows 0 MB.
	 */
	public final void bindPackageInfo(List<MyDataPackageBean.PkgInfoListBean> list) {
		if (null != list && list.size() > 0) {
			MyDataPackageBean.PkgInfoListBean myDataPackage = list.get(0);
			String topTitle = myDataPackage.getTitle();
			long invalidDate = myDataPackage.getInvalidDate();
			long usageValue;
			String usageTitle;
			String imeiName = myDataPackage.getVid();

			// Remaining flow is shown for type 2, under the no-limit flag, or when the remaining
			// value is above 1000000. Otherwise total usage is shown. For example, type 1 with
			// rest 500 and usage 300 shows used flow 300.
			if (myDataPackage.getType() == 2 || getResources().getBoolean(R.bool.package_ui_no_limit)
					|| myDataPackage.getRest() > 1000000) {
				usageTitle = getString(R.string.title_rest_flow);
				usageValue = myDataPackage.getRest();
			} else {
				usageTitle = getString(R.string.title_used_flow);
				usageValue = myDataPackage.getTotalUsage();
			}

			binding.packageNameText.setText(topTitle);
			binding.invalidDateText.setText(String.format("%s%s", getResources().getString(R.string.item_invalite_date),
					DateUtils.formatDate(invalidDate, "yyyy-MM-dd")));

			binding.usedOrLeftFlowText.setText(usageTitle);
			// Values are in M, with a factor of 1000 per unit step. Integer division truncates
			// first, and the double division keeps two decimals: 2345 becomes 234 and then 2.34 G,
			// and 1234567 becomes 123 and then 1.23 T.
			if (usageValue < 1000) {//<1G
				binding.flowCountText.setText("" + usageValue);
				binding.flowUnitText.setText("M");
			} else if (usageValue < 1000000) {//<1T
				binding.flowCountText.setText("" + (usageValue / 10) / 100d);
				binding.flowUnitText.setText("G");
			} else {
				// At 1000000 or more, type 2 and no-limit packages read as unlimited instead of as
				// a T value.
				if (myDataPackage.getType() == 2 || getResources().getBoolean(R.bool.package_ui_no_limit)) {
					binding.flowCountText.setText(R.string.unlimit_package);
					binding.flowUnitText.setText("");
				} else {
					binding.flowCountText.setText("" + (usageValue / 10000) / 100d);
					binding.flowUnitText.setText("T");
				}
			}

			// An empty vid or "*" means the package applies to every device.
			if (TextUtils.isEmpty(imeiName) || "*".equalsIgnoreCase(imeiName)) {
				binding.packageDeviceText.setText(R.string.match_all_device);
			} else {
				binding.packageDeviceText.setText(String.format("%s%s", getString(R.string.item_package_match_device), DisplayUtils.prefixOemName(imeiName)));
			}

			if (getResources().getBoolean(R.bool.home_ui_package_desc)) {
				String description = myDataPackage.getOrderPkgDesc();
				// The description row is shown for a non-blank description and hidden otherwise.
				if (!DisplayUtils.isNullOrBlank(description)) {
					binding.packageLimitTipsText.setVisibility(View.VISIBLE);
					binding.packageLimitTipsText.setText(description);
				} else {
					binding.packageLimitTipsText.setVisibility(View.GONE);
				}
			}

			// The account shown is the stored "phonenum" preference, or empty if none is stored.
			String account = PreferenceUtil.getString2("phonenum", "");
			binding.accountNameText.setText(account);
		} else {
			binding.packageNameText.setText("");
			binding.invalidDateText.setText("");
			binding.flowCountText.setText("0");
			binding.flowUnitText.setText("MB");
			binding.packageDeviceText.setText(R.string.package_show_tip);
			binding.packageLimitTipsText.setVisibility(View.GONE);
			binding.accountNameText.setText("");
		}
	}

	/**
	 * Orders packages by suite state, then by invalid date ascending.
	 */
	public class PackageSorter implements Comparator<MyDataPackageBean.PkgInfoListBean> {
		@Override
		public int compare(MyDataPackageBean.PkgInfoListBean left, MyDataPackageBean.PkgInfoListBean right) {
			if (left.getSuiteState() == right.getSuiteState()) {
				if (right.getInvalidDate() > left.getInvalidDate()) {
					return -1;
				} else if (right.getInvalidDate() == left.getInvalidDate()) {
					return 0;
				} else {
					return 1;
				}
			} else {
				// Different states are ordered by their difference, so the smaller state comes
				// first. Equal states compare by date, so an invalid date of 100 sorts before 200.
				return left.getSuiteState() - right.getSuiteState();
			}
		}
	}

	/**
	 * Replies are dropped until handleAccountInfoSuccess sets deviceVid, because the filter keeps
	 * only packages whose vid equals it. Sorting before filtering leaves the kept packages in
	 * sorter order.
	 */
	public final void handleMyDataPackageSuccess(Intent intent) {
		if (!isAdded()) {
			return;
		}
		if (TextUtils.isEmpty(deviceVid)) {
			return;
		}
		if (IntentUtils.hasExtras(intent, "KEY_MY_DATA_PACKAGE")) {
			myPackages = intent.getParcelableArrayListExtra("KEY_MY_DATA_PACKAGE");
			Collections.sort(myPackages, new PackageSorter());
			// keep only the packages bound to the current device
			Iterator<MyDataPackageBean.PkgInfoListBean> each = myPackages.iterator();
			while (each.hasNext()) {
				MyDataPackageBean.PkgInfoListBean bean = each.next();
				if (!TextUtils.isEmpty(bean.getVid()) && bean.getVid().equals(deviceVid)) {
					continue;
				}
				// Removing through the iterator avoids the ConcurrentModificationException that
				// list.remove inside the loop would raise.
				each.remove();
			}
			// A non-empty result shows the connected layout and, depending on the history flag,
			// the chart and weekly row. An empty result resets the count and the fields.
			if (null != myPackages && myPackages.size() > 0) {
				bindPackageInfo(myPackages);
				myPackageCount = myPackages.size();
				binding.unconnectedLayout.setVisibility(View.GONE);
				binding.connectedLayout.setVisibility(View.VISIBLE);

				if (getResources().getBoolean(R.bool.home_ui_history_flow)) {
					binding.chartView.setVisibility(View.VISIBLE);
					binding.weekFlowLayout.setVisibility(View.VISIBLE);
				} else {
					binding.chartView.setVisibility(View.GONE);
					binding.weekFlowLayout.setVisibility(View.GONE);
				}
			} else {
				myPackageCount = 0;
				bindPackageInfo(null);
				// The unconnected layout comes back only when package info is enabled.
				if (getResources().getBoolean(R.bool.home_ui_package_info)) {
					binding.unconnectedLayout.setVisibility(View.VISIBLE);
					binding.connectedLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	public final void handleMyDataPackageFail(Intent intent) {
	}

	/**
	 * A missing or empty list leaves the previous packages and layout unchanged. Otherwise the
	 * shared list is replaced in place.
	 */
	public final void handleDataPackageSuccess(Intent intent) {
		if (!isAdded()) {
			return;
		}

		List<DataPackageBean.DpBean> list = intent.getParcelableArrayListExtra("KEY_DATA_PACKAGE");
		if (null != list && list.size() > 0) {
			dataPackages.clear();
			dataPackages.addAll(list);
			binding.unconnectedPackageLayout.setVisibility(View.GONE);
			dataPackageAdapter.notifyDataSetChanged();
		}
	}

	public final void handleDataPackageFail(Intent intent) {
		if (!isAdded()) {
			return;
		}

		// fall back to the cached package list
		String json = DisplayUtils.readStringFromFile("data_package_temp_file.txt");
		DataPackageBean entity = JSON.parseObject(json, DataPackageBean.class);

		// The cache is used only when it parses to a non-empty package list. Otherwise the grid
		// keeps its current contents.
		if (null != entity && entity.getDpList() != null && entity.getDpList().size() > 0) {
			List<DataPackageBean.DpBean> cache = entity.getDpList();
			dataPackages.clear();
			dataPackages.addAll(cache);
			binding.unconnectedPackageLayout.setVisibility(View.GONE);
			dataPackageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The first device's vid decides the path. With a non-empty vid, day usage from seven days
	 * back is requested with the value 10, and the method returns. With no device or an empty vid,
	 * the package area is reset to the no-device state and the chart is cleared. An intent without
	 * the dev extra changes nothing.
	 */
	public final void handleAccountInfoSuccess(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_DEV")) {
			List<UserAccountInfoBean.DevInfosBean> dev = intent.getParcelableArrayListExtra("ACTION_ACCOUNT_INFO_KEY_DEV");
			if (null != dev && dev.size() > 0) {
				deviceVid = dev.get(0).getVid();

				if (!TextUtils.isEmpty(deviceVid)) {
					long beginDate = AppUtils.getTimeAfterDays(-7);
					deviceManager.getDayUsage(deviceVid, "", beginDate, 10);

					return;
				}
			}

			if (getResources().getBoolean(R.bool.home_ui_package_info)) {
				binding.unconnectedLayout.setVisibility(View.VISIBLE);
				binding.connectedLayout.setVisibility(View.GONE);
			}

			if (null != myPackages) {
				myPackages.clear();
			}
			myPackageCount = 0;
			bindPackageInfo(null);

			binding.chartView.setData(null);
			binding.chartView.refresh();
		}
	}

	public final void handleAccountInfoFail(Intent intent) {
	}

	/**
	 * Only logs the reason and leaves the chart as it is.
	 */
	public final void handleDayUsageFail(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (IntentUtils.hasExtras(intent, "KEY_DAY_USAGE")) {
			String reason = intent.getStringExtra("KEY_DAY_USAGE");
			Logger.getInstance().error("day usage error reason:" + reason);
		}
	}

	public final void handleDayUsageSuccess(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (IntentUtils.hasExtras(intent, "KEY_DAY_USAGE")) {
			List<DayUsageBean.UsageBean> list = intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
			if (null == list || list.size() == 0) {
				return;
			}

			// All seven slots are zeroed so that days missing from this reply show zero rather
			// than an older value.
			Arrays.fill(dayUsageData, 0);
			int index;
			for (DayUsageBean.UsageBean bean : list) {
				// days between today and the usage date, counted in UTC+8
				int diff = (int) ((System.currentTimeMillis() + 28800000L) / 86400000L
						- (bean.getDate() + 28800000L) / 86400000L);
				// Only the last seven days fit: diff 0 is today in slot 6, diff 6 goes to slot 0,
				// and future or older dates are skipped. A record from two days ago has diff 2 and
				// lands in slot 4. If two records fall on the same day, the later one in the list
				// wins.
				if (diff < 0 || diff > 6) {
					continue;
				}

				index = 6 - diff;
				dayUsageData[index] = bean.getDataTT();
			}
			binding.chartView.setData(dayUsageData);
			binding.chartView.refresh();
		}
	}

	/**
	 * On Wi-Fi, the failure still shows the network name and the Wi-Fi icon. The reason is logged
	 * when present.
	 */
	public final void handleConnectDeviceFail(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (NetUtils.isWifiConnected()) {
			binding.netStateDetailText.setText(NetUtils.getActiveNetworkName());
			binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_wifi);
		}

		if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
			String reason = intent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
			Logger.getInstance().error("connect device fail reason:" + reason);
		}
	}

	/**
	 * A non-null bean sets deviceName and queries the sale list again by that name, even when the
	 * name is empty. With a name, a non-empty OEM name that differs from R.string.oemname shows
	 * the network name and the Wi-Fi icon. An empty or matching OEM name shows the prefixed device
	 * name and the device icon.
	 */
	public final void handleConnectDeviceSuccess(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
			DeviceInfoBean.DataBean data = (DeviceInfoBean.DataBean)
					intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
			if (null != data) {
				deviceName = data.getDevice();

				packagePresenter.queryDataPackages(deviceName, "");

				if (!TextUtils.isEmpty(deviceName)) {
					if (!TextUtils.isEmpty(data.getOemname()) && !data.getOemname().equalsIgnoreCase(getString(R.string.oemname))) {
						binding.netStateDetailText.setText(NetUtils.getActiveNetworkName());
						binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_wifi);
					} else {
						binding.netStateDetailText.setText(DisplayUtils.prefixOemName(deviceName));
						binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_device);
					}
				}
			} else {
				// A success with no bean is shown as a plain Wi-Fi connection when Wi-Fi is up,
				// and is logged.
				if (NetUtils.isWifiConnected()) {
					binding.netStateText.setText(R.string.data_net);
					binding.netStateDetailText.setText(NetUtils.getActiveNetworkName());
					binding.netStateImage.setImageResource(R.drawable.icon_home_netstate_wifi);
				}
				Logger.getInstance().error("connect success but bean is empty");
			}
		}
	}

	/**
	 * Both logout outcomes run this. With package info enabled, it shows the no-device layout and
	 * reloads the sale list with an empty device id. It then empties deviceVid, so later package
	 * replies are dropped until account info arrives again, and clears the package state and the
	 * chart.
	 */
	public final void handleLogout(Intent intent) {
		if (!isAdded()) {
			return;
		}

		if (getResources().getBoolean(R.bool.home_ui_package_info)) {
			binding.unconnectedLayout.setVisibility(View.VISIBLE);
			binding.connectedLayout.setVisibility(View.GONE);

			packagePresenter.queryDataPackages("", "");
		}

		deviceVid = "";
		if (null != myPackages) {
			myPackages.clear();
		}
		myPackageCount = 0;
		bindPackageInfo(null);

		binding.chartView.setData(null);
		binding.chartView.refresh();
	}
}
