/*
 * Lets the user pick a start and end date for a rented day pack, shows the day count and total
 * price, and hands the order to PayActivity. initViews reads the pack from the intent, resets
 * state, fills the labels with today's date and builds one shared DatePickerDialog. Each tap on a
 * date row sets DayPickerListener's type before showing that dialog. onDateSet then writes
 * startTime or endTime, recomputes days and the total from the displayed dates, and sets
 * isTimeQuantumValid, which buyPack checks before building the PayParameterBean.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calllog.CountryManager;
import app.log.Logger;
import app.ui.base.BaseActivity;
import app.util.DateUtils;
import app.util.IntentUtils;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.api.OrderType;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Calendar;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

public class DayPackDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    @ViewInject(R.id.iv_left) public ImageView ivLeft;
    @ViewInject(R.id.tv_location)
    public TextView tvLocation;
    @ViewInject(R.id.tv_price)
    public TextView tvPrice;
    @ViewInject(R.id.tv_time_start)
    public TextView tvTimeStart;
    @ViewInject(R.id.tv_time_end)
    public TextView tvTimeEnd;
    @ViewInject(R.id.tv_time)
    public TextView tvTime;
    @ViewInject(R.id.tv_totle_price)
    public TextView tvTotlePrice;
    @ViewInject(R.id.tv_buy_pack)
    public TextView tvBuyPack;
    @ViewInject(R.id.ll_time_start)
    public LinearLayout llTimeStart;
    @ViewInject(R.id.ll_time_end)
    public LinearLayout llTimeEnd;
    public DatePickerDialog datePickerDialog;
    /**
     * Set to the current date in showPackInfo and read by initDatePicker, so it is null until
     * showPackInfo has run.
     */
    public Calendar calendar;
    // 多日包的单日价格
    public int unitPrice = -1;
    // 结算的总价格
    public int totleAmount = -1;
    /**
     * Dates in compact form: the year followed by a two-digit month and day, so month index 2 and
     * day 5 give the year then 0305; these are the values sent to payment.
     */
    public String startTime = null;
    public String endTime = null;
    // 默认为今天
    public int days = 1;
    /**
     * True only when the chosen range spans at least one day; buyPack refuses to continue while it
     * is false.
     */
    public boolean isTimeQuantumValid = false;
    // 日历
    public DayPickerListener dayPickerListener = new DayPickerListener();
    /**
     * Pack read from the intent extra; it stays null when the extra is missing, which shows
     * placeholders and blocks buying.
     */
    public DayPackageBean.RentInfosBean mRentInfo;

    @Override
    public void initData() {
        ivLeft.setOnClickListener(this);
        tvBuyPack.setOnClickListener(this);
        llTimeStart.setOnClickListener(this);
        llTimeEnd.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        ivLeft.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.activity_day_pack_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_time_start:
                // One dialog serves both rows, so the type must be set before show() or onDateSet
                // writes the wrong field.
                dayPickerListener.setType(0);
                datePickerDialog.show();
                break;
            case R.id.ll_time_end:
                dayPickerListener.setType(1);
                datePickerDialog.show();
                break;
            case R.id.tv_buy_pack:
                buyPack();
                break;
            default:
                break;
        }
    }

    /**
     * 购买流量包
     */
    public final void buyPack() {
        if (null == mRentInfo) {
            ToastUtils.show(getString(R.string.activity_day_pack_detail_error_pack));
            return;
        }

        if (!isTimeQuantumValid) {
            ToastUtils.show(getString(R.string.activity_day_pack_detail_error_day));
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        PayParameterBean payParameterBean = new PayParameterBean();
        payParameterBean.setOrdertype(OrderType.ORDER_RENT.toString());
        payParameterBean.setDataDay(String.valueOf(days) );
        payParameterBean.setDsDate(startTime);
        payParameterBean.setDeDate(endTime);
        // The amount is recomputed here rather than taken from totleAmount; with the default
        // one-day range and a unitPrice of 15 it sends 15.
        payParameterBean.setAmount(unitPrice * days);
        payParameterBean.setPkgId(String.valueOf(mRentInfo.getRentid()));// 包Id
        // Only the first two of the three support flags are enabled for this order.
        payParameterBean.setBlSupportAct( true);
        payParameterBean.setBlSupportAl( true);
        payParameterBean.setBlSupportWx(false);
        intent.putExtra("PayParameterBean", payParameterBean);
        startActivity(intent);
    }


    public final void initDatePicker() {
        // Opens on the date held in calendar, which showPackInfo must already have set or this
        // throws NullPointerException.
        datePickerDialog = new DatePickerDialog(this, dayPickerListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // The minimum date is one second before now, so today stays selectable while every earlier
        // day is blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
    }

    public class DayPickerListener implements DatePickerDialog.OnDateSetListener {
        public int type = -1;

        /**
         * @param type 0：开始时间； 1：结束时间
         */
        public final void setType(int type) {
            this.type = type;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            datePickerDialog.dismiss();

            // Type -1, the value before any setType call, falls to default and throws.
            switch (type) {
                case 0:
//                    year 是公元纪年；month 的起始是从 0 到 11，为了正常显示、传输等操作，+1；dayOfMonth 是从 1 开始
                    Logger.getInstance().debug("start time -> year:" + year
                            + ", month:" + month + ", dayOfMonth:" + dayOfMonth);
                    // startTime gets the compact form for payment and startText the dashed form
                    // for display; month index 2 and day 5 give 0305 and -03-05 after the year.
                    startTime = year + StringUtils.formatWithPattern("00", (month + 1)) +
                            StringUtils.formatWithPattern("00", dayOfMonth);

                    String startText = year + "-" + StringUtils.formatWithPattern("00", (month + 1)) +
                            "-" + StringUtils.formatWithPattern("00", dayOfMonth);
                    tvTimeStart.setText(startText);
                    break;

                case 1:
                    Logger.getInstance().debug("end time -> year:" + year
                            + ", month:" + month + ", dayOfMonth:" + dayOfMonth);
                    endTime = year + StringUtils.formatWithPattern("00", (month + 1)) +
                            StringUtils.formatWithPattern("00", dayOfMonth);

                    String endText = year + "-" + StringUtils.formatWithPattern("00", (month + 1)) +
                            "-" + StringUtils.formatWithPattern("00", dayOfMonth);
                    tvTimeEnd.setText(endText);
                    break;
                default:
                    throw new IllegalArgumentException("DayPackPickerListener error type");
            }

            // These locals shadow the fields and read the dashed text shown in the two labels,
            // which is the format the interval call parses.
            String startTime = tvTimeStart.getText().toString().trim();
            String endTime = tvTimeEnd.getText().toString().trim();
            // The +1 counts both ends: equal start and end give an interval of 0 and so 1 day,
            // while any interval below 0 makes days zero or less.
            days = DateUtils.getIntervalCount(startTime, endTime,
                    "yyyy-MM-dd", 86400000L) + 1;

            // Labels are reset to their bare prefixes before appending, so repeated picks do not
            // pile up values.
            tvTime.setText(R.string.activity_day_pack_detail_days);
            tvTotlePrice.setText(R.string.activity_day_pack_detail_totle_price);
            // When days is -1 both labels stay bare and isTimeQuantumValid keeps its previous
            // value.
            if (-1 != days) {
                if (days > 0) {
                    isTimeQuantumValid = true;
                } else {
                    isTimeQuantumValid = false;
                }

                tvTime.append(days + getString(R.string.unit_day));

                // unitPrice stays -1 when no pack was loaded, so the total shows a dash instead of
                // a negative product.
                if (-1 != unitPrice) {
                    totleAmount = days * unitPrice;
                    // 以元为单位
                    tvTotlePrice.append(totleAmount + getString(R.string.unit_yuan));
                } else {
                    tvTotlePrice.append("--");
                }
            }

        }
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarColor(DayPackDetailActivity.this,
                    getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_day_pack_detail);
        // Binds the @ViewInject fields; every other method touches those views, so they are null
        // before this runs.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtras(intent, "extra_day_pack_info")) {
            mRentInfo =
                    (DayPackageBean.RentInfosBean) intent.getExtras().getSerializable("extra_day_pack_info");
        }

        // Order matters: defaults are reset first, showPackInfo then sets unitPrice and calendar,
        // and initDatePicker needs calendar.
        initDefaults();
        showPackInfo(mRentInfo);
        initDatePicker();
    }

    /**
     * 恢复默认值: no price yet, today only (1 day), range not yet valid.
     */
    public final void initDefaults() {
        unitPrice = -1;
        totleAmount = -1;
        startTime = null;
        endTime = null;
        days = 1;
        isTimeQuantumValid = false;
    }

    /**
     * 设置包信息
     */
    public final void showPackInfo(DayPackageBean.RentInfosBean rentInfosBean) {
        tvLocation.setText(R.string.activity_day_pack_detail_area);
        tvPrice.setText(R.string.activity_day_pack_detail_price);
        // The branch is chosen by the field mRentInfo; the rentInfosBean argument is not read.
        if (null != mRentInfo) {

            // Takes the last dot-separated segment of the lowercased area id, so a value like
            // asia.CN yields cn for the name lookup.
            String[] split = mRentInfo.getAreaid().toLowerCase().split("\\.");
            tvLocation.append(CountryManager.getInstance().getNameByAbbr(split[split.length - 1]));
            // Integer division truncates: a price of 15500 gives a unit price of 15.
            unitPrice = mRentInfo.getPrice() / 1000;
            tvPrice.append(mRentInfo.getShowPrice());
        } else {
            tvLocation.append("--");
            tvPrice.append("--");
        }

        calendar = Calendar.getInstance();
        String time = calendar.get(Calendar.YEAR) + "-" +
                StringUtils.formatWithPattern("00", (calendar.get(Calendar.MONTH) + 1)) +
                "-" + StringUtils.formatWithPattern("00", calendar.get(Calendar.DAY_OF_MONTH));

        tvTimeStart.setText(time);
        tvTimeEnd.setText(time);

        // The same date in compact form, so the initial one-day range is valid without opening the
        // picker.
        time = calendar.get(Calendar.YEAR) +
                StringUtils.formatWithPattern("00", (calendar.get(Calendar.MONTH) + 1)) +
                StringUtils.formatWithPattern("00", calendar.get(Calendar.DAY_OF_MONTH));
        isTimeQuantumValid = true;
        startTime = time;
        endTime = time;

        tvTime.setText(R.string.activity_day_pack_detail_days);
        tvTime.append("1");
        tvTotlePrice.setText(R.string.activity_day_pack_detail_totle_price);
        // With one day the total equals unitPrice, or a dash when no price is known.
        tvTotlePrice.append(-1 != unitPrice ? String.valueOf(unitPrice) : "--");

    }
}
