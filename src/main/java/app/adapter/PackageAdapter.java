/*
 * Shows data packages one row each, with an icon and price format chosen by package type. A row
 * can also show a description and, when selected, a framed background. getView builds or reuses a
 * row through a PackageViewHolder tag. A tap records the row as selectedPosition and hands its
 * package to the OnPackageSelectedListener. setShowDesc and setHighlightSelected change only how
 * later getView calls draw rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DataPackageBean;

import app.net.client.DisplayUtils;

/**
 * 数据包适配器
 */

public class PackageAdapter extends ArrayAdapter<DataPackageBean.DpBean> {
    public Context context;
    public List<DataPackageBean.DpBean> packages;
    public int layoutRes;
    public OnPackageSelectedListener listener;
    /**
     * -1 means no row is selected; it is set only by a tap while a listener is registered.
     */
    public int selectedPosition = -1;
    public boolean highlightSelected = true;
    public boolean showDesc = false;

    /**
     * @param resource 布局id
     * @param objects  列表
     */
    public PackageAdapter(Context context, int resource, List<DataPackageBean.DpBean> objects) {
        super(context, resource, objects);

        this.context = context;
        this.layoutRes = resource;
        this.packages = objects;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        final DataPackageBean.DpBean dp = packages.get(position);
        if (convertView == null) {
            // Inflated with no parent, using the layout id passed to the constructor.
            convertView = LayoutInflater.from(context).inflate(layoutRes, null);

            holder = new PackageViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_data_package_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_data_package_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_data_package_price);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_data_package_desc);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_data_package);

            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        // Type "M" in any letter case gets the flow icon and the Alt price formatter; every other
        // type gets the time icon and the plain formatter. A null type would throw
        // NullPointerException here.
        if (dp.getDataPkgType().equalsIgnoreCase("M")) {
            holder.icon.setImageResource(R.drawable.icon_flow_package);
            holder.price.setText(DisplayUtils.formatFenAsYuanAlt(dp.getPrice()));
        } else {
            holder.icon.setImageResource(R.drawable.icon_time_package_rect);
            holder.price.setText(DisplayUtils.formatFenAsYuan(dp.getPrice()));
        }
        holder.name.setText(dp.getName());

        // When showDesc is false, the description view keeps whatever visibility and text the
        // layout or a recycled row left it with.
        if (showDesc) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(dp.getDesc());
        }

        // With highlighting off, every row gets the unframed background.
        if (highlightSelected && position == selectedPosition) {
            holder.container.setBackgroundResource(R.drawable.bg_buy_frame);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_buy_unframe);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The new selection shows only when the list next calls getView for these
                    // rows; nothing here asks for a redraw.
                    selectedPosition = position;
                    listener.onPackageSelected(dp);
                }
            }
        });

        return convertView;
    }

    public class PackageViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView price;
        public TextView desc;
        public LinearLayout container;
    }

    public interface OnPackageSelectedListener {
        void onPackageSelected(DataPackageBean.DpBean selectPackage);
    }

    public void setListener(OnPackageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns -1 until a package has been tapped while a listener is set.
     */
    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }
}
