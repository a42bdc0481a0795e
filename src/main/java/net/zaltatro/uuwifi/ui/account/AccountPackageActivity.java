/*
 * Shows the user's packages as a list of cards. The list arrives as a parcelable extra under
 * "extra_my_data_package". initViews reads it and inflates one item_account_package card per entry
 * into packsLayout, which setUpContentView must already have injected. createPackageView fills
 * each card from its bean: title, remaining amount by package type, price, validity, area, device
 * match, and the dates that fit the activation state. The back button and a left fling both close
 * the screen.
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
import app.api.AppUtils;
import app.net.client.DisplayUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;

public class AccountPackageActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    public ImageButton backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    @ViewInject(R.id.ll_packs)
    public LinearLayout packsLayout;
    /**
     * Stays null when the intent lacks the extra; addPackageViews then adds nothing.
     */
    public List<MyDataPackageBean.PkgInfoListBean> packages;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_my_data_package")) {
            packages = intent.getParcelableArrayListExtra("extra_my_data_package");
        }
        addPackageViews(packages);
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        setContentView(R.layout.activity_account_package);
        // Binds the @ViewInject fields; every method that touches backButton, titleView or
        // packsLayout depends on this having run.
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.account_package);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    public final void addPackageViews(List<MyDataPackageBean.PkgInfoListBean> packages) {
        if (packages != null) {
            for (MyDataPackageBean.PkgInfoListBean info : packages) {
                // Cards are appended in list order below any views already in packsLayout.
                LinearLayout packageLayout = createPackageView(this, info);
                packsLayout.addView(packageLayout);
            }
        }
    }

    public final LinearLayout createPackageView(Context context, MyDataPackageBean.PkgInfoListBean packageInfo) {
        // Inflating with packsLayout as parent but attachToRoot false gives the card the parent's
        // layout params and leaves the addView call to the caller.
        LinearLayout packageLayout = (LinearLayout) LayoutInflater.
                from(context).inflate(R.layout.item_account_package, packsLayout, false);

        // Type 1 is a time package whose rest is shown in days: rest 5 gives the rest label, then
        // 5, then the day string. Types other than 1 and 2 keep the layout's default description,
        // rest, type and icon.
        if (packageInfo.getType() == 1) {
            String packageDesc = packageInfo.getTitle();
            if (TextUtils.isEmpty(packageDesc)) {
                packageDesc = getString(R.string.rent_package);
            }
            ((TextView) packageLayout.findViewById(R.id.tv_package_desc)).setText(packageDesc);
            String restStr = getString(R.string.item_package_rest)
                    + packageInfo.getRest() + context.getString(R.string.day);
            ((TextView) packageLayout.findViewById(R.id.tv_package_rest)).setText(restStr);
            ((TextView) packageLayout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_packages_rent);
            ((ImageView) packageLayout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_day_package_valid);
        } else if (packageInfo.getType() == 2) {
            String packageDesc = packageInfo.getTitle();
            if (TextUtils.isEmpty(packageDesc)) {
                packageDesc = getString(R.string.data_package);
            }
            ((TextView) packageLayout.findViewById(R.id.tv_package_desc)).setText(packageDesc);

            // A rest of 1000000 or more, or the package_ui_no_limit flag, shows as unlimited.
            // Below that, rest is multiplied by 1000 before formatting: 2048 becomes
            // formatCount(2048000). Because only values under 1000000 reach the multiplication,
            // the product stays under 1000000000 and fits even in an int.
            if (getResources().getBoolean(R.bool.package_ui_no_limit)
                    || packageInfo.getRest() >= 1000000) {
                String unlimitStr = getString(R.string.item_package_rest) + getString(R.string.unlimit_package);
                ((TextView) packageLayout.findViewById(R.id.tv_package_rest)).setText(unlimitStr);
            } else {
                String restFlowStr = getString(R.string.item_package_rest) + StringUtils.formatCount(packageInfo.getRest() * 1000);
                ((TextView) packageLayout.findViewById(R.id.tv_package_rest)).setText(restFlowStr);
            }

            ((TextView) packageLayout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_package_buy_data);
            ((ImageView) packageLayout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_month_package_valid);
        }

        // Dividing by 1000.0f keeps the fraction: 12500 becomes 12.5. %s prints the float as is,
        // so 10000 shows as "10.0" before the yuan string.
        float packagePrice = packageInfo.getPrice() / 1000.0f;

        ((TextView) packageLayout.findViewById(R.id.tv_package_price)).
                setText(String.format("%s%s", packagePrice, context.getString(R.string.yuan)));
        ((TextView) packageLayout.findViewById(R.id.tv_package_avlid_period)).
                setText(getString(R.string.valid_period)
                        + packageInfo.getExpireDays() + getString(R.string.day));
        ((TextView) packageLayout.findViewById(R.id.tv_package_area)).setText(String.format("%s%s",
                getString(R.string.package_area), AppUtils.getAreaName(packageInfo.getArea())));

        String vid = packageInfo.getVid();
        // An empty vid or "*" marks the package as fitting any device; otherwise the vid is shown
        // through prefixOemName.
        if (TextUtils.isEmpty(vid) || vid.equals("*")) {
            ((TextView) packageLayout.findViewById(R.id.tv_package_tip)).setText(R.string.match_all_device);
        } else if (!TextUtils.isEmpty(vid)) {
            ((TextView) packageLayout.findViewById(R.id.tv_package_tip)).
                    setText(String.format("%s%s", getString(R.string.item_package_match_device), DisplayUtils.prefixOemName(vid)));
        }

        // Suite state 2 is shown as waiting for activation: the expiry line is hidden and the
        // buy-date line shows the state. Other states show the expiry with time of day and the
        // effect date without it.
        if (packageInfo.getSuiteState() == 2) {
            ((TextView) packageLayout.findViewById(R.id.tv_package_inavlid_date)).setVisibility(View.GONE);
            ((TextView) packageLayout.findViewById(R.id.tv_package_buy_date)).
                    setText(String.format("%s%s", getString(R.string.package_state),
                            getString(R.string.wait_avtive)));
        } else {
            ((TextView) packageLayout.findViewById(R.id.tv_package_inavlid_date)).
                    setText(String.format("%s%s", getString(R.string.expire_day),
                            DateUtils.formatDate(packageInfo.getInvalidDate(), "yyyy-MM-dd HH:mm")));
            ((TextView) packageLayout.findViewById(R.id.tv_package_buy_date)).
                    setText(String.format("%s%s", getResources().getString(R.string.item_effect_date),
                            DateUtils.formatDate(packageInfo.getEffectDate(), "yyyy-MM-dd")));
        }
        return packageLayout;
    }
}
