/*
 * Shows announcements in a RecyclerView with an empty-state view, keeping only entries whose base
 * type is "A" and content type is "T", ignoring case. setupList seeds the list from the host
 * activity's intent, asks RemoteRequests for a query when nothing was seeded, and binds the
 * adapter. Query results arrive as local broadcasts: success prepends new matches, and failure
 * replaces the list with matches from AnnouncementLoader's cache. The adapter holds the same list
 * object as announcements, so each update changes it in place and then notifies.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;
import org.xutils.view.annotation.ViewInject;

import app.account.RemoteRequests;
import app.api.AppUtils;
import app.util.DateUtils;
import app.util.IntentUtils;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import common.app.main.notice.AnnouncementLoader;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.AnnouncementBean;

public class AnnounceFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are filled by x.view().inject in onCreateView and are null before it runs.
     */
    @ViewInject(R.id.rv_announce)
    public RecyclerView recyclerView;
    @ViewInject(R.id.tv_empty)
    public TextView emptyView;
    public RemoteRequests loader;
    public BroadcastReceiver receiver = new AnnouncementReceiver();
    /**
     * The adapter shares this exact list, so it is changed with clear/addAll; reassigning it would
     * leave the adapter on the old list.
     */
    public List<AnnouncementBean.MsgBean> announcements = new ArrayList<>();
    public AnnouncementAdapter adapter;

    public class AnnouncementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also carries login and logout actions; they match no case here and do
            // nothing.
            switch (action) {
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    handleAnnouncementSuccess(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    loadCachedAnnouncements(intent);
                    break;
            }
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sealion_announce, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before setupList starts the query, so the result broadcast has a listener.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter(
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS",
                "ACTION_LOGOUT_FAIL",
                "ACTION_GET_ANNOUNCEMENT_FAIL",
                "ACTION_GET_ANNOUNCEMENT_SUCCESS"));
        setupList();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
    }

    public final void loadCachedAnnouncements(Intent intent) {
        if (!isAdded()) {
            return;
        }
        // The failure path falls back to the cached announcements.
        AnnouncementBean announcementBean = AnnouncementLoader.readCache();
        // A missing or empty cache leaves both the list and the empty state as they were.
        if (announcementBean != null
                && announcementBean.getMsgList() != null
                && announcementBean.getMsgList().size() > 0) {
            List<AnnouncementBean.MsgBean> temp = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : announcementBean.getMsgList()) {
                if (msg.getBaseType().equalsIgnoreCase("A")
                        && msg.getContentType().equalsIgnoreCase("T")) {
                    temp.add(msg);
                }
            }
            // The list is replaced, not merged. For example, 4 shown entries and a cache with 2
            // matches leave 2 shown.
            announcements.clear();
            announcements.addAll(temp);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Only "A"/"T" entries are taken (as from the intent and the cache), and they are placed ahead
     * of the entries already shown. For example, 2 new and 3 shown give 5, with the 2 new on top.
     * If nothing matches, the list is unchanged, but the empty state is still refreshed.
     */
    public final void handleAnnouncementSuccess(Intent intent) {
        if (!isAdded()) {
            return;
        }
        // The loop reads this extra directly, so success broadcasts are expected to carry it.
        List<AnnouncementBean.MsgBean> list = (List<AnnouncementBean.MsgBean>) intent.getSerializableExtra("KEY_GET_ANNOUNCEMENT");
        List<AnnouncementBean.MsgBean> temp = new ArrayList<>();
        for (AnnouncementBean.MsgBean msg : list) {
            if (msg.getBaseType().equalsIgnoreCase("A")
                    && msg.getContentType().equalsIgnoreCase("T")) {
                temp.add(msg);
            }
        }
        if (temp.size() > 0) {
            // New matches go first, then the old entries; copying them back into announcements
            // keeps the list the adapter holds.
            temp.addAll(announcements);
            announcements.clear();
            announcements.addAll(temp);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    public final void setupList() {
        Intent intent = getActivity().getIntent();
        // Seeded entries replace the list only when at least one of them matches the A/T filter.
        if (IntentUtils.hasExtras(intent, "extra_announcement_lst")) {
            List<AnnouncementBean.MsgBean> list = (List<AnnouncementBean.MsgBean>) intent.getSerializableExtra("extra_announcement_lst");
            List<AnnouncementBean.MsgBean> temp = new ArrayList<>();
            for (AnnouncementBean.MsgBean msg : list) {
                if (msg.getBaseType().equalsIgnoreCase("A")
                        && msg.getContentType().equalsIgnoreCase("T")) {
                    temp.add(msg);
                }
            }
            if (temp.size() > 0) {
                announcements.clear();
                announcements.addAll(temp);
            }
        }
        loader = new RemoteRequests();
        // The network query runs only when seeding produced nothing; a seeded list is shown
        // without querying.
        if (announcements == null || announcements.size() == 0) {
            loader.queryAnnouncement();
        }
        // The adapter receives the announcements list itself, not a copy made here.
        adapter = new AnnouncementAdapter(announcements);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Sets the first visibility; an empty list hides the recycler until a broadcast fills it.
        updateEmptyState();
    }

    /**
     * Shows exactly one of the recycler and the empty view, chosen by whether the list has
     * entries.
     */
    public final void updateEmptyState() {
        if (announcements == null || announcements.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onActivityCreated registered.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementViewHolder> {

        public List<AnnouncementBean.MsgBean> messages;

        public AnnouncementAdapter(List<AnnouncementBean.MsgBean> list) {
            messages = list;
        }

        @Override
        public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_announcement, null);
            AnnouncementViewHolder holder = new AnnouncementViewHolder(convertView);
            // The views are looked up once per holder, so binding only sets text.
            holder.titleView = convertView.findViewById(R.id.tv_announcement_title);
            holder.contentView = convertView.findViewById(R.id.tv_announcement_content);
            holder.timeView = convertView.findViewById(R.id.tv_announcement_time);
            return holder;
        }

        @Override
        public void onBindViewHolder(AnnouncementViewHolder holder, int position) {
            AnnouncementBean.MsgBean msg = messages.get(position);
            holder.titleView.setText(msg.getTitle());
            holder.contentView.setText(msg.getContent());
            long time = msg.getMsgTime();
            //format date
            String date = DateUtils.formatDate(time, "yyyy-MM-dd");
            String hhmm = "";
            // An announcement from today shows hour:minute, e.g. "09:30". Any other day uses the
            // month-day pattern.
            if (AppUtils.isDateEqualsToday(date, "yyyy-MM-dd")) { //显示今天
                hhmm = DateUtils.formatDate(time, "HH:mm");
            } else {
                hhmm = DateUtils.formatDate(time, "MM月dd日");
            }
            holder.timeView.setText(hhmm);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so in-place changes appear once notifyDataSetChanged is
            // called.
            return messages.size();
        }
    }

    /**
     * Plain holder; its three fields are assigned in onCreateViewHolder, not in this constructor.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
        }
    }

}
