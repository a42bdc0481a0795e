/*
 * Runs the startup screen, which has no layout of its own. It starts LinphoneService and,
 * depending on boolean resources, sets up SIP, reloads the country list and saves a dialled number
 * from an ACTION_DIAL intent. It then either asks for runtime permissions or goes straight to
 * enterApp. enterApp chooses factory init, the device log screen, the guide or the home screen.
 * Every screen change except the factory one is posted on mHandler after delayMillis, and
 * onDestroy clears those posts.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.api.AppManager;
import app.core.ContactRepositoryProvider;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.AppUtils;
import app.util.ExecutorUtils;
import app.util.Permissions;
import app.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.ui.device.DeviceLogActivity;

public class SplashActivity extends BaseActivity {

    /**
     * Set in initViews before any delayed navigation is posted, so the posts use 2500 or 1500 ms,
     * never 0.
     */
    public int delayMillis=0;

    /**
     * Created on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler mHandler = new Handler();

    @Override public void onDestroy() {
        // Drops any pending navigation, so a splash closed early does not start a screen after it
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override public void setUpContentView(Bundle bundle) {

    }

    @Override public void initViewState() {

    }

    @Override public void initData() {

    }

    /**
     * The order matters: the service and SIP setup come first, then the dial intent is saved, and
     * only then does navigation start by way of permissions or enterApp.
     */
    @Override public void initViews(Bundle savedInstanceState) {
        // The main_fun_type integer resource chooses the splash length: 2500 ms when it is 3,
        // otherwise 1500 ms.
        if(getResources().getInteger(R.integer.main_fun_type)== 3){
            delayMillis=2500;
        } else {
            delayMillis=1500;
        }
        startService(new Intent(this,LinphoneService.class));

        if(getResources().getBoolean(R.bool.app_fun_phone)){
            SipHelper.get();
        }
        if(getResources().getBoolean(R.bool.login_fun_selected_country)){
            ContactRepositoryProvider.getCountrySource().reload();
        }

        // The dial number is saved to preferences before any navigation, so the next screen can
        // read EXTRA_INTENT_NUMBER.
        if(getResources().getBoolean(R.bool.app_fun_phone)){
            // 如果是打开拨号盘设置intent到字符串
            handleDialIntent();
        }

        // When app_check_permission_first is false, no runtime permission is requested here at
        // all.
        if(getResources().getBoolean(R.bool.app_check_permission_first)) {
            checkPermissions();
        } else {
            enterApp();
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only request code 10 is handled here; results with other codes reach only super.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each result is logged through the error level whether it was granted or denied.
        if (requestCode == 10) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Logger.getInstance().error(permissions[i] + " permission denied");
                } else {
                    Logger.getInstance().error(permissions[i] + " permission granted");
                }

                if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
                    // 0 is PackageManager.PERMISSION_GRANTED; a granted contacts or call-log
                    // permission reloads that data at once.
                    if (grantResults[i] == 0) {
                        // 获取手机联系人
                        ContactRepositoryProvider.getContactManager().reload();
                    }
                }

                if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)) {
                    if (grantResults[i] == 0) {
                        // 获取通话记录
                        ContactRepositoryProvider.getCallLogSource().reloadAsync();
                    }
                }
            }
            // The app opens after the result whatever was granted, so a denial does not block
            // startup.
            enterApp();
        }
    }

    /**
     * On Android 6.0 and later it collects the missing permissions whose resource flags are on.
     * Data whose permission is already granted is reloaded now, but only when the phone function
     * is on.
     */
    public final void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissions = new ArrayList<>();
            if(getResources().getBoolean(R.bool.permission_contact)) {
                if (!Permissions.hasContactsPermission()) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                } else {
                    if(getResources().getBoolean(R.bool.app_fun_phone)) {
                        ContactRepositoryProvider.getContactManager().reload();
                    }
                }
            }
            if(getResources().getBoolean(R.bool.permission_phone)) {
                if (!Permissions.hasCallLogPermission()) {
                    permissions.add(Manifest.permission.READ_CALL_LOG);
                } else {
                    if(getResources().getBoolean(R.bool.app_fun_phone)) {
                        ContactRepositoryProvider.getCallLogSource().reloadAsync();
                    }
                }
            }
            if(getResources().getBoolean(R.bool.permission_sms)) {
                if (!Permissions.hasSmsPermission()) {
                    permissions.add(Manifest.permission.READ_SMS);
                }
            }
            if(getResources().getBoolean(R.bool.permission_camera)) {
                if (!Permissions.hasCameraPermission()) {
                    permissions.add(Manifest.permission.CAMERA);
                }
            }
            if(getResources().getBoolean(R.bool.permission_storage)) {
                if (!Permissions.hasExternalStoragePermission()) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if(getResources().getBoolean(R.bool.permission_sensors)) {
                if (!Permissions.hasBodySensorsPermission()) {
                    permissions.add(Manifest.permission.BODY_SENSORS);
                }
            }
            if(getResources().getBoolean(R.bool.permission_microphone)) {
                if (!Permissions.hasRecordAudioPermission()) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            if(getResources().getBoolean(R.bool.permission_location)) {
                if (!Permissions.hasFineLocationPermission()) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            if(getResources().getBoolean(R.bool.permission_calendar)) {
                if (!Permissions.hasCalendarPermission()) {
                    permissions.add(Manifest.permission.READ_CALENDAR);
                }
            }
            // If anything is missing, enterApp waits for onRequestPermissionsResult; otherwise it
            // runs now.
            if (permissions.size() != 0) {
                Permissions.requestPermissions(this, permissions.toArray(new String[]{}));
            } else {
                enterApp();
            }
        } else {
            // Before Android 6.0 permissions are granted at install time, so call logs and
            // contacts are read on a background executor while the app opens.
            if(getResources().getBoolean(R.bool.app_fun_phone)) {
                ExecutorUtils.execute(new Runnable() {
                    @Override public void run() {
                        if(getResources().getBoolean(R.bool.permission_phone)) {
                            ContactRepositoryProvider.getCallLogSource().readAll();//导如通话记录
                        }
                        if(getResources().getBoolean(R.bool.permission_contact)){
                            ContactRepositoryProvider.getContactManager().readAll();//导如手机联系人;
                        }
                    }
                });
            }
            enterApp();
        }
    }

    /**
     * Saves the number from an ACTION_DIAL intent whose scheme and data are non-empty. Any scheme
     * other than tel or sip stores null.
     */
    public final void handleDialIntent(){
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        String scheme = intent.getScheme();
        String content = intent.getDataString();
        if (Intent.ACTION_DIAL.equals(action) && !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(content)) {
            String number = null;
            if(scheme.equals("tel")){
                // substring(4) removes the four-character "tel:" prefix, so "tel:12345" becomes
                // "12345".
                number = content.substring(4);
            }else if(scheme.equals("sip")){
                // Decodes the escaped '@' and ':' before removing "sip:", so "sip:100%40host"
                // becomes "100@host".
                content = content.replace("%40","@");
                content = content.replace("%3A",":");
                number = content.substring(4);
            }
            Logger.getInstance().debugTagged("Splash", "getIntent number -> " + number);
            PreferenceUtil.putString2("EXTRA_INTENT_NUMBER",number);
        }
    }


    /**
     * SIP setup is run again here when the phone function is on. Factory mode starts AppManager
     * and finishes at once with no delay.
     */
    public final void enterApp() {
        if(getResources().getBoolean(R.bool.app_fun_phone)) {
            SipHelper.get();
        }
        if(getResources().getBoolean(R.bool.app_fun_factory)) {
            AppManager.getInstance().init(SplashActivity.this);
            finish();
        } else if(getResources().getBoolean(R.bool.only_device_log)){
            goToActivityDelayed(DeviceLogActivity.class);
        } else {
            // The "is_first_launcher" preference holds the last version name. An empty value, on
            // first launch, or one that differs from the current version opens the guide; an equal
            // value goes home.
            if (getResources().getBoolean(R.bool.app_fun_guide)) {
                String oldVersion = PreferenceUtil.getString2("is_first_launcher", "");
                String currentVersion = AppUtils.getVersionName();
                Logger.getInstance().debug("lastVersion:" + oldVersion + "; currentVersion:" + currentVersion);
                if (TextUtils.isEmpty(oldVersion)) {
                    goToActivityDelayed(GuideActivity.class);
                } else if (oldVersion.equals(currentVersion)) {
                    goToHomeDelayed();
                } else {
                    goToActivityDelayed(GuideActivity.class);
                }
            } else {
                goToHomeDelayed();
            }
        }
    }
    public final void goToHomeDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                // The fully qualified name is needed because the imported AppUtils is
                // app.util.AppUtils, a different class.
                app.api.AppUtils.openHomeScreen(SplashActivity.this);
                finish();
            }
        }, delayMillis);
    }

    /**
     * Takes a raw Class, and each target is started and the splash finished on the same delayed
     * post.
     */
    public final void goToActivityDelayed(final Class kls) {
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                Intent intent = new Intent(SplashActivity.this, kls);
                startActivity(intent);
                finish();
            }
        }, delayMillis);
    }
}
