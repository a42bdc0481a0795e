/*
 * Hosts the corporate and phone contact child fragments in one container and switches between them
 * with two toggle tabs, starting on the corporate list. rightSelected records which tab is active;
 * the tab styling in onClick and the choice in switchFragment both depend on it, and onClick calls
 * switchFragment before flipping it. A title icon opens the SIP popup and reflects SIP state, kept
 * current by a local broadcast receiver that onActivityCreated registers and onDestroy removes.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.api.AppUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

public class ContactToggleFragment extends BaseFragment implements View.OnClickListener {
    public FragmentManager fragmentManager;
    public ContactCorporateFragment corporateFragment;
    public ContactFragment contactFragment;
    /**
     * false while the left (corporate) tab is active, true while the right (phone contact) tab is
     * active.
     */
    public boolean rightSelected;
    public BroadcastReceiver receiver;
    @ViewInject(R.id.view_status)
    public View statusView;
    @ViewInject(R.id.tv_toggle_left)
    public TextView leftToggle;
    @ViewInject(R.id.tv_toggle_right)
    public TextView rightToggle;
    @ViewInject(R.id.iv_left)
    public ImageView leftIcon;

    public ContactToggleFragment() {
        this.rightSelected = false;
        this.receiver = new ToggleReceiver();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_frame, container, false);
        // xUtils fills the @ViewInject fields from this view; they stay null until this runs.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initViews() {
        // When main_ui_status_bar is false, the placeholder view is given the status bar's height.
        if (!app.util.AppUtils.getContext().getResources().getBoolean(R.bool.main_ui_status_bar)) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this.getActivity()));
            this.statusView.setLayoutParams(layoutParams);
        }
        // The initial styling marks the left tab as selected, matching the corporate fragment that
        // onActivityCreated shows first.
        this.leftIcon.setImageResource(R.drawable.selector_bar_icon_sip_selected);
        this.leftToggle.setText(R.string.corporate_contact);
        this.leftToggle.setTextColor(this.getResources().getColor(R.color.colorTitleColor));
        this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
        this.rightToggle.setText(R.string.phone_contact);
        this.rightToggle.setTextColor(this.getResources().getColor(R.color.colorWhite));
        this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
    }

    @Override
    public void initListeners() {
        this.leftToggle.setOnClickListener(this);
        this.rightToggle.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both child fragments are created once here, or taken back from the child fragment
        // manager after recreation, and reused by switchFragment. They are not created again on
        // each toggle.
        this.fragmentManager = this.getChildFragmentManager();
        // Fragments are looked up by tag first so that, after recreation, the instances the child
        // manager restored are reused instead of new duplicates being added.
        this.contactFragment = (ContactFragment) this.fragmentManager.findFragmentByTag("contact");
        this.corporateFragment = (ContactCorporateFragment) this.fragmentManager.findFragmentByTag("corporate");
        final FragmentTransaction ft = this.fragmentManager.beginTransaction();
        if (this.corporateFragment == null) {
            this.corporateFragment = new ContactCorporateFragment();
            ft.add(R.id.fl, this.corporateFragment, "corporate");
        }
        if (this.contactFragment == null) {
            this.contactFragment = new ContactFragment();
            ft.add(R.id.fl, this.contactFragment, "contact");
        }
        // Only the corporate list is visible at start, in line with rightSelected starting as
        // false.
        ft.show(this.corporateFragment);
        ft.hide(this.contactFragment);
        ft.commit();
        // Only SIP registration changes are received here.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, IntentUtils.createIntentFilter(new String[]{"ACTION_SIP_REGISTER_STATE"}));
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The icon is refreshed each time the fragment becomes visible, selected only when
            // logged in and SIP is registered.
            if (AppUtils.isLoggedIn() && AppUtils.isSipRegistered()) {
                this.leftIcon.setSelected(true);
            } else {
                this.leftIcon.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                ((MainActivity) this.getActivity()).toggleSipPopup();
                break;
            case R.id.tv_toggle_left:
                // A tap on the already active tab does nothing. switchFragment runs before
                // rightSelected flips, so it reads the old value: going from right to left it sees
                // true and shows the corporate fragment.
                if (this.rightSelected) {
                    this.leftToggle.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.colorTitleColor));
                    this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
                    // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                    this.rightToggle.setTextColor(-1);
                    this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
                    this.switchFragment();
                    this.rightSelected = false;
                    break;
                }
                break;
            case R.id.tv_toggle_right:
                // From the start state rightSelected is false, so switchFragment shows the contact
                // fragment, then the flag becomes true.
                if (!this.rightSelected) {
                    this.leftToggle.setTextColor(-1);
                    this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left);
                    this.rightToggle.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.colorTitleColor));
                    this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right_solid);
                    this.switchFragment();
                    this.rightSelected = true;
                    break;
                }
                break;
        }
    }

    public final void updateSipStatusIcon() {
        if (!this.isAdded()) {
            return;
        }
        // SIP state value 1 selects the icon; any other value clears it.
        if (SipHelper.get().getSipState() == 1) {
            this.leftIcon.setSelected(true);
        } else {
            this.leftIcon.setSelected(false);
        }
    }

    /**
     * switch fragment
     */
    public final void switchFragment() {
        // Both children are hidden in one transaction committed with state loss allowed, then a
        // second transaction shows the one picked by rightSelected: true shows corporate, false
        // shows contact, which is why callers run this before flipping the flag.
        final FragmentTransaction currentTransaction = this.fragmentManager.beginTransaction();
        currentTransaction.hide(this.corporateFragment);
        currentTransaction.hide(this.contactFragment);
        currentTransaction.commitAllowingStateLoss();
        if (this.rightSelected) {
            final FragmentTransaction ft = this.fragmentManager.beginTransaction();
            ft.show(this.corporateFragment);
            ft.commit();
        } else {
            final FragmentTransaction ft = this.fragmentManager.beginTransaction();
            ft.show(this.contactFragment);
            ft.commit();
        }
    }

    /**
     * Reacts only to ACTION_SIP_REGISTER_STATE; any other action is ignored.
     */
    public class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_SIP_REGISTER_STATE":
                    ContactToggleFragment.this.updateSipStatusIcon();
                    break;
                default:
                    break;
            }
        }
    }
}
