/*
 * Shows the data packages held for a device or account as a list of inflated rows, and offers a
 * way into the purchase screen. initViews reads up to four package lists, a device id and a
 * PackageType from the launching Intent. It sorts each non-empty list with its own comparator and
 * hands it to an add method, which inflates one row per entry through a matching create method and
 * appends it, with or without dividers, to packsLayout. All four create methods fill the same row
 * layout, but each kind of package fills it from different getters and under different rules. The
 * injected views must be in place before initViews, initData and initViewState touch them.
 */
package net.zaltatro.uuwifi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.api.AppUtils;
import app.api.PackageType;
import app.net.client.DisplayUtils;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.bean.ApiDevicePkgBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;

/**
 * 设备套餐
 */
public class PackageOwnActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views stay null until the injector runs in setUpContentView. Every method below that
     * touches them relies on that injection having already happened.
     */
    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    @ViewInject(R.id.tv_pack_tip)
    public TextView packTipView;
    @ViewInject(R.id.tv_buy_package)
    public TextView buyPackageView;
    @ViewInject(R.id.ll_packs)
    public LinearLayout packsLayout;
    /**
     * Read from EXTRA_PACK_DEVICE and left null when that extra is absent; updateTipText checks it
     * for emptiness, and onClick forwards it as-is.
     */
    public String deviceId;//设备ID
    /**
     * Null when EXTRA_PACK_TYPE is missing, in which case updateTipText takes the non-PACK_DEVICE
     * branch; onClick passes it on to PackageListActivity unchanged.
     */
    public PackageType packType;
    /**
     * The four package lists start empty, so a missing extra leaves nothing to draw. A present
     * extra replaces the reference, and initViews then sorts that list in place before rendering
     * it.
     */
    public List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackages =
            new ArrayList<>();
    public List<DeviceFlowInfoBean.RentListBean> dayRentPackages = new ArrayList<>();
    public List<ApiDevicePkgBean.SuitesBean> apiSuites = new ArrayList<>();
    public List<MyDataPackageBean.PkgInfoListBean> bindAccountPackages = new ArrayList<>();

    /**
     * The extra keys read here match the ones onClick sends to PackageListActivity for type and
     * device. Each list is checked for null and size because an extra that yields null replaces
     * the empty default. Rows are appended block by block in a fixed order (month, day rent, bound
     * account, API suites), each block already sorted, so reordering these calls reorders the
     * screen.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "EXTRA_PACK_DEVICE")) {
            deviceId = intent.getStringExtra("EXTRA_PACK_DEVICE");
        }
        if (IntentUtils.hasExtras(intent, "extra_device_month_pack_lst")) {
            monthPackages = intent.getParcelableArrayListExtra("extra_device_month_pack_lst");
        }

        if (IntentUtils.hasExtras(intent, "extra_device_day_pack_lst")) {
            dayRentPackages = intent.getParcelableArrayListExtra("extra_device_day_pack_lst");
        }

        if (IntentUtils.hasExtras(intent, "extra_device_bind_account_pack_lst")) {
            bindAccountPackages = intent.getParcelableArrayListExtra("extra_device_bind_account_pack_lst");
        }

        if (IntentUtils.hasExtras(intent, "extra_device_api_pack_lst")) {
            // This list arrives as a Serializable rather than a Parcelable list, so the unchecked
            // cast depends on the sender having stored a List of SuitesBean under this key.
            apiSuites = (List<ApiDevicePkgBean.SuitesBean>) intent.getSerializableExtra("extra_device_api_pack_lst");
        }

        if (IntentUtils.hasExtras(intent, "EXTRA_PACK_TYPE")) {
            packType = (PackageType) intent.getSerializableExtra("EXTRA_PACK_TYPE");
        }

        // Placed after the extras are read because it depends on both deviceId and packType.
        updateTipText();

        if (monthPackages != null && monthPackages.size() > 0) {
            // Sorting must come before the add call, because rows are appended in list order.
            // MonthPackageComparator puts lower suite states first, then earlier invalid dates.
            Collections.sort(monthPackages, new MonthPackageComparator());
            addMonthPackages(monthPackages);
        }

        if (dayRentPackages != null && dayRentPackages.size() > 0) {
            // Day-rent entries are ordered by end date alone. Unlike the other three lists, none
            // of them is later filtered out by suite state.
            Collections.sort(dayRentPackages, new RentEndDateComparator());
            addDayRentPackages(dayRentPackages);
        }

        if (bindAccountPackages != null && bindAccountPackages.size() > 0) {
            Collections.sort(bindAccountPackages, new BindPackageComparator());
            addBindAccountPackages(bindAccountPackages);
        }

        if (apiSuites != null && apiSuites.size() > 0) {
            Collections.sort(apiSuites, new SuiteStateComparator());
            addApiPackages(apiSuites);
        }


    }

    /**
     * Picks the header line above the list. Device-specific text appears only when packType is
     * PACK_DEVICE, with the result of StringUtils.takeLast(deviceId, 8) appended when an id was
     * supplied. Any other packType, including null, shows match_all_device.
     */
    public final void updateTipText() {
        if (packType == PackageType.PACK_DEVICE) {
            if (!TextUtils.isEmpty(deviceId)) {
                packTipView.setText(getString(R.string.item_package_match_device) + getString(R.string.oemname) + StringUtils.takeLast(deviceId, 8));
            } else {
                packTipView.setText(getString(R.string.pkg_device));
            }
        } else {
            packTipView.setText(getString(R.string.match_all_device));
        }

    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_pack);
        x.view().inject(this);
    }

    /**
     * Wires both clickable views to this activity; onClick then dispatches on the view id.
     */
    @Override
    public void initData() {

        backButton.setOnClickListener(this);
        buyPackageView.setOnClickListener(this);
    }

    /**
     * The buy entry is shown or hidden by the boolean resource package_fun_buy, so builds differ
     * here through resources rather than code.
     */
    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(this.getString(R.string.package_list));
        if (getResources().getBoolean(R.bool.package_fun_buy)) {
            buyPackageView.setVisibility(View.VISIBLE);
        } else {
            buyPackageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_buy_package:
                // When the buy_package_need_bind resource is true, an empty SIP domain from the
                // application blocks the purchase: a toast is shown and no new screen opens.
                if (getResources().getBoolean(R.bool.buy_package_need_bind) &&
                        TextUtils.isEmpty(UUWiFiDataApplication.getSipDomain())) {
                    ToastUtils.show(getString(R.string.buy_package_need_device));
                    return;
                }
                // Forwards the packType and deviceId this screen received, under the same extra
                // keys that initViews reads.
                Intent intent = new Intent(this, PackageListActivity.class);
                intent.putExtra("EXTRA_PACK_TYPE", packType);
                intent.putExtra("EXTRA_PACK_DEVICE", deviceId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Only entries with suite state 1 or 2 get a row. Each row is preceded by a 0.5 divider, and
     * one trailing divider closes the block. For states [1, 3, 2] that gives divider, row,
     * divider, row, divider. A list in which every entry is skipped still adds the single trailing
     * divider.
     */
    public final void addMonthPackages(List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackages) {
        if (monthPackages != null) {
            for (DeviceFlowInfoBean.PkgInfosBean.DBean monthPackage : monthPackages) {
                if (monthPackage.getSuiteState() != 1
                        && monthPackage.getSuiteState() != 2) {
                    continue;
                }
                LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
                packsLayout.addView(dividerView);
                // Each call inflates a fresh row, and rows are never reused or cleared, so running
                // this twice would duplicate them.
                LinearLayout packageView = createMonthPackageView(this, monthPackage);
                packsLayout.addView(packageView);
            }
            LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
            packsLayout.addView(dividerView);
        }
    }

    /**
     * Every rent entry gets a row, using the same divider pattern as addMonthPackages: n entries
     * give n rows and n + 1 dividers.
     */
    public final void addDayRentPackages(List<DeviceFlowInfoBean.RentListBean> packages) {
        if (packages != null) {
            for (DeviceFlowInfoBean.RentListBean monthPackage : packages) {
                LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
                packsLayout.addView(dividerView);
                LinearLayout packageView = createRentPackageView(this, monthPackage);
                packsLayout.addView(packageView);
            }
            LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
            packsLayout.addView(dividerView);
        }
    }

    /**
     * Filters on suite state 1 or 2 like the month list, but adds no dividers. These rows
     * therefore sit directly against each other and against the previous block's trailing divider.
     */
    public final void addBindAccountPackages(List<MyDataPackageBean.PkgInfoListBean> packages) {
        if (packages != null) {
            for (MyDataPackageBean.PkgInfoListBean monthPackage : packages) {
                if (monthPackage.getSuiteState() != 1
                        && monthPackage.getSuiteState() != 2) {
                    continue;
                }
                LinearLayout packageView = createBindPackageView(this, monthPackage);
                packsLayout.addView(packageView);
            }
        }
    }

    /**
     * Applies the same state filter and divider pattern as addMonthPackages to the API suite list.
     */
    public final void addApiPackages(List<ApiDevicePkgBean.SuitesBean> packages) {
        if (packages != null) {
            for (ApiDevicePkgBean.SuitesBean monthPackage : packages) {
                if (monthPackage.getSuiteState() != 1
                        && monthPackage.getSuiteState() != 2) {
                    continue;
                }
                LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
                packsLayout.addView(dividerView);
                LinearLayout packageView = createApiPackageView(this, monthPackage);
                packsLayout.addView(packageView);
            }
            LinearLayout dividerView = AppUtils.createDividerView(this, 0.5f);
            packsLayout.addView(dividerView);
        }
    }

    /**
     * Inflates against packsLayout with attachToRoot false, so the row takes that parent's layout
     * params but is attached only when the caller adds it.
     */
    public final LinearLayout createMonthPackageView(Context context, DeviceFlowInfoBean.PkgInfosBean.DBean monthPackage) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.item_account_package, packsLayout, false);

        // The description falls back from title to desc to the data_package string, so the heading
        // is never left empty.
        String desc = monthPackage.getTitle();
        if (TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(monthPackage.getDesc())) {

                desc = monthPackage.getDesc();
            } else {
                desc = getString(R.string.data_package);
            }

        }

        TextView pkgDescView = layoutView.findViewById(R.id.tv_package_desc);
        pkgDescView.setText(desc);

        TextView restView = layoutView.findViewById(R.id.tv_package_rest);
        // Either the package_ui_no_limit resource or a rest of 1000000000 or more switches the row
        // to the unlimit_package text. Below that, the raw rest goes through
        // StringUtils.formatCount.
        if (getResources().getBoolean(R.bool.package_ui_no_limit) ||
                monthPackage.getRest() >= 1000000000) {
            restView.setText(String.format("%s%s", getString(R.string.item_package_rest),
                    getString(R.string.unlimit_package)));
        } else {
            restView.setText(getString(R.string.item_package_rest) + StringUtils.formatCount(monthPackage.getRest()));
        }
        // Only the exact string D selects the rent label and day icon. Any other value, null
        // included, gets the data label and the month icon.
        if ("D".equals(monthPackage.getOrderPkgType())) {//日租套餐
            TextView typeView = layoutView.findViewById(R.id.tv_package_type);
            typeView.setText(R.string.item_package_packages_rent);

            ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
            iconView.setImageResource(R.drawable.account_day_package_valid);

        } else {//其他套餐
            ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
            iconView.setImageResource(R.drawable.account_month_package_valid);
            TextView typeView = layoutView.findViewById(R.id.tv_package_type);
            typeView.setText(R.string.item_package_package_buy_data);
        }

        TextView priceView = layoutView.findViewById(R.id.tv_package_price);
        // The price is divided by 1000 as a float before the yuan suffix is added, so 12500 shows
        // as 12.5 and 10000 as 10.0.
        priceView.setText(String.format("%s%s", monthPackage.getPrice() / 1000f, context.getString(R.string.yuan)));
        TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);
        TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
        // State 2 hides the expiry line and reuses the buy-date line for the package_state and
        // wait_avtive text. Any other state shows the expiry date with time and the effect date
        // without time.
        if (monthPackage.getSuiteState() == 2) {
            invalidView.setVisibility(View.GONE);
            buyDateView.setText(String.format("%s%s", getString(R.string.package_state),
                    getString(R.string.wait_avtive)));
        } else {
            invalidView.setText(String.format("%s%s", getString(R.string.expire_day), DateUtils.formatDate(monthPackage.getInvalidDate(), "yyyy-MM-dd HH:mm")));
            buyDateView.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), DateUtils.formatDate(monthPackage.getEffectDate(), "yyyy-MM-dd")));
        }
        int validDays = monthPackage.getExpireDays();
        //过期套餐过期天数为负数需要设置为0
        if (monthPackage.getExpireDays() < 0) {
            validDays = 0;
        }
        TextView validDayView = layoutView.findViewById(R.id.tv_package_avlid_period);
        validDayView.setText(String.format("%s%s", getString(R.string.valid_period), validDays + getString(R.string.day)));
        TextView areaView = layoutView.findViewById(R.id.tv_package_area);
        areaView.setText(String.format("%s%s", getString(R.string.package_area), AppUtils.getAreaName(monthPackage.getArea())));
        String vid = monthPackage.getVid();
        TextView vidView = layoutView.findViewById(R.id.tv_package_tip);
        // Both * and the literal text null, in any letter case, give the all-devices text. An
        // empty or null vid sets nothing, so the tip view keeps whatever the layout gives it.
        if ("*".equals(vid) || "null".equalsIgnoreCase(vid)) {
            vidView.setText(R.string.match_all_device);

        } else {
            if (!TextUtils.isEmpty(vid)) {
                vidView.setText(String.format("%s%s", getString(R.string.item_package_match_device), DisplayUtils.prefixOemName(vid)));
            }

        }
        return layoutView;
    }

    /**
     * Rent rows fill fewer fields than the other kinds. The valid-period and tip views are never
     * set here, so they keep the item layout's own contents.
     */
    public final LinearLayout createRentPackageView(Context context, DeviceFlowInfoBean.RentListBean rentPackage) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.item_account_package, packsLayout, false);

        String desc = rentPackage.getRemarks();
        if (TextUtils.isEmpty(desc)) {
            desc = getString(R.string.rent_package);
        }
        TextView pkgDescView = layoutView.findViewById(R.id.tv_package_desc);
        pkgDescView.setText(desc);

        TextView typeView = layoutView.findViewById(R.id.tv_package_type);
        typeView.setText(R.string.item_package_packages_rent);

        ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
        iconView.setImageResource(R.drawable.account_day_package_valid);

        TextView priceView = layoutView.findViewById(R.id.tv_package_price);
        priceView.setText(String.format("%s%s", rentPackage.getPrice() / 1000f, context.getString(R.string.yuan)));

        TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);

        invalidView.setText(String.format("%s%s", getString(R.string.expire_day),
                DateUtils.formatDate(rentPackage.getEndDate(), "yyyy-MM-dd HH:mm")));

        TextView restView = layoutView.findViewById(R.id.tv_package_rest);
        // Today's usage is divided by 1000 and given an M suffix. If getTodayUsage returns an
        // integer type, the division truncates, so 2500 shows as 2M.
        restView.setText(String.format("%s%s", getString(R.string.item_package_today_usage),
                rentPackage.getTodayUsage() / 1000 + "M"));

        TextView areaView = layoutView.findViewById(R.id.tv_package_area);
        areaView.setText(String.format("%s%s", getString(R.string.package_area), AppUtils.getAreaName(rentPackage.getAreaCodes())));

        TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
        // The start date is shown with hours and minutes, whereas the other row kinds show their
        // effect date as a date only.
        buyDateView.setText(String.format("%s%s",
                getResources().getString(R.string.item_effect_date),
                DateUtils.formatDate(rentPackage.getStartDate(), "yyyy-MM-dd HH:mm")));
        return layoutView;
    }

    /**
     * The type code chooses how the top fields are filled: type 1 gets the rent label with its
     * rest counted in days, and type 2 gets the data label. Any other type leaves description,
     * rest, type and icon as the layout has them. Price, valid period, area, tip and state below
     * are filled for every type.
     */
    public final LinearLayout createBindPackageView(Context context, MyDataPackageBean.PkgInfoListBean packageInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.item_account_package, packsLayout, false);
        if (packageInfo.getType() == 1) {//日租套餐

            String desc = packageInfo.getTitle();
            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.rent_package);
            }
            TextView pkgDescView = layoutView.findViewById(R.id.tv_package_desc);
            pkgDescView.setText(desc);

            TextView restView = layoutView.findViewById(R.id.tv_package_rest);
            restView.setText(getString(R.string.item_package_rest)
                    + packageInfo.getRest() + context.getString(R.string.day));

            TextView typeView = layoutView.findViewById(R.id.tv_package_type);
            typeView.setText(R.string.item_package_packages_rent);

            ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
            iconView.setImageResource(R.drawable.account_day_package_valid);
        } else
        if (packageInfo.getType() == 2) {//流量套餐
            String desc = packageInfo.getTitle();
            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.data_package);
            }
            TextView pkgDescView = layoutView.findViewById(R.id.tv_package_desc);
            pkgDescView.setText(desc);

            TextView restView = layoutView.findViewById(R.id.tv_package_rest);
            // Here the unlimited threshold is 1000000, and rest is multiplied by 1000 before
            // formatCount, so a rest of 500 is formatted as 500000. The month rows instead pass
            // rest unscaled against a 1000000000 threshold.
            if (getResources().getBoolean(R.bool.package_ui_no_limit) ||
                    packageInfo.getRest() >= 1000000) {
                restView.setText(getString(R.string.item_package_rest) + getString(R.string.unlimit_package));
            } else {
                restView.setText(getString(R.string.item_package_rest) + StringUtils.formatCount(packageInfo.getRest() * 1000));
            }


            TextView typeView = layoutView.findViewById(R.id.tv_package_type);
            typeView.setText(R.string.item_package_package_buy_data);

            ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
            iconView.setImageResource(R.drawable.account_month_package_valid);
        }

        TextView priceView = layoutView.findViewById(R.id.tv_package_price);
        priceView.setText(String.format("%s%s", packageInfo.getPrice() / 1000f, context.getString(R.string.yuan)));


        int validDays = packageInfo.getExpireDays();
        //过期套餐过期天数为负数需要设置为0
        if (packageInfo.getExpireDays() < 0) {
            validDays = 0;
        }
        TextView validDayView = layoutView.findViewById(R.id.tv_package_avlid_period);
        validDayView.setText(getString(R.string.valid_period) + validDays + getString(R.string.day));

        TextView areaView = layoutView.findViewById(R.id.tv_package_area);
        areaView.setText(String.format("%s%s", getString(R.string.package_area), AppUtils.getAreaName(packageInfo.getArea())));

        String vid = packageInfo.getVid();
        TextView vidView = layoutView.findViewById(R.id.tv_package_tip);
        // An empty vid or * gives the all-devices text. Unlike the month rows, the literal text
        // null gets no special handling here and is shown with the OEM prefix like any other id.
        if (!TextUtils.isEmpty(vid) && !vid.equals("*")) {
            if (!TextUtils.isEmpty(vid)) {
                vidView.setText(String.format("%s%s", getString(R.string.item_package_match_device),

                        DisplayUtils.prefixOemName(vid)));
            }
        } else {
            vidView.setText(R.string.match_all_device);

        }

        // State 2 is handled as in the month rows: the expiry line is hidden and the waiting text
        // replaces the effect date.
        if (packageInfo.getSuiteState() == 2) {
            TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);
            invalidView.setVisibility(View.GONE);
            TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
            buyDateView.setText(String.format("%s%s", getString(R.string.package_state), getString(R.string.wait_avtive)));
        } else {
            TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);
            invalidView.setText(String.format("%s%s", getString(R.string.expire_day), DateUtils.formatDate(packageInfo.getInvalidDate(), "yyyy-MM-dd HH:mm")));
            TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
            buyDateView.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), DateUtils.formatDate(packageInfo.getEffectDate(), "yyyy-MM-dd")));
        }


        return layoutView;
    }

    /**
     * API suites take their name from orderPkgName, then remarks, then the device_package string.
     */
    public final LinearLayout createApiPackageView(Context context, ApiDevicePkgBean.SuitesBean packageInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layoutView = (LinearLayout) inflater.inflate(R.layout.item_account_package, packsLayout, false);
        String desc = packageInfo.getOrderPkgName();
        if (TextUtils.isEmpty(desc)) {
            desc = packageInfo.getRemarks();
        }
        if (TextUtils.isEmpty(desc)) {
            desc = getResources().getString(R.string.device_package);
        }

        TextView pkgDescView = layoutView.findViewById(R.id.tv_package_desc);
        pkgDescView.setText(desc);

        int remain = packageInfo.getRemainValue();
        TextView restView = layoutView.findViewById(R.id.tv_package_rest);
        // Only values strictly greater than 1000000000 count as unlimited, so exactly 1000000000
        // is formatted as a number here, whereas the month rows treat it as unlimited. Negative
        // remainders are raised to 0 before formatting.
        if (remain > 1000000000) {
            restView.setText(getString(R.string.item_package_rest) + getString(R.string.unlimit_package));
        } else {
            remain = remain < 0 ? 0 : remain;
            restView.setText(getString(R.string.item_package_rest) + StringUtils.formatCount(remain));
        }

        TextView typeView = layoutView.findViewById(R.id.tv_package_type);
        typeView.setText(R.string.item_package_package_buy_data);

        ImageView iconView = layoutView.findViewById(R.id.iv_package_icon);
        iconView.setImageResource(R.drawable.account_month_package_valid);

        TextView priceView = layoutView.findViewById(R.id.tv_package_price);
        priceView.setText(String.format("%s%s", packageInfo.getPkgPrice() / 1000f, context.getString(R.string.yuan)));

        // Uses integer division by 24 and clamps negatives to 0. A suiteExpire of 50 gives 2 days,
        // 23 gives 0, and -5 gives 0.
        int overdue = packageInfo.getSuiteExpire() < 0 ? 0 : packageInfo.getSuiteExpire() / 24;


        TextView validDayView = layoutView.findViewById(R.id.tv_package_avlid_period);
        validDayView.setText(getString(R.string.valid_period) + overdue + getString(R.string.day));

        TextView areaView = layoutView.findViewById(R.id.tv_package_area);
        areaView.setText(String.format("%s%s", getString(R.string.package_area), AppUtils.getAreaName(packageInfo.getIdxUUWiFiAreaId())));

        String vid = packageInfo.getIdxViFiID();
        TextView vidView = layoutView.findViewById(R.id.tv_package_tip);
        // Empty and * both give the all-devices text; any other id is shown with the prefix from
        // DisplayUtils.prefixOemName.
        if (TextUtils.isEmpty(vid) || vid.equals("*")) {
            vidView.setText(R.string.match_all_device);
        } else {
            if (!TextUtils.isEmpty(vid)) {
                vidView.setText(String.format("%s%s", getString(R.string.item_package_match_device),
                        DisplayUtils.prefixOemName(vid)));
            }
        }


        if (packageInfo.getSuiteState() == 2) {
            TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);
            invalidView.setVisibility(View.GONE);
            TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
            buyDateView.setText(String.format("%s%s", getString(R.string.package_state), getString(R.string.wait_avtive)));
        } else {
            TextView invalidView = layoutView.findViewById(R.id.tv_package_inavlid_date);
            invalidView.setText(String.format("%s%s", getString(R.string.expire_day), DateUtils.formatDate(packageInfo.getInvalidDate(), "yyyy-MM-dd HH:mm")));
            TextView buyDateView = layoutView.findViewById(R.id.tv_package_buy_date);
            buyDateView.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), DateUtils.formatDate(packageInfo.getEffectDate(), "yyyy-MM-dd")));
        }


        return layoutView;
    }

    /**
     * These lifecycle overrides only delegate to BaseActivity and add no behaviour of their own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A left fling closes this screen after the base handling, the same result as pressing the
     * back button.
     */
    @Override
    public void onLeftFling() {
        super.onLeftFling();
        this.finish();
    }

    /**
     * Orders by suite state ascending, then by invalid date ascending. For two entries with equal
     * state and invalid dates 100 and 200, the difference 200 - 100 is positive, so the entry with
     * 100 sorts first.
     */
    public class MonthPackageComparator implements Comparator<DeviceFlowInfoBean.PkgInfosBean.DBean> {
        @Override
        public int compare(DeviceFlowInfoBean.PkgInfosBean.DBean packageInfo1, DeviceFlowInfoBean.PkgInfosBean.DBean packageInfo2) {
            if (packageInfo1.getSuiteState() < packageInfo2.getSuiteState()) {
                return -1;
            } else if (packageInfo1.getSuiteState() == packageInfo2.getSuiteState()) {
                if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() > 0) {
                    return -1;
                } else if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }


        }
    }

    /**
     * Orders by end date ascending only. Equal end dates compare as 0, and because
     * Collections.sort is stable, those entries keep their incoming order.
     */
    public class RentEndDateComparator implements Comparator<DeviceFlowInfoBean.RentListBean> {
        @Override
        public int compare(DeviceFlowInfoBean.RentListBean packageInfo1, DeviceFlowInfoBean.RentListBean packageInfo2) {

            if (packageInfo2.getEndDate() - packageInfo1.getEndDate() > 0) {
                return -1;
            } else if (packageInfo2.getEndDate() - packageInfo1.getEndDate() < 0) {
                return 1;
            } else {
                return 0;
            }


        }
    }

    /**
     * Uses the same state-then-invalid-date ordering as MonthPackageComparator, applied to the
     * bound-account beans.
     */
    public class BindPackageComparator implements Comparator<MyDataPackageBean.PkgInfoListBean> {
        @Override
        public int compare(MyDataPackageBean.PkgInfoListBean packageInfo1, MyDataPackageBean.PkgInfoListBean packageInfo2) {
            if (packageInfo1.getSuiteState() < packageInfo2.getSuiteState()) {
                return -1;
            } else if (packageInfo1.getSuiteState() == packageInfo2.getSuiteState()) {
                if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() > 0) {
                    return -1;
                } else if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        }
    }

    /**
     * Uses the same ordering for API suites. Since addApiPackages renders only states 1 and 2,
     * every state-1 row appears above every state-2 row.
     */
    public class SuiteStateComparator implements Comparator<ApiDevicePkgBean.SuitesBean> {
        @Override
        public int compare(ApiDevicePkgBean.SuitesBean packageInfo1, ApiDevicePkgBean.SuitesBean packageInfo2) {

            if (packageInfo1.getSuiteState() < packageInfo2.getSuiteState()) {
                return -1;
            } else if (packageInfo1.getSuiteState() == packageInfo2.getSuiteState()) {
                if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() > 0) {
                    return -1;
                } else if (packageInfo2.getInvalidDate() - packageInfo1.getInvalidDate() < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 1;
            }

        }

    }
}
