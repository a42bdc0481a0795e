/*
 * Drives an expandable list whose groups are log directory names and whose children are the log
 * files in each directory. Group order comes from groupNames, and each group's files are looked up
 * in logFilesByGroup by that name. The group row's download-all button and each child's download
 * button report to an OnLogActionListener. A group click passes the directory name, and a child
 * click passes the directory and file names. setData swaps both collections together and redraws.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

/**
 * 设备日志列表适配器
 */

public class DeviceLogAdapter extends BaseExpandableListAdapter {
    public List<String> groupNames = new ArrayList<>();
    /**
     * Keyed by the entries of groupNames; a name with no entry counts as an empty group.
     */
    public Map<String, List<DeviceLogFileBean.LogFile>> logFilesByGroup = new HashMap<>();
    public OnLogActionListener listener;

    public DeviceLogAdapter(List<String> groupNames, Map<String, List<DeviceLogFileBean.LogFile>> logFilesByGroup) {
        this.groupNames = groupNames;
        this.logFilesByGroup = logFilesByGroup;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return logFilesByGroup.get(groupNames.get(groupPosition));
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new child row is inflated on every call; convertView is not reused and no parent is
        // passed to inflate.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_child, null);

        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView down = (TextView) view.findViewById(R.id.tv_down);

        // Read once and captured, so the click reports the file shown in this row.
        final String logName = logFilesByGroup.get(groupNames.get(groupPosition)).get(childPosition).getName();
        name.setText(logName);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The directory name is read again from groupNames at click time, using this
                    // group position.
                    listener.onLogDownload(groupNames.get(groupPosition), logName);
                }
            }
        });

        return view;
    }

    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the map has no list for the group's name.
        return logFilesByGroup.get(groupNames.get(groupPosition)) != null ? logFilesByGroup.get(groupNames.get(groupPosition)).size() : 0;
    }

    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    public int getGroupCount() {
        return groupNames.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Like child rows, a new group row is inflated on every call instead of reusing
        // convertView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_group, parent, false);

        final TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView downAll = (TextView) view.findViewById(R.id.tv_down_all);

        name.setText(groupNames.get(groupPosition));
        downAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupDownload(groupNames.get(groupPosition));
                }
            }
        });
        return view;
    }

    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever the data changes.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list handle clicks on child rows.
        return true;
    }

    /**
     * Replaces both structures before notifying, so groups and files change together; the map
     * should be keyed by the same names as the list.
     */
    public void setData(List<String> groupNames, Map<String, List<DeviceLogFileBean.LogFile>> logFilesByGroup) {
        this.groupNames = groupNames;
        this.logFilesByGroup = logFilesByGroup;

        notifyDataSetChanged();
    }

    /**
     * Callbacks receive directory and file names rather than positions.
     */
    public interface OnLogActionListener {
        /**
         * 日志下载操作
         *
         * @param groupName 文件所在目录
         * @param logName   文件名称
         */
        void onLogDownload(String groupName, String logName);

        /**
         * 下载文件夹操作
         *
         * @param groupName 文件所在目录
         */
        void onGroupDownload(String groupName);
    }

    public void setListener(OnLogActionListener listener) {
        this.listener = listener;
    }
}
