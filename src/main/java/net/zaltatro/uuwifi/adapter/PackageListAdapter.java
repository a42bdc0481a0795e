/*
 * Backs a list of the user's packages from two lists kept by reference; type picks which list the
 * count, the items and the rows come from. setType switches lists and calls notifyDataSetChanged.
 * getView reuses rows through a PackageViewHolder kept in the view's tag and fills the same five
 * views from either bean.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.UserAccountInfoBean;

/**
 * 用户套餐列表适配器: one list for the month packages (type 0) and the day rent packages (type 1).
 * Both lists are kept by reference, so refills show after notifyDataSetChanged.
 */
public class PackageListAdapter extends BaseAdapter {
    public List<UserAccountInfoBean.PkgInfosBean.DBean> monthList;
    public List<UserAccountInfoBean.RentListBean> dayList;
    /**
     * 0 shows the month packages, 1 the day rent packages.
     */
    public int type = 0;

    /**
     * Both lists must be non-null, since getCount calls size on whichever one is selected.
     */
    public PackageListAdapter(List<UserAccountInfoBean.PkgInfosBean.DBean> monthList, List<UserAccountInfoBean.RentListBean> dayList) {
        this.monthList = monthList;
        this.dayList = dayList;
    }

    /**
     * 切换显示的套餐种类, and redraws the list.
     */
    public void setType(int type) {
        // Any value other than 0 selects the day list.
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only 0 selects the month list; every other type reads dayList.
        return type == 0 ? monthList.size() : dayList.size();
    }

    @Override
    public Object getItem(int position) {
        return type == 0 ? monthList.get(position) : dayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position alone, so it changes when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        if (convertView == null) {
            // Inflated only when there is no recycled row; attachToRoot is false because the list
            // attaches the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_package, parent, false);
            holder = new PackageViewHolder();
            holder.flag = (ImageView) convertView.findViewById(R.id.iv_package_flag);
            holder.location = (TextView) convertView.findViewById(R.id.tv_package_location);
            holder.price = (TextView) convertView.findViewById(R.id.tv_package_price);
            holder.title = (TextView) convertView.findViewById(R.id.tv_package_title);
            holder.desc = (TextView) convertView.findViewById(R.id.tv_package_desc);
            // Keeping the holder in the tag spares findViewById calls when the row is reused.
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        int drawableId;
        if (type == 0) {
            // 月套餐: title and remaining flow, the description below
            UserAccountInfoBean.PkgInfosBean.DBean pkg = monthList.get(position);
            drawableId = pkg.getShowDrawableId();
            holder.location.setText(pkg.getShowLocation());
            holder.price.setText(pkg.getShowPrice());
            // Two spaces separate the flow label from the remaining flow, as in "label  remain".
            holder.title.setText(pkg.getShowFlow() + "  " + pkg.getRemainFlow());
            holder.desc.setText(pkg.getShowDesc());
        } else {
            // 日租套餐: the description and the start and end dates
            UserAccountInfoBean.RentListBean rent = dayList.get(position);
            drawableId = rent.getShowDrawableId();
            holder.location.setText(rent.getShowLocation());
            holder.price.setText(rent.getShowPrice());
            holder.title.setText(rent.getPkgDesc());
            holder.desc.setText(rent.getShowTip());
        }
        // -1 means no country matched the area: the row shows no flag.
        if (drawableId != -1) {
            holder.flag.setImageResource(drawableId);
        } else {
            // Clearing is needed because a recycled row may still show the flag of the package it
            // displayed before.
            holder.flag.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Holds the five views of one row, created once per inflated row.
     */
    public class PackageViewHolder {
        public ImageView flag;
        public TextView location;
        public TextView price;
        public TextView title;
        public TextView desc;
    }
}
