package net.zaltatro.uuwifi.ui.fragment;

import a.c.f.a.l;
import a.c.f.a.r;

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
import app.core.base.util.UIApp;
import app.core.main.AppUtils;

import d.c.j;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

/**
 * Hosts ContactFragment and ContactCorporateFragment in R.id.fl and switches between them with two
 * toggle labels.
 */
public class ContactToggleFragment extends BaseFragment implements View.OnClickListener {
    public l fragmentManager;
    public ContactCorporateFragment corporateFragment;
    public ContactFragment contactFragment;
    /**
     * False means the left toggle, which shows corporate contacts, is active. This matches the
     * styling set in initViews.
     */
    public boolean rightSelected;
    public BroadcastReceiver receiver;
    @d.c.i.e.c_2(R.id.view_status)
    public View statusView;
    @d.c.i.e.c_2(R.id.tv_toggle_left)
    public TextView leftToggle;
    @d.c.i.e.c_2(R.id.tv_toggle_right)
    public TextView rightToggle;
    @d.c.i.e.c_2(R.id.iv_left)
    public ImageView leftIcon;

    public ContactToggleFragment() {
        this.rightSelected = false;
        this.receiver = new ToggleReceiver();
    }

    @Override
    public View c(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact_frame, container, false);
        j.e().a(this, view);
        return view;
    }

    @Override
    public void initViews() {
        if (!UIApp.getContext().getResources().getBoolean(R.bool.main_ui_status_bar)) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, StatusBarUtils.getStatusBarHeight(this.d()));
            this.statusView.setLayoutParams(layoutParams);
        }
        this.leftIcon.setImageResource(R.drawable.selector_bar_icon_sip_selected);
        this.leftToggle.setText(R.string.corporate_contact);
        this.leftToggle.setTextColor(this.u().getColor(R.color.colorTitleColor));
        this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
        this.rightToggle.setText(R.string.phone_contact);
        this.rightToggle.setTextColor(this.u().getColor(R.color.colorWhite));
        this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
    }

    @Override
    public void initListeners() {
        this.leftToggle.setOnClickListener(this);
        this.rightToggle.setOnClickListener(this);
        this.leftIcon.setOnClickListener(this);
    }

    @Override
    public void M() {
        super.M();
        if (this.receiver != null) {
            a.c.f.b.c_2.a(this.d()).a(this.receiver);
        }
    }

    @Override
    public void n(final Bundle savedInstanceState) {
        // Both child fragments are created once here and reused by switchFragment. They are not
        // created again on each toggle.
        this.fragmentManager = this.j();
        this.contactFragment = new ContactFragment();
        this.corporateFragment = new ContactCorporateFragment();
        final r ft = this.fragmentManager.a();
        ft.a(R.id.fl, this.corporateFragment);
        ft.a(R.id.fl, this.contactFragment);
        // contactFragment gets this extra call so the transaction starts from a single visible
        // child, matching the left toggle that is active at start.
        ft.a(this.contactFragment);
        ft.b();
        // This receiver listens only for the SIP state. ContactFragment registers its own
        // receiver.
        a.c.f.b.c_2.a(this.d()).a(this.receiver, IntentUtils.createIntentFilter(new String[]{"ACTION_SIP_REGISTER_STATE"}));
    }

    @Override
    public void a(final boolean hidden) {
        super.a(hidden);
        if (!hidden) {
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
                ((MainActivity) this.d()).toggleSipPopup();
                break;
            case R.id.tv_toggle_left:
                // Tapping the toggle that is already active does nothing.
                if (this.rightSelected) {
                    this.leftToggle.setTextColor(a.c.f.b.a_2.a(this.d(), R.color.colorTitleColor));
                    this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
                    // -1 as an ARGB colour is 0xFFFFFFFF, opaque white.
                    this.rightToggle.setTextColor(-1);
                    this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
                    this.switchFragment();
                    // The flag changes only after switchFragment, which reads the old value to
                    // pick the fragment to show.
                    this.rightSelected = false;
                    break;
                }
                break;
            case R.id.tv_toggle_right:
                if (!this.rightSelected) {
                    this.leftToggle.setTextColor(-1);
                    this.leftToggle.setBackgroundResource(R.drawable.bg_toggle_left);
                    this.rightToggle.setTextColor(a.c.f.b.a_2.a(this.d(), R.color.colorTitleColor));
                    this.rightToggle.setBackgroundResource(R.drawable.bg_toggle_right_solid);
                    this.switchFragment();
                    this.rightSelected = true;
                    break;
                }
                break;
        }
    }

    public final void updateSipStatusIcon() {
        if (!this.C()) {
            return;
        }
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
        // Both children go through the first transaction. The second one then passes in the
        // target. It picks corporateFragment when rightSelected is still true, which means the
        // user is switching to the left toggle, and contactFragment otherwise.
        final r currentTransaction = this.fragmentManager.a();
        currentTransaction.a(this.corporateFragment);
        currentTransaction.a(this.contactFragment);
        currentTransaction.a();
        if (this.rightSelected) {
            final r ft = this.fragmentManager.a();
            ft.c(this.corporateFragment);
            ft.b();
        } else {
            final r ft = this.fragmentManager.a();
            ft.c(this.contactFragment);
            ft.b();
        }
    }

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
