/*
 * Shows Wi-Fi clients in an expandable list whose group titles come from groups and whose rows
 * come from the list that childrenByGroup maps to each title. Group position decides the row mode:
 * position 0 shows each client's IP with buttons to add it to the black or white list, position 1
 * shows named clients with a remove-from-black button, and any later group shows them with a
 * remove-from-white button. Button taps go to the listener registered through setListener, which
 * is read when the tap happens. Row views are reused through ClientViewHolder stored as the view
 * tag.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.DeviceManager;

import java.util.List;
import java.util.Map;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

public class ClientListAdapter extends BaseExpandableListAdapter {
    /**
     * Group titles in display order; each title is also the key into childrenByGroup.
     */
    public List<String> groups;
    /**
     * Raw lists whose elements getChildView casts to DeviceInfoBean.DataBean.ClientsBean, so any
     * other element type fails at bind time.
     */
    public Map<String, List> childrenByGroup;

    public ClientListAdapter(List<String> groups, Map<String, List> children) {
        this.groups = groups;
        this.childrenByGroup = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no map entry counts as an empty group and returns 0 instead of failing.
        if (childrenByGroup.get(groups.get(groupPosition)) != null)
            return childrenByGroup.get(groups.get(groupPosition)).size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount there is no null check, so this must only be called for groups
        // that have a list.
        return childrenByGroup.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; a child id is unique only within its group, which is consistent
        // with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header layout is inflated only once per view; a recycled header keeps its views and
        // only has its text and icon reset.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_client_group, parent, false);
        ((TextView) convertView.findViewById(R.id.tv_client)).setText(groups.get(groupPosition));
        ImageView displayIcon = (ImageView) convertView.findViewById(R.id.iv_client);
        // The arrow icon follows the expanded state passed in on every call, so a reused header
        // never keeps a stale icon.
        if (isExpanded)
            displayIcon.setImageResource(R.drawable.icon_wifi_client_open);
        else
            displayIcon.setImageResource(R.drawable.icon_wifi_client_back);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ClientViewHolder holder;
        // The first inflation caches the five child views in a holder kept as the tag, so later
        // binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_client_child, null);
            holder = new ClientViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.macText = (TextView) convertView.findViewById(R.id.tv_mac);
            holder.blackButton = (TextView) convertView.findViewById(R.id.tv_black);
            holder.whiteButton = (TextView) convertView.findViewById(R.id.tv_white);
            convertView.setTag(holder);
        } else {
            holder = (ClientViewHolder) convertView.getTag();
        }
        // The client is captured as final so the click listeners created below can reach the row
        // that was bound.
        final DeviceInfoBean.DataBean.ClientsBean client = (DeviceInfoBean.DataBean.ClientsBean) childrenByGroup.get(groups.get(groupPosition)).get(childPosition);

        // Every branch sets the visibility of all three toggled views, because one recycled row
        // can move between groups and would otherwise keep the layout of its previous group.
        if (groupPosition == 0) {
            holder.nameText.setVisibility(View.GONE);
            holder.blackButton.setVisibility(View.VISIBLE);
            holder.whiteButton.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_wifi_client_user_normal);
            // In this group the second text line shows the IP address rather than the MAC, and the
            // name line is hidden.
            holder.macText.setText(client.getIP());
            holder.blackButton.setText(R.string.device_wifi_client_put_black);
            holder.whiteButton.setText(R.string.device_wifi_client_put_white);
            holder.blackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still receives the tap, and taps with no listener are ignored.
                    if (listener != null) {
                        listener.onAction(client,
                                DeviceManager.ClientAction.ADD,
                                DeviceManager.ListType.BLACK);
                    }
                }
            });
            holder.whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(client,
                                DeviceManager.ClientAction.ADD,
                                DeviceManager.ListType.WHITE);
                    }
                }
            });
        } else if (groupPosition == 1) {
            // Only the black button is visible here, relabelled to remove the client from the
            // black list.
            holder.nameText.setVisibility(View.VISIBLE);
            holder.blackButton.setVisibility(View.VISIBLE);
            holder.whiteButton.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.icon_wifi_client_user_black);
            String name = client.getNAME();
            // An empty name or the literal text null (any case) is replaced by the fixed prefix
            // plus the 1-based row number, so the third child shows that prefix followed by 3.
            if (TextUtils.isEmpty(name) || name.equalsIgnoreCase("null"))
                name = "设备" + (childPosition + 1);
            holder.nameText.setText(name);
            holder.macText.setText(client.getMAC());
            holder.blackButton.setText(R.string.device_wifi_client_pop_black);
            holder.blackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(client,
                                DeviceManager.ClientAction.REMOVE,
                                DeviceManager.ListType.BLACK);
                    }
                }
            });
        } else {
            // Any group after position 1 is treated as the white list: only the white button is
            // shown, relabelled to remove.
            holder.nameText.setVisibility(View.VISIBLE);
            holder.blackButton.setVisibility(View.GONE);
            holder.whiteButton.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_wifi_client_user_white);
            String name = client.getNAME();
            if (TextUtils.isEmpty(name) || name.equalsIgnoreCase("null"))
                name = "设备" + (childPosition + 1);
            holder.nameText.setText(name);
            holder.macText.setText(client.getMAC());
            holder.whiteButton.setText(R.string.device_wifi_client_pop_white);
            holder.whiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(client,
                                DeviceManager.ClientAction.REMOVE,
                                DeviceManager.ListType.WHITE);
                    }
                }
            });
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shared by every row's click handlers; null means taps do nothing.
     */
    public ClientActionListener listener;

    public void setListener(ClientActionListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the tapped client together with the action (add or remove) and the list it applies to
     * (black or white).
     */
    public interface ClientActionListener {
        void onAction(DeviceInfoBean.DataBean.ClientsBean items,
                      DeviceManager.ClientAction action,
                      DeviceManager.ListType listType);
    }

    /**
     * Caches the row views found on first inflation so rebinding only updates their content.
     */
    public class ClientViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView macText;
        public TextView blackButton;
        public TextView whiteButton;
    }
}
