/*
 * Shows the corporate contact directory as a list of departments, with a search box that swaps in
 * a list of matching contacts. Departments and search results are read from a local
 * ContactDatabase, while pulling to refresh asks RemoteRequests to query corporate contacts. The
 * inner receiver handles the registered local broadcasts: contact results reload departments from
 * the database and redraw, and login or logout toggles between the department list and a layout
 * that opens the login screen. Both adapters are bound to the fragment's own lists, so every
 * change clears or fills those lists and then notifies the adapter or switches display mode.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.log.Logger;

import app.util.IntentUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

import app.api.AppUtils;
import app.api.BrandConfig;

import app.contact.db.ContactDatabase;

import app.account.RemoteRequests;

import app.list.callback.DisplayMode;

import app.fragment.contact.ContactDetailActivity2;
import app.fragment.contact.DeptContactActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

public class ContactCorporateFragment extends BaseFragment implements OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * These view fields are bound by xUtils in onCreateView and are null until then, so everything
     * below that touches them must run after injection.
     */
    @ViewInject(R.id.srl_contact)
    public SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.view_search)
    public SearchView searchView;
    @ViewInject(R.id.lst_match)
    public ListView matchListView;
    @ViewInject(R.id.lv_corporate)
    public ListView corporateListView;
    @ViewInject(R.id.tv_lst_empty)
    public TextView emptyView;
    @ViewInject(R.id.ll_account_logout)
    public LinearLayout logoutLayout;

    /**
     * Created with the fragment, registered in onActivityCreated and unregistered in onDestroy.
     */
    public BroadcastReceiver receiver = new ContactReceiver();
    /**
     * ArrayAdapter keeps the list it is given, so corporateAdapter and this field share one list
     * object; clearing or filling it changes what the department list shows once the adapter is
     * notified.
     */
    public List<CorporateContactBean> corporateList = new ArrayList<>();
    /**
     * Holds the current search results, shared in the same way with deptContactAdapter and shown
     * in matchListView.
     */
    public List<CorporateContactBean> matchList = new ArrayList<>();
    public ContactDatabase contactData;
    public RemoteRequests contactSyncer;
    /**
     * deptContactAdapter renders contacts from matchList, not departments.
     */
    public ArrayAdapter<CorporateContactBean> corporateAdapter, deptContactAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so injected views exist; the adapters must be set before the
        // receiver is registered, because its handlers notify them.
        contactData = new ContactDatabase();
        contactSyncer = new RemoteRequests();
        corporateAdapter = new CorporateDeptAdapter(getContext(), R.layout.item_corporate_dept, corporateList);
        corporateListView.setAdapter(corporateAdapter);
        deptContactAdapter = new DeptContactAdapter(getContext(), R.layout.item_dept_contact, matchList);
        matchListView.setAdapter(deptContactAdapter);

        //Register broadcast receivers
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter(
                "ACTION_CORPORATE_CONTACT_SUCCESS",
                "ACTION_CORPORATE_CONTACT_FAIL",
                "ACTION_LOGIN_SUCCESS", "ACTION_LOGOUT_SUCCESS",
                "ACTION_LOGOUT_FAIL"));

        // Fills the department list from the database straight away, without waiting for a network
        // refresh; the adapter was bound to an empty list, so it must be notified.
        corporateList.addAll(contactData.getDepartments());
        corporateAdapter.notifyDataSetChanged();

        updateSearchHint();
    }

    /**
     * Builds the hint as the search prefix string, the contact count and the title string, e.g. 42
     * contacts gives prefix + "42" + title; a count of zero or less leaves the existing hint
     * unchanged.
     */
    public final void updateSearchHint() {
        int cnt = contactData.getAccountContactCount();
        if (cnt > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.base_search_tv_hint)).append(cnt).append(getString(R.string.activity_contact_detail_title));
            searchView.getEtSearch().setHint(sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the logout layout is given this listener in initListeners; tapping it opens the
        // login screen.
        if (v.getId() == R.id.ll_account_logout) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Both list views share this listener, so the adapter type tells which list was tapped: a
     * department row opens DeptContactActivity with the department name, and a contact row opens
     * ContactDetailActivity2 with the whole bean as an extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() instanceof CorporateDeptAdapter) {
            CorporateContactBean bean = ((CorporateDeptAdapter) parent.getAdapter()).getItem(position);
            // getItem returns the list element itself, so this guards against a null entry in
            // corporateList rather than a bad position.
            if (bean == null) {
                ToastUtils.show(getString(R.string.app_error));
                return;
            }

            Intent intent = new Intent(getActivity(), DeptContactActivity.class);
            intent.putExtra("EXTRA_CORPORATE_DEPT", bean.getDept());
            startActivity(intent);
        } else if (parent.getAdapter() instanceof DeptContactAdapter) {
            CorporateContactBean bean = ((DeptContactAdapter) parent.getAdapter()).getItem(position);
            if (bean == null) {
                ToastUtils.show(getString(R.string.app_error));
                return;
            }

            Intent intent = new Intent(getActivity(), ContactDetailActivity2.class);
            // Passing the bean itself as an extra means CorporateContactBean has to stay
            // Serializable or Parcelable.
            intent.putExtra("EXTRA_CORPORATE_DETAIL", bean);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_corporate, container, false);
        // Binds every @ViewInject field from the inflated layout; without it the views used in
        // onActivityCreated and initListeners would be null.
        x.view().inject(this, v);
        return v;
    }

    /**
     * Routes taps on both lists to onItemClick, search text edits to afterTextChanged and
     * pull-to-refresh to onRefresh.
     */
    @Override
    public void initListeners() {
        corporateListView.setOnItemClickListener(this);
        matchListView.setOnItemClickListener(this);
        logoutLayout.setOnClickListener(this);
        searchView.getEtSearch().addTextChangedListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The refresh spinner keeps running until a success or failure broadcast reaches
        // handleContactResult or reloadContacts, which call finishRefresh.
        contactSyncer.queryCorporateContacts();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the text fires afterTextChanged with an empty value, which re-enables refresh
        // and returns the screen to the department list.
        searchView.getEtSearch().setText("");
    }

    @Override
    public void initViews() {
        // Chooses between the department list and the login prompt from the current login state.
        if (AppUtils.isLoggedIn()) {
            corporateListView.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            corporateListView.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit reruns the search against the local database and rebuilds matchList from scratch.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Logger.getInstance().debugTagged("Corporate", "query corporates -> " + s.toString());
        String kw;
        // An empty box returns to department mode and re-enables pull-to-refresh; while a query is
        // typed, refresh stays off.
        if (s.length() == 0) {
            refreshLayout.setEnabled(true);
            switchDisplayMode(DisplayMode.NORMAL);
            return;
        } else refreshLayout.setEnabled(false);

        // A query of only spaces passes the length check and is still searched after trimming.
        kw = s.toString().trim();
        matchList.clear();
        // An all-digit query goes to searchByKeyword; text containing Chinese and any other text
        // both go to searchByName.
        if (StringUtils.isDigits(kw)) matchList.addAll(contactData.searchByKeyword(kw));
        else if (StringUtils.containsChinese(kw)) matchList.addAll(contactData.searchByName(kw));
        else matchList.addAll(contactData.searchByName(kw));
        switchDisplayMode(DisplayMode.MATCH);

        // The full result list is logged only when logging is enabled, while its size is always
        // logged.
        if (app.util.AppUtils.isLogEnabled()) {
            Logger.getInstance().debugTagged("Corporate", "query corporates -> " + matchList.toString());
        }
        Logger.getInstance().debugTagged("Corporate", "query corporates size -> " + matchList.size());
    }

    /**
     * NORMAL hides the matches and shows departments, or the empty text if there are none; MATCH
     * hides departments and shows matches, or the no-match text. For example, a search with zero
     * results hides both lists and shows contact_no_match.
     */
    public final void switchDisplayMode(DisplayMode mode) {
        if (mode == DisplayMode.NORMAL) {
            matchListView.setVisibility(View.GONE);
            if (corporateList.size() == 0) {
                corporateListView.setVisibility(View.GONE);
                emptyView.setText(R.string.corporate_contact_is_empty);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                corporateListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                corporateAdapter.notifyDataSetChanged();
            }
        } else if (mode == DisplayMode.MATCH) {
            corporateListView.setVisibility(View.GONE);
            if (matchList.size() == 0) {
                matchListView.setVisibility(View.GONE);
                emptyView.setText(R.string.contact_no_match);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                matchListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                deptContactAdapter.notifyDataSetChanged();
            }
        }
    }



    /**
     * Handles a failed contact query: it stops the spinner and redisplays whatever departments the
     * database already holds. The isAdded check skips broadcasts that arrive while the fragment is
     * detached, when views and resources are not usable.
     */
    public final void reloadContacts(Intent intent) {
        if (!isAdded()) return;
        refreshLayout.finishRefresh();
        corporateList.clear();
        corporateList.addAll(contactData.getDepartments());

        switchDisplayMode(DisplayMode.NORMAL);
    }

    /**
     * Reloads only when the broadcast carries a non-empty contact list; the departments shown are
     * still re-read from the database rather than taken from that list. An empty or absent list
     * just stops the spinner.
     */
    public final void handleContactResult(Intent intent) {
        if (!isAdded()) return;
        refreshLayout.finishRefresh();
        if (IntentUtils.hasExtras(intent, "KEY_CORPORATE_CONTACT")) {
            List<CorporateContactBean> list = (List<CorporateContactBean>) intent.getSerializableExtra("KEY_CORPORATE_CONTACT");
            if (list != null && list.size() > 0) {
                corporateList.clear();
                corporateList.addAll(contactData.getDepartments());

                switchDisplayMode(DisplayMode.NORMAL);
                updateSearchHint();
            }
        }
        // Dumps every stored contact to the debug log when logging is enabled.
        if (app.util.AppUtils.isLogEnabled()) {
            List<CorporateContactBean> list = contactData.getAllContacts();
            if (list != null) {
                for (CorporateContactBean bean : list) {
                    Logger.getInstance().debug("All CorporateContactBean -> " + bean.toString());
                }
            }
        }
    }

    /**
     * On login this only swaps visibility; the department list keeps its current data until a
     * reload.
     */
    public final void showCorporateList() {
        if (!isAdded()) return;
        corporateListView.setVisibility(View.VISIBLE);
        logoutLayout.setVisibility(View.GONE);
    }

    /**
     * Empties the department list and shows the login prompt; both logout success and logout
     * failure lead here.
     */
    public final void clearCorporateList() {
        if (!isAdded()) return;
        corporateList.clear();
        corporateAdapter.notifyDataSetChanged();
        corporateListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        logoutLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Renders one department name per row, reusing recycled rows through a view holder.
     */
    public class CorporateDeptAdapter extends ArrayAdapter<CorporateContactBean> {

        public Context context;
        public int layoutId;
        public List<CorporateContactBean> items;

        public CorporateDeptAdapter(Context context, int resource, List<CorporateContactBean> items) {
            super(context, resource, items);
            this.context = context;
            this.layoutId = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CorporateDeptViewHolder holder;
            // A new row is inflated only when there is nothing to recycle; the holder in the tag
            // spares repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                holder = new CorporateDeptViewHolder();
                holder.setDeptView((TextView) convertView.findViewById(R.id.tv_dept));
                convertView.setTag(holder);
            } else holder = (CorporateDeptViewHolder) convertView.getTag();

            // items is the same list passed to the superclass, i.e. corporateList.
            CorporateContactBean bean = items.get(position);
            holder.getDeptView().setText(bean.getDept());
            return convertView;
        }

        public class CorporateDeptViewHolder {
            public TextView deptView;

            public TextView getDeptView() {
                return deptView;
            }

            public void setDeptView(TextView deptView) {
                this.deptView = deptView;
            }
        }
    }

    /**
     * Renders one contact per row: the name and a round avatar showing the first character of the
     * name.
     */
    public class DeptContactAdapter extends ArrayAdapter<CorporateContactBean> {

        public Context context;
        public int layoutResId;
        public List<CorporateContactBean> items;

        public DeptContactAdapter(Context context, int resource, List<CorporateContactBean> items) {
            super(context, resource, items);
            this.context = context;
            this.layoutResId = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeptContactViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
                holder = new DeptContactViewHolder();
                holder.setNameView((TextView) convertView.findViewById(R.id.tv_dept_contact_name));
                holder.setAvatarView((TextView) convertView.findViewById(R.id.tv_avatar));
                convertView.setTag(holder);
            } else holder = (DeptContactViewHolder) convertView.getTag();

            CorporateContactBean bean = items.get(position);
            holder.getNameView().setText(bean.getName());
            // An empty or null name leaves the avatar text empty.
            holder.getAvatarView().setText(TextUtils.isEmpty(bean.getName()) ? "" : String.valueOf(bean.getName().charAt(0)));
            // The avatar colour cycles by row position through the first three brandColors
            // entries, so positions 0, 1, 2, 3 use indices 0, 1, 2, 0; the array needs at least
            // three entries.
            holder.getAvatarView().setBackground(AppUtils.createOvalDrawable(BrandConfig.brandColors[position % 3]));

            return convertView;
        }

        public class DeptContactViewHolder {
            public TextView nameView;
            public TextView avatarView;

            TextView getNameView() {
                return nameView;
            }

            void setNameView(TextView nameView) {
                this.nameView = nameView;
            }

            TextView getAvatarView() {
                return avatarView;
            }

            void setAvatarView(TextView avatarView) {
                this.avatarView = avatarView;
            }
        }
    }

    /**
     * Maps each registered broadcast action to a fragment handler; those handlers check isAdded
     * before touching views.
     */
    public class ContactReceiver extends BroadcastReceiver {
        public ContactReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions outside the registered set match no case and are ignored.
            switch (intent.getAction()) {
                case "ACTION_CORPORATE_CONTACT_SUCCESS": {
                    handleContactResult(intent);
                    break;
                }
                case "ACTION_CORPORATE_CONTACT_FAIL": {
                    reloadContacts(intent);
                    break;
                }
                case "ACTION_LOGOUT_SUCCESS":
                case "ACTION_LOGOUT_FAIL": {
                    clearCorporateList();
                    break;
                }
                case "ACTION_LOGIN_SUCCESS": {
                    showCorporateList();
                    break;
                }
            }
        }
    }
}
