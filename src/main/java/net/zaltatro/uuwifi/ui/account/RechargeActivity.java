/*
 * Lets the user pick a recharge amount, either from six preset tiles or by typing one, and hands
 * it to PayActivity as a balance order. The money field holds the chosen amount. Preset clicks set
 * it directly, while the text watcher copies typed text into it only while the input has focus.
 * selectAmount and clearMoneySelection keep at most one tile highlighted and refresh the
 * amount-due label. submitRecharge checks money and builds the PayParameterBean; the alert dialog
 * the watcher uses is built in initViewState.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.log.Logger;
import app.util.KeyboardUtils;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.util.ToastUtils;
import app.api.OrderType;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

/**
 * RechargeActivity 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ib_activity_recharge_back)
    public ImageButton ib_activity_recharge_back;
    @ViewInject(R.id.tv_recharge_confirm)
    public TextView tv_recharge_confirm;
    @ViewInject(R.id.tv_activity_recharge_money_50)
    public TextView tv_activity_recharge_money_50;
    @ViewInject(R.id.tv_activity_recharge_money_100)
    public TextView tv_activity_recharge_money_100;
    @ViewInject(R.id.tv_activity_recharge_money_200)
    public TextView tv_activity_recharge_money_200;
    @ViewInject(R.id.tv_activity_recharge_money_500)
    public TextView tv_activity_recharge_money_500;
    @ViewInject(R.id.tv_activity_recharge_money_1000)
    public TextView tv_activity_recharge_money_1000;
    @ViewInject(R.id.tv_activity_recharge_money_2000)
    public TextView tv_activity_recharge_money_2000;
    @ViewInject(R.id.et_activity_recharge_money_else)
    public EditText et_activity_recharge_money_else;
    @ViewInject(R.id.tv_activity_recharge_money)
    public EditText tv_activity_recharge_money;
    @ViewInject(R.id.ll_activity_recharge_account_name)
    public LinearLayout ll_activity_recharge_account_name;
    @ViewInject(R.id.tv_activity_recharge_account_name)
    public TextView tv_activity_recharge_account_name;
    @ViewInject(R.id.tv_should_payment)
    public TextView tv_should_payment;

    /**
     * One OK-only alert reused for amount errors while typing; only its message changes between
     * showings, and the OK button just closes it.
     */
    public AlertDialog dialog;

    /**
     * Read from preferences and shown as the account; submitRecharge does nothing while that label
     * is blank.
     */
    public String phoneNumber = null;
    /**
     * Amount as decimal text; it starts at "100" to match the tile preselected in initViewState,
     * and becomes "" if the user types and then empties the input.
     */
    public String money = "100";

    @Override
    public void setUpContentView(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        // ADJUST_PAN shifts the window instead of resizing it, so the layout keeps its size when
        // the keyboard opens for the amount input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_recharge);
        // xUtils fills every @ViewInject field here, so no view may be touched before this call.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedState) {

    }

    @Override
    public void initData() {
        tv_activity_recharge_money_50.setOnClickListener(this);
        tv_activity_recharge_money_100.setOnClickListener(this);
        tv_activity_recharge_money_200.setOnClickListener(this);
        tv_activity_recharge_money_500.setOnClickListener(this);
        tv_activity_recharge_money_1000.setOnClickListener(this);
        tv_activity_recharge_money_2000.setOnClickListener(this);
        ib_activity_recharge_back.setOnClickListener(this);
        tv_recharge_confirm.setOnClickListener(this);
        ll_activity_recharge_account_name.setVisibility(View.VISIBLE);
        // The listener only unregisters itself after the first layout pass and does nothing else.
        ib_activity_recharge_back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ib_activity_recharge_back.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        /**
         * ================================
         * 设置充值金额输入监听
         * ================================
         */
        tv_activity_recharge_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so selectAmount clearing the field never reaches the
                // parse or the dialog.
                if (s.length() > 0) {
                    try {
                        // For example 300 stays black, 250 turns red with no dialog
                        // (submitRecharge rejects it later), and 12000 turns red and opens the
                        // over-limit dialog.
                        int moneyNum = Integer.parseInt(s.toString());
                        //充值面额需为100的整数倍，且不超过10000
                        if (moneyNum % 100 == 0 && moneyNum <= 10000) {
                            tv_activity_recharge_money.setTextColor(getResources().getColor(R.color.color_black));
                        } else {
                            tv_activity_recharge_money.setTextColor(Color.RED);
                            if (moneyNum > 10000) {
                                dialog.setMessage(RechargeActivity.this.getString(R.string.more_than_max_amount));
                                dialog.show();
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A digit string beyond int range fails to parse and gets the same
                        // over-limit message.
                        dialog.setMessage(RechargeActivity.this.getString(R.string.more_than_max_amount));
                        dialog.show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus update money and the amount-due label;
                // edits made without focus leave the current amount as it is.
                if (tv_activity_recharge_money.isFocused()) {
                    money = tv_activity_recharge_money.getText().toString().trim();
                    String lf = RechargeActivity.this.money + " " + getResources().getString(R.string.activity_account_money);
                    tv_should_payment.setText(getString(R.string.activity_recharge_pay) + lf);
                }
            }
        });

        /**
         * ================================
         * 设置充值金额焦点监听
         * ================================
         */
        tv_activity_recharge_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input only drops the tile highlight; money keeps the last preset
                // value until the user actually types.
                if (hasFocus) {
                    clearMoneySelection();
                }
            }
        });
    }

    @Override
    public void initViewState() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = builder.create();

        // A missing preference gives "", which leaves the account label blank and later makes
        // submitRecharge return without action.
        phoneNumber = PreferenceUtil.getString2("phonenum", "");
        tv_activity_recharge_account_name.setText(phoneNumber);
        et_activity_recharge_money_else.clearFocus();
        et_activity_recharge_money_else.setInputType(InputType.TYPE_CLASS_PHONE);

        //默认选中充值100元
        selectAmount(tv_activity_recharge_money_100);
    }

    @Override
    public void onLeftFling() {
        // Opens MainActivity on top; this activity is not finished and stays on the back stack.
        super.onLeftFling();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_activity_recharge_back:
                finish();
                break;
            case R.id.tv_activity_recharge_money_50:
                // Each preset sets money before calling selectAmount, because selectAmount builds
                // the amount-due label from money.
                money = String.valueOf(50);
                selectAmount(tv_activity_recharge_money_50);
                break;
            case R.id.tv_activity_recharge_money_100:
                money = String.valueOf(100);
                selectAmount(tv_activity_recharge_money_100);
                break;
            case R.id.tv_activity_recharge_money_200:
                money = String.valueOf(200);
                selectAmount(tv_activity_recharge_money_200);
                break;
            case R.id.tv_activity_recharge_money_500:
                money = String.valueOf(500);
                selectAmount(tv_activity_recharge_money_500);
                break;
            case R.id.tv_activity_recharge_money_1000:
                money = String.valueOf(1000);
                selectAmount(tv_activity_recharge_money_1000);
                break;
            case R.id.tv_activity_recharge_money_2000:
                money = String.valueOf(2000);
                selectAmount(tv_activity_recharge_money_2000);
                break;
            case R.id.tv_recharge_confirm:
                submitRecharge();
                break;

        }
    }

    /**
     * Returns silently when the account label or money is empty; otherwise it validates money,
     * packs it into a PayParameterBean and starts PayActivity.
     */
    public final void submitRecharge() {
        if (TextUtils.isEmpty(tv_activity_recharge_account_name.getText().toString().trim())) {
            return;
        }
        try {
            if (TextUtils.isEmpty(money)) {
                return;
            }
            //手动输入的充值面额需为100的整数倍
            if (Integer.parseInt(money) % 100 != 0 && !TextUtils.isEmpty(tv_activity_recharge_money.getText())) {
                ToastUtils.show(getString(R.string.enter_whole_hundred_amount));
                return;
            }
            //手动输入的充值面额不超过10000
            if (Integer.parseInt(money) > 10000 && !TextUtils.isEmpty(tv_activity_recharge_money.getText())) {
                ToastUtils.show(getString(R.string.more_than_max_amount));
                return;
            }
        } catch (NumberFormatException e) {
            // Unparsable money aborts with the over-limit toast instead of reaching the payment
            // screen.
            e.printStackTrace();
            ToastUtils.show(getString(R.string.more_than_max_amount));
            return;
        }
        Intent intent = new Intent(this, PayActivity.class);
        //付款中的参数Bean
        PayParameterBean payParameterBean = new PayParameterBean();
        //设置订单类型的参数
        payParameterBean.setOrdertype(OrderType.ORDER_BAL.toString());
        //设置充值金额
        float amount = Float.valueOf(money);
        payParameterBean.setAmount(amount);
        // These fields are set the same for every recharge, whatever the amount.
        payParameterBean.setPkgId("0");
        payParameterBean.setBlSupportAct(false);
        payParameterBean.setBlSupportAl(true);
        payParameterBean.setBlSupportWx(true);
        // PayActivity receives the bean under the key "PayParameterBean".
        intent.putExtra("PayParameterBean", payParameterBean);
        startActivity(intent);
    }

    /**
     * 清除充值金额的选择
     */
    public final void clearMoneySelection() {
        //恢复未选中的背景
        tv_activity_recharge_money_200.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        tv_activity_recharge_money_50.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        tv_activity_recharge_money_100.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        tv_activity_recharge_money_500.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        tv_activity_recharge_money_1000.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
        tv_activity_recharge_money_2000.setBackgroundResource(R.drawable.layer_list_recharge_et_unselected);
    }

    //选中指定的充值面额
    public final void selectAmount(TextView textView) {
        // Focus is cleared before the text so that afterTextChanged, fired by setText(""), skips
        // its focus branch and does not overwrite money with "".
        tv_activity_recharge_money.clearFocus();
        tv_activity_recharge_money.setText("");

        KeyboardUtils.hideKeyboard(tv_activity_recharge_money, 2);

        // Every tile is reset first, then only the passed tile gets the selected background.
        clearMoneySelection();

        textView.setBackgroundResource(R.drawable.bg_recharge);
        Logger.getInstance().debug("recharge activity money: " + money);
        // With money "200" the label reads the pay prefix, then "200", a space and the currency
        // string.
        String lf = money + " " + getResources().getString(R.string.activity_account_money);
        tv_should_payment.setText(getString(R.string.activity_recharge_pay) + lf);
    }
}
