/*
 * Shows the incoming-call screen: the caller's number, a name or an avatar, and answer and reject
 * actions. onActivityCreated reads the number and name from the host CallActivity. When no name
 * came with the call, lookupContact searches on a background thread and then posts
 * MSG_LOOKUP_CONTACT to CallInHandler, which redraws the caller view only if the fragment is still
 * referenced and added. Answering accepts the call through SipHelper and switches the host to the
 * outgoing-call fragment; rejecting terminates the call and closes the host.
 */
package net.zaltatro.uuwifi.ui.call;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.ContactRepositoryProvider;
import app.model.bean.ContactBean;
import app.util.AddressUtils;
import app.util.ExecutorUtils;
import app.api.AppUtils;
import app.api.BrandConfig;
import app.contact.db.ContactDatabase;
import app.databinding.FragmentCallInBindingBase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.CorporateContactBean;

public class CallInFragment extends BaseFragment implements View.OnClickListener {

    // 绑定
    public FragmentCallInBindingBase binding;
    /**
     * The prefix-stripped number from CallActivity.getPhoneNumber().
     */
    public String phoneNumber;
    /**
     * Written by the background lookup and read by updateCallerView after the lookup message
     * arrives.
     */
    public String displayName;
    /**
     * The handler holds the fragment through a WeakReference, so a pending lookup message does not
     * keep it alive. Pending messages are also cleared in onDestroy().
     */
    public CallInHandler handler = new CallInHandler(this);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // A null token removes every pending message, so a lookup that finishes after
            // destruction triggers no redraw.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_in, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be a CallActivity; the cast fails otherwise.
        phoneNumber = ((CallActivity)getActivity()).getPhoneNumber();
        displayName = ((CallActivity)getActivity()).getDisplayName();
        binding.callNumberText.setText(phoneNumber);
        if(TextUtils.isEmpty(displayName)) {
            lookupContact();
        } else {
            updateCallerView();
        }
    }

    @Override
    public void initListeners() {
        binding.answerButton.setOnClickListener(this);
        binding.rejectButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_answer:
                acceptIncomingCall();
                break;
            case R.id.tv_reject:
                rejectIncomingCall();
                break;
        }
    }

    public final void acceptIncomingCall() {
        // Asks the host to show the outgoing fragment, which CallActivity already added and hid
        // for incoming calls.
        SipHelper.get().acceptCall();
        ((CallActivity)getActivity()).showFragment("call_out");
    }

    public final void rejectIncomingCall() {
        SipHelper.get().terminateCall();
        getActivity().finish();
    }

    public final void updateCallerView() {
        // A name that is only digits gets the generic avatar image instead of a letter.
        if (TextUtils.isEmpty(displayName)
                || AddressUtils.isNumber(displayName)) {
            binding.avatarImage.setVisibility(View.VISIBLE);
            binding.avatarLetterText.setVisibility(View.GONE);
        } else {
            binding.avatarImage.setVisibility(View.GONE);
            binding.avatarLetterText.setVisibility(View.VISIBLE);
            binding.avatarLetterText.setText(String.valueOf(displayName.charAt(0)));
            // 随机选择一个背景色
            Random random  = new Random();
            // nextFloat() is in [0, 1), so the index runs from 0 to length - 1; with 5 colours,
            // 0.73 * 5 = 3.65 gives index 3.
            int count = (int) (random.nextFloat() * BrandConfig.brandColors.length);
            binding.avatarLetterText.setBackground(AppUtils.createOvalDrawable(BrandConfig.brandColors[count]));
        }
        if (!TextUtils.isEmpty(displayName)) {
            binding.contactNameText.setText(displayName);
        } else {
            binding.contactNameText.setText(getString(R.string.unknown_contact));
        }
    }

    /**
     * 从通讯录中查找
     */
    public final void lookupContact() {

        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {

                //either the corporate contact or the repository
                if(TextUtils.isEmpty(displayName)) {
                    if(getResources().getBoolean(R.bool.phone_fun_corporate_contact)) {
                        List<CorporateContactBean> contactList = new ContactDatabase().findByPhone(phoneNumber);
                        if (contactList != null && contactList.size() > 0) {
                            displayName = contactList.get(0).getName();
                        }
                    }
                }

                if(TextUtils.isEmpty(displayName)) {
                    // Numbers shorter than 8 characters skip the repository search; a 7-digit
                    // number with no corporate match therefore keeps no name, and the view shows
                    // unknown_contact.
                    if (phoneNumber.length() >= 8) {
                        //read contact
                        List<ContactBean> list = ContactRepositoryProvider.getContactManager().queryByPrefix(phoneNumber);
                        if(list != null && list.size() > 0) {
                            displayName = list.get(0).getName();
                        }
                    }
                }

                // Posted whether or not a name was found, so the caller view is drawn either way.
                handler.sendEmptyMessage(MSG_LOOKUP_CONTACT);
            }
        });
    }

    public final void refreshCallerView() {
        // If isAdded() is false the view is left untouched; the name found so far stays in displayName.
        boolean isVisible = isAdded();
        if(!isVisible) {
            return;
        }
        updateCallerView();
    }

    private static final int MSG_LOOKUP_CONTACT = 1000;

    public static class CallInHandler extends Handler {

        public final WeakReference<CallInFragment> fragmentRef;

        public CallInHandler(CallInFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already have been collected; a null reference drops the message.
            CallInFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_LOOKUP_CONTACT:
                    if(fragment != null) {
                        handleContactLookup(fragment);
                    }
                    break;
            }
        }
    }

    /**
     * Only forwards to refreshCallerView, which checks isAdded() before touching the view.
     */
    public static void handleContactLookup(CallInFragment fragment) {
        fragment.refreshCallerView();
    }

}
