/*
 * Drives a dialer screen: a paged SIP call log list, a dialpad whose typed digits are matched
 * against corporate contacts, local contacts and call logs, and buttons that place calls or open
 * contact details. Typing reaches afterTextChanged, which hands non-empty digit input to an
 * executor. runMatchAndNotify then posts the result back through WeakHandler, and onMatchResult
 * shows it only if the dialpad still holds the same query. Deletions follow the same
 * executor-then-handler path. onActivityCreated must build both adapters before initListeners
 * runs, and local broadcasts and scrolling to the list bottom reload call log pages.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.DividerItemDecoration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import app.core.ContactRepositoryProvider;
import app.core.LogCategory;
import app.core.LogKind;
import app.model.bean.CallLog2;
import app.model.bean.ContactBean;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.Permissions;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.PreferenceUtil;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.api.PortalCodes;
import app.adapter.DialerAdapter;
import app.adapter.MatchDialerAdapter;
import app.list.callback.DisplayMode;
import app.list.callback.ContactActionListener;
import app.databinding.FragmentDialerBinding;
import app.contact.db.ContactDatabase;
import app.fragment.contact.ContactDetailActivity2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;

/**
 * One instance handles every input on the screen: it is the click listener for the title and
 * bottom bars, the row callback for both adapters and the text watcher of the dialpad digits.
 */
public class DialerFragment extends BaseFragment implements View.OnClickListener, ContactActionListener, TextWatcher {
    /**
     * Backing list of callLogAdapter; it is cleared and refilled in place and never reassigned
     * after the adapter is built from it.
     */
    public List<CallLog2> callLogList = new ArrayList<>();
    /**
     * Backing list of matchAdapter, refilled by showMatches; findDialedContact also scans it to
     * name the callee of an outgoing call.
     */
    public List<ContactBean> matchList = new ArrayList<>();
    /**
     * Latest accepted match result, written only on the handler's thread in onMatchResult and
     * cleared when the dialpad becomes empty.
     */
    public List<ContactBean> searchResults = new ArrayList<>();
    public DialerAdapter callLogAdapter;
    public MatchDialerAdapter matchAdapter;
    /**
     * Contact last picked from the match list in onItemClick; findDialedContact prefers its name
     * whenever the dialed number is one of its phones.
     */
    public ContactBean mDialContact;
    public FragmentDialerBinding binding;
    /**
     * Created in onActivityCreated and queried by matchContacts, so matching depends on that
     * lifecycle step having run.
     */
    public ContactDatabase contactDb;

    /**
     * Loaded in onActivityCreated; the dialpad and the floating action button animate in opposite
     * directions, so showing the dialpad pairs with hiding the button and vice versa.
     */
    public Animation showDialpadAnim;
    public Animation hideDialpadAnim;
    public Animation showDialpadFloatBtnAnim;
    public Animation hideDialpadFloatBtnAnim;

    public BroadcastReceiver actionReceiver = new ActionReceiver();
    /**
     * Built with the fragment through the no-argument Handler constructor, so it delivers on the
     * Looper of the thread that created the fragment; executor jobs use it to get MATCH and
     * DELETE_DONE back to the views.
     */
    public WeakHandler handler = new WeakHandler(this);
    /**
     * Message codes dispatched by WeakHandler.handleMessage.
     */
    private static final int MATCH = 1;
    private static final int LOAD_PAGE = 2;
    // sent once a call log entry has been deleted in the background
    private static final int DELETE_DONE = 3;
    /**
     * Page index passed to SipHelper.getPageList; it starts at 1 and the scroll listener raises it
     * each time the list bottom is reached.
     */
    public int currentPage = 1;
    public RecyclerView.OnScrollListener scrollListener = new ScrollListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and then bound, so binding wraps the same root view that this
        // method returns.
        View root = inflater.inflate(R.layout.fragment_dialer, container, false);
        binding = DataBindingUtil.bind(root);
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.getInstance().debugTagged("Dial", "DialerFragment onHiddenChanged -> " + hidden);
        // After the fragment becomes visible the dialpad is open: if it is already showing only
        // the activity's negative bar is hidden, otherwise showDialpad(false) opens it without
        // animation and hides that bar itself. The casts require the host activity to be
        // MainActivity.
        if (!hidden && isAdded()) {
            if (binding.dialpadLayout.isShown()) {
                if (isAdded())
                    ((MainActivity) getActivity()).hideNegativeBar();
            } else {
                showDialpad(false);
            }
        }
        if (!hidden) {
            // The icons are refreshed only while logged in; otherwise they keep their last
            // selection.
            if (app.api.AppUtils.isLoggedIn()) {
                updateCallButtonState();
            }
            // clear the typed digits when the page is shown again
            if (!TextUtils.isEmpty(binding.dialpad.getDigits().getText().toString().trim())) {
                binding.dialpad.getDigits().setText("");
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregistered in onDestroy. The actions listed here must match the cases in ActionReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver,
                IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS", "ACTION_SIP_REGISTER_STATE", "action_sip_log_refresh"));
        // Both lists and adapters must exist before setListMode, which reads callLogList and
        // notifies callLogAdapter.
        initCallLogList();
        initMatchList();

        // Starts in call-log mode; with no entries this shows the empty view, whose text depends
        // on the call log permission.
        setListMode(DisplayMode.NORMAL);

        if (app.api.AppUtils.isLoggedIn()) {
            updateCallButtonState();
        }

        showDialpadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_dialpad);
        hideDialpadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_dialpad);
        showDialpadFloatBtnAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_dialpad_floatbtn);
        hideDialpadFloatBtnAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_dialpad_floatbtn);

        contactDb = new ContactDatabase();
    }

    public final RecyclerView.ItemDecoration createDividerDecoration() {
        // Each list gets its own decoration instance, drawn with the shape_divider_bg drawable.
        DividerItemDecoration dividerDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        dividerDecor.setDrawable(getActivity().getResources().getDrawable(R.drawable.shape_divider_bg));
        return dividerDecor;
    }

    public final void initCallLogList() {
        callLogList.clear();
        // Loads only the page currentPage points at, 1 on first creation, directly on the calling
        // thread.
        List<CallLog2> pageList = SipHelper.get().getPageList(currentPage);
        callLogList.addAll(pageList);
        callLogAdapter = new DialerAdapter(callLogList);
        binding.callLogListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        binding.callLogListView.addItemDecoration(createDividerDecoration());
        binding.callLogListView.setAdapter(callLogAdapter);
        // The scroll listener both pages the log and closes the dialpad when the user starts
        // dragging.
        binding.callLogListView.addOnScrollListener(scrollListener);
    }


    public final void initMatchList() {
        // Starts empty and is filled only by showMatches once a match has completed.
        matchList.clear();
        matchAdapter = new MatchDialerAdapter(matchList);
        binding.matchListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        binding.matchListView.addItemDecoration(createDividerDecoration());
        binding.matchListView.setAdapter(matchAdapter);
    }

    @Override
    public void initListeners() {
        // Uses the adapters created in onActivityCreated, so this must run after it; before that
        // both adapter fields are null.
        callLogAdapter.setListener(this);
        matchAdapter.setListener(this);

        binding.titleBar.leftButton.setOnClickListener(this);
        binding.actionButton.setOnClickListener(this);
        binding.bottomBar.rightLayout.setOnClickListener(this);
        binding.bottomBar.centerFrame.setOnClickListener(this);
        binding.bottomBar.leftLayout.setOnClickListener(this);
        // Every edit of the digits field, including the setText calls elsewhere in this class,
        // reaches afterTextChanged and so either re-runs matching or restores the call log.
        binding.dialpad.getDigits().addTextChangedListener(this);
    }

    @Override
    public void initViews() {
        // When the main_ui_status_bar resource is false, the placeholder statusBarView is given
        // the full width and the height of the system status bar.
        if (!AppUtils.getContext().getResources().getBoolean(R.bool.main_ui_status_bar)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(getActivity()));
            binding.statusBarView.setLayoutParams(params);
        }
        binding.titleBar.titleText.setText(getResources().getString(R.string.call_log));

        binding.titleBar.leftButton.setImageResource(R.drawable.selector_bar_icon_sip_selected);
        // Both side icons of the bottom bar start unselected; the title and center icons are set
        // later from the SIP state by updateCallButtonState.
        binding.bottomBar.leftIcon.setSelected(false);
        binding.bottomBar.rightIcon.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                if (isAdded()) {
                    ((MainActivity) getActivity()).toggleSipPopup();
                }
                break;
            case R.id.fl_center:
                placeCall();
                break;
            case R.id.iv_action:
                showDialpad(true);
                break;
            // Showing the negative bar before navigating puts back the activity bar that
            // showDialpad hid.
            case R.id.ll_left:
                if (isAdded()) {
                    ((MainActivity) getActivity()).showNegativeBar();
                    ((MainActivity) getActivity()).navigateTo(FragmentsAvailable.SECOND);
                }
                break;
            case R.id.ll_right:
                hideDialpad(true);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in the order login, SIP registration, input, and the first failing check stops
     * the call. With no digits typed, the first entry of SipHelper.getAllList is copied into the
     * dialpad instead of being dialed, so a second press calls it.
     */
    public final void placeCall() {
        if (!app.api.AppUtils.isLoggedIn()) {
            app.api.AppUtils.startLoginActivity(getActivity());
            return;
        }

        if (!app.api.AppUtils.isSipRegistered()) {
            ToastUtils.show(getString(R.string.sip_register_fail_please_wait));
            return;
        }

        String calleeNumber = binding.dialpad.getDigits().getText().toString().trim();
        if (!TextUtils.isEmpty(calleeNumber)) {
            String name = findDialedContact(calleeNumber);
            // The number is sent with PortalCodes.channelB prepended; the name comes from
            // findDialedContact and is null when no known contact holds the number.
            app.api.AppUtils.startCallActivity(getActivity(), "call_out", PortalCodes.channelB + calleeNumber, name);
        } else {
            List<CallLog2> allList = SipHelper.get().getAllList();
            if (allList.size() > 0) {
                CallLog2 bean = allList.get(0);
                // Setting the text also fires afterTextChanged, which starts matching for that
                // number.
                binding.dialpad.getDigits().setText(bean.getNumber());
            } else {
                ToastUtils.show(getString(R.string.please_input_phone));
            }
        }
    }

    /**
     * View.isShown also needs every ancestor to be visible, so while the fragment's root is hidden
     * this reports false even if dialpadLayout itself is VISIBLE.
     */
    public boolean isDialpadShown() {
        return binding.dialpadLayout.isShown();
    }

    public void toggleDialpad() {
        if (isDialpadShown()) {
            hideDialpad(true);
        } else {
            showDialpad(true);
        }
    }

    /**
     * Does nothing while the dialpad is not shown. Clearing the digits at the end fires
     * afterTextChanged with empty text, which puts the call log list back on screen.
     */
    public final void hideDialpad(boolean anim) {
        if (isDialpadShown()) {
            if (anim) {
                binding.dialpadLayout.startAnimation(hideDialpadAnim);
                binding.actionButton.startAnimation(showDialpadFloatBtnAnim);
            }
            binding.dialpadLayout.setVisibility(View.GONE);

            if (isAdded())
                ((MainActivity) getActivity()).showNegativeBar();

            binding.actionButton.setVisibility(View.VISIBLE);
            binding.dialpad.getDigits().setText("");
        }
    }

    /**
     * Acts only while the dialpad is not shown; the floating button goes away and the activity's
     * negative bar is hidden so the dialpad takes their place.
     */
    public final void showDialpad(boolean anim) {
        if (!isDialpadShown()) {
            if (anim) {
                binding.dialpadLayout.startAnimation(showDialpadAnim);
                binding.actionButton.startAnimation(hideDialpadFloatBtnAnim);
            }

            binding.actionButton.setVisibility(View.GONE);
            binding.dialpadLayout.setVisibility(View.VISIBLE);

            if (isAdded())
                ((MainActivity) getActivity()).hideNegativeBar();
        }
    }

    /**
     * A SIP state of 1 selects both the center call icon and the title button; every other value
     * deselects them.
     */
    public final void updateCallButtonState() {
        if (SipHelper.get().getSipState() == 1) {
            binding.bottomBar.centerIcon.setSelected(true);
            binding.titleBar.leftButton.setSelected(true);
        } else {
            binding.titleBar.leftButton.setSelected(false);
            binding.bottomBar.centerIcon.setSelected(false);
        }
    }

    @Override
    public void onItemClick(final View view, int pos) {
        // The clicked list is inferred from the dialpad text: pos indexes callLogList when the
        // text is empty and matchList otherwise.
        String phoneStr = binding.dialpad.getDigits().getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr) || phoneStr.length() <= 0) {
            // A position past the end is logged and ignored instead of throwing.
            if (callLogList.size() <= pos) {
                Logger.getInstance().error("list item click calllogs size error");
                return;
            }

            CallLog2 bean = callLogList.get(pos);
            LogKind kind = bean.getCallAccount();
            // For a SIP contact the stored contact is fetched again by id, so the detail screen
            // gets the repository's copy; if no contact is attached or the lookup yields null, the
            // call log entry is converted instead.
            if (kind == LogKind.LOG_SIP_CONTACT) {
                ContactBean contactBean = (ContactBean) bean.getUserData();
                if (contactBean != null) {
                    contactBean = ContactRepositoryProvider.getContactManager().getById(contactBean.getId());
                }
                ContactBean contactInfo = contactBean == null ? bean.toContactBean() : contactBean;
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contact_info", contactInfo);
                startActivity(intent);
            } else if (kind == LogKind.LOG_SIP_CORPORATE) {
                // Corporate entries open the corporate detail screen with the entry's user data
                // passed as is.
                CorporateContactBean corporateBean = (CorporateContactBean) bean.getUserData();
                Intent intent = new Intent(getActivity(), ContactDetailActivity2.class);
                intent.putExtra("EXTRA_CORPORATE_DETAIL", corporateBean);
                startActivity(intent);
            } else {
                ContactBean contactInfo = bean.toContactBean();
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contact_info", contactInfo);
                startActivity(intent);
            }
        } else {
            if (matchList.size() <= pos) {
                Logger.getInstance().error("list item click contacts size error");
                return;
            }

            // Remembering the pick lets findDialedContact name the callee later, even after the
            // match list has changed.
            mDialContact = matchList.get(pos);
            // getMatchedPhone chooses the contact phone that fits the typed digits; when it
            // returns empty the dialpad is left unchanged, and otherwise the cursor goes after the
            // last digit so further key presses append.
            String phoneNumber = mDialContact.getMatchedPhone(phoneStr);
            if (!TextUtils.isEmpty(phoneNumber)) {
                binding.dialpad.getDigits().setText(phoneNumber);
                binding.dialpad.getDigits().setSelection(phoneNumber.length());
            }
        }
    }

    /**
     * Dials a call log row directly after the same login and registration checks as placeCall; pos
     * always indexes callLogList here, and an out-of-range pos shows app_error instead of calling.
     */
    @Override
    public void onDial(View view, int pos) {
        if (!app.api.AppUtils.isLoggedIn()) {
            app.api.AppUtils.startLoginActivity(getActivity());
            return;
        }

        if (!app.api.AppUtils.isSipRegistered()) {
            ToastUtils.show(getString(R.string.sip_register_fail_please_wait));
            return;
        }

        CallLog2 bean =  callLogList.size() > pos ? callLogList.get(pos) : null;
        if (bean == null) {
            ToastUtils.show(getString(R.string.app_error));
            return;
        }

        Logger.getInstance().info("onDialer Contact bean -> " + bean.toString());
        app.api.AppUtils.startCallActivity(getActivity(), "call_out", PortalCodes.channelB + bean.getNumber(), bean.getName());
    }

    @Override
    public void onMessage(View view, int pos) {
        ToastUtils.show("onMsg " + pos);
    }

    /**
     * The wait dialog shown here is dismissed in onCallLogDeleted. The database delete runs on the
     * executor; an out-of-range pos yields a null item, and the removal and refresh steps still
     * run.
     */
    @Override
    public void onDelete(final View view, final int pos) {
        WaitDialog.getInstance().showDefault();
        final CallLog2 delItem = callLogList.size() > pos ? callLogList.get(pos) : null;
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (delItem != null) {
                    Logger.getInstance().debug("delete call log -> " + delItem.toString());
                    SipHelper.get().deleteSipLog(delItem);
                }

                // The removal is posted before DELETE_DONE is sent to the same handler, so the
                // main thread takes the row out of callLogList before onCallLogDeleted notifies
                // the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callLogList.remove(delItem);
                    }
                });
                handler.sendEmptyMessage(DELETE_DONE);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only logs; all handling of the input happens in afterTextChanged.
        Logger.getInstance().debugTagged("Dial", "match contact beforeTextChanged -> " + s + ", " + start + ", " + count + ", " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.getInstance().debugTagged("Dial", "match contact onTextChanged -> " + s + ", " + start + ", " + before + ", " + count);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final String text = s.toString().trim();
        Logger.getInstance().debugTagged("Dial", "match contact afterTextChanged regex -> " + text);
        // Edits that arrive after the fragment is detached are ignored.
        if (isDetached()) return;
        // Empty input drops the previous match results and returns to the current call log page.
        if (text.length() == 0) {
            searchResults.clear();
            showCallLogs(SipHelper.get().getPageList(currentPage));
        } else if (text.matches("([0-9*#]+)")) {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(text)) {
                        // matchContacts queries the databases on the executor thread; only the
                        // handler message comes back to the views.
                        runMatchAndNotify(text);
                    }
                }
            }); // executor
        } else {
            Logger.getInstance().errorTagged("Dial", "the input phone contains non-digits");
        }
    }

    /**
     * Replaces the list contents with the given data, so each call shows exactly one page rather
     * than appending to the previous one, and then switches back to call-log mode.
     */
    public final void showCallLogs(List<CallLog2> data) {
        Logger.getInstance().debugTagged("Dial", "refresh calllog size -> " + data.size());
        callLogList.clear();
        callLogList.addAll(data);
        callLogAdapter.notifyDataSetChanged();
        setListMode(DisplayMode.NORMAL);
    }

    /**
     * Called with searchResults, so matchList ends up holding its own copy of the accepted
     * results.
     */
    public final void showMatches(List<ContactBean> list, String regex) {
        Logger.getInstance().debugTagged("Dial", "refresh match size -> " + list.size());
        matchList.clear();
        matchList.addAll(list);
        matchAdapter.setKeyword(regex);
        matchAdapter.notifyDataSetChanged();
        setListMode(DisplayMode.MATCH);
    }

    /**
     * For NORMAL and MATCH, exactly one of the two lists or the empty view is visible afterwards;
     * an empty target list shows the empty view with a message specific to the mode.
     */
    public final void setListMode(DisplayMode mode) {
        if (mode == DisplayMode.NORMAL) {
            if (callLogList.size() > 0) {
                binding.callLogListView.setVisibility(View.VISIBLE);
                binding.matchListView.setVisibility(View.GONE); // match list
                binding.emptyView.setVisibility(View.GONE); // empty
                callLogAdapter.notifyDataSetChanged();
            } else {
                binding.callLogListView.setVisibility(View.GONE);
                binding.matchListView.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.VISIBLE);
                // An empty log is blamed on the missing permission when the call log permission is
                // absent.
                if (Permissions.hasCallLogPermission()) {
                    binding.emptyView.setText(R.string.call_log_empty);
                } else {
                    binding.emptyView.setText(R.string.call_log_no_permission);
                }
            }
        } else if (mode == DisplayMode.MATCH) {
            if (matchList.size() > 0) {
                binding.matchListView.setVisibility(View.VISIBLE);
                binding.callLogListView.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.GONE);
                matchAdapter.notifyDataSetChanged();
            } else {
                binding.callLogListView.setVisibility(View.GONE);
                binding.matchListView.setVisibility(View.GONE);
                binding.emptyView.setVisibility(View.VISIBLE);
                binding.emptyView.setText(R.string.contact_no_match);
            }
        }
    }

    /**
     * Runs on an executor thread. The results travel with the query in the MATCH message, and
     * onMatchResult copies them into searchResults on the main thread.
     */
    public final void runMatchAndNotify(String regex) {
        long start_match = System.currentTimeMillis();
        List<ContactBean> matched = matchContacts(regex);
        long end_match = System.currentTimeMillis();
        Logger.getInstance().debugTagged("Dial", regex + " after match contacts time -> " + (end_match - start_match));
        if (AppUtils.isLogEnabled())
            Logger.getInstance().debugTagged("Dial", matched.toString());
        Logger.getInstance().debugTagged("Dial", regex + " after match contacts -> " + matched.size());
        // The weak handler drops the message if the fragment has been collected; otherwise
        // onMatchResult compares the carried query with the current input.
        handler.obtainMessage(MATCH, Pair.create(regex, matched)).sendToTarget();
    }

    /**
     * Collects matches in a fixed order: corporate contacts, local contacts, call logs, then SIP
     * phone logs. matchPhones gathers every phone of the contacts already added, and both log
     * passes skip numbers found there, so a number known to a contact is not listed again as a
     * bare log entry.
     */
    public final List<ContactBean> matchContacts(String regex) {
        List<ContactBean> contacts = new ArrayList<>();
        Set<String> matchPhones = new ArraySet<>();

        String t9Regex = "";
        // With phone_fun_t9_search off, t9Regex stays empty, so both pattern-based searches below
        // are skipped and only the keyword and prefix searches run.
        if (getResources().getBoolean(R.bool.phone_fun_t9_search)) {
            t9Regex = StringUtils.t9ToRegex(regex);
        }
        Logger.getInstance().debugTagged("Dial", "regex -> " + t9Regex);

        // match corporate contact
        if (getResources().getBoolean(R.bool.phone_fun_corporate_contact)) {
            List<CorporateContactBean> corporates = new ArrayList<>();
            if (!TextUtils.isEmpty(t9Regex)) {
                List<CorporateContactBean> corporateList = contactDb.searchByRegex(t9Regex);
                corporates.addAll(corporateList);
            }

            List<CorporateContactBean> corporateList2 = contactDb.searchByKeyword(regex);
            corporates.addAll(corporateList2);

            // pick up corporate contacts
            ContactBean temp = null;
            for (CorporateContactBean bean : corporates) {
                temp = bean.transformToContact();
                contacts.add(temp);

                matchPhones.add(bean.getPhonenum());
                matchPhones.add(bean.getMobile());
                matchPhones.add(bean.getTelephone());
            }
        }

        // match local contact
        List<ContactBean> localContacts = new ArrayList<>();
        if (!TextUtils.isEmpty(t9Regex)) {
            List<ContactBean> localContactList = ContactRepositoryProvider.getContactManager().queryByNumber(t9Regex);
            localContacts.addAll(localContactList);
        }
        // queryByPrefix uses the raw typed digits, whereas queryByNumber above uses the T9
        // pattern; the results of both searches are kept.
        List<ContactBean> localContactList2 = ContactRepositoryProvider.getContactManager().queryByPrefix(regex);
        localContacts.addAll(localContactList2);

        // pick up local contact phones
        for (ContactBean bean : localContacts) {
            matchPhones.addAll(bean.getPhones());
        }

        contacts.addAll(localContacts);

        // append call logs
        // sip
        List<CallLog2> matchedCalls = ContactRepositoryProvider.getCallLogSource().queryByDigit(regex);
        for (CallLog2 call : matchedCalls) {
            String matchPhone = call.getNumber();
            // prevent repeat
            if (!matchPhones.contains(matchPhone)) {
                ContactBean contactBean = call.toContactBean();
                contacts.add(contactBean);
                matchPhones.add(matchPhone);
            }
        }

        // The SIP phone logs are copied into a new map before iterating; numbers are its keys, so
        // each appears once. A key is used when it contains the raw query as a substring and no
        // earlier pass recorded it, e.g. query "23" accepts "12345".
        Map<String, CallLog2> temp = new HashMap<>();
        temp.putAll(SipHelper.get().getSipPhoneLogs());
        Set<String> numbers = temp.keySet();
        Iterator<String> iterator = numbers.iterator();
        while (iterator.hasNext()) {
            String matchPhone = iterator.next();
            if (!matchPhones.contains(matchPhone) && matchPhone.contains(regex)) {
                CallLog2 bean = temp.get(matchPhone);
                ContactBean contactBean = bean.toContactBean();
                // Entries whose conversion returns null are left out.
                if (contactBean != null) {
                    contacts.add(contactBean);
                }
            }
        }

        return contacts;
    }

    /**
     * Drops the result if the fragment is gone or the dialpad is empty by now. Otherwise it is
     * shown only when its query equals the current input: after typing "12" then "123", the late
     * answer for "12" is discarded and the "123" answer is the one shown.
     */
    public final void onMatchResult(Message msg) {
        if (!isAdded()) return;
        if (isDetached()) return;
        String inputText = binding.dialpad.getDigits().getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) return;
        @SuppressWarnings("unchecked")
        Pair<String, List<ContactBean>> result = (Pair<String, List<ContactBean>>) msg.obj;
        String matchText = result.first;
        if (!TextUtils.isEmpty(matchText) && matchText.equals(inputText)) {
            searchResults.clear();
            searchResults.addAll(result.second);
            showMatches(searchResults, inputText);
        }
    }

    /**
     * Reloads the current page when a LOAD_PAGE message arrives, and is skipped while the fragment
     * is not added.
     */
    public final void loadPageList() {
        if (!isAdded()) return;
        showCallLogs(SipHelper.get().getPageList(currentPage));
    }

    /**
     * Runs after the removal posted in onDelete, so the adapter is notified with the row already
     * gone; setListMode then shows the empty view if that was the last entry.
     */
    public final void onCallLogDeleted() {
        if (!isAdded()) return;
        WaitDialog.getInstance().dismiss();
        callLogAdapter.notifyDataSetChanged();
        setListMode(DisplayMode.NORMAL);
    }

    /**
     * A remembered match-list pick holding the number wins outright. Otherwise a corporate contact holding the number
     * returns at once, and a local one is kept only as a fallback. With one local and one
     * corporate hit for the same number, the corporate name is returned. With no hit, the result
     * is null.
     */
    public final String findDialedContact(String number) {
        if (mDialContact != null && mDialContact.containsPhone(number)) {
            return mDialContact.getName();
        }

        String nameByLocal = null;
        if (matchList != null) {
            for (ContactBean bean : matchList) {
                if (bean.containsPhone(number)) {
                    // Matches of any other log type never supply a name.
                    if (bean.getLogType() == LogCategory.CONTACT_CORPORATE) {
                        return bean.getName();
                    } else if (bean.getLogType() == LogCategory.CONTACT_LOCAL) {
                        nameByLocal = bean.getName();
                    }
                }
            }
        }

        return nameByLocal;
    }

    /**
     * Unregisters the receiver registered in onActivityCreated and drops any queued handler messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leftover digits are cleared first, so an intent number set below replaces them instead
        // of joining them; each setText fires afterTextChanged.
        if (!TextUtils.isEmpty(binding.dialpad.getDigits().getText().toString().trim())) {
            binding.dialpad.getDigits().setText("");
        }
        // the number of a tel:/sip: ACTION_DIAL that SplashActivity kept goes into the dialpad once
        String intentNumber = PreferenceUtil.getString2("EXTRA_INTENT_NUMBER", "");
        if (!TextUtils.isEmpty(intentNumber)) {
            PreferenceUtil.putString2("EXTRA_INTENT_NUMBER", "");
            binding.dialpad.getDigits().setText(intentNumber);
        }
    }

    /**
     * Each case matches one action string of the filter registered in onActivityCreated, and every
     * handler it calls returns early while the fragment is not added.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    refreshLoginState();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    clearCallButtonState();
                    break;
                case "ACTION_SIP_REGISTER_STATE":
                    refreshRegisterState();
                    break;
                case "action_sip_log_refresh":
                    refreshCallLogs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Login success and a SIP register-state change both re-read the SIP state through
     * updateCallButtonState.
     */
    public final void refreshLoginState() {
        if (!isAdded()) return;
        updateCallButtonState();
    }

    /**
     * On logout both icons are deselected without consulting the SIP state.
     */
    public final void clearCallButtonState() {
        if (!isAdded()) return;
        binding.titleBar.leftButton.setSelected(false);
        binding.bottomBar.centerIcon.setSelected(false);
    }

    /**
     * A log refresh broadcast reloads the page currentPage points at and returns to call-log mode,
     * even if match results were on screen.
     */
    public final void refreshCallLogs() {
        if (!isAdded()) return;
        showCallLogs(SipHelper.get().getPageList(currentPage));
    }

    public final void refreshRegisterState() {
        if (!isAdded()) return;
        updateCallButtonState();
    }

    /**
     * Being static, it holds no implicit reference to the fragment; messages that arrive after the
     * fragment has been collected are silently dropped.
     */
    public static class WeakHandler extends Handler {
        public final WeakReference<DialerFragment> fragmentRef;

        public WeakHandler(DialerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DialerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MATCH:
                        fragment.onMatchResult(msg);
                        break;
                    case LOAD_PAGE:
                        fragment.loadPageList();
                        break;
                    case DELETE_DONE:
                        fragment.onCallLogDeleted();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * An inner class, so it reads and raises the fragment's currentPage and calls showCallLogs
     * directly.
     */
    public class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int scrollExtent = recyclerView.computeVerticalScrollExtent();   // view高度
            int scrollOffset = recyclerView.computeVerticalScrollOffset();   // 已滑动距离
            int scrollRange = recyclerView.computeVerticalScrollRange();     // 总高度

            if (AppUtils.isLogEnabled())
                Logger.getInstance().debugTagged("Dial",
                        "scroll extent -> " + scrollExtent + ", offset -> " + scrollOffset + ", range -> " + scrollRange);

            // Bottom test: the remainder is range - extent - offset. For range 2000, extent 800
            // and offset 1200 the remainder is 0, so the next page is requested; any positive
            // remainder means rows are still below the visible area.
            if (scrollRange - scrollExtent - scrollOffset <= 0) {
                // currentPage rises on every scroll callback that reaches the bottom, including
                // ones past the last page, while a page is loaded only while currentPage <=
                // totalPages.
                ++currentPage;
                int totalPages = SipHelper.get().getTotalPages();
                int totalSize = SipHelper.get().getTotalSize();
                int pageSize = SipHelper.get().getPageSize();

                if (AppUtils.isLogEnabled()) {
                    Logger.getInstance().debugTagged("Dial",
                            "scroll size info -> total pages:" + totalPages + ", current pages: " + currentPage
                                    + ", page size: " + pageSize + ", total size: " + totalSize);
                }

                if (currentPage <= totalPages) {
                    showCallLogs(SipHelper.get().getPageList(currentPage));
                }

            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Starting a drag on the call log list closes the dialpad with animation, which also
            // clears the typed digits.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideDialpad(true);
            }
        }
    }
}
