/*
 * Collects the factory checks, the SN prefix and the expected ROM and app versions, and hands them
 * to the hosting DeviceFactoryInfoActivity. Pressing the confirm button trims every field, stores
 * it through the activity's setters, then switches the activity to the info page, where
 * FactoryInfoFragment reads the checks. The keyboard Next or Done key moves focus through a fixed
 * chain: SN prefix, 2G, 4G, Wi-Fi, then ROM, where focus is simply cleared. The app version field
 * has no listener in this chain.
 */
package net.zaltatro.uuwifi.ui.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FactorySettingFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.btn_sure)
    private Button btnSure;

    /*
      2G信号强度阈值
     */
    @ViewInject(R.id.et_2g)
    private EditText et2g;

    /*
      4G信号强度阈值
     */
    @ViewInject(R.id.et_4g)
    private EditText et4g;

    /*
        WIFI信号强度阈值
    */
    @ViewInject(R.id.et_wifi)
    private EditText etWifi;

    /*
        ROM版本
     */
    @ViewInject(R.id.et_rom)
    private EditText etRom;

    /*
        APP版本
     */
    @ViewInject(R.id.et_app)
    private EditText etApp;

    /*
        SN前缀
     */
    @ViewInject(R.id.et_prefix)
    private EditText etPrefix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_fragment_factory_setting, container, false);
        // Every @ViewInject field stays null until this inject call binds it to the inflated
        // layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The 2G field gets focus first once the activity exists.
        et2g.requestFocus();
    }

    @Override
    public void initListeners() {
        btnSure.setOnClickListener(this);
        // After the SN prefix, the chain wraps around to the 2G field.
        etPrefix.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    etPrefix.clearFocus();
                    et2g.requestFocus();
                }
                // Returning false leaves the action unconsumed, so the system still applies its
                // own handling after focus has moved.
                return false;
            }
        });

        et2g.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    et2g.clearFocus();
                    et4g.requestFocus();
                }
                return false;
            }
        });

        et4g.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    et4g.clearFocus();
                    etWifi.requestFocus();
                }
                return false;
            }
        });

        etWifi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    etWifi.clearFocus();
                    etRom.requestFocus();
                }
                return false;
            }
        });

        etRom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    // ROM ends the chain: focus is dropped and no next field is given focus.
                    etRom.clearFocus();
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_sure:
                submitSettings();
                break;
        }
    }

    /**
     * Empty fields are stored as empty strings, which the info page treats as "no check" for that
     * value.
     */
    private void submitSettings() {
        String input = et2g.getText().toString().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setSignal2g(input);

        input = et4g.getText().toString().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setSignal4gDbm(input);

        input = etWifi.getText().toString().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setWifiSignalDbm(input);

        // The ROM text is lowercased here because the info page lowercases only the device's ROM
        // string before comparing. The app version is kept as typed and is compared
        // case-sensitively.
        input = etRom.getText().toString().toLowerCase().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setRomInfo(input);

        input = etApp.getText().toString().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setAppInfo(input);

        input = etPrefix.getText().toString().trim();
        ((DeviceFactoryInfoActivity) (getActivity())).setSnPrefix(input);

        ((DeviceFactoryInfoActivity) (getActivity())).selectPage(DeviceFactoryInfoActivity.PageType.TYPE_INFO);
    }
}
