/*
 * Builds the account tab: it inflates a data-bound layout, creates the account, request and shop
 * helpers, registers one local broadcast receiver, and fills three child containers with info,
 * entrance and logged-out fragments that resource feature flags choose. After setup it may start
 * an account query and a version check, and its receiver routes broadcasts to handlers. Those
 * handlers either switch between the logged-in and logged-out panels through setLoggedIn or toggle
 * the update red dot. The state they share is the binding from onCreateView, which every handler
 * uses, and currentVersion, which onActivityCreated fills and handleAppVersion compares against.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.support.v4.content.LocalBroadcastManager;

import android.databinding.DataBindingUtil;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.DisplayUtils;
import app.util.WaitDialog;
import app.log.Logger;
import app.ui.base.BaseApplication;
import app.api.AppUtils;
import app.databinding.MainBaseBinding;
import app.account.RemoteRequests;
import app.account.AccountManager;
import app.account.ShopImpl;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.UrlBean;
import net.zaltatro.uuwifi.ui.activity.AboutSettingActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

public class AccountMoudleFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener {

    /**
     * Set in onCreateView; initListeners, initViews and the handlers all dereference it, so they
     * need the view to exist first.
     */
    public MainBaseBinding binding = null;

    public FragmentManager fragmentManager;

    /**
     * Children for the frl_info, frl_entrance and frl_unlogin containers: the instances restored
     * by tag when there are any, otherwise those created by the first enabled feature block.
     */
    public Fragment infoFragment;
    public Fragment entranceFragment;
    public Fragment unloginFragment;

    /**
     * Stays empty until onActivityCreated reads the version name; handleAppVersion treats empty as
     * unknown and hides the update dot.
     */
    public String currentVersion = "";

    public AccountManager accountSession;
    public RemoteRequests updateChecker;
    public ShopImpl shopLoader;

    /**
     * Created with the fragment, so the same instance is registered in onActivityCreated and
     * unregistered in onDestroy.
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_moudle, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化
        accountSession = new AccountManager();
        // Serves both the account info query and the version check below, and the account query
        // again in onRefresh and onLoginSuccess.
        updateChecker = new RemoteRequests();
        shopLoader = new ShopImpl();

        // Eight actions are registered, but ActionReceiver only has cases for the two logins, the two
        // logout results and the two version results. ACTION_UPDATE_PACKAGE and
        // ACTION_UPDATE_ACCOUNT reach it and match no case.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS", "ACTION_WX_INFO_SUCCESS", "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL", "ACTION_UPDATE_PACKAGE", "ACTION_UPDATE_ACCOUNT", "ACTION_APP_VERSION_FAIL", "ACTION_APP_VERSION_APP"));

        fragmentManager = getChildFragmentManager();
        // Looking children up by tag first lets a recreated fragment reuse the children its child
        // manager restored instead of stacking a second copy in each container.
        infoFragment = fragmentManager.findFragmentByTag("TAG_INFO");
        entranceFragment = fragmentManager.findFragmentByTag("TAG_ENTRANCE");
        unloginFragment = fragmentManager.findFragmentByTag("TAG_UNLOGIN");

        // Later blocks only fill fields that are still null. For example, with the shop and phone
        // flags both true, infoFragment is AccountWxInfoFragment and entranceFragment is
        // AccountOrderFragment. The phone block then only creates AccountUnloginFragment, and its
        // addOnce calls skip the two children that are already tagged.
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            if (infoFragment == null) infoFragment = new AccountWxInfoFragment();
            if (entranceFragment == null) entranceFragment = new AccountOrderFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            addOnce(transaction, R.id.frl_info, infoFragment, "TAG_INFO");
            addOnce(transaction, R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE");
            // Each enabled block commits its own transaction; a block whose children are all
            // tagged already commits an empty one.
            transaction.commit();
        }
        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            if (infoFragment == null) infoFragment = new AccountSipInfoFragment();
            if (entranceFragment == null) entranceFragment = new AccountEntranceFragment();
            if (unloginFragment == null) unloginFragment = new AccountUnloginFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            addOnce(transaction, R.id.frl_info, infoFragment, "TAG_INFO");
            addOnce(transaction, R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE");
            addOnce(transaction, R.id.frl_unlogin, unloginFragment, "TAG_UNLOGIN");
            transaction.commit();
        }

        // AccountDataInfoFragment is used only when neither the shop block nor the phone block ran
        // first. With no flag set and nothing restored, all three fields stay null and the
        // containers stay empty.
        if (getResources().getBoolean(R.bool.app_fun_data)) {
            if (infoFragment == null) infoFragment = new AccountDataInfoFragment();
            if (entranceFragment == null) entranceFragment = new AccountEntranceFragment();
            if (unloginFragment == null) unloginFragment = new AccountUnloginFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            addOnce(transaction, R.id.frl_info, infoFragment, "TAG_INFO");
            addOnce(transaction, R.id.frl_entrance, entranceFragment, "TAG_ENTRANCE");
            addOnce(transaction, R.id.frl_unlogin, unloginFragment, "TAG_UNLOGIN");
            transaction.commit();
        }

        // On creation only the data flag starts an account query; the shop account load happens
        // only in onRefresh and onLoginSuccess.
        if (getResources().getBoolean(R.bool.app_fun_data)) {
            updateChecker.queryAccountInfo("A,U,D,R");
        }

        if (getResources().getBoolean(R.bool.help_fun_update_apk)) {
            updateChecker.checkVersion(AppUtils.getVersionType());

        }
        // Fully qualified because the imported AppUtils is app.api.AppUtils; this is a different
        // class with the same simple name.
        currentVersion = app.util.AppUtils.getVersionName();

        // The help row shows the same string that handleAppVersion later compares.
        binding.helpContentText.setText(currentVersion);
    }

    // A fragment that already carries a tag was restored or is already queued for adding.
    private void addOnce(FragmentTransaction transaction, int containerId, Fragment fragment, String tag) {
        // A freshly created fragment has no tag, so it is added under the given tag.
        if (fragment.getTag() == null) transaction.add(containerId, fragment, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pairs with the registration in onActivityCreated
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
    }

    @Override
    public void initListeners() {
        // Taps on both rows and the pull-to-refresh gesture come back to this fragment's onClick
        // and onRefresh.
        binding.helpLayout.setOnClickListener(this);
        binding.logoutText.setOnClickListener(this);
        binding.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initViews() {
        binding.titleBinding.titleText.setText(getString(R.string.account_name));

        // In the immersion layout the status view takes the status bar height and the title
        // follows account_ui_title. With account_ui_immersion, the info and logged-out frames get
        // the status bar height plus DisplayUtils.dpToPx(100.0F).
        if (getResources().getBoolean(R.bool.main_ui_immersion)) {
            if (getResources().getBoolean(R.bool.account_ui_status_bar)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
                binding.statusView.setLayoutParams(layoutParams);
            }
            if (getResources().getBoolean(R.bool.account_ui_title)) {
                binding.titleBinding.getRoot().setVisibility(View.VISIBLE);
            } else {
                binding.titleBinding.getRoot().setVisibility(View.GONE);
            }

            if (getResources().getBoolean(R.bool.account_ui_immersion)) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()) + DisplayUtils.dpToPx(100.0F));
                binding.frameInfo.setLayoutParams(layoutParams);
                // Both frames receive one shared LayoutParams object, so their heights match.
                binding.frameUnlogin.setLayoutParams(layoutParams);
            }
        } else {
            // Outside immersion the title visibility changes only when main_ui_status_bar is set;
            // otherwise it keeps the visibility from the layout.
            if (getResources().getBoolean(R.bool.main_ui_status_bar)) {
                if (getResources().getBoolean(R.bool.account_ui_title)) {
                    binding.titleBinding.getRoot().setVisibility(View.VISIBLE);
                } else {
                    binding.titleBinding.getRoot().setVisibility(View.GONE);
                }
            }
        }
        // The starting panels come from the stored login state; later switches come from the login
        // and logout broadcasts.
        setLoggedIn(AppUtils.isLoggedIn());
    }

    @Override
    public void onClick(View v) {
        // ll_help opens the about screen and tv_logout starts a logout; a click whose id is
        // ll_logout hits an empty case and has no effect.
        switch (v.getId()) {
            case R.id.ll_help:
                openAbout();
                break;
            case R.id.ll_logout:

                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            shopLoader.getAccountInfo();
        }

        if (getResources().getBoolean(R.bool.app_fun_data)) {
            updateChecker.queryAccountInfo("A,U,D,R");
        }
        // SmartRefreshLayout closes the refresh header after a 2000 ms delay, whether or not the
        // requests started above have finished.
        refreshLayout.finishRefresh(2000);
    }

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Both login actions take one path, which reloads account data and shows the
                // logged-in panels.
                case "ACTION_LOGIN_SUCCESS":
                case "ACTION_WX_INFO_SUCCESS": // WeChat login (WxLogin.getWxInfo)
                    onLoginSuccess(intent);
                    break;

                case "ACTION_LOGOUT_SUCCESS":
                    onLogout(intent);
                    break;

                // A failed logout takes the same path as a successful one: the dialog is
                // dismissed, cookies are cleared and the UI resets.
                case "ACTION_LOGOUT_FAIL":
                    onLogout(intent);
                    break;

                case "ACTION_APP_VERSION_APP":
                    handleAppVersion(intent);
                    break;

                case "ACTION_APP_VERSION_FAIL":
                    onVersionFail(intent);
                    break;

            }
        }
    }

    /**
     * This method has no isAdded() check of its own; setLoggedIn does that check.
     */
    public final void onLoginSuccess(Intent intent) {
        // Loads the same data as onRefresh, shop account info under the shop flag and the account
        // query under the data flag, before showing the logged-in panels.
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            shopLoader.getAccountInfo();
        }

        if (getResources().getBoolean(R.bool.app_fun_data)) {
            updateChecker.queryAccountInfo("A,U,D,R");
        }

        setLoggedIn(true);
    }

    /**
     * Handles both logout results. It returns early when isAdded() is false, so the wait dialog stays up
     * in that case.
     */
    public final void onLogout(Intent intent) {
        if (!isAdded()) {
            return;
        }

        // Closes the dialog that logout opened before the request was sent.
        WaitDialog.getInstance().dismiss();
        // Removes every WebView cookie of the app, so web pages opened later carry none from the
        // previous login.
        clearCookies();
        // With app_fun_login_first set, the login screen opens and the panels stay as they were;
        // otherwise the logged-out panels are shown.
        if (getResources().getBoolean(R.bool.app_fun_login_first)) {
            openLogin();
        } else {
            setLoggedIn(false);
        }
    }

    public final void onVersionFail(Intent intent) {
        if (!isAdded()) {
            return;
        }
        // A failed check hides the update dot; the failure text, if present under KEY_APP_VERSION,
        // is only logged.
        binding.helpRedPoint.setVisibility(View.GONE);
        String resp = null;
        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            resp = intent.getStringExtra("KEY_APP_VERSION");
            Logger.getInstance().error(resp);
        }
    }

    public final void handleAppVersion(Intent intent) {
        if (!isAdded()) {
            return;
        }

        // Without the extra nothing changes and the dot keeps its earlier state; the same key
        // carries a UrlBean here but a string in onVersionFail.
        if (IntentUtils.hasExtras(intent, "KEY_APP_VERSION")) {
            UrlBean appVersion = (UrlBean) intent.getSerializableExtra("KEY_APP_VERSION");
            if (appVersion == null) {
                binding.helpRedPoint.setVisibility(View.GONE);
                Logger.getInstance().error("app version request success but bean is empty");
                return;
            }

            String newVersion = appVersion.getVer();
            // If either version is empty there is nothing to compare, so the dot is hidden.
            if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(newVersion)) {
                binding.helpRedPoint.setVisibility(View.GONE);
                return;
            }

            // Names that are equal ignoring case hide the dot, for example "1.2.0" against
            // "1.2.0". Any other pair shows the dot only when isVersionOlder(currentVersion,
            // newVersion) returns true.
            if (currentVersion.equalsIgnoreCase(newVersion)) {
                binding.helpRedPoint.setVisibility(View.GONE);
            } else {
                // This DisplayUtils is app.net.client.DisplayUtils, not the imported app.util one,
                // hence the full name.
                if (app.net.client.DisplayUtils.isVersionOlder(currentVersion, newVersion)) {
                    binding.helpRedPoint.setVisibility(View.VISIBLE);
                } else {
                    binding.helpRedPoint.setVisibility(View.GONE);
                }
            }

        }
    }


    public final void openLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    public final void openAbout() {
        Intent intent = new Intent(getActivity(), AboutSettingActivity.class);
        startActivity(intent);
    }

    public final void logout() {
        // The dialog stays up until a logout result broadcast reaches onLogout.
        WaitDialog.getInstance().showDefault();
        accountSession.logout();
    }

    public final void setLoggedIn(boolean isLoggedIn) {
        if (!isAdded()) {
            return;
        }
        // Logged in shows the info frame and the logout row and hides the logged-out frame; false
        // does the reverse. The entrance frame is never touched here.
        if (isLoggedIn) {

            binding.frameInfo.setVisibility(View.VISIBLE);
            binding.frameUnlogin.setVisibility(View.GONE);
            binding.logoutLayout.setVisibility(View.VISIBLE);
        } else {
            binding.frameInfo.setVisibility(View.GONE);
            binding.frameUnlogin.setVisibility(View.VISIBLE);
            binding.logoutLayout.setVisibility(View.GONE);
        }
    }


    public final void clearCookies() {
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance ran
        // first; the final sync writes the removal through to storage.
        CookieSyncManager.createInstance(BaseApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
