/*
 * Shows the call history for one contact inside the detail screen's pager. onActivityCreated reads
 * the contact from the fragment arguments, registers a local broadcast receiver, attaches the
 * adapter and starts a load. loadCallLogs queries SipHelper on a background executor and posts the
 * result as message 1001 to CallLogHandler, which passes it to handleCallLogs on the handler's
 * thread. handleCallLogs refills the callLogs list that the adapter was built from and switches
 * between the list and the empty view. A local broadcast with action "action_sip_log_refresh"
 * repeats the load, and onDestroy unregisters the receiver and drops pending messages.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.LocalBroadcastManager;

import app.adapter.CallLogAdapter;
import app.databinding.ListViewBinding;
import app.log.Logger;
import app.model.bean.CallLog2;
import app.model.bean.ContactBean;
import app.util.ExecutorUtils;
import app.util.IntentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;

public class ContactCallLogFragment extends BaseFragment {
    public ListViewBinding binding;

    public List<CallLog2> callLogs = new ArrayList<>();
    public CallLogAdapter adapter;

    public ContactBean contact;
    /**
     * Built as a field initializer, so the no-argument Handler constructor binds it to the looper
     * of the thread that constructs the fragment; executor results are delivered on that thread.
     */
    public CallLogHandler handler = new CallLogHandler(this);

    public ContactCallLogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the arguments are absent or lack the key, contact stays null, loadCallLogs posts
        // nothing, and the list and empty view keep their layout defaults.
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("contact_info")) {
            this.contact = (ContactBean) extras.getSerializable("contact_info");
        }
        Logger.getInstance().debug("contact info -> " + contact);
        // A matching broadcast only starts another background load; its result still arrives
        // through the handler, so the list is never touched from the broadcast itself.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver,
                IntentUtils.createIntentFilter(new String[]{"action_sip_log_refresh"}));
        // adapter
        this.adapter = new CallLogAdapter(this.callLogs);
        // binding is assigned in onCreateView, which runs before this callback, so it is non-null
        // here.
        binding.listView.setAdapter(this.adapter);
        // call log
        loadCallLogs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_detail_calllog, container, false);
        binding = DataBindingUtil.bind(rootView);
        return rootView;
    }

    public BroadcastReceiver receiver = new Receiver();

    public final void refresh() {
        this.loadCallLogs();
    }

    public final void loadCallLogs() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (contact == null) {
                    return;
                }
                List<String> phones = contact.getPhones();
                // Runs off the main thread; the result travels unmodified as the message object,
                // and callLogs is only changed later in handleCallLogs.
                List<CallLog2> temp = SipHelper.get().getCallLogByPhone(phones);
                // 1001: call logs loaded
                Message message = handler.obtainMessage(1001, temp);
                message.sendToTarget();
            }
        });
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
    public void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
        }
        if (handler != null) {
            // A null token removes every queued callback and message, so a load that finishes late
            // never reaches handleCallLogs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_sip_log_refresh":
                    refresh();
                    break;
            }
        }
    }

    public final void handleCallLogs(Message msg) {
        // A load can complete after the fragment is detached; isAdded is then false and the result
        // is dropped.
        if (!this.isAdded()) {
            return;
        }
        List<CallLog2> callLogs = (List<CallLog2>) msg.obj;
        Logger.getInstance().debug("contact call log size -> " + callLogs.size());
        // Keeps the list object that was passed to the adapter and swaps its contents before
        // notifying it, so a repeated load replaces the entries rather than appending to them.
        this.callLogs.clear();
        this.callLogs.addAll(callLogs);
        this.updateEmptyView();
        adapter.notifyDataSetChanged();
    }

    public static class CallLogHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed fragment in memory; once it is
         * collected, get returns null and the message is ignored.
         */
        public final WeakReference<ContactCallLogFragment> fragmentRef;

        public CallLogHandler(ContactCallLogFragment fragment) {
            this.fragmentRef = new WeakReference<ContactCallLogFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactCallLogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    fragment.handleCallLogs(msg);
                    break;
            }
        }
    }

    /**
     * With zero entries the list is hidden and the empty view shown; one or more entries reverse
     * that.
     */
    public final void updateEmptyView() {
        if (this.callLogs.size() == 0) {
            this.binding.listView.setVisibility(View.GONE);
            this.binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.binding.listView.setVisibility(View.VISIBLE);
            this.binding.emptyView.setVisibility(View.GONE);
        }
    }

}
