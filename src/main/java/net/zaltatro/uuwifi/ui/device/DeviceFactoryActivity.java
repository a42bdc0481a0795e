/*
 * Runs factory self-tests on the connected device from 19 buttons, where button 0 runs every test
 * and buttons 1 to 18 run one each. runTest colours the pressed button, shows the progress dialog
 * and fetches that test by name on a worker thread. It then posts a message whose code encodes
 * both the button index and pass or fail. FactoryHandler decodes that code on the main thread,
 * where dispatchResult or dispatchFailure recolours the button and passed values are read from the
 * reply by reflection. testButtonIds, testNames, resultViews and both code arrays share one button
 * index.
 */
package net.zaltatro.uuwifi.ui.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.NetUtils;
import app.util.StatusBarUtils;
import app.util.ToastUtils;

import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.JSONException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.bean.FactoryCaseBean;

public class DeviceFactoryActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    public ImageView backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    // Message codes per test index: odd ones report a passed test, even ones a failed test
    public int[] oddIndexes = {1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37};
    public int[] evenIndexes = {2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38};
    public int[] testButtonIds = {R.id.btn_test_all, R.id.btn_test_1, R.id.btn_test_2, R.id.btn_test_3, R.id.btn_test_4, R.id.btn_test_5, R.id.btn_test_6,
            R.id.btn_test_7, R.id.btn_test_8, R.id.btn_test_9, R.id.btn_test_10, R.id.btn_test_11, R.id.btn_test_12, R.id.btn_test_13, R.id.btn_test_14,
            R.id.btn_test_15, R.id.btn_test_16, R.id.btn_test_17, R.id.btn_test_18};
    public String[] testNames = {"all", "wifi_dbm", "2gdetect", "2gcpin", "2gcgreg", "2gcsq",
            "local_cpin", "local_cgreg", "local_csq", "virtl_cpin", "virtl_cgreg", "virtl_csq",
            "led", "key", "sd", "gps", "charging", "virtl_test", "discharge"};

    // Getters of the result data, looked up by name; entry i belongs to test index i + 1
    public String[] getterNames = {"getWifi_dbm", "get_2gdetect", "get_2gcpin", "get_2gcgreg", "get_2gcsq",
            "getLocal_cpin", "getLocal_cgreg", "getLocal_csq", "getVirtl_cpin", "getVirtl_cgreg", "getVirtl_csq", "getLed",
            "getKey", "getSd", "getGps", "getCharging", "getVirtl_test", "getDischarge"
    };
    /**
     * Filled by initViewState in testButtonIds order; initData and every dispatch method index
     * into it, so initViewState must run before initData.
     */
    public TextView[] resultViews = new TextView[19];
    public ProgressDialog progressDialog;

    public DeviceInfoBean.DataBean deviceData = null;

    public FactoryHandler handler = new FactoryHandler(this);

    public static class FactoryHandler extends Handler {
        public final WeakReference<DeviceFactoryActivity> activityRef;

        public FactoryHandler(DeviceFactoryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceFactoryActivity activity = activityRef.get();
            if (activity == null)
                return;
            int what = msg.what;
            // Codes are 2*index + 1 for a pass and 2*index + 2 for a fail. For button 3, a pass is
            // 7 and 7/2 = 3, while a fail is 8 and 8/2 - 1 = 3.
            if (what % 2 == 0) {
                activity.dispatchFailure(what / 2 - 1);
            } else if (what % 2 == 1) {
                activity.dispatchResult(what / 2, msg.obj);
            }
        }
    }

    @Override
    public void setUpContentView(Bundle args) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_factory);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_device_info")) {
            deviceData = (DeviceInfoBean.DataBean) intent.getSerializableExtra("extra_device_info");
        }
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.activity_device_factory);
        // One dialog is shared by all tests, and each dispatch dismisses it, so with overlapping
        // tests the first reply closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.base_wait));
        for (int i = 0; i < testButtonIds.length; i++) {
            TextView textView = (TextView) findViewById(testButtonIds[i]);
            textView.setBackgroundColor(Color.YELLOW);
            resultViews[i] = (textView);
        }
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        for (TextView textView : resultViews) {
            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The device check comes before the back-button test, so without a device the back button
        // also only shows the toast.
        if (deviceData == null || TextUtils.isEmpty(deviceData.getDevice())) {
            ToastUtils.show(getString(R.string.toast_device_connect));
            return;
        } else if (v.getId() == R.id.iv_left) {
            finish();
        } else {
            for (int i = 0; i < testButtonIds.length; i++) {
                if (testButtonIds[i] == v.getId()) {
                    runTest(testNames[i], i);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    /**
     * Only the colour changes; the button text keeps whatever an earlier pass wrote.
     */
    public final void dispatchFailure(int index) {
        progressDialog.dismiss();
        resultViews[index].setBackgroundColor(getResources().getColor(R.color.not_verify));
    }

    public final void dispatchResult(int index, Object msg) {
        progressDialog.dismiss();
        TextView textView = resultViews[index];
        textView.setBackgroundColor(getResources().getColor(R.color.verified_name));
        // A reply for button 0 carries every test's data, so all 18 single-test buttons get their
        // values from it, while button 0 itself only changes colour.
        if (index == 0) {
            for (int i = 1; i < resultViews.length; i++) {
                int value = readTestValue(i, (FactoryCaseBean) msg);
                resultViews[i].setText(testNames[i] + ": " + value);
            }
        } else {
            resultViews[index].setText(testNames[index] + ": " + readTestValue(index, (FactoryCaseBean) msg));
        }
    }

    /**
     * Calls getterNames[index - 1] on the reply's data object, so index must be 1 to 18. Any
     * reflection failure is printed and gives -1, which then appears on the button text.
     */
    public final int readTestValue(int index, FactoryCaseBean object) {
        Class objectClass = object.getData().getClass();
        try {
            Method method = objectClass.getMethod(getterNames[index - 1]);
            return (Integer) method.invoke(object.getData());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The running colour stays until the handler paints the pass or fail colour. A null reply, a
     * null parse result, a fastjson or I/O error, or a code other than 200 or 0 all post the fail
     * code; only a pass carries the parsed reply as msg.obj.
     */
    public final void runTest(final String testName, final int index) {
        resultViews[index].setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorTitleColor));
        progressDialog.show();
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String callback = ApiClient.getInstance().getVpxInfo(NetUtils.getGatewayIp(), testName);
                    Logger.getInstance().debug("switch power callback -> " + callback);
                    if (callback == null) {
                        handler.obtainMessage(evenIndexes[index]).sendToTarget();
                        return;
                    }
                    FactoryCaseBean result = JSON.parseObject(callback, FactoryCaseBean.class);
                    if (result == null) {
                        handler.obtainMessage(evenIndexes[index]).sendToTarget();
                        return;
                    }
                    int code = result.getCode();
                    if (code == 200 || code == 0) {
                        handler.obtainMessage(oddIndexes[index], result).sendToTarget();
                    } else {
                        handler.obtainMessage(evenIndexes[index]).sendToTarget();
                    }
                } catch (IOException e) {
                    handler.obtainMessage(evenIndexes[index]).sendToTarget();
                    e.printStackTrace();
                } catch (JSONException e) {
                    handler.obtainMessage(evenIndexes[index]).sendToTarget();
                    e.printStackTrace();
                }
            }
        });

    }


}
