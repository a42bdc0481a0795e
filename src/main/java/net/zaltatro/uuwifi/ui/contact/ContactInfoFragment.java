/*
 * Lists a contact's phone numbers as rows, each with a type label and a dial button.
 * onActivityCreated reads the contact from the "contact_info" argument. For each non-empty number
 * it appends a divider and a row built by createPhoneRow to the bound root layout, then adds one
 * closing divider. Tapping a row's dial icon runs DialClickListener. That listener starts a call
 * when the user is logged in and SIP is registered, shows a toast when only registration is
 * missing, and opens the login screen otherwise.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AppUtils;
import app.api.PortalCodes;
import app.databinding.SingleLayoutBaseBinding;
import app.model.bean.ContactBean;
import app.util.ToastUtils;

import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;

public class ContactInfoFragment extends BaseFragment {

    public ContactBean contact;
    public SingleLayoutBaseBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_detail_info, container, false);
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("contact_info")) {
            this.contact = (ContactBean) extras.getSerializable("contact_info");
        }
        // Without a contact nothing is added to the layout, not even the closing divider.
        if (this.contact == null) {
            return;
        }
        List<String> phones = this.contact.getPhones();
        if (phones != null) {
            for (String phone: phones) {
                // Null or empty entries are skipped, so they produce neither a row nor its
                // divider.
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                binding.rootLayout.addView(AppUtils.createDividerView(getActivity(), 15.0f));
                View phoneView = createPhoneRow(phone);
                binding.rootLayout.addView(phoneView);
            }
        }
        binding.rootLayout.addView(AppUtils.createDividerView(getActivity(), -1.0f));
    }

    public final View createPhoneRow(String phone) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated against rootLayout for its layout parameters but not attached; the caller adds
        // the returned view.
        View rootView = inflater.inflate(R.layout.item_contact_detail_info, binding.rootLayout, false);
        TextView typeView = rootView.findViewById(R.id.tv_type);
        TextView mobileView = rootView.findViewById(R.id.tv_mobile);
        ImageView msgView = rootView.findViewById(R.id.iv_msg);
        ImageView dialerView = rootView.findViewById(R.id.iv_dialer);
        // Only the length decides the label: an 11-character number gets cellphone_number, and any
        // other length gets the generic number label.
        int type = phone.length() == 11 ? R.string.cellphone_number :
                R.string.number;
        typeView.setText(getString(type));
        mobileView.setText(phone);
        // Each row gets its own listener holding that row's number.
        dialerView.setOnClickListener(new DialClickListener(phone));
        return rootView;
    }

    public class DialClickListener implements View.OnClickListener {
        public String number;

        public DialClickListener(String number) {
            this.number = number;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_dialer:
                    // Login is checked first, so a logged-out user goes to login whatever the SIP
                    // state. contact is non-null here because rows are only built after the null
                    // check in onActivityCreated.
                    if (AppUtils.isLoggedIn()) {
                        if (!AppUtils.isSipRegistered()) {
                            ToastUtils.show(getString(R.string.sip_register_fail_please_wait));
                            return;
                        }
                        // The dialed number is PortalCodes.channelB followed by the row's number
                        // as shown.
                        AppUtils.startCallActivity(getActivity(), "call_out",
                                PortalCodes.channelB + number, ContactInfoFragment.this.contact.getName());
                        return;
                    }
                    AppUtils.startLoginActivity(getActivity());
                    break;
                case R.id.iv_msg:
                    ToastUtils.show(number + " MSG");
                    break;
            }
        }
    }

}
