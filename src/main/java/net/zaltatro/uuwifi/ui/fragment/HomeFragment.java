/*
 * Builds the home screen by reading an integer resource that picks one of four layouts and
 * attaching child fragments (carousel, package or shop panel, embedded web page) into containers
 * of a data-bound layout. onCreateView must run first to create the binding, which
 * onActivityCreated and the view methods then use. onActivityCreated reuses children that the
 * child fragment manager already holds by tag, creates only the missing ones, and adds each one
 * that is not yet attached. A local broadcast receiver, registered last, collapses or expands the
 * app bar on hide or show actions until onDestroy unregisters it. handleWebBack lets the host
 * route back presses into the web fragment.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.log.Logger;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.api.AppUtils;
import app.databinding.CollapsingBaseBinding;
import common.app.main.notice.AnnouncementLoader;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;

/**
 * Description:首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Null until onCreateView binds the inflated view, so the methods that touch views assume
     * onCreateView has already run.
     */
    public CollapsingBaseBinding binding = null;
    public FragmentManager fragmentManager;
    public Fragment autoPlayFragment;
    public Fragment packageFragment;
    public Fragment webViewFragment;
    /**
     * Created once with the fragment so that the same instance is registered in onActivityCreated
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver autoPlayReceiver = new AutoPlayReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        // After a configuration change or restore, the child fragment manager may already hold
        // fragments under these tags; looking them up first lets the code below reuse them instead
        // of adding a second copy into the same container.
        if (autoPlayFragment == null) autoPlayFragment = fragmentManager.findFragmentByTag("tag_autoplay");
        if (packageFragment == null) packageFragment = fragmentManager.findFragmentByTag("tag_package");
        if (webViewFragment == null) webViewFragment = fragmentManager.findFragmentByTag("tag_webview");

        // Values other than 0 to 3 attach no children and show neither content layout, but the
        // receiver is still registered below.
        int type = getResources().getInteger(R.integer.home_fun_content_type); // 获取首页类型
        Logger.getInstance().debugTagged("Home", "home content type -> " + type); 

        if (type == 0){
            binding.contentLayout.setVisibility(View.VISIBLE);
            if (autoPlayFragment == null)
                autoPlayFragment = new HomeAutoPlayFragment();
            if (packageFragment == null)
                packageFragment = new HomePackageFragment();
            // A fragment recovered by tag is already attached, and adding an attached fragment
            // again throws IllegalStateException, so each add is guarded by isAdded.
            if (!autoPlayFragment.isAdded()){ // 首页轮播组件
                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_content2, autoPlayFragment, "tag_autoplay");
                ft.commit();
            }
            if (!packageFragment.isAdded()){ // 首页套餐组件
                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_content3, packageFragment, "tag_package");
                ft.commit();
            }
            // Announcements load when either flag is on; only both flags off skip the load.
            if (getResources().getBoolean(R.bool.home_ui_ad)||
                    getResources().getBoolean(R.bool.account_ui_announce)){ // 首页 & 账号中心 通告
                new AnnouncementLoader().load();
            }
        }else if (type == 1){
            // Type 1 shows adContentLayout instead of contentLayout, and the carousel goes into
            // fl_ad rather than fl_content2.
            binding.adContentLayout.setVisibility(View.VISIBLE); // 首页 轮播广告
            if (autoPlayFragment == null)
                autoPlayFragment = new HomeAutoPlayFragment();
            if (webViewFragment == null)
                webViewFragment = new WebViewFragment();
            if (!autoPlayFragment.isAdded()){
                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_ad, autoPlayFragment, "tag_autoplay");
                ft.commit();
            }
            if (!webViewFragment.isAdded()){
                // The web address is the query string joined directly with the auth parameters;
                // the arguments are set before the add so the web fragment has them when it is
                // created.
                String wx_key = AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_WEB_URL", wx_key);
                bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_HOME.toString());
                webViewFragment.setArguments(bundle);

                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_content1, webViewFragment, "tag_webview");
                ft.commit();
            }
        }else if (type == 2){
            binding.contentLayout.setVisibility(View.VISIBLE);
            if (webViewFragment == null)
                webViewFragment = new WebViewFragment();
            if (!webViewFragment.isAdded()){
                // Unlike type 1, this type loads a fixed address with no auth parameters appended.
                String wx_key = "http://m.vendor.example/wz.php";
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_WEB_URL", wx_key);
                bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_HOME.toString());
                webViewFragment.setArguments(bundle);

                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_content2, webViewFragment, "tag_webview");
                ft.commit();
            }
        }else if (type == 3){
            binding.contentLayout.setVisibility(View.VISIBLE);
            // The shop fragment is kept in the package field and under the package tag, so a
            // fragment restored under that tag is reused whatever its class.
            if (packageFragment == null)
                packageFragment = new HomeShopFragment();
            if (!packageFragment.isAdded()){
                FragmentManager manager = fragmentManager;
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fl_content2, packageFragment, "tag_package");
                ft.commit();
            }
        }

        // 注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(autoPlayReceiver, IntentUtils.createIntentFilter("ACTION_HOME_HIDE_AUTOPLAY", "ACTION_HOME_SHOW_AUTOPLAY"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // Android passes true here when the fragment becomes hidden, whatever the parameter is
        // called; the carousel only receives the call while it is attached.
        if (autoPlayFragment != null && autoPlayFragment.isAdded()) autoPlayFragment.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public void initViews() {
        // The status bar spacer gets the real status bar height only when both flags are on;
        // otherwise it keeps the height from the layout.
        if (getResources().getBoolean(R.bool.main_ui_immersion) &&
                getResources().getBoolean(R.bool.home_ui_status_bar)){
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
            binding.statusView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 轮播
     */
    public void setAppBarCollapsed() {
        binding.appBarLayout.setExpanded(false);
    }

    public void setAppBarExpanded() {
        binding.appBarLayout.setExpanded(true);
    }

    /**
     * The receiver calls these final wrappers, so a subclass changes the broadcast behaviour by
     * overriding setAppBarCollapsed or setAppBarExpanded.
     */
    public final void collapseAppBar() {
        setAppBarCollapsed();
    }

    public final void expandAppBar() {
        setAppBarExpanded();
    }

    /**
     * WebView
     * @return the WebView fragment's back handling result, or true if there is none
     */
    public boolean handleWebBack() {
        // The cast holds because this field is only assigned a new WebViewFragment or the fragment
        // found under the web view tag; with no web fragment the method answers true.
        if (webViewFragment != null){
            return ((WebViewFragment) webViewFragment).onBackPressed();
        }
        return true;
    }

    /**
     * 广播处理
     */
    public class AutoPlayReceiver extends BroadcastReceiver {
        public AutoPlayReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent filter admits only the two actions below, so the default branch is not
            // reached through this registration.
            switch (action){
                case "ACTION_HOME_HIDE_AUTOPLAY":
                    collapseAppBar();
                    break;
                case "ACTION_HOME_SHOW_AUTOPLAY":
                    expandAppBar();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (autoPlayReceiver != null){
            // This pairs with the registration at the end of onActivityCreated, which runs for every content type.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(autoPlayReceiver);
        }
    }
}
