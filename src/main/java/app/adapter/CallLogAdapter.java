/*
 * Binds a list of call records to adapter rows, each showing a direction icon, the call time and
 * the call duration. getView inflates the row layout only when there is no view to reuse. It
 * caches the three child views in a CallLogViewHolder stored as the view's tag, so later calls
 * only rebind data. The adapter keeps the caller's list object itself, so changes the caller makes
 * to it show after notifyDataSetChanged.
 */
package app.adapter;

import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.bean.CallLog2;
import app.util.DateUtils;
import app.util.StringUtils;
import net.zaltatro.shanyu.R;

/**
 * 通话记录适配器
 */

public class CallLogAdapter extends BaseAdapter {
    public List<CallLog2> records = new ArrayList<>();

    /**
     * Stores the caller's list itself, replacing the empty default list.
     */
    public CallLogAdapter(List<CallLog2> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when the position is past the end of the list.
        return records.size() > position ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and given a holder
        // through setTag; otherwise the holder set here earlier is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_detail_calllog, parent, false);
            holder = new CallLogViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (CallLogViewHolder) convertView.getTag();
        }

        // An out-of-range position produces a null row view instead of an exception.
        CallLog2 record = records.size() > position ? records.get(position) : null;
        if (record == null) {
            return null;
        }

        // Types are the platform call-log type constants; any type other than missed, incoming or
        // outgoing falls back to the incoming icon.
        switch (record.getType()) {
            case Calls.MISSED_TYPE:
                holder.icon.setImageResource(R.drawable.icon_call_miss);
                break;
            case Calls.INCOMING_TYPE:
                holder.icon.setImageResource(R.drawable.icon_call_in);
                break;
            case Calls.OUTGOING_TYPE:
                holder.icon.setImageResource(R.drawable.icon_call_out);
                break;
            default:
                holder.icon.setImageResource(R.drawable.icon_call_in);
                break;
        }

        String timeStr = DateUtils.formatDate(record.getDate(), "yyyy-MM-dd HH:mm:ss");
        holder.time.setText(timeStr);

        // A duration of -1 is shown as "--"; any other value is narrowed from long to int before
        // formatting.
        String duration = "--";
        if (record.getDuration() != -1l) {
            duration = StringUtils.formatDuration((int) record.getDuration());
        }
        holder.duration.setText(duration);

        return convertView;
    }

    public class CallLogViewHolder {
        public ImageView icon;
        public TextView time;
        public TextView duration;
    }
}
