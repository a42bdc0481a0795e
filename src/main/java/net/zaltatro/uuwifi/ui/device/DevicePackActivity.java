/*
 * Shows a device's month packages and rent (day) packages as rows in one vertical layout. The
 * packages arrive as parcelable lists in the launching intent. initData reads the extras, sorts
 * each list newest first with the two comparators, then appends the month rows followed by the
 * rent rows, so month packages always appear above rent packages. Each row inflates the same item
 * layout and fills its fields from the bean, formatting prices and dates on the way. The buy
 * button is shown only when the showGreenBuyButton resource flag is true, and it opens the package
 * list marked as a purchase for the connected device.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.IntentUtils;
import net.zaltatro.shanyu.R;
import app.api.AppUtils;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean.PkgInfosBean.DBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean.RentListBean;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import app.util.StringUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DevicePackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields are bound by x.view().inject in initLayout and stay null until that call
     * has run.
     */
    @ViewInject(R.id.tv_title) private TextView titleText;
    @ViewInject(R.id.ll_packs) private LinearLayout packsLayout;
    @ViewInject(R.id.iv_left) private ImageButton backButton;
    @ViewInject(R.id.tv_buy_package) private TextView buyPackageText;

    /**
     * Taken from the connected_device extra; it stays null when the extra is absent and is passed
     * unchanged to the purchase screen.
     */
    private String deviceName;
    /**
     * Both lists start empty so sorting and row building still run when the matching extra is
     * missing; an extra that is present replaces the list.
     */
    private List<DBean> monthPacks = new ArrayList<>();
    private List<RentListBean> rentPacks = new ArrayList<>();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // The translucent status bar flag is applied only from KitKat up, with a tint in the title
        // colour drawn behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setTintColor(ContextCompat.getColor(this, R.color.title_color));
            tintManager.setStatusBarTintEnabled(true);
        }
        // The content view must be set before injection, otherwise the annotated views cannot be
        // found.
        setContentView(R.layout.activity_device_pack);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        // The shared DialogHelper is bound to this activity here and released in onDestroy, so the
        // two calls form a pair.
        DialogHelper m = DialogHelper.getInstance();
        m.init(this);
        backButton.setImageResource(R.drawable.ib_register_back);
        titleText.setText(R.string.pkg_device);
        if (getResources().getBoolean(R.bool.showGreenBuyButton)) {
            buyPackageText.setVisibility(View.VISIBLE);
        } else {
            buyPackageText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "connected_device")) {
            deviceName = intent.getStringExtra("connected_device");
        }
        // 获取设备月包和日包
        if (IntentUtils.hasExtras(intent, "extra_device_month_pack_lst")) {
            monthPacks = intent.getParcelableArrayListExtra("extra_device_month_pack_lst");
        }
        if (IntentUtils.hasExtras(intent, "extra_device_day_pack_lst")) {
            rentPacks = intent.getParcelableArrayListExtra("extra_device_day_pack_lst");
        }
        // 按生效日期倒序排序
        Collections.sort(monthPacks, new EffectDateComparator());
        Collections.sort(rentPacks, new StartDateComparator());
        // 添加到布局里
        addMonthPackViews(monthPacks);
        addRentPackViews(rentPacks);
    }

    /**
     * MEMO 将月流量包填充到界面
     */
    private void addMonthPackViews(List<DBean> packs) {
        // A null list adds nothing. Otherwise each row is preceded by a 0.5 divider and one more
        // divider closes the block, so n rows give n+1 dividers and an empty list still adds a
        // single divider.
        if (packs != null) {
            for (DBean pack : packs) {
                packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
                packsLayout.addView(createMonthPackView(this, pack));
            }
            packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
        }
    }

    /**
     * MEMO 将设备的日包填充到界面
     */
    private void addRentPackViews(List<RentListBean> packs) {
        // Follows the same layout rule as addMonthPackViews: a divider before each rent row, one
        // trailing divider, and nothing at all for null.
        if (packs != null) {
            for (RentListBean pack : packs) {
                packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
                packsLayout.addView(createRentPackView(this, pack));
            }
            packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
        }
    }

    /**
     * MEMO 创建流量包的View
     */
    private LinearLayout createMonthPackView(Context context, DBean packageInfo) {
        // The row is inflated against packsLayout without attaching, so its root gets the parent's
        // layout params and the caller attaches it with addView. The price is divided by 1000f, so
        // a stored 12500 shows as 12.5 followed by the yuan label.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_account_package, packsLayout, false);

        // 套餐状态图标
        ((ImageView) view.findViewById(R.id.iv_package_icon))
                .setImageResource(R.drawable.account_month_package_valid);
        // 标题
        String packTitle = packageInfo.getTitle();
        // A null or empty title falls back to the generic data package label.
        if (TextUtils.isEmpty(packTitle)) {
            packTitle = getString(R.string.data_package);
        }
        ((TextView) view.findViewById(R.id.tv_package_desc)).setText(packTitle);
        // 剩余流量
        ((TextView) view.findViewById(R.id.tv_package_rest))
                .setText(getString(R.string.item_package_rest) + StringUtils.formatCount(packageInfo.getRest()));
        ((TextView) view.findViewById(R.id.tv_package_type)).setText(R.string.item_package_package_buy_data);
        // 价格
        ((TextView) view.findViewById(R.id.tv_package_price))
                .setText(packageInfo.getPrice() / 1000f + context.getString(R.string.yuan));
        // 失效日期
        ((TextView) view.findViewById(R.id.tv_package_inavlid_date)).setText(getString(R.string.expire_day)
                + DateUtils.formatDate(packageInfo.getInvalidDate(), "yyyy\u5e74MM\u6708dd\u65e5HH:mm"));
        // 有效期
        ((TextView) view.findViewById(R.id.tv_package_avlid_period))
                .setText(getString(R.string.valid_period) + packageInfo.getExpireDays() + getString(R.string.day));
        // 适用区域
        ((TextView) view.findViewById(R.id.tv_package_area))
                .setText(getString(R.string.package_area) + getString(R.string.area_china));
        // 提示
        String vid = packageInfo.getVid();
        // A vid of "*" or the text "null" in any case means the package fits every device. Any
        // other non-empty vid is shown with an OEM prefix, and a null or empty vid leaves the tip
        // as inflated.
        if ("*".equals(vid) || "null".equalsIgnoreCase(vid)) {
            ((TextView) view.findViewById(R.id.tv_package_tip)).setText(R.string.match_all_device);
        } else if (!TextUtils.isEmpty(vid)) {
            ((TextView) view.findViewById(R.id.tv_package_tip))
                    .setText(getString(R.string.item_package_match_device) + app.net.client.DisplayUtils.prefixOemName(vid));
        }
        // 启用日期
        ((TextView) view.findViewById(R.id.tv_package_buy_date)).setText(getResources().getString(R.string.item_effect_date)
                + DateUtils.formatDate(packageInfo.getEffectDate(), "yyyy\u5e74MM\u6708dd\u65e5HH:mm"));
        return view;
    }

    /**
     * Builds a rent row on the same item layout as month rows, using the day package icon. Start
     * and end dates fill the effective and expiry fields, and today's usage, divided by 1000 with
     * an M suffix, replaces remaining data. The area text is set only when the area codes equal
     * u.as.cn ignoring case.
     */
    private LinearLayout createRentPackView(Context context, RentListBean packageInfo) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.item_account_package, packsLayout, false);

        String packTitle = packageInfo.getRemarks();
        // Null or empty remarks fall back to the rent package label.
        if (TextUtils.isEmpty(packTitle)) {
            packTitle = getString(R.string.rent_package);
        }
        ((TextView) view.findViewById(R.id.tv_package_desc)).setText(packTitle);
        ((TextView) view.findViewById(R.id.tv_package_type)).setText(R.string.item_package_packages_rent);
        // 套餐状态图标
        ((ImageView) view.findViewById(R.id.iv_package_icon))
                .setImageResource(R.drawable.account_day_package_valid);
        // 价格
        ((TextView) view.findViewById(R.id.tv_package_price))
                .setText(packageInfo.getPrice() / 1000f + context.getString(R.string.yuan));
        // 失效日期
        ((TextView) view.findViewById(R.id.tv_package_inavlid_date)).setText(getString(R.string.expire_day)
                + DateUtils.formatDate(packageInfo.getEndDate(), "yyyy\u5e74MM\u6708dd\u65e5HH:mm"));
        // 套餐类型
        ((TextView) view.findViewById(R.id.tv_package_type)).setText(R.string.item_package_packages_rent);
        // 当日使用流量
        ((TextView) view.findViewById(R.id.tv_package_rest))
                .setText(getString(R.string.item_package_today_usage) + packageInfo.getTodayUsage() / 1000 + "M");
        // 适用区域
        if (packageInfo.getAreaCodes().equalsIgnoreCase("u.as.cn")) {
            ((TextView) view.findViewById(R.id.tv_package_area))
                    .setText(getString(R.string.package_area) + getString(R.string.area_china));
        }
        // 启用日期
        ((TextView) view.findViewById(R.id.tv_package_buy_date)).setText(getResources().getString(R.string.item_effect_date)
                + DateUtils.formatDate(packageInfo.getStartDate(), "yyyy\u5e74MM\u6708dd\u65e5HH:mm"));
        return view;
    }

    @Override
    protected void initListener() {
        // Both listeners route to onClick, which tells the two views apart by id.
        backButton.setOnClickListener(this);
        buyPackageText.setOnClickListener(this);
    }

    @Override
    protected void exitActivity() {
        // Runs the base exit handling first and then closes this screen.
        super.exitActivity();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper m = DialogHelper.getInstance();
        m.release();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Buy starts PackageListActivity with is_for_device set to true
        // and deviceName under EXTRA_PACK_DEVICE, which is null when no device was passed, and
        // this screen stays on the back stack.
        switch (v.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.tv_buy_package:
                // 启动流量包购买页面，并标志当前为设备购买流量包
                Intent intent = new Intent(DevicePackActivity.this, PackageListActivity.class);
                intent.putExtra("is_for_device", true);
                intent.putExtra("EXTRA_PACK_DEVICE", deviceName);
                startActivity(intent);
                break;
        }
    }

    /**
     * This is a raw Comparator that casts each argument to RentListBean, so any other element type
     * throws ClassCastException.
     */
    private class StartDateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            RentListBean m1 = (RentListBean) o1;
            RentListBean m2 = (RentListBean) o2;
            return compareByStartDate(m1, m2);
        }

        public int compareByStartDate(RentListBean m1, RentListBean m2) {
            // The sign of m2 minus m1 decides the order. With m1 starting at 100 and m2 at 200 the
            // difference is 100, so it returns 1, m1 sorts after m2, and later starts come first.
            if (m2.getStartDate() - m1.getStartDate() > 0) {
                return 1;
            } else if (m2.getStartDate() - m1.getStartDate() < 0) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Uses the same scheme as StartDateComparator, applied to the effective date, so month
     * packages run from the latest effective date down.
     */
    private class EffectDateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DBean m1 = (DBean) o1;
            DBean m2 = (DBean) o2;
            return compareByEffectDate(m1, m2);
        }

        public int compareByEffectDate(DBean m1, DBean m2) {
            if (m2.getEffectDate() - m1.getEffectDate() > 0) {
                return 1;
            } else if (m2.getEffectDate() - m1.getEffectDate() < 0) {
                return -1;
            } else {
                return 0;
            }
        }

    }
}
