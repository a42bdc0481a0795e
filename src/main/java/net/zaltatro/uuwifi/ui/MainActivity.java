/*
 * Runs the main screen: a fragment container under a bottom tab bar, a side drawer, a SIP status
 * popup and a floating overlay that leads back to a call. setUpContentView picks one of five
 * FragmentsListener navigators from the main_fun_type integer, and the activity then drives it
 * through fixed hooks: onLoading and onEmpty set up the first fragment and the tab bar, the first
 * window focus calls onRetry to add the remaining fragments hidden, tab clicks and broadcasts call
 * onFragmentsAvailable, and back presses call onError. The navigators share the activity's
 * fragment fields, fragmentManager and currentTab. Login is started by initAppData and repeated on
 * network or timer broadcasts, and its results come back as local broadcasts handled by
 * ActionReceiver.
 */
package net.zaltatro.uuwifi.ui;

import android.support.v4.app.FragmentTransaction;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.ui.base.BaseApplication;
import app.log.Logger;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.account.AccountManager;
import app.account.ShopImpl;
import app.account.WxLogin;
import app.lib.core.autostart.AutoStartHelper;
import app.fragment.FragmentsListener;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.AccountMoudleFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

/**
 * Acts as the click listener for all five tab views, so onClick turns each view id into a
 * FragmentsAvailable value for the active navigator.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.fl_home)
    public FrameLayout homeFrame;

    /**
     * Only DialerNavigator.onEmpty touches the two home layouts: it hides the icon-only one and
     * shows the one with text.
     */
    @ViewInject(R.id.ll_home_without_text)
    public LinearLayout homeWithoutTextLayout;

    @ViewInject(R.id.ll_home_with_text)
    public LinearLayout homeWithTextLayout;

    /**
     * Each tab is a container, a label and an icon, and each navigator's onEmpty relabels them or
     * hides them. The meaning of FIRST to FOURTH therefore depends on which navigator is active.
     */
    @ViewInject(R.id.ll_first)
    public LinearLayout firstTab;

    @ViewInject(R.id.tv_first)
    public TextView firstLabel;

    @ViewInject(R.id.iv_first)
    public ImageView firstIcon;

    @ViewInject(R.id.ll_second)
    public LinearLayout secondTab;

    @ViewInject(R.id.tv_second)
    public TextView secondLabel;

    @ViewInject(R.id.iv_second)
    public ImageView secondIcon;

    @ViewInject(R.id.ll_third)
    public LinearLayout thirdTab;

    @ViewInject(R.id.tv_third)
    public TextView thirdLabel;

    @ViewInject(R.id.iv_third)
    public ImageView thirdIcon;

    @ViewInject(R.id.ll_fourth)
    public LinearLayout fourthTab;

    @ViewInject(R.id.tv_fourth)
    public TextView fourthLabel;

    @ViewInject(R.id.iv_fourth)
    public ImageView fourthIcon;

    /**
     * The bottom tab bar. showNegativeBar and hideNegativeBar animate it, and each onEmpty sets
     * its visibility directly with no animation.
     */
    @ViewInject(R.id.negative_bar)
    public LinearLayout negativeBar;

    /**
     * Locked closed in initViews unless the drawer is enabled and the user is logged in. It is
     * unlocked by onLoginSuccess and locked again by lockDrawer.
     */
    @ViewInject(R.id.drawer_layout)
    public DrawerLayout drawerLayout;

    /**
     * Anchor for the SIP status popup. Its margins are set once, on the first window focus.
     */
    @ViewInject(R.id.fly_location)
    public FrameLayout flyLocation;

    // FragmentsAvailable value
    public FragmentsAvailable currentTab;

    // Main fragment
    public Fragment homeFragment;
    /**
     * These fragment fields are shared by every navigator and created lazily. A field can hold
     * different classes depending on the navigator: accountFragment is an AccountMoudleFragment or
     * an AccountFragment, contactFragment a ContactFragment or a ContactToggleFragment, and
     * homeWebFragment is registered as tag_webview by WebViewNavigator but as tag_home by
     * DialerNavigator.
     */
    public Fragment deviceFragment;
    public Fragment accountFragment;
    public Fragment homeWebFragment;
    public Fragment dialerFragment;
    public Fragment contactFragment;
    public Fragment announceFragment;
    public Fragment myFragment;

    // Fragment management
    public FragmentManager fragmentManager;
    /**
     * Set once in setUpContentView and then used without a null check by initViews, initViewState,
     * onClick, onWindowFocusChanged, navigateTo and onBackPressed.
     */
    public FragmentsListener navigator;

    // Account Datas
    public AccountManager loginPresenter;
    /**
     * Left null unless app_fun_shop is true. updateLoginData checks both the flag and the null
     * before using it.
     */
    public ShopImpl shopPresenter = null;

    // ReceiverManager
    public NetworkReceiver networkReceiver; // SDK_INT < 24
    /**
     * initReceivers creates only one of networkReceiver and timerReceiver, depending on the API
     * level. onDestroy unregisters whichever one is non-null, each with the same manager it was
     * registered on.
     */
    public TimerReceiver timerReceiver; // SDK_INT >= 24
    /**
     * Registered with LocalBroadcastManager in initViews and unregistered in onDestroy, so it only
     * sees broadcasts sent through the local manager.
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver();

    // Animation and popup
    public PopupWindow sipStatusPopup;
    /**
     * Both animations are loaded in initViews, which has to run before showNegativeBar or
     * hideNegativeBar.
     */
    public Animation showNavAnimation;
    public Animation hideNavAnimation;
    /**
     * Vertical offset passed to showAsDropDown on KitKat and later. FullTabNavigator sets it to 0
     * and DialerNavigator to minus the status bar height. It stays at its initial 0 under the
     * other navigators.
     */
    public int popupOffset = 0;

    // Floating call-back window
    public WindowManager windowManager;
    /**
     * Filled by initCallBackView only when phone_ui_transfer_conference is true. Otherwise all
     * three stay null and showCallBackView does nothing.
     */
    public WindowManager.LayoutParams callBackLayoutParams;
    public View callBackView;
    /**
     * Tracks whether callBackView is currently attached to windowManager, so that addView is never
     * called twice and removeView is never called on a view that isn't attached.
     */
    public boolean callBackShown = false;

    /**
     * True for 2000 ms after the first back press that reaches confirmExit. A second press inside
     * that window exits the app.
     */
    public boolean exitPending = false;
    /**
     * Set only by onLoginSuccess. Once true, initAppData stops calling updateLoginData on network
     * or timer events.
     */
    public boolean loginSuccess = false;
    /**
     * True only when the is_first_create preference equals 1. It is read once in initViews, and
     * while it is false (and app_fun_init is true) every initAppData call goes to createApp
     * instead of logging in.
     */
    public boolean firstCreate = false;
    /**
     * Makes the work in onWindowFocusChanged run on the first focus gain only.
     */
    public boolean layoutReady = false;

    /**
     * Chooses the status bar style and the navigator, then inflates the layout. View injection has
     * to come after setContentView, because it looks the annotated ids up in the inflated content.
     */
    @Override
    public void setUpContentView(Bundle bundle) {
        // To use status_bar_color
        boolean statusBar = AppUtils.getContext()
                .getResources().getBoolean(R.bool.main_ui_status_bar);

        // When main_ui_status_bar is false the bar is made transparent. When it is true, the bar
        // is colored on Lollipop and later and left unchanged on older versions.
        if (!statusBar) {
            StatusBarUtils.setStatusBarTransparent(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this,
                    getResources().getColor(R.color.colorTitleColor));
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Add fragments navigator according to the integer main_fun_type
        switch (getResources().getInteger(R.integer.main_fun_type)) {
            // Only values 0 to 4 assign a navigator. navigator is then used without a null check
            // in initViews, initViewState and onBackPressed, so main_fun_type has to stay in that
            // range.
            case 0:
                navigator = new HomeAccountNavigator();
                break;
            case 1:
                navigator = new WebViewNavigator();
                break;
            case 2:
                navigator = new FullTabNavigator();
                break;
            case 3:
                navigator = new DialerNavigator();
                break;
            case 4:
                navigator = new DeviceOnlyNavigator();
                break;
        }

        // Must precede inject on the next line; before it the layout holds none of the @ViewInject
        // ids.
        setContentView(R.layout.activity_main);
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Cached for every navigator, which all build their transactions from this manager.
        fragmentManager = getSupportFragmentManager();
        // For example, a stored value of 1 gives firstCreate true, while the default 0 or any
        // other value gives false.
        firstCreate = PreferenceUtil.getInt2("is_first_create", 0) == 1;

        loginPresenter = new AccountManager();
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            shopPresenter = new ShopImpl();
        }

        // Loaded here so that showNegativeBar and hideNegativeBar, which can be triggered by
        // broadcasts later, never start a null animation.
        showNavAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_show_navigation_bar);
        hideNavAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_hide_navigation_bar);

        // Registers the network or timer receiver, each of which ends up calling initAppData.
        initReceivers();

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            // toggleSipPopup uses sipStatusPopup without a null check, so the popup only exists,
            // and may only be toggled, when app_fun_phone is true.
            initSipPopup();
        }

        // Adds the navigator's first visible fragment and, for most navigators, sets currentTab.
        navigator.onLoading();

        // Locked drawer if not logined
        if (!getResources().getBoolean(R.bool.main_ui_drawer) || !app.api.AppUtils.isLoggedIn()) {
            // The drawer is locked when it is disabled or when nobody is logged in. Only
            // ACTION_LOGIN_SUCCESS unlocks it, and only when main_ui_drawer is true.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        drawerLayout.setStatusBarBackground(R.color.colorTitleColor);

        // Each action listed here has a matching case in ActionReceiver.onReceive. An action added
        // here without a case there is received and ignored.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                        "ACTION_CREATE_APP_SUCCESS",
                        "ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGIN_FAIL",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_CALLING_TIP_SHOW",
                        "ACTION_CALLING_TIP_HIDE",
                        "ACTION_ACCESS_TOKEN_FAIL",
                        "ACTION_CHECK_ACCESS_TOKEN_FAIL",
                        "ACTION_REFRESH_ACCESS_TOKEN_FAIL",
                        "ACTION_SHOW_HOME",
                        "ACTION_SHOW_ACCOUNT",
                        "ACTION_SHOW_DEVICE",
                        "ACTION_HIDE_NAGATIVE_BAR",
                        "ACTION_SHOW_NAGATIVE_BAR"
                ));

        // Runs before checkBatteryOptimization, so on a first phone launch the auto-start dialog
        // is created before the battery settings screen is started.
        checkSelfStart();

        // Check if ignore background running optimization
        checkBatteryOptimization();

        // Starts the first createApp or login attempt, depending on firstCreate and app_fun_init.
        initAppData();

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            SipHelper.get().updateNetAndSipState();
        }

        if (getResources().getBoolean(R.bool.phone_ui_transfer_conference)) {
            // The overlay is only prepared here; showCallBackView attaches it when
            // ACTION_CALLING_TIP_SHOW arrives.
            initCallBackView();
        }
    }

    @Override
    public void initData() {
        // All five views share this activity as their listener, so onClick's switch on the view id
        // does the dispatching.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        homeFrame.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        // Configures which tabs are visible and what they say for the chosen navigator.
        navigator.onEmpty();
    }

    /**
     * Prepare the floating view that leads back to the ongoing call.
     */
    public final void initCallBackView() {
        // Builds the layout params for a full-width overlay pinned to the top of the screen.
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let keys and touches outside the overlay
        // reach the windows below it. The view is not attached here.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        callBackLayoutParams = new WindowManager.LayoutParams();
        callBackLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        callBackLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        callBackLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        callBackLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        callBackLayoutParams.gravity = Gravity.TOP;
        // Inflated with no parent because it is added straight to windowManager as its own window.
        callBackView = LayoutInflater.from(this).inflate(R.layout.layout_call_back, null);
        callBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.getInstance().debugTagged("Main", "it will go to CallActivity");
                // The overlay is removed before CallActivity starts, so it doesn't stay on top of
                // the call screen.
                hideCallBackView();
                startActivity(new Intent(MainActivity.this, CallActivity.class));
            }
        });
    }

    public final void initReceivers() {
        // Below Android N the activity listens for the global CONNECTIVITY_ACTION broadcast. From
        // N on it instead listens for a local ACTION_TIMER broadcast. Both receivers lead to
        // initAppData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        } else {
            timerReceiver = new TimerReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_TIMER");
            LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver, filter);
        }
    }

    /**
     * Init sip statue popup window.
     */
    public final void initSipPopup() {
        // The popup is built once, with wrap-content size, and reused by every toggleSipPopup
        // call.
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.layout_sip_statue, null);

        sipStatusPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The outside-touchable flag combined with a background drawable makes a tap outside the
        // popup dismiss it, which in turn runs the dismiss listener below.
        sipStatusPopup.setOutsideTouchable(true);
        sipStatusPopup.setBackgroundDrawable(new BitmapDrawable());
        sipStatusPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // Undoes the dimming applied in toggleSipPopup, whether the popup was closed by toggling
        // or by an outside tap.
        sipStatusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StatusBarUtils.setWindowAlpha(MainActivity.this, 1.f);
                StatusBarUtils.setDimAmount(MainActivity.this, 1.f);
            }
        });
    }

    /**
     * Shows the popup and dims the window if the popup is hidden, and dismisses it otherwise. For
     * example, the first call sets alpha to 0.7 and dim to 0.3 and broadcasts
     * ACTION_SIP_STATE_SHOW; a second call dismisses the popup, and the dismiss listener restores
     * both values to 1.
     */
    public void toggleSipPopup() {
        if (!sipStatusPopup.isShowing()) {
            sipStatusPopup.setFocusable(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The gravity overload of showAsDropDown exists from KitKat on and applies
                // popupOffset. Older versions place the popup at the window's top-left corner and
                // ignore the offset.
                sipStatusPopup.showAsDropDown(flyLocation, 0, popupOffset, Gravity.TOP);
            } else {
                sipStatusPopup.showAtLocation(flyLocation, Gravity.START | Gravity.TOP, 0, 0);
            }

            StatusBarUtils.setWindowAlpha(this, 0.7f);
            StatusBarUtils.setDimAmount(this, 0.3f);
            IntentUtils.sendBroadcast("ACTION_SIP_STATE_SHOW");
        } else {
            sipStatusPopup.dismiss();
        }
    }

    /**
     * Clears all five selected states so that exactly one can be set afterwards.
     */
    public final void clearTabSelection() {
        homeFrame.setSelected(false);
        firstTab.setSelected(false);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);
        fourthTab.setSelected(false);
    }

    /**
     * Selects the view that matches tag. Values without a case, such as WEBVIEW, leave every tab
     * unselected.
     */
    public void highlightTab(FragmentsAvailable tag) {
        clearTabSelection();
        switch (tag) {
            case FIRST:
                firstTab.setSelected(true);
                break;
            case SECOND:
                secondTab.setSelected(true);
                break;
            case THIRD:
                thirdTab.setSelected(true);
                break;
            case FOURTH:
                fourthTab.setSelected(true);
                break;
            case HOME:
                homeFrame.setSelected(true);
                break;
        }
    }

    public void navigateTo(FragmentsAvailable tag) {
        // Goes through the same navigator entry point as a tab click, so the duplicate-tab checks
        // in onFragmentsAvailable still apply.
        this.navigator.onFragmentsAvailable(tag);
    }

    /**
     * Show the navigation bar with an animation if it is hidden.
     */
    public void showNegativeBar() {
        Logger.getInstance().debugTagged("Main", ">>> showNagativeBar <<<");
        // Only acts when the bar is GONE. A bar that is already visible, or INVISIBLE, is left as
        // it is and no animation is started.
        if (negativeBar.getVisibility() == View.GONE) {
            negativeBar.startAnimation(showNavAnimation);
            negativeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the navigation bar with an animation if it is visible.
     */
    public void hideNegativeBar() {
        Logger.getInstance().debugTagged("Main", ">>> hideNagativeBar <<<");
        // Only acts when the bar is VISIBLE, so repeated hide broadcasts don't restart the
        // animation.
        if (negativeBar.getVisibility() == View.VISIBLE) {
            negativeBar.startAnimation(hideNavAnimation);
            negativeBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. The drawer and other views never register this listener.
        switch (v.getId()) {
            case R.id.fl_home:
                navigator.onFragmentsAvailable(FragmentsAvailable.HOME);
                break;
            case R.id.ll_first:
                navigator.onFragmentsAvailable(FragmentsAvailable.FIRST);
                break;
            case R.id.ll_second:
                navigator.onFragmentsAvailable(FragmentsAvailable.SECOND);
                break;
            case R.id.ll_third:
                navigator.onFragmentsAvailable(FragmentsAvailable.THIRD);
                break;
            case R.id.ll_fourth:
                navigator.onFragmentsAvailable(FragmentsAvailable.FOURTH);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Update height of statue after window focused
        if (hasFocus && !layoutReady) {
            // The remaining fragments are added on the first focus gain rather than in initViews.
            // The layoutReady flag ensures they are added only once.
            this.navigator.onRetry();
            layoutReady = true;

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            int custom = DisplayUtils.dpToPx(34.0f);
            // The popup anchor sits 15 dp from the left and below the status bar plus 34 dp. For
            // example, with a 72 px status bar and dpToPx(34) returning 102, the top margin is 174
            // px.
            params.setMargins(DisplayUtils.dpToPx(15.0f), statusBarHeight + custom, 0, 0);

            flyLocation.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hide keyboard while touching outside
        if (getCurrentFocus() != null
                && getCurrentFocus().getWindowToken() != null) {
            // When a view holds focus, the touch is consumed: the method returns whether the
            // keyboard was hidden and does not pass the event to super.
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            // Only phone builds reopen the call screen when the main screen comes back.
            resumeActiveCall();
        }
    }

    /**
     * Navigate to the most recent active call back.
     */
    public final void resumeActiveCall() {
        // Called when it comes back to the main interface.
        if (app.api.AppUtils.isValidNumber(CallActivity.class.getSimpleName())) {
            // CallActivity is started only when SipHelper reports at least one call, for example a
            // count of 1. A count of 0 keeps the user on the main screen.
            if (SipHelper.get().getCallNum() > 0) {
                Intent intent = new Intent(this, CallActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Remove receiver
        if (timerReceiver != null) {
            // Uses the same managers as initReceivers: the local manager for timerReceiver and the
            // context for networkReceiver. Unregistering with the other manager would not match
            // the registration.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        }

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        // Clear Account List
        PreferenceUtil.putObjectToFile("title_account_day_pack_info", "key_account_day_pack_info", null);
        PreferenceUtil.putObjectToFile("title_account_pack_info", "key_account_pack_info", null);
        // The overlay and the popup are removed before super.onDestroy, so neither window outlives
        // the activity.
        hideCallBackView();
        if (sipStatusPopup != null && sipStatusPopup.isShowing()) {
            sipStatusPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the activity on its own. Each navigator
        // decides, and only confirmExit's second press exits.
        navigator.onError();
    }

    /**
     * Confirm exit logic module.
     *
     * @return ture if pending
     */
    public final boolean confirmExit() {
        // First press: the method shows a toast, sets exitPending, schedules the reset 2000 ms
        // later and returns true. A second press inside that window finishes the activity, calls
        // BaseApplication.exitApp and returns false. For example, presses at 0 ms and 1500 ms
        // exit, while presses at 0 ms and 2500 ms just show the toast again.
        if (!exitPending) {
            exitPending = true;

            ToastUtils.show(getResources().getString(R.string.toast_exit_app));

            // The Timer is created as a daemon, so its thread does not keep the process alive, and
            // the reset of exitPending runs on that timer thread.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
            return true;
        } else {
            finish();
            BaseApplication.exitApp();
        }
        return false;
    }

    public void showCallBackView() {
        Logger.getInstance().debugTagged("Main", "showCallBackView " + callBackShown);
        // All three window fields must be set, so the call is a no-op when initCallBackView was
        // never run.
        if (!callBackShown && windowManager != null && callBackLayoutParams != null && callBackView != null) {
            windowManager.addView(callBackView, callBackLayoutParams);
            callBackShown = true;
        }
    }

    public void hideCallBackView() {
        Logger.getInstance().debugTagged("Main", "hideCallBackView " + callBackShown);
        // removeView is only called while callBackShown is true, which pairs every removal with an
        // earlier successful addView.
        if (callBackShown && windowManager != null && callBackView != null) {
            windowManager.removeView(callBackView);
            callBackShown = false;
        }
    }

    /**
     * Entry point for ACTION_CALLING_TIP_HIDE.
     */
    public final void dismissCallBack() {
        hideCallBackView();
    }

    /**
     * Entry point for ACTION_CALLING_TIP_SHOW.
     */
    public final void presentCallBack() {
        showCallBackView();
    }

    /**
     * Entry point for ACTION_CREATE_APP_SUCCESS, which leads to a login right after the app record
     * is created.
     */
    public final void refreshLoginData() {
        updateLoginData();
    }

    /**
     * Refresh login status and auto_load data
     */
    public void updateLoginData() {
        Logger.getInstance().debugTagged("Main", ">>>>> updataLoginData <<<<<");

        // The stored credentials default to empty strings, and the country code to "-1".
        String uid = PreferenceUtil.getString2("phonenum", "");
        String pwd = PreferenceUtil.getString2("pwd", "");
        String ccode = PreferenceUtil.getString2("ccode", "-1");

        Logger.getInstance().debugTagged("Main", "update login data -> uid: "
                + uid + ", ccode: " + ccode);

        // An account login needs both phonenum and pwd to be non-empty. With either missing, only
        // the WeChat check below can run.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(pwd)) {
            // Order of precedence: the shop login when the shop feature is enabled and its
            // presenter exists, then the current interface, then the old one. Only one of the
            // three runs.
            if (getResources().getBoolean(R.bool.app_fun_shop) && shopPresenter != null) {
                shopPresenter.login(uid, pwd, ccode);
            } else if (!getResources().getBoolean(R.bool.login_fun_use_old_interface)) {
                loginPresenter.login(uid, pwd, ccode, false);
            } else {
                loginPresenter.loginOld(uid, pwd, ccode, false);
            }
        }

        // wechat login
        if (getResources().getBoolean(R.bool.login_fun_wx_login)) {
            // The WeChat check is independent of the account login above and runs on the same
            // call. Token failures arrive as the ACTION_*_ACCESS_TOKEN_FAIL broadcasts that
            // ActionReceiver handles.
            WxLogin wxLogin = new WxLogin();
            String access_token = PreferenceUtil.getString2("EXTRA_ACCESS_TOKEN", "");
            String openid = PreferenceUtil.getString2("EXTRA_ACCESS_OPENID", "");
            Logger.getInstance().debugTagged("Main", "update wx data -> " +
                    "openId: " + openid);
            if (!TextUtils.isEmpty(access_token)
                    && !TextUtils.isEmpty(openid))
                wxLogin.checkAccessToken(access_token, openid);
        }
    }

    /**
     * Create the app on first launch, otherwise log in again unless already logged in.
     */
    public final void initAppData() {
        // firstCreate true, or app_fun_init false: the method logs in unless loginSuccess is
        // already set. Otherwise it calls createApp, and the resulting ACTION_CREATE_APP_SUCCESS
        // calls refreshLoginData. For example, with firstCreate false and app_fun_init true, every
        // network or timer event calls createApp again.
        if (firstCreate || !getResources().getBoolean(R.bool.app_fun_init)) {
            if (!loginSuccess) {
                updateLoginData();
            }
        } else {
            loginPresenter.createApp();
        }
    }

    public final void onLoginSuccess(Intent intent) {
        // From now on initAppData skips updateLoginData, so later network changes don't repeat the
        // login.
        this.loginSuccess = true;
        if (getResources().getBoolean(R.bool.main_ui_drawer)) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Locked drawer after logout.
     */
    public final void lockDrawer(Intent intent) {
        // Applied even when main_ui_drawer is false, where the drawer was already locked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public final void actShowHome() {
        Logger.getInstance().debugTagged("Main", ">>> actShowHome <<<");
        // In HomeAccountNavigator HOME is the home fragment. DeviceOnlyNavigator ignores the
        // request, while the bar is still shown.
        navigateTo(FragmentsAvailable.HOME);
        showNegativeBar();
    }

    public final void actShowAccount() {
        Logger.getInstance().debugTagged("Main", ">>> actShowAccount <<<");
        // THIRD is the account tab only under HomeAccountNavigator. Under FullTabNavigator it is
        // the device tab and under DialerNavigator the announcement tab.
        navigateTo(FragmentsAvailable.THIRD);
        showNegativeBar();
    }

    public final void actShowDevice() {
        Logger.getInstance().debugTagged("Main", ">>> actShowDevice <<<");
        // SECOND is the device tab under HomeAccountNavigator and WebViewNavigator, but contacts
        // under the two phone navigators. Here the bar is shown only when main_ui_navigation_bar
        // is true.
        navigateTo(FragmentsAvailable.SECOND);
        if (getResources().getBoolean(R.bool.main_ui_navigation_bar)) {
            showNegativeBar();
        }
    }

    public final void handleAppVersionIntent(Intent intent) {
        // Only a login failure whose KEY_ACTION_LOGIN extra contains the text 122 sends the user
        // to LoginActivity and closes this screen. Other failures are ignored.
        if (IntentUtils.hasExtras(intent, "KEY_ACTION_LOGIN")
                && intent.getStringExtra("KEY_ACTION_LOGIN").contains("122")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Shows the home button plus two tabs, SECOND for devices and THIRD for the account, and hides
     * FIRST and FOURTH. The home fragment is added visible in onLoading, and the other two are
     * added hidden on first focus.
     */
    public class HomeAccountNavigator implements FragmentsListener {

        @Override
        public void onLoading() {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }

            // The isAdded check keeps a second onLoading call from adding the same instance twice.
            if (!homeFragment.isAdded()) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, homeFragment, "tag_home");
                t.commit();

                currentTab = FragmentsAvailable.HOME;
                highlightTab(FragmentsAvailable.HOME);
            }
        }

        @Override
        public void onEmpty() {
            // Sets only the visibility, labels and icons; none of the tabs is selected here.
            negativeBar.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.GONE);
            fourthTab.setVisibility(View.GONE);
            secondTab.setVisibility(View.VISIBLE);

            secondLabel.setText(getResources().getString(R.string.fragment_vifi_gridview_device));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));

            thirdTab.setVisibility(View.VISIBLE);
            thirdLabel.setText(getResources().getString(R.string.nagative_account_name));
            thirdIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));
        }

        @Override
        public void onError() {
            // On the home tab the HomeFragment decides first: only when handleWebBack returns true
            // does back count toward exit.
            if (currentTab == FragmentsAvailable.HOME) {
                if (((HomeFragment) homeFragment).handleWebBack()) {
                    confirmExit();
                }
            }

            // The device and account tabs have nothing to go back to, so back goes straight to the
            // exit confirmation.
            if (currentTab == FragmentsAvailable.SECOND
                    || currentTab == FragmentsAvailable.THIRD) {
                confirmExit();
            }
        }

        @Override
        public void onRetry() {
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }

            if (accountFragment == null) {
                accountFragment = new AccountMoudleFragment();
            }

            // Both are added only when neither one reports isAdded(). If exactly one already does,
            // neither is added here.
            if (!deviceFragment.isAdded()
                    && !accountFragment.isAdded()) {
                // Added now and hidden so that findFragmentByTag in onFragmentsAvailable can find
                // them by tag, and switching tabs only has to hide and show.
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, deviceFragment, "tag_device");
                t.add(R.id.fly, accountFragment, "tag_account");
                t.hide(deviceFragment);
                t.hide(accountFragment);
                t.commit();
            }
        }

        /**
         * Hides every fragment this navigator owns in one transaction, before the target fragment
         * is shown again.
         */
        public void detachAllFragments() {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.hide(deviceFragment);
            t.hide(homeFragment);
            t.hide(accountFragment);
            t.commit();
        }

        @Override
        public void onFragmentsAvailable(FragmentsAvailable available) {
            String tag = null;

            switch (available) {
                case HOME:
                    if (currentTab == FragmentsAvailable.HOME) {
                        return;
                    }

                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    tag = "tag_home";
                    break;

                case SECOND:
                    if (currentTab == FragmentsAvailable.SECOND) {
                        return;
                    }

                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                    }
                    tag = "tag_device";
                    break;

                case THIRD:
                    if (currentTab == FragmentsAvailable.THIRD) {
                        return;
                    }

                    if (accountFragment == null) {
                        accountFragment = new AccountMoudleFragment();
                    }
                    tag = "tag_account";
                    break;

                default:
            }

            currentTab = available;

            // Hide all fragments and show the matched one.
            detachAllFragments();

            highlightTab(available);

            Logger.getInstance().debugTagged("Main", "changeFragment tag -> " + tag);

            // Both transactions were only committed, not executed, but they run in commit order,
            // so the hide never overrides the show.
            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);

            if (targetFragment != null) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.show(targetFragment);
                t.commit();
            } else {
                Logger.getInstance().errorTagged("Main",
                        "changeFragment empty with tag " + tag);
            }
        }
    }

    /**
     * Shows a single web page with no tab bar, plus a device fragment that is reachable only by
     * navigateTo(SECOND). Back from the device returns to the web page.
     */
    public class WebViewNavigator implements FragmentsListener {

        @Override
        public void onLoading() {
            if (homeWebFragment == null) {
                homeWebFragment = new WebViewFragment();
            }

            if (!homeWebFragment.isAdded()) {
                // Arguments are set before the fragment is added, because a fragment's arguments
                // can no longer be changed once it is attached to the manager.
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_WEB_URL", "http://m.portal.example/wz.php");
                bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_MAIN.toString());

                homeWebFragment.setArguments(bundle);

                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, homeWebFragment, "tag_webview");
                t.commit();

                // No tab is highlighted, since no tab view corresponds to WEBVIEW.
                currentTab = FragmentsAvailable.WEBVIEW;
            }
        }

        @Override
        public void onEmpty() {
            negativeBar.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            if (currentTab == FragmentsAvailable.SECOND) {
                // Back from the device fragment returns to the web page, which goes through the
                // normal hide-and-show path.
                navigateTo(FragmentsAvailable.WEBVIEW);
            } else if (currentTab == FragmentsAvailable.WEBVIEW) {
                // The WebViewFragment gets the back press first; only a true result leads to the
                // exit confirmation.
                if (((WebViewFragment) homeWebFragment).onBackPressed()) {
                    confirmExit();
                }
            }
        }

        @Override
        public void onRetry() {
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }

            // The device fragment is added hidden so it can be found by tag later, without
            // covering the web page.
            if (!deviceFragment.isAdded()) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, deviceFragment, "tag_device");
                t.hide(deviceFragment);
                t.commit();
            }
        }

        /**
         * Hides both of this navigator's fragments before one of them is shown again.
         */
        public void detachAllFragments() {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.hide(homeWebFragment);
            t.hide(deviceFragment);
            t.commit();
        }

        @Override
        public void onFragmentsAvailable(FragmentsAvailable available) {
            String tag = null;

            switch (available) {
                case SECOND:
                    if (currentTab == FragmentsAvailable.SECOND) {
                        return;
                    }

                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                    }
                    tag = "tag_device";
                    break;

                case WEBVIEW:
                    if (currentTab == FragmentsAvailable.WEBVIEW) {
                        return;
                    }

                    if (homeWebFragment == null) {
                        homeWebFragment = new WebViewFragment();
                    }
                    tag = "tag_webview";
                    break;

                default:
            }

            currentTab = available;

            // Hide all fragments and show the matched one.
            detachAllFragments();

            highlightTab(available);

            Logger.getInstance().debugTagged("Main", "changeFragment tag -> " + tag);

            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);

            if (targetFragment != null) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.show(targetFragment);
                t.commit();
            } else {
                Logger.getInstance().errorTagged("Main",
                        "changeFragment empty with tag " + tag);
            }
        }
    }

    /**
     * A center home button plus four tabs: FIRST dialer, SECOND contacts, THIRD devices and FOURTH
     * account. Home is added visible in onLoading, and the other four are added hidden on the
     * first window focus.
     */
    public class FullTabNavigator implements FragmentsListener {

        @Override
        public void onLoading() {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }

            // Guarded the same way as HomeAccountNavigator.onLoading, so repeated calls add
            // nothing new.
            if (!homeFragment.isAdded()) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, homeFragment, "tag_home");
                t.commit();

                currentTab = FragmentsAvailable.HOME;
                highlightTab(FragmentsAvailable.HOME);
            }
        }

        @Override
        public void onEmpty() {
            negativeBar.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.VISIBLE);

            // 01 Dialer
            firstLabel.setText(R.string.dial);
            firstIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_dialer_selected));

            // 02 Contact
            secondTab.setVisibility(View.VISIBLE);
            secondLabel.setText(getResources().getString(R.string.activity_contact_detail_title));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_contact_selected));

            // 03 Device
            thirdTab.setVisibility(View.VISIBLE);
            thirdLabel.setText(getResources().getString(R.string.fragment_vifi_gridview_device));
            thirdIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));

            // 04 Account
            fourthTab.setVisibility(View.VISIBLE);
            fourthLabel.setText(getResources().getString(R.string.activity_accountmessage_title));
            fourthIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));

            // The SIP popup drops directly below its anchor, with no vertical shift.
            popupOffset = 0;
        }

        @Override
        public void onError() {
            // Every tab of this layout leads to the exit confirmation; any other currentTab value
            // makes back do nothing.
            if (currentTab == FragmentsAvailable.HOME
                    || currentTab == FragmentsAvailable.FIRST
                    || currentTab == FragmentsAvailable.SECOND
                    || currentTab == FragmentsAvailable.THIRD
                    || currentTab == FragmentsAvailable.FOURTH) {

                confirmExit();
            }
        }

        @Override
        public void onRetry() {
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }

            if (accountFragment == null) {
                accountFragment = new AccountFragment();
            }

            if (dialerFragment == null) {
                dialerFragment = new DialerFragment();
            }

            if (contactFragment == null) {
                contactFragment = new ContactFragment();
            }
            // All-or-nothing: the four are added together only when none of them is attached yet.
            if (!deviceFragment.isAdded() && !accountFragment.isAdded()
                    && !dialerFragment.isAdded() && !contactFragment.isAdded()) {

                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, deviceFragment, "tag_device");
                t.add(R.id.fly, accountFragment, "tag_account");
                t.add(R.id.fly, dialerFragment, "tag_dialer");
                t.add(R.id.fly, contactFragment, "tag_contact");

                t.hide(deviceFragment);
                t.hide(accountFragment);
                t.hide(dialerFragment);
                t.hide(contactFragment);

                t.commit();
            }
        }

        /**
         * Hides all five fragments, home included, in one transaction.
         */
        public void detachAllFragments() {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.hide(deviceFragment);
            t.hide(homeFragment);
            t.hide(accountFragment);
            t.hide(dialerFragment);
            t.hide(contactFragment);
            t.commit();
        }

        @Override
        public void onFragmentsAvailable(FragmentsAvailable available) {
            String tag = null;

            switch (available) {
                case HOME:
                    if (currentTab == FragmentsAvailable.HOME) {
                        return;
                    }

                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }

                    tag = "tag_home";
                    break;

                case FIRST:
                    // The dialer is created before the reselect check because toggleDialpad needs
                    // an instance. Tapping the dialer tab while it is shown toggles the dial pad
                    // instead of being ignored.
                    if (dialerFragment == null) {
                        dialerFragment = new DialerFragment();
                    }

                    if (currentTab == FragmentsAvailable.FIRST) {
                        ((DialerFragment) dialerFragment).toggleDialpad();
                        return;
                    }

                    tag = "tag_dialer";
                    break;

                case SECOND:
                    if (currentTab == FragmentsAvailable.SECOND) {
                        return;
                    }

                    if (contactFragment == null) {
                        contactFragment = new ContactFragment();
                    }

                    tag = "tag_contact";
                    break;

                case THIRD:
                    if (currentTab == FragmentsAvailable.THIRD) {
                        return;
                    }

                    if (deviceFragment == null) {
                        deviceFragment = new DeviceFragment();
                    }

                    tag = "tag_device";
                    break;

                case FOURTH:
                    if (currentTab == FragmentsAvailable.FOURTH) {
                        return;
                    }

                    if (accountFragment == null) {
                        accountFragment = new AccountFragment();
                    }

                    tag = "tag_account";
                    break;

                default:
            }

            // Not reached when a tab is reselected, because each case returns early for the
            // current tab.
            currentTab = available;

            // Hide all fragments and show the matched one.
            detachAllFragments();

            highlightTab(available);

            Logger.getInstance().debugTagged("Main", "changeFragment tag -> " + tag);

            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);

            if (targetFragment != null) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.show(targetFragment);
                t.commit();
            } else {
                Logger.getInstance().errorTagged("Main", "changeFragment empty with tag " + tag);
            }
        }
    }

    /**
     * Starts on the dialer with the tab bar hidden. FIRST is the dialer, SECOND contacts, THIRD an
     * announcement web page, FOURTH a "my" page, and the home button a second web page. The dialer
     * is added in onLoading, and the other four are added on the first window focus.
     */
    public class DialerNavigator implements FragmentsListener {

        @Override
        public void onLoading() {
            if (dialerFragment == null) {
                dialerFragment = new DialerFragment();
            }

            if (!dialerFragment.isAdded()) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, dialerFragment, "tag_dialer");
                t.commit();

                // The dialer becomes the current tab, so a later tap on FIRST toggles the dial pad
                // instead of switching.
                currentTab = FragmentsAvailable.FIRST;
                highlightTab(FragmentsAvailable.FIRST);
            }
            // Runs even when the dialer already reports isAdded().
            hideNegativeBar();
        }

        @Override
        public void onEmpty() {
            negativeBar.setVisibility(View.VISIBLE);
            // Swaps the icon-only home button for the variant with text.
            homeWithoutTextLayout.setVisibility(View.GONE);
            homeWithTextLayout.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.VISIBLE);

            // 01 Dialer
            firstLabel.setText(R.string.dial);
            firstIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_dialer_selected));

            // 02 Contact
            secondTab.setVisibility(View.VISIBLE);
            secondLabel.setText(getResources().getString(R.string.activity_contact_detail_title));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_contact_selected));

            // 03 announcement
            thirdTab.setVisibility(View.VISIBLE);
            thirdLabel.setText(R.string.announcement);
            thirdIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));

            // 04 my
            fourthTab.setVisibility(View.VISIBLE);
            fourthLabel.setText(R.string.my);
            fourthIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));

            // Shifts the popup up by the status bar height. For example, with a 72 px status bar
            // the value is -72.
            popupOffset = -StatusBarUtils.getStatusBarHeight(MainActivity.this);
        }

        @Override
        public void onError() {
            if (currentTab == FragmentsAvailable.HOME
                    || currentTab == FragmentsAvailable.FIRST
                    || currentTab == FragmentsAvailable.SECOND
                    || currentTab == FragmentsAvailable.THIRD
                    || currentTab == FragmentsAvailable.FOURTH) {
                confirmExit();
            }
        }

        @Override
        public void onRetry() {
            // Two separate WebViewFragment instances: announceFragment under tag_announce and
            // homeWebFragment under tag_home.
            if (announceFragment == null) {
                announceFragment = new WebViewFragment();
            }

            if (myFragment == null) {
                myFragment = new MyFragment();
            }

            if (homeWebFragment == null) {
                homeWebFragment = new WebViewFragment();
            }

            if (contactFragment == null) {
                contactFragment = new ContactToggleFragment();
            }

            // The web pages are added only when none of the four is attached, so the stored URLs
            // are read once per fresh set of fragments.
            if (!announceFragment.isAdded() && !myFragment.isAdded()
                    && !homeWebFragment.isAdded() && !contactFragment.isAdded()) {
                // Both URLs come from preferences with an empty default; nothing here checks that
                // a URL was actually saved.
                String announceUrl = PreferenceUtil.getString2("announce_url", "");
                Bundle bundle = new Bundle();
                bundle.putString("EXTRA_WEB_URL", announceUrl);
                bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_MAIN.toString());
                bundle.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);
                announceFragment.setArguments(bundle);

                String homeUrl = PreferenceUtil.getString2("home_url", "");
                // A new Bundle is created so that homeWebFragment's arguments do not overwrite the
                // announcement fragment's bundle.
                bundle = new Bundle();
                bundle.putString("EXTRA_WEB_URL", homeUrl);
                bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_MAIN.toString());
                bundle.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);

                homeWebFragment.setArguments(bundle);

                FragmentTransaction t = fragmentManager.beginTransaction();
                t.add(R.id.fly, announceFragment, "tag_announce");
                t.add(R.id.fly, myFragment, "tag_my");
                t.add(R.id.fly, homeWebFragment, "tag_home");
                t.add(R.id.fly, contactFragment, "tag_contact");
                t.hide(announceFragment);
                t.hide(myFragment);
                t.hide(homeWebFragment);
                t.hide(contactFragment);
                t.commit();
            }
        }

        /**
         * Also hides the dialer, which onLoading added separately from the four fragments added in
         * onRetry.
         */
        public void detachAllFragments() {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.hide(announceFragment);
            t.hide(homeWebFragment);
            t.hide(myFragment);
            t.hide(dialerFragment);
            t.hide(contactFragment);
            t.commit();
        }

        @Override
        public void onFragmentsAvailable(FragmentsAvailable available) {
            String tag = null;

            switch (available) {
                case HOME:
                    if (currentTab == FragmentsAvailable.HOME) {
                        return;
                    }

                    if (homeWebFragment == null) {
                        homeWebFragment = new WebViewFragment();
                    }

                    tag = "tag_home";
                    break;
                case FIRST:
                    if (dialerFragment == null) {
                        dialerFragment = new DialerFragment();
                    }

                    if (currentTab == FragmentsAvailable.FIRST) {
                        ((DialerFragment) dialerFragment).toggleDialpad();
                        return;
                    }

                    tag = "tag_dialer";
                    break;
                case SECOND:
                    if (currentTab == FragmentsAvailable.SECOND) {
                        return;
                    }

                    if (contactFragment == null) {
                        contactFragment = new ContactToggleFragment();
                    }

                    tag = "tag_contact";
                    break;
                case THIRD:
                    if (currentTab == FragmentsAvailable.THIRD) {
                        return;
                    }

                    if (announceFragment == null) {
                        announceFragment = new WebViewFragment();
                    }

                    tag = "tag_announce";
                    break;

                case FOURTH:
                    if (currentTab == FragmentsAvailable.FOURTH) {
                        return;
                    }

                    if (myFragment == null) {
                        myFragment = new MyFragment();
                    }

                    tag = "tag_my";
                    break;

                default:
            }

            currentTab = available;
            // Hide all fragments and show the matched one.
            detachAllFragments();
            highlightTab(available);

            Logger.getInstance().debugTagged("Main", "changeFragment tag -> " + tag);

            Fragment targetFragment = fragmentManager.findFragmentByTag(tag);

            if (targetFragment != null) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.show(targetFragment);
                t.commit();
            } else {
                Logger.getInstance().errorTagged("Main", "changeFragment empty with tag " + tag);
            }
        }
    }

    /**
     * Shows only the device fragment with the tab bar hidden. Its remaining callbacks are empty,
     * so tab requests are ignored and, since onBackPressed never calls super, back does nothing
     * here.
     */
    public class DeviceOnlyNavigator implements FragmentsListener {
        @Override
        public void onLoading() {
            if (deviceFragment == null) {
                deviceFragment = new DeviceFragment();
            }

            if (!deviceFragment.isAdded()) {
                FragmentTransaction t = fragmentManager.beginTransaction();
                // Added visible and with no currentTab, because this navigator never switches
                // fragments.
                t.add(R.id.fly, deviceFragment, "tag_device");
                t.commit();
            }
        }

        @Override
        public void onEmpty() {
            negativeBar.setVisibility(View.GONE);
        }

        @Override
        public void onFragmentsAvailable(FragmentsAvailable available) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onRetry() {
        }
    }

    /**
     * Maps each action registered in initViews to one activity method. It runs on the main thread,
     * so it can touch views and fragments directly.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CREATE_APP_SUCCESS":
                    refreshLoginData();
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    // Unlocks the drawer and stops later automatic login attempts.
                    onLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    // Only a failure that carries the login extra checked in
                    // handleAppVersionIntent changes the screen.
                    handleAppVersionIntent(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    lockDrawer(intent);
                    break;
                case "ACTION_CALLING_TIP_SHOW":
                    presentCallBack();
                    break;
                case "ACTION_CALLING_TIP_HIDE":
                    dismissCallBack();
                    break;
                case "ACTION_ACCESS_TOKEN_FAIL":
                // All token failures lead to the same WeChat login.
                case "ACTION_CHECK_ACCESS_TOKEN_FAIL":
                case "ACTION_REFRESH_ACCESS_TOKEN_FAIL":
                    app.api.AppUtils.loginWithWeChat(MainActivity.this);
                    break;
                case "ACTION_SHOW_HOME":
                    actShowHome();
                    break;
                case "ACTION_SHOW_ACCOUNT":
                    actShowAccount();
                    break;
                case "ACTION_SHOW_DEVICE":
                    actShowDevice();
                    break;
                case "ACTION_HIDE_NAGATIVE_BAR":
                    hideNegativeBar();
                    break;
                case "ACTION_SHOW_NAGATIVE_BAR":
                    showNegativeBar();
                    break;
            }
        }
    }

    /**
     * Each connectivity broadcast schedules its own initAppData call 2000 ms later on the main
     * thread. For example, two network changes 500 ms apart produce two calls, at 2000 ms and 2500
     * ms.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().infoBanner("NetworkChangeReceiver");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAppData();
                }
            }, 2000L);
        }
    }

    /**
     * The local timer broadcast calls initAppData immediately, with no delay.
     */
    public class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().debug("JobSchedulerReceiver");
            initAppData();
        }
    }

    public final void checkSelfStart() {
        Logger.getInstance().debugTagged("Main", "checkSelfStart");

        // An empty value means no version name has been stored yet, which is what triggers the
        // dialog.
        String firstData = PreferenceUtil.getString2("is_first_launcher", "");

        // Phone android >>> self start
        if (TextUtils.isEmpty(firstData)
                && getResources().getBoolean(R.bool.app_fun_phone)) {
            // Any exception while building or showing the dialog is printed and swallowed, so the
            // preference below is still written.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.self_start_tip);
                builder.setPositiveButton(R.string.self_start_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AutoStartHelper.openSettings(MainActivity.this);
                            }
                        });
                builder.setNegativeButton(R.string.self_start_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Written on every call, whether or not the dialog was shown, so the dialog depends only
        // on the value stored before this call.
        PreferenceUtil.putString2("is_first_launcher", AppUtils.getVersionName());
    }

    public final void checkBatteryOptimization() {
        Logger.getInstance().debugTagged("Main", "checkBatteryOptimization");
        if (getResources().getBoolean(R.bool.app_fun_phone)) {
            // isIgnoringBatteryOptimizations and the request intent exist from API 23 on, hence
            // the version check.
            if (Build.VERSION.SDK_INT >= 23) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

                boolean ignoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());

                Logger.getInstance().debugTagged("Main", "isIgnoringBatteryOptimizations -> " + ignoringBatteryOptimizations);

                // Asks the system to exempt this package from battery optimization every time the
                // exemption is missing, that is, on every initViews until the user grants it.
                if (!ignoringBatteryOptimizations) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }

                // Runs independently of the check above, so with logging enabled a second settings
                // screen is started as well.
                if (AppUtils.isLogEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
            }
        }
    }
}
