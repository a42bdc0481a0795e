/*
 * Shows who is signed in, their balance and the state of each SIP account in the drawer, and
 * updates them as local broadcasts arrive. onCreateView creates the binding that every other
 * method writes to, so it must run before initViews, onActivityCreated or any broadcast. The inner
 * receiver, registered in onActivityCreated and removed in onDestroy, sends each of four actions
 * to its own update method. The SIP rows are built again from SipHelper's name-to-state map each
 * time they change.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DisplayUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.databinding.AccountBaseBinding;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;

/**
 * Drawer panel showing the account number, balance, date and one row per SIP account, kept current
 * by local broadcasts registered in onActivityCreated.
 */
public class DrawerFragment extends BaseFragment {

  /**
   * Set in onCreateView; each other method dereferences it, so none of them can run before the
   * view exists.
   */
  public AccountBaseBinding binding;
  /**
   * The same instance must be passed to register and to unregister, or the unregister in onDestroy
   * would not match.
   */
  public BroadcastReceiver sipStateReceiver = new SipStateReceiver();

  public DrawerFragment() {
    // Required empty public constructor
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (sipStateReceiver != null) {
      // Undoes the registration made in onActivityCreated, so broadcasts stop reaching views of this
      // binding.
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipStateReceiver);
    }
    // Stops the chronometer that initViews started.
    binding.chronometer.stop();
  }

  @Override public void initViews() {
    // The header height is the status bar height plus 150dp in pixels; for example a 72px status
    // bar plus a dpToPx(150) of 450 gives 522px.
    int appBarHeight =
        StatusBarUtils.getStatusBarHeight(getActivity()) + DisplayUtils.dpToPx(150);
    // Full width and a fixed height, so the header sits below the status bar at a constant size.
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, appBarHeight);
    binding.avatarLayout.setLayoutParams(params);
    binding.chronometer.start();
  }

  public final void onLoginSuccess() {
    // The number is read from preferences and not from the broadcast, so it must already be stored
    // when login succeeds.
    showPhoneNumber();
    binding.logoutText.setVisibility(View.VISIBLE);
  }

  public final void sipStateChange() {
    populateSipStates();
  }

  public final void onLogoutSuccess() {
    // Only the account and balance are cleared; the SIP rows stay until the next SIP state
    // broadcast.
    binding.accountText.setText("--");
    binding.balanceText.setText("--");
    binding.logoutText.setVisibility(View.GONE);
  }

  public final void showPhoneNumber() {
    // With no stored number the default empty string is shown, so the field appears blank and not
    // "--".
    String account =
        PreferenceUtil.getString2("phonenum", "");
    binding.accountText.setText(account);
  }

  public final void populateSipStates() {
    // Old rows are removed first, so repeated SIP broadcasts replace the list and do not add to
    // it.
    binding.sipLayout.removeAllViews();
    Map<String, Integer> nameMaps =
        SipHelper.get().getSipStateByName();
    final Set<String> sipNames = nameMaps.keySet();
    for (String name : sipNames) {
      if (nameMaps.containsKey(name)) {
        final View child = createSipItemView(name, nameMaps.get(name));
        binding.sipLayout.addView(child);
      }
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // These four actions must match the cases in SipStateReceiver; an action left out here never
    // reaches onReceive.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipStateReceiver, IntentUtils.createIntentFilter(
        "ACTION_SIP_REGISTER_STATE",
        "ACTION_LOGIN_SUCCESS",
        "ACTION_LOGOUT_SUCCESS",
        "ACTION_ACCOUNT_INFO_SUCCESS"));
    Calendar now = Calendar.getInstance();
    // Calendar.MONTH counts from 0, so March is 2 and becomes 3, giving "3/7" on March 7.
    final int month = now.get(Calendar.MONTH) + 1;
    final int day = now.get(Calendar.DAY_OF_MONTH);
    binding.avatarText.setText(month + "/" + day);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);
    binding = DataBindingUtil.bind(rootView);
    return rootView;
  }

  @Override public void initListeners() {

  }

  @Override public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  public final void onAccountInfoSuccess(Intent intent) {
    // Without this extra the balance keeps its previous text.
    if (IntentUtils.hasExtras(intent, "ACTION_ACCOUNT_INFO_KEY_ACT")) {
      UserAccountInfoBean.ActInfoBean actInfoBean = intent.getParcelableExtra("ACTION_ACCOUNT_INFO_KEY_ACT");
      showBalance(actInfoBean);
    }
  }

  public final void showBalance(UserAccountInfoBean.ActInfoBean actInfoBean) {
    binding.balanceText.setText(actInfoBean.getShowBalance());
    // The currency unit is appended after the amount, so "12.50" is shown followed by the unit
    // string.
    binding.balanceText.append(getString(R.string.unit_yuan));
  }

  public final View createSipItemView(String sipName, int state) {
    // Passing sipLayout with attachToRoot false gives the row that parent's layout params;
    // populateSipStates adds it itself.
    View v =
        LayoutInflater.from(getActivity()).inflate(R.layout.item_sip_info, binding.sipLayout, false);
    TextView sipNameTv = (TextView) v.findViewById(R.id.tv_sip);
    TextView sipStateTv = (TextView) v.findViewById(R.id.tv_sip_state);
    sipNameTv.setText(sipName);
    // 1 shows online, 0 shows in progress, and -1 or any other value shows offline.
    switch (state) {
      case 1:
        sipStateTv.setText(getString(R.string.online));
        break;
      case 0:
        sipStateTv.setText(getString(R.string.sip_progress));
        break;
      case -1:
      default:
        sipStateTv.setText(getString(R.string.offline));
    }
    return v;
  }

  /**
   * LocalBroadcastManager delivers on the main thread, so these handlers may update the views
   * directly.
   */
  public class SipStateReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // The filter from onActivityCreated passes only these four actions.
      switch (intent.getAction()) {
        case "ACTION_SIP_REGISTER_STATE":
          sipStateChange();
          break;
        case "ACTION_LOGIN_SUCCESS":
          onLoginSuccess();
          break;
        case "ACTION_LOGOUT_SUCCESS":
          onLogoutSuccess();
          break;
        case "ACTION_ACCOUNT_INFO_SUCCESS":
          onAccountInfoSuccess(intent);
          break;
      }
    }
  }
}
