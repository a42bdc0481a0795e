/*
 * Repeatedly reads nearby Wi-Fi scan results, uploads the signal level of each matching network to
 * a device test server, and shows the scan, the accepted networks and a request log in three tabs.
 * A round runs as follows. ScanRunnable filters the results with isTargetSsid on the main thread,
 * and uploadScanResults does the uploads on an executor thread. Message 1000 then brings the list
 * back to SignalHandler, whose handleScanMessage refreshes the lists and posts ScanRunnable again.
 * successMap and logList are written by the worker and read on the main thread, hence the
 * synchronized wrappers.
 */
package net.zaltatro.uuwifi.ui.device;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zaltatro.app.base.BaseActivity;
import app.log.Logger;
import app.util.ExecutorUtils;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CommonBean;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FactorySignalActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_search)
    private TextView tvSearch;

    @ViewInject(R.id.tv_success)
    private TextView tvSuccess;

    @ViewInject(R.id.tv_msg)
    private TextView tvMsg;

    @ViewInject(R.id.btn_clear)
    private Button btnClear;

    /*
        WIFI列表
    */
    @ViewInject(R.id.lst_view)
    private ListView lstView;

    /*
        成功/日志列表
     */
    @ViewInject(R.id.lst_msg)
    private ListView lstMsg;

    @ViewInject(R.id.et_complete)
    private EditText etComplete;

    @ViewInject(R.id.et_ssid)
    private EditText etSsid;

    private WifiManager wifiManager;
    /**
     * Request counter put at the start of each log line; starting at -1 makes the first upload
     * number 0.
     */
    private int seq = -1;
    /**
     * Selected tab for list refreshes: 1 is the scan list, 2 the accepted networks and 3 the log.
     * It starts at 0 because initData shows the scan tab without setting it, so refreshes touch
     * the message list only after a tab click.
     */
    private int mode = 0;

    /**
     * Display SSIDs accepted by the server, mapped to the level sent. A key here stops that
     * network from being uploaded again until clearResults runs.
     */
    private Map<String, Integer> successMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Log lines, newest first.
     */
    private List<String> logList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Snapshot shown by lstMsg, refilled from the successMap keys or from logList according to
     * mode.
     */
    private List<String> displayList = new ArrayList<>();

    private MessageListAdapter infoAdapter;
    /**
     * Shared by reference with SignalListAdapter and refilled in place, so the adapter sees each
     * new round.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private BaseAdapter signalAdapter = null;
    private Runnable scanRunnable = new ScanRunnable();

    /**
     * The handler is built during activity construction, so it uses the main thread's looper, and
     * the ScanRunnable posts therefore run on the main thread.
     */
    private SignalHandler handler = new SignalHandler(this);
    /**
     * Set in onDestroy so that SignalHandler drops messages that a still-running upload sends
     * afterwards.
     */
    private boolean destroyed = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.test_activity_signel);
        x.view().inject(this);
    }

    @Override
    protected void initView() {

    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initData(Bundle savedInstanceState) {
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Turns Wi-Fi on if it is off, since the scan results depend on it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        signalAdapter = new SignalListAdapter(scanResults);
        lstView.setAdapter(signalAdapter);

        infoAdapter = new MessageListAdapter(displayList);
        lstMsg.setAdapter(infoAdapter);

        // Shows the scan tab, requests a scan and reads the results after one second; later rounds
        // are chained from handleScanMessage.
        switchTab(1);
        wifiManager.startScan();
        handler.postDelayed(scanRunnable, 1000);
    }

    @Override
    protected void initListener() {
        tvSearch.setOnClickListener(this);
        tvMsg.setOnClickListener(this);
        tvSuccess.setOnClickListener(this);
        btnClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msg:
                showMsgTab();
                break;

            case R.id.tv_search:
                showSearchTab();
                break;

            case R.id.tv_success:
                showSuccessTab();
                break;

            case R.id.btn_clear:
                clearResults();
                break;
        }
    }

    /**
     * Clearing both stores makes every network new again, so all of them are uploaded again on the
     * next round. The visible list is refreshed only in modes 2 and 3.
     */
    private void clearResults() {
        successMap.clear();
        logList.clear();

        if (mode == 2) {
            displayList.clear();
            displayList.addAll(successMap.keySet());
            infoAdapter.notifyDataSetChanged();
        } else if (mode == 3) {
            displayList.clear();
            displayList.addAll(logList);
            infoAdapter.notifyDataSetChanged();
        }
    }

    private void showMsgTab() {
        switchTab(3);
        mode = 3;
        // Copies the log into the display list rather than sharing it, since the worker keeps
        // adding to logList.
        displayList.clear();
        displayList.addAll(logList);
        infoAdapter.notifyDataSetChanged();
    }

    private void showSuccessTab() {
        switchTab(2);
        mode = 2;
        displayList.clear();
        displayList.addAll(successMap.keySet());
        infoAdapter.notifyDataSetChanged();
    }

    private void showSearchTab() {
        switchTab(1);
        mode = 1;
    }

    // Replaces everything before the first digit with the entered prefix and keeps at most the last 8 characters
    private String buildDisplaySsid(String ssid) {
        int index = -1;
        for (int i = 0; i < ssid.length(); i++) {
            char ch = ssid.charAt(i);
            if (!Character.isDigit(ch)) {
                continue;
            }
            index = i;
            break;
        }

        String macTail = etComplete.getText().toString().trim();
        // If the SSID has a digit, the prefix replaces what comes before it. "MiFi_12345" with
        // prefix "AB" gives "AB12345"; with "ABCD" it gives "ABCD12345", cut to the last 8 as
        // "BCD12345". An SSID with no digit is returned unchanged and the prefix is ignored.
        if (index != -1) {
            ssid = macTail + ssid.substring(index);
            if (ssid.length() > 8) {
                ssid = ssid.substring(ssid.length() - 8);
            }
        }
        return ssid;
    }

    /**
     * The fixed names match only in the spellings listed, so "uuwifi_01" is a target only if it
     * contains the text typed in the SSID field.
     */
    private boolean isTargetSsid(String did) {
        String ssid = etSsid.getText().toString().trim();
        return did.contains("MiFi") || did.contains("MIFI") || did.contains("UUWiFi") || did.contains("UUWIFI") ||
                (!TextUtils.isEmpty(ssid) && did.contains(ssid));
    }

    /**
     * Only changes the tab selection and which list is visible; callers set mode themselves, and
     * tabs 2 and 3 share lstMsg.
     */
    private void switchTab(int i) {
        if (i == 1) {
            tvSearch.setSelected(true);
            tvSuccess.setSelected(false);
            tvMsg.setSelected(false);
            lstView.setVisibility(View.VISIBLE);
            lstMsg.setVisibility(View.GONE);
        } else if (i == 2) {
            tvSearch.setSelected(false);
            tvSuccess.setSelected(true);
            tvMsg.setSelected(false);
            lstView.setVisibility(View.GONE);
            lstMsg.setVisibility(View.VISIBLE);
        } else if (i == 3) {
            tvSearch.setSelected(false);
            tvSuccess.setSelected(false);
            tvMsg.setSelected(true);
            lstView.setVisibility(View.GONE);
            lstMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the main thread because uploadWifiInfo blocks on a synchronous HTTP post. Each
     * network is tried on its own: an exception from one upload is caught and printed, and the
     * loop continues.
     */
    public void uploadScanResults(final List<ScanResult> results) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().debug("uploadWifiInfo Thread -> " + Thread.currentThread().toString());
                String ssid;
                int level;

                for (ScanResult result : results) {
                    ssid = result.SSID;

                    ssid = buildDisplaySsid(ssid);
                    level = result.level;
                    if (isNewSsid(ssid)) {
                        try {
                            uploadWifiInfo(ssid, level);
                        } catch (Throwable exp) {
                            exp.printStackTrace();
                        }
                    }
                }

                // Sent after all uploads, failed or not, carrying the filtered ScanResults with
                // their original SSIDs; this message is what schedules the next round.
                handler.obtainMessage(1000, results).sendToTarget();
            }
        });
    }

    /**
     * Linear search for an exact key match, giving the same result as containsKey. The map lock is
     * held while iterating the key set, as synchronizedMap requires for iteration.
     */
    public boolean isNewSsid(String ssid) {
        boolean hasSuccess = false;
        Set<String> ssids = successMap.keySet();
        synchronized (successMap) {
            for (String name : ssids) {
                if (ssid.equals(name)) {
                    hasSuccess = true;
                    break;
                }
            }
        }
        return !hasSuccess;
    }

    /**
     * Synchronized on the activity, so uploads and seq increments happen one at a time. The
     * display SSID and level go out as query parameters, with a two-second connect timeout and no
     * retries. Codes 0, 2, 3, 4 and 6 put the network in successMap. Any other code leaves it new,
     * so it is sent again next round. A body that fastjson cannot parse throws here and is caught
     * in uploadScanResults without adding a log line.
     */
    public synchronized void uploadWifiInfo(String ssid, int level) throws Throwable {
        seq++;

        String url = "http://device-test.example:8092/UUWiFiAPM/devtest?did=" + ssid + "&swifi=" + level;
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(1000 * 2);
        params.setUseCookie(false);
        params.setMaxRetryCount(0);
        Logger.getInstance().info("upload wifi info url:" + params.toString());

        String content = x.http().postSync(params, String.class);
        Logger.getInstance().info("request callback -> " + content);

        CommonBean callback = JSON.parseObject(content, CommonBean.class);
        String msg = null;

        if (callback != null) {
            int code = callback.getCode();
            if (code == 0 || code == 2 || code == 3 || code == 4 || code == 6) {
                successMap.put(ssid, level);
            }
            msg = seq + "-> did: " + ssid + ", signal: " + level + ",\n callback: " + callback.reason;
        } else {
            msg = seq + "-> did: " + ssid + ", signal: " + level + ",\n callback: " + content;
        }
        // Inserted at index 0 so the log reads newest first.
        logList.add(0, msg);
    }

    /**
     * Runs on the main thread. It replaces the scan list in place and refreshes the message list
     * for tab 2 or 3. It then schedules the next round after 3 * 20 * 1000 = 60,000 ms, one minute
     * after the uploads finish rather than after the round started.
     */
    private void handleScanMessage(Message msg) {
        List<ScanResult> sendList = (List<ScanResult>) msg.obj;
        scanResults.clear();
        scanResults.addAll(sendList);
        signalAdapter.notifyDataSetChanged();

        if (mode == 2) {
            displayList.clear();
            displayList.addAll(successMap.keySet());
            infoAdapter.notifyDataSetChanged();
        } else if (mode == 3) {
            displayList.clear();
            displayList.addAll(logList);
            infoAdapter.notifyDataSetChanged();
        }

        handler.postDelayed(scanRunnable, 3 * 20 * 1000);
    }

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a finished
     * activity alive; messages are dropped once the activity is gone or marked destroyed.
     */
    private static class SignalHandler extends Handler {
        private final WeakReference<FactorySignalActivity> activityRef;

        public SignalHandler(FactorySignalActivity activity) {
            super();
            activityRef = new WeakReference<FactorySignalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FactorySignalActivity activity = activityRef.get();
            if (null != activity && !activity.destroyed) {
                switch (msg.what) {
                    case 1000:
                        activity.handleScanMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Reads WifiManager's latest results, keeps the target networks and hands them to
     * uploadScanResults. If getScanResults returns null, nothing is uploaded and no message
     * follows, so no further round is scheduled.
     */
    private class ScanRunnable implements Runnable {

        @Override
        public void run() {
            Logger.getInstance().debug("SignalRunnable Thread -> " + Thread.currentThread().toString());

            List<ScanResult> receivedList = new ArrayList<>();

            List<ScanResult> resultList = wifiManager.getScanResults();
            if (resultList != null) {
                String did = null;
                for (ScanResult result : resultList) {
                    did = result.SSID;
                    if (isTargetSsid(did)) {
                        receivedList.add(result);
                    }
                }
                uploadScanResults(receivedList);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Removes the pending ScanRunnable and queued messages. A message sent later by a running
        // upload is still dropped by the destroyed check.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shows the SSID and level in dBm for each entry of the shared scanResults list; getItem gives
     * null for positions past its end.
     */
    private class SignalListAdapter extends BaseAdapter {

        private List<ScanResult> results = new ArrayList<>();

        public SignalListAdapter(List<ScanResult> list) {
            results = list;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.size() > position ? results.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SignalViewHolder holder = null;
            if (convertView == null) {
                holder = new SignalViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.test_item_signal, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.signalView = (TextView) convertView.findViewById(R.id.tv_signal);
                convertView.setTag(holder);
            } else {
                holder = (SignalViewHolder) convertView.getTag();
            }

            ScanResult result = results.size() > position ? results.get(position) : null;
            if (result == null) {
                convertView = null;
            } else {
                holder.nameView.setText(result.SSID);
                holder.signalView.setText(result.level + " dBm");
            }
            return convertView;
        }

        private class SignalViewHolder {
            TextView nameView;
            TextView signalView;
        }
    }

    /**
     * Shows each string of displayList in one text view, reusing rows through a tagged holder.
     */
    private class MessageListAdapter extends BaseAdapter {

        private List<String> messages = new ArrayList<>();

        public MessageListAdapter(List<String> list) {
            messages = list;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.size() > position ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder = null;
            if (convertView == null) {
                holder = new MessageViewHolder();
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.test_item_msg, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            String msg = messages.size() > position ? messages.get(position) : null;
            if (msg == null) {
                convertView = null;
            } else {
                holder.nameView.setText(msg);
            }
            return convertView;
        }

        private class MessageViewHolder {
            TextView nameView;
        }
    }
}
