/*
 * Shows one row per daily usage entry, with the date and the amount followed by "M". Rows are
 * recycled through a DayUsageViewHolder kept in the view's tag, so the two TextViews are looked up
 * only when a row is first inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DayUsageBean;

import app.util.DateUtils;

/**
 * 日使用量适配器
 */

public class DayUsageAdapter extends ArrayAdapter<DayUsageBean.UsageBean> {
    public Context context;
    public List<DayUsageBean.UsageBean> usages;

    public DayUsageAdapter(Context context, int resource, List<DayUsageBean.UsageBean> objects) {
        super(context, resource, objects);

        this.context = context;
        // The same list passed to ArrayAdapter is kept here and read by getView, so both see the
        // same entries.
        this.usages = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayUsageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_day_usage, parent, false);

            holder = new DayUsageViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.tv_day_usage_date);
            holder.count = (TextView) convertView.findViewById(R.id.tv_day_usage_count);

            convertView.setTag(holder);
        } else {
            holder = (DayUsageViewHolder) convertView.getTag();
        }

        // No range check is made, so the position must be below the list size.
        DayUsageBean.UsageBean usage = usages.get(position);
        holder.date.setText(DateUtils.formatDate(usage.getDate(), "yyyy-MM-dd"));
        // For example, getDataTT() returning 12 is shown as "12M".
        holder.count.setText(usage.getDataTT() + "M");
        return convertView;
    }

    public class DayUsageViewHolder {
        public TextView date;
        public TextView count;
    }
}
