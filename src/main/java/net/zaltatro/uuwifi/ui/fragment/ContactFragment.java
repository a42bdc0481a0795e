/*
 * Shows the device contact list with a search box, a letter side bar, per-row dial and delete
 * actions, and a SIP status button in the title bar. contacts is the one list that the adapter,
 * side bar and letter index are rebuilt from, and refreshContactList swaps its content between the
 * recent list from the repository and search results. Searches and deletes run through
 * ExecutorUtils and post their results to ContactHandler, which calls back into the fragment. A
 * local broadcast receiver, registered in onActivityCreated and removed in onDestroy, updates the
 * SIP button and reloads the list when contact loading finishes. initListeners needs adapter,
 * which onActivityCreated builds.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;

import app.core.ContactRepositoryProvider;
import app.calllog.ContactSource;
import app.log.Logger;
import app.model.bean.ContactBean;
import app.util.DialogHelper;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.KeyboardUtils;
import app.util.Permissions;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.WaitDialog;
import app.api.PortalCodes;
import app.api.AppUtils;
import app.adapter.ContactListAdapter;
import app.list.callback.ContactActionListener;
import app.list.callback.DisplayMode;
import app.databinding.ContactsBinding;
import app.model.ContactsViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;

public class ContactFragment extends BaseFragment implements ContactActionListener, SideBar.OnTouchingLetterChangedListener,
        View.OnClickListener, TextWatcher {

    /**
     * Message codes for ContactHandler, whose handleMessage matches on the literal values 1, 2 and
     * 3, so these numbers must stay in step with it.
     */
    private static final int MSG_MATCH = 1;
    private static final int MSG_DELETE_SUCCESS = 2;
    private static final int MSG_DELETE_FAIL = 3;
    public RecyclerView.OnScrollListener listener = new ScrollListener();
    /**
     * Created with the fragment and holding it only weakly, so queued results do not keep a
     * destroyed fragment alive; its queue is purged in onDestroy.
     */
    public ContactHandler handler = new ContactHandler(this);
    public ContactsBinding binding;
    public ContactSource contactRepository;
    public ContactListAdapter adapter;
    /**
     * Rows currently displayed and handed to the adapter; refreshContactList replaces its contents
     * in place, and ContactHandler removes a deleted row from it.
     */
    public List<ContactBean> contacts;
    /**
     * Filled by handleMatchMessage on the main thread from the result that matchContacts sends
     * with the MSG_MATCH message.
     */
    public List<ContactBean> cachedContacts;
    /**
     * NORMAL while the recent list is shown, MATCH while search results are shown; read by
     * onContactDataChanged and the scroll listener.
     */
    public DisplayMode mode;
    public BroadcastReceiver receiver;

    public ContactFragment() {
        this.mode = DisplayMode.NORMAL;
        this.cachedContacts = new ArrayList<ContactBean>();
        this.contacts = new ArrayList<ContactBean>();
        this.receiver = new ContactReceiver();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contact, container, false);
        this.binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listens for SIP registration changes, logout and the end of contact loading; the same
        // receiver object is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.receiver, IntentUtils.createIntentFilter(new String[]{"ACTION_SIP_REGISTER_STATE", "ACTION_LOGOUT_SUCCESS", "BASE_ACTION_CONTACT_FINISH"}));
        this.contactRepository = ContactRepositoryProvider.getContactManager();
        this.contacts.clear();
        // Starts from readRecent so rows appear before any search; the adapter is given this same
        // list object.
        this.contacts.addAll(this.contactRepository.readRecent());
        this.adapter = new ContactListAdapter(this.contacts);
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));
        this.binding.recyclerView.addItemDecoration(createDivider());
        this.binding.recyclerView.setAdapter(this.adapter);
        this.binding.sideBar.setLetterHintView(this.binding.letterHintText);
        this.updateSearchHint();
        this.updateEmptyView(this.contacts, DisplayMode.NORMAL);
        this.updateLetterBar(this.contacts);
        this.updateLetterIndex(this.contacts);
        // The title button is only touched when logged in; SIP state value 1 selects it, any other
        // value clears it.
        if (AppUtils.isLoggedIn()) {
            if (SipHelper.get().getSipState() == 1) {
                this.binding.titleBinding.leftButton.setSelected(true);
            } else {
                this.binding.titleBinding.leftButton.setSelected(false);
            }
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Unlike onActivityCreated, this uses AppUtils.isSipRegistered rather than reading the
            // SIP state value.
            if (AppUtils.isLoggedIn() && AppUtils.isSipRegistered()) {
                this.binding.titleBinding.leftButton.setSelected(true);
            } else {
                this.binding.titleBinding.leftButton.setSelected(false);
            }
        } else {
            this.binding.searchView.clearSearchText();
        }
    }

    @Override
    public void initViews() {
        // When main_ui_status_bar is false, the placeholder view is given the status bar's height
        // so the title sits below it.
        if (!app.util.AppUtils.getContext().getResources().getBoolean(R.bool.main_ui_status_bar)) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this.getActivity()));
            this.binding.statusBarView.setLayoutParams(layoutParams);
        }
        final ContactsViewModel viewModel = new ContactsViewModel();
        this.binding.setViewModel(viewModel);
        // Function type 3 turns off search and SIP through the view model; any other value sets
        // the title text instead.
        if (this.getResources().getInteger(R.integer.main_fun_type) == 3) {
            viewModel.setSearchEnabled(false);
            viewModel.setSipEnabled(false);
        } else {
            this.binding.titleBinding.titleText.setText(this.getResources().getString(R.string.activity_contact_detail_title));
        }
        // Without the app_fun_phone flag the SIP button is removed from layout with GONE.
        if (this.getResources().getBoolean(R.bool.app_fun_phone)) {
            this.binding.titleBinding.leftButton.setImageResource(R.drawable.selector_bar_icon_sip_selected);
            this.binding.titleBinding.leftButton.setSelected(false);
        } else {
            this.binding.titleBinding.leftButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListeners() {
        // adapter is created in onActivityCreated, so this must run after it.
        this.adapter.setListener(this);
        this.binding.sideBar.setOnTouchingLetterChangedListener(this);
        this.binding.searchView.getEtSearch().addTextChangedListener(this);
        this.binding.recyclerView.addOnScrollListener(this.listener);
        this.binding.titleBinding.leftButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.receiver);
        }
        if (this.handler != null) {
            // Drops queued match and delete results so none is handled after the fragment is
            // destroyed.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    public final RecyclerView.ItemDecoration createDivider() {
        // Orientation 1 is DividerItemDecoration.VERTICAL, drawing a line between stacked rows.
        final DividerItemDecoration divider = new DividerItemDecoration(this.getActivity(), 1);
        final Drawable drawable = this.getActivity().getResources().getDrawable(R.drawable.shape_divider_bg);
        divider.setDrawable(drawable);
        return divider;
    }

    public final void updateSearchHint() {
        final int count = this.contactRepository.count();
        // With zero contacts the hint is left as it was. Example: count 120 gives the search hint
        // string, then 120, then the title string, with no separators added.
        if ((count > 0)) {
            final String hint = this.getString(R.string.base_search_tv_hint) + count + this.getString(R.string.activity_contact_detail_title);
            this.binding.searchView.getEtSearch().setHint(hint);
        }
    }

    /**
     * Collects each distinct initial in the order it first appears; for initials A, A, C, B the
     * bar gets A, C, B, so it follows list order, not alphabetical order.
     */
    public final void updateLetterBar(final List<ContactBean> source) {
        final List<String> letters = new ArrayList<String>();
        for (final ContactBean bean : source) {
            final String letter = String.valueOf(bean.getInitial());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        this.binding.sideBar.setLetters(letters);
    }

    /**
     * Maps each initial to the index where a run of that initial starts, which onLetterChanged
     * looks up through the adapter. Example: initials A, A, B, B, C give A to 0, B to 2 and C to
     * 4. If an initial shows up again after a different one, its later run start replaces the
     * earlier index.
     */
    public final void updateLetterIndex(final List<ContactBean> source) {
        final Map<Character, Integer> letterPositions = new HashMap<Character, Integer>();
        for (int i = 0; i < source.size(); ++i) {
            final ContactBean bean = source.get(i);
            if (bean != null) {
                final char letter = bean.getInitial();
                if (i == 0) {
                    letterPositions.put(letter, i);
                } else if (letter != source.get(i - 1).getInitial()) {
                    letterPositions.put(letter, i);
                }
            }
        }
        this.adapter.setLetterPositions(letterPositions);
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // A position at or past the end of contacts throws a RuntimeException.
        if (this.contacts.size() > position) {
            final ContactBean bean = this.contacts.get(position);
            // The row is read again from the repository by id so the detail screen receives the
            // stored record; a null result shows a generic error toast.
            final ContactBean contact = this.contactRepository.getById(bean.getId());
            if (contact != null) {
                Logger.getInstance().debugTagged("Contact", "item click contactbean -> " + contact.toString());
                final Intent intent = new Intent(this.getActivity(), ContactDetailActivity.class);
                intent.putExtra("contact_info", contact);
                this.startActivity(intent);
            } else {
                ToastUtils.show(this.getString(R.string.app_error));
            }
            return;
        }
        throw new RuntimeException("listview item click contacts size error");
    }

    @Override
    public void onDial(final View view, final int position) {
        // Checks run in order: not logged in opens login, SIP not registered shows a wait message,
        // and only then is the row looked up.
        if (!AppUtils.isLoggedIn()) {
            AppUtils.startLoginActivity(this.getActivity());
            return;
        }
        if (!AppUtils.isSipRegistered()) {
            ToastUtils.show(this.getString(R.string.sip_register_fail_please_wait));
            return;
        }
        ContactBean contact = null;
        if (this.contacts.size() > position) {
            contact = this.contacts.get(position);
        }
        if (contact != null) {
            final ContactBean bean = this.contactRepository.getById(contact.getId());
            // The stored record must have at least one phone, since only the first one is dialled.
            if (bean == null || bean.getPhones() == null || bean.getPhones().isEmpty()) {
                ToastUtils.show(this.getString(R.string.app_error));
                return;
            }
            Logger.getInstance().infoTagged("Contact", "onDialer Contact bean -> " + bean.toString());
            // Dials the first stored phone number with PortalCodes.channelB placed in front of it.
            AppUtils.startCallActivity(this.getActivity(), "call_out", PortalCodes.channelB + bean.getPhones().get(0), bean.getName());
        } else {
            ToastUtils.show(this.getString(R.string.app_error));
        }
    }

    @Override
    public void onMessage(final View view, final int position) {
        // Only shows a toast with the row position.
        ToastUtils.show("onMsg " + position);
    }

    @Override
    public void onDelete(final View view, final int position) {
        ContactBean contact = null;
        if (this.contacts.size() > position) {
            contact = this.contacts.get(position);
        }
        if (contact != null) {
            // Resolving the record here, before the wait dialog, lets a missing record fail at
            // once without a background task.
            final ContactBean contactToDelete = this.contactRepository.getById(contact.getId());
            if (contactToDelete == null) {
                ToastUtils.show(this.getString(R.string.app_error));
                return;
            }
            // This wait dialog is dismissed by reloadContacts on success or by showDeleteFailed on
            // failure, both reached through the handler.
            WaitDialog.getInstance().showDefault();
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final long id = contactToDelete.getId();
                    // Ids of zero or below are never sent to the repository and count as a failed
                    // delete.
                    if ((id > 0L)) {
                        final boolean result = ContactFragment.this.contactRepository.deleteById(id);
                        Logger.getInstance().debugTagged("Contact", id + "deleteContact result -> " + result);
                        if (result) {
                            // The row is sent with the success message and removed from
                            // contacts on the main thread, so reloadContacts can redraw from the
                            // list without reading the repository again.
                            ContactFragment.this.handler.obtainMessage(MSG_DELETE_SUCCESS, contactToDelete).sendToTarget();
                        } else {
                            ContactFragment.this.handler.sendEmptyMessage(MSG_DELETE_FAIL);
                        }
                    } else {
                        ContactFragment.this.handler.sendEmptyMessage(MSG_DELETE_FAIL);
                    }
                }
            });
        } else {
            ToastUtils.show(this.getString(R.string.app_error));
        }
    }

    @Override
    public void onLetterChanged(final String letter) {
        // Scrolls to the row stored for that initial by updateLetterIndex; -1 means no row starts
        // with it, so the list stays put. letter must be non-empty, since its first char is read.
        final int position = this.adapter.getPositionForLetter(letter.charAt(0));
        if (position != -1) {
            this.binding.recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(final View view) {
        // isAdded is checked before the host activity is cast to MainActivity to open the SIP
        // popup.
        if (view.getId() == R.id.iv_left && this.isAdded()) {
            ((MainActivity) this.getActivity()).toggleSipPopup();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        Logger.getInstance().debugTagged("Contact", "match contact beforeTextChanged -> " + s + ", " + start + ", " + count + ", " + after);
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        Logger.getInstance().debugTagged("Contact", "match contact onTextChanged -> " + s + ", " + start + ", " + before + ", " + count);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final String regex = s.toString().trim();
        Logger.getInstance().debugTagged("Contact", "match contact afterTextChanged regex -> " + regex);
        // Text changes are ignored while isDetached() is true.
        if (this.isDetached()) {
            return;
        }
        // Empty text makes the side bar visible again and reloads the recent list on this thread;
        // any other text makes the side bar invisible, keeping its space, and queries on a
        // background thread.
        if (regex.length() == 0) {
            this.binding.sideBar.setVisibility(View.VISIBLE);
            this.refreshContactList(this.contactRepository.readRecent(), DisplayMode.NORMAL);
        } else {
            this.binding.sideBar.setVisibility(View.INVISIBLE);
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(regex)) {
                        matchContacts(regex);
                    }
                }
            });
        }
    }

    /**
     * Runs on a background thread. The query is picked by the shape of the text: text with Chinese
     * goes to queryByName, letters only to queryByDigit, digits only to queryByPrefix, and
     * anything else back to queryByDigit. The text and its results travel together in a Pair so
     * handleMatchMessage can tell which query they belong to.
     */
    public final void matchContacts(final String regex) {
        final long before = System.currentTimeMillis();
        List<ContactBean> matchedBeans = new ArrayList<ContactBean>();
        if (StringUtils.containsChinese(regex)) {
            matchedBeans = this.contactRepository.queryByName(regex);
        } else if (StringUtils.isLetters(regex)) {
            matchedBeans = this.contactRepository.queryByDigit(regex);
        } else if (StringUtils.isDigits(regex)) {
            matchedBeans = this.contactRepository.queryByPrefix(regex);
        } else {
            matchedBeans = this.contactRepository.queryByDigit(regex);
        }
        final long after = System.currentTimeMillis();
        Logger.getInstance().debugTagged("Contact", regex + " after match contacts time -> " + (after - before));
        if (app.util.AppUtils.isLogEnabled()) {
            Logger.getInstance().debugTagged("Contact", "after match contacts -> " + matchedBeans.toString());
        }
        Logger.getInstance().debugTagged("Contact", "after match contacts size -> " + matchedBeans.size());
        this.handler.obtainMessage(MSG_MATCH, Pair.create(regex, matchedBeans)).sendToTarget();
    }

    /**
     * Results are dropped when the fragment is not added, the search box is now empty, or the text
     * in the message differs from the current box text. Example: typing ab then abc starts two
     * queries; if the ab result arrives while the box shows abc, it is discarded and only the abc
     * result is shown.
     */
    public final void handleMatchMessage(final Message msg) {
        if (!this.isAdded()) {
            return;
        }
        final String regex = this.binding.searchView.getEtSearch().getText().toString().trim();
        @SuppressWarnings("unchecked")
        final Pair<String, List<ContactBean>> result = (Pair<String, List<ContactBean>>) msg.obj;
        final String regexInMsg = result.first;
        if (this.isDetached()) {
            return;
        }
        if (TextUtils.isEmpty(regex)) {
            return;
        }
        if (!TextUtils.isEmpty(regexInMsg) && regex.equals(regexInMsg)) {
            // Results are copied into cachedContacts, then copied again into contacts by
            // refreshContactList, so later removals from contacts leave cachedContacts as it is.
            this.cachedContacts.clear();
            this.cachedContacts.addAll(result.second);
            this.refreshContactList(this.cachedContacts, DisplayMode.MATCH);
        }
    }

    /**
     * mode is set first, then contacts is refilled in place and the adapter, empty view, side bar
     * letters and letter index are all rebuilt from it in that order.
     */
    public final void refreshContactList(final List<ContactBean> source, final DisplayMode refreshMode) {
        Logger.getInstance().debugTagged("Contact", "refresh contact list size -> " + source.size());
        this.mode = refreshMode;
        this.contacts.clear();
        this.contacts.addAll(source);
        this.adapter.refresh();
        this.adapter.setDisplayMode(refreshMode);
        this.updateEmptyView(this.contacts, refreshMode);
        this.updateLetterBar(this.contacts);
        this.updateLetterIndex(this.contacts);
    }

    /**
     * With rows, the list shows and the empty view hides. With none, NORMAL mode tells a missing
     * contacts permission apart from an empty contact list, and any other mode shows the no-match
     * text.
     */
    public final void updateEmptyView(final List<ContactBean> contacts, final DisplayMode mode) {
        if (contacts.size() > 0) {
            this.binding.recyclerView.setVisibility(View.VISIBLE);
            this.binding.emptyView.setVisibility(View.GONE);
        } else {
            this.binding.recyclerView.setVisibility(View.GONE);
            this.binding.emptyView.setVisibility(View.VISIBLE);
            if (mode == DisplayMode.NORMAL) {
                if (!Permissions.hasContactsPermission()) {
                    this.binding.emptyView.setText(R.string.contact_no_permission);
                } else {
                    this.binding.emptyView.setText(R.string.contact_query_empry);
                }
            } else {
                this.binding.emptyView.setText(R.string.contact_no_match);
            }
        }
    }

    /**
     * Called when the contact loading broadcast arrives. In MATCH mode the search results on
     * screen are kept and only the hint count is updated.
     */
    public final void onContactDataChanged() {
        if (!this.isAdded()) {
            return;
        }
        if (this.mode == DisplayMode.NORMAL) {
            this.refreshContactList(this.contactRepository.readRecent(), DisplayMode.NORMAL);
        }
        this.updateSearchHint();
    }

    /**
     * Dismisses the delete wait dialog, then redraws from contacts as it stands; the empty view
     * text is chosen as for NORMAL, and mode is not changed.
     */
    public final void reloadContacts() {
        if (!this.isAdded()) {
            return;
        }
        WaitDialog.getInstance().dismiss();
        this.adapter.refresh();
        this.updateEmptyView(this.contacts, DisplayMode.NORMAL);
        this.updateLetterBar(this.contacts);
        this.updateLetterIndex(this.contacts);
    }

    public final void showDeleteFailed() {
        if (!this.isAdded()) {
            return;
        }
        // The wait dialog from onDelete is closed before the failure dialog opens.
        WaitDialog.getInstance().dismiss();
        DialogHelper.getInstance().showWithPositiveText(this.getString(R.string.delete_contact_fail), "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The search box is reset each time onResume() runs.
        this.binding.searchView.clearSearchText();
    }

    /**
     * Driven by ACTION_SIP_REGISTER_STATE; SIP state value 1 selects the button, any other value
     * clears it.
     */
    public final void updateSipStatusIcon() {
        if (!this.isAdded()) {
            return;
        }
        if (SipHelper.get().getSipState() == 1) {
            this.binding.titleBinding.leftButton.setSelected(true);
        } else {
            this.binding.titleBinding.leftButton.setSelected(false);
        }
    }

    /**
     * Driven by ACTION_LOGOUT_SUCCESS; clears the button without reading the SIP state.
     */
    public final void clearSipStatusIcon() {
        if (!this.isAdded()) {
            return;
        }
        this.binding.titleBinding.leftButton.setSelected(false);
    }

    /**
     * Maps each of the three registered actions to one fragment method; any other action is
     * ignored.
     */
    public class ContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "ACTION_SIP_REGISTER_STATE":
                    ContactFragment.this.updateSipStatusIcon();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    ContactFragment.this.clearSipStatusIcon();
                    break;
                case "BASE_ACTION_CONTACT_FINISH":
                    ContactFragment.this.onContactDataChanged();
                    break;
                default:
                    break;
            }
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // In NORMAL mode any scroll state change hides the soft keyboard; in MATCH mode the
            // keyboard is left as is.
            if (ContactFragment.this.mode == DisplayMode.NORMAL) {
                KeyboardUtils.hideKeyboardDefault(ContactFragment.this.binding.searchView.getEtSearch());
            }
        }
    }

    /**
     * Static, holding the fragment through a WeakReference so pending messages do not keep it
     * alive; messages that arrive after it is collected are dropped. The case values 1, 2 and 3
     * are MSG_MATCH, MSG_DELETE_SUCCESS and MSG_DELETE_FAIL.
     */
    public static class ContactHandler extends Handler {
        public final WeakReference<ContactFragment> fragmentRef;

        public ContactHandler(final ContactFragment fragment) {
            this.fragmentRef = new WeakReference<ContactFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ContactFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1: {
                        fragment.handleMatchMessage(msg);
                        break;
                    }
                    case 2: {
                        // Removes the first element of contacts equal to the deleted bean before
                        // the list is redrawn.
                        fragment.contacts.remove(msg.obj);
                        fragment.reloadContacts();
                        break;
                    }
                    case 3: {
                        fragment.showDeleteFailed();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
