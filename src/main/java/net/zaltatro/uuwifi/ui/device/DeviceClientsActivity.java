/*
 * Shows a router's Wi-Fi clients in three expandable groups (connected, blacklist, whitelist),
 * lets the user switch the router between blacklist and whitelist mode, and forwards client
 * actions from the adapter to DeviceManager. Every DeviceManager answer arrives as a local
 * broadcast, which ClientsReceiver routes by action name. The three lists are shared by reference
 * with ClientListAdapter through groupedClients, so handlers refill them in place and then call
 * notifyDataSetChanged. A mode change is confirmed in a dialog, recorded in requestedMode, and
 * shown on the tabs once the success broadcast arrives.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import app.account.DeviceManager;
import app.adapter.ClientListAdapter;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

public class DeviceClientsActivity extends BaseActivity implements View.OnClickListener, ClientListAdapter.ClientActionListener {
    @ViewInject(R.id.iv_left)
    public ImageView backButton;

    @ViewInject(R.id.tv_title)
    public TextView titleView;

    @ViewInject(R.id.tv_mode_black)
    public TextView blackModeTab;

    @ViewInject(R.id.tv_mode_white)
    public TextView whiteModeTab;

    @ViewInject(R.id.elv_clients)
    public ExpandableListView clientsList;

    /**
     * Created in initViews after loadClientLists, because it needs tabTitles and groupedClients to
     * be filled.
     */
    public ClientListAdapter adapter = null;

    public DeviceManager presenter;
    /**
     * Router data passed in under "extra_device_info". loadClientLists reads its client list
     * directly, so it must be present when initViews runs.
     */
    public DeviceInfoBean.DataBean device = null;
    /**
     * These exact list objects are the groups the adapter displays, so code must change their
     * contents rather than assign new lists. connectedClients is assigned once, in
     * loadClientLists, before the adapter exists.
     */
    public List<DeviceInfoBean.DataBean.ClientsBean> connectedClients = new ArrayList<>();
    public List<DeviceInfoBean.DataBean.ClientsBean> whiteClients = new ArrayList<>();
    public List<DeviceInfoBean.DataBean.ClientsBean> blackClients = new ArrayList<>();


    public List<String> tabTitles;
    /**
     * Keys are the localized titles from tabTitles, in the order connected, black, white.
     */
    public Map<String, List> groupedClients = new HashMap<>();

    /**
     * Mode drawn on the tabs. It is null until a mode is reported, and updateModeTabs draws null
     * as blacklist.
     */
    public DeviceManager.ListType currentMode;

    /**
     * Mode chosen in a confirmation dialog that is waiting for the router's success broadcast.
     */
    private DeviceManager.ListType requestedMode;

    public BroadcastReceiver receiver = new ClientsReceiver();

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.wifi_clients_manager);
        updateModeTabs(currentMode);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        blackModeTab.setOnClickListener(this);
        whiteModeTab.setOnClickListener(this);
    }

    @Override
    public void setUpContentView(Bundle arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_wifi_clients);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle arguments) {
        presenter = new DeviceManager();
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_device_info")) {
            device = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
        loadClientLists();
        adapter = new ClientListAdapter(tabTitles, groupedClients);
        adapter.setListener(this);
        clientsList.setAdapter(adapter);
        clientsList.setGroupIndicator(null);
        // While every group is still collapsed, the list's item count equals the number of groups
        // (three here), so this loop expands all of them.
        int groupCount = clientsList.getCount();
        for (int i = 0; i < groupCount; i++) {
            clientsList.expandGroup(i);
        }
        // 注册广播
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentUtils.createIntentFilter(
                "ACTION_CONNECT_DEVICE_SUCCESS",
                "ACTION_DEVICE_MODE_SUCCESS",
                "ACTION_DEVICE_MODE_FAIL",
                "ACTION_STATION_LIST_SUCCESS",
                "ACTION_STATION_LIST_FAIL",
                "ACTION_SET_WORK_MODE_SUCCESS",
                "ACTION_SET_WORK_MODE_FAIL"
        ));
    }

    /**
     * WHITE highlights the white tab in blue; BLACK and null both highlight the black tab. The
     * field is assigned here too, so every caller also changes currentMode.
     */
    public final void updateModeTabs(DeviceManager.ListType currentMode) {
        this.currentMode = currentMode;
        if (this.currentMode == DeviceManager.ListType.WHITE) {
            blackModeTab.setBackgroundResource(R.drawable.bg_wifi_client_right_grey);
            whiteModeTab.setBackgroundResource(R.drawable.bg_wifi_client_left_blue);
            blackModeTab.setTextColor(getResources().getColor(R.color.color_gray_dark));
            whiteModeTab.setTextColor(Color.WHITE);
        } else {
            blackModeTab.setBackgroundResource(R.drawable.bg_wifi_client_right_blue);
            whiteModeTab.setBackgroundResource(R.drawable.bg_wifi_client_left_grey);
            blackModeTab.setTextColor(Color.WHITE);
            whiteModeTab.setTextColor(getResources().getColor(R.color.color_gray_dark));
        }
    }

    public final void loadDevice(DeviceInfoBean.DataBean device) {
        // Refilled in place with the new device's clients so the adapter sees the change.
        connectedClients.clear();
        connectedClients.addAll(device.getClients());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_mode_black:
                showBlackModeDialog();
                break;
            case R.id.tv_mode_white:
                showWhiteModeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Stops the seven broadcasts registered in initViews from reaching a destroyed
            // activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    public final void showBlackModeDialog() {
        // Choosing the mode already shown does nothing: no dialog and no request.
        if (currentMode == DeviceManager.ListType.BLACK) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.device_wifi_client_change_mode_to_black);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Recorded before the request so onWorkModeChanged can apply this choice.
                // Blacklist mode is sent to the router as "normal".
                requestedMode = DeviceManager.ListType.BLACK;
                presenter.setWorkMode("normal");
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public final void showWhiteModeDialog() {
        if (currentMode == DeviceManager.ListType.WHITE) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.device_wifi_client_change_mode_to_white);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestedMode = DeviceManager.ListType.WHITE;
                // Whitelist mode is sent as "vip", matching the station_mode values read in
                // onStationListSuccess.
                presenter.setWorkMode("vip");
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 加载客户端列表
    public final void loadClientLists() {
        // Takes the device's own client list object as the connected group. It then requests both
        // saved lists and the live station list, and their answers come back as broadcasts.
        connectedClients = device.getClients();
        tabTitles = Arrays.asList(
                getString(R.string.device_wifi_client_connected_clients),
                getString(R.string.device_wifi_client_list_black),
                getString(R.string.device_wifi_client_list_white)
        );
        // Groups are keyed by title, so the three titles must differ; a duplicate would make a
        // later put replace an earlier list.
        groupedClients.put(tabTitles.get(0), connectedClients);
        groupedClients.put(tabTitles.get(1), blackClients);
        groupedClients.put(tabTitles.get(2), whiteClients);
        presenter.changeClientMode(null, DeviceManager.ClientAction.GET, DeviceManager.ListType.BLACK);
        presenter.changeClientMode(null, DeviceManager.ClientAction.GET, DeviceManager.ListType.WHITE);
        presenter.fetchStationList();
    }

    @Override
    public void onAction(DeviceInfoBean.DataBean.ClientsBean client, DeviceManager.ClientAction action, DeviceManager.ListType listType) {
        Logger.getInstance().debug("operateClient | client = " + client + action + listType);
        presenter.changeClientMode(client, action, listType);
    }

    /**
     * For a GET answer, rebuilds the black or white list from the "station_list" JSON. For any
     * other action it fetches the affected list again, so the view shows what the router now
     * holds.
     */
    public final void onModeSuccess(Intent intent) {
        DeviceManager.ListType modeType = (DeviceManager.ListType) intent.getSerializableExtra("mode");
        DeviceManager.ClientAction action = (DeviceManager.ClientAction) intent.getSerializableExtra("action");
        if (action == DeviceManager.ClientAction.GET) {
            String stations = intent.getStringExtra("station_list");
            List<DeviceInfoBean.DataBean.ClientsBean> stationList = new ArrayList<>();
            // An empty or missing station_list leaves the lists and the view unchanged. Each entry
            // supplies mac_addr and hostname; for example [{"mac_addr":"m1","hostname":"phone"}]
            // gives one client with only MAC "m1" and NAME "phone" set.
            if (!TextUtils.isEmpty(stations)) {
                JSONArray array = JSON.parseArray(stations);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    DeviceInfoBean.DataBean.ClientsBean clients = new DeviceInfoBean.DataBean.ClientsBean();
                    clients.setMAC(obj.getString("mac_addr"));
                    clients.setNAME(obj.getString("hostname"));
                    stationList.add(clients);
                }
                // Any mode other than WHITE, including a missing extra, fills the blacklist.
                if (modeType == DeviceManager.ListType.WHITE) {
                    whiteClients.clear();
                    whiteClients.addAll(stationList);
                } else {
                    blackClients.clear();
                    blackClients.addAll(stationList);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            if (modeType == DeviceManager.ListType.WHITE) {
                presenter.changeClientMode(null, DeviceManager.ClientAction.GET, DeviceManager.ListType.WHITE);
            } else {
                presenter.changeClientMode(null, DeviceManager.ClientAction.GET, DeviceManager.ListType.BLACK);
            }
        }
    }

    public final void onModeFail(Intent intent) {
        if (IntentUtils.hasExtras(intent, "KEY_DEVICE_MODE")) {
            Bundle bundle = intent.getExtras();
            String errData = bundle.getString("KEY_DEVICE_MODE");
            Logger.getInstance().debug("actionDeviceModeFail" + errData);
            // A router error starting with this English prefix is shown as the localized "already
            // in list" message, and any other text is shown as received. Without the extra, no
            // toast appears.
            if (!TextUtils.isEmpty(errData) && errData.startsWith("Mac address is already in")) {
                ToastUtils.show(R.string.device_wifi_client_device_already_in_list);
            } else {
                ToastUtils.show(errData);
            }
        }
    }

    public final void onDeviceConnected(Intent intent) {
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            // Replaces the held device and refreshes the connected group from its clients.
            device = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
            loadDevice(device);
        }
    }

    public final void onStationListSuccess(Intent intent) {
        String stationList = intent.getStringExtra("KEY_STATION_LIST");
        JSONObject obj = JSON.parseObject(stationList);
        // The payload is a JSON object holding "station_mode" and a "station_list" string. When
        // parsing yields null, nothing changes.
        if (obj != null) {
            String mode = obj.getString("station_mode");
            // "vip" maps to whitelist and "normal" to blacklist. Any other value leaves the tabs
            // as they are.
            if ("vip".equals(mode)) {
                updateModeTabs(DeviceManager.ListType.WHITE);
            } else if ("normal".equals(mode)) {
                updateModeTabs(DeviceManager.ListType.BLACK);
            }
            String stations = obj.getString("station_list");
            JSONArray array = JSON.parseArray(stations);
            if (array != null) {
                List<DeviceInfoBean.DataBean.ClientsBean> stationList2 = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject station = array.getJSONObject(i);
                    DeviceInfoBean.DataBean.ClientsBean clients = new DeviceInfoBean.DataBean.ClientsBean();
                    clients.setIP(station.getString("IP"));
                    clients.setMAC(station.getString("MAC"));
                    String name = station.getString("NAME");
                    // The display name falls back to devType when NAME is missing or empty; for
                    // example {"NAME":"","devType":"android"} shows "android".
                    if (TextUtils.isEmpty(name)) {
                        name = station.getString("devType");
                    }
                    clients.setNAME(name);
                    stationList2.add(clients);
                }
                // Refilled in place because the adapter holds this list object.
                connectedClients.clear();
                connectedClients.addAll(stationList2);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void onStationListFail(Intent intent) {
        String errData = intent.getStringExtra("KEY_STATION_LIST");
        ToastUtils.show(errData);
    }

    public final void onWorkModeChanged(Intent intent) {
        // The mode requested through the dialog is applied rather than read back from the router.
        // Without a pending request the mode is toggled.
        currentMode = (requestedMode != null) ? requestedMode
                : ((currentMode == DeviceManager.ListType.BLACK) ? DeviceManager.ListType.WHITE : DeviceManager.ListType.BLACK);
        // Cleared so that a later success broadcast with no dialog request toggles the mode
        // instead of reusing this choice.
        requestedMode = null;
        updateModeTabs(currentMode);
        ToastUtils.show(R.string.device_wifi_client_change_mode_success);
    }

    public final void onWorkModeFail(Intent intent) {
        String errData = intent.getStringExtra("KEY_SET_WORK_MODE");
        // Shows the router's error text when there is any, otherwise a generic failure message.
        if (!TextUtils.isEmpty(errData)) {
            Toast.makeText(DeviceClientsActivity.this, errData, Toast.LENGTH_SHORT).show();
        } else {
            int resId = R.string.device_wifi_client_change_mode_fail;
            Toast.makeText(DeviceClientsActivity.this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public class ClientsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends each registered action to its own handler and ignores any other action. As an
            // inner class, the receiver calls the activity's methods directly.
            switch (intent.getAction()) {
                /*** 获取客户端列表失败 */
                case "ACTION_STATION_LIST_FAIL":
                    onStationListFail(intent);
                    break;
                /*** 获取客户端列表成功 */
                case "ACTION_STATION_LIST_SUCCESS":
                    onStationListSuccess(intent);
                    break;
                /*** 广播接受到路由器数据 */
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onDeviceConnected(intent);
                    break;
                /*** 广播客户端模式的返回 */
                case "ACTION_DEVICE_MODE_FAIL":
                    onModeFail(intent);
                    break;
                /*** 广播客户端模式的返回 */
                case "ACTION_DEVICE_MODE_SUCCESS":
                    onModeSuccess(intent);
                    break;
                /*** 广播接受到路由器安全模式改变失败 */
                case "ACTION_SET_WORK_MODE_FAIL":
                    onWorkModeFail(intent);
                    break;
                /*** 广播接受到路由器安全模式已经成功改变 */
                case "ACTION_SET_WORK_MODE_SUCCESS":
                    onWorkModeChanged(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
