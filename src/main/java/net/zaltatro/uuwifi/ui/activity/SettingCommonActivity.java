/*
 * Lets the user pick the app language from four options (default, zh, en, tw) and, when the screen
 * pauses, applies that pick if it differs from the stored one. Clicks only change the `language`
 * field and redraw the check icons. The saved preference, the resource configuration and the
 * ACTION_SWITCH_LANGUAGE broadcast change only in applyLanguage, which onPause calls. The SIP info
 * entry is shown only for business users when the app_fun_phone flag is set, and it opens the SIP
 * screen.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.api.AppUtils;

import org.xutils.x;

import org.xutils.view.annotation.ViewInject;

import java.util.Locale;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.SipHelper;

public class SettingCommonActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    public TextView mTitle;
    @ViewInject(R.id.iv_left)
    public ImageButton iv_left;
    @ViewInject(R.id.iv_default)
    public ImageView mIvDefault;
    @ViewInject(R.id.iv_zh)
    public ImageView mIvZh;
    @ViewInject(R.id.iv_en)
    public ImageView mIvEn;
    @ViewInject(R.id.iv_TW)
    public ImageView mIvTW;
    @ViewInject(R.id.tv_sip_info)
    public TextView mTvSipInfo;

    /**
     * Pending selection; it starts as the stored preference and onPause compares it with that
     * preference again to decide whether anything needs applying.
     */
    public String language;

    @Override
    public void setUpContentView(Bundle arguments) {
        // 设置状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_setting_common);
        // Fills the @ViewInject fields; until this runs they are null, so the other init methods
        // that touch views depend on it having run first.
        x.view().inject(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Falls back to "default" when nothing is stored, so a first visit marks the default
        // option.
        language = PreferenceUtil.getString2("setting_language", "default");
        refreshLanguageIcons(language);

    }

    /**
     * 刷新语言图标显示
     */
    public final void refreshLanguageIcons(String language) {
        // Every icon is reset first so at most one ends up selected; a value other than the four
        // known keys leaves all four unselected.
        mIvDefault.setImageResource(R.drawable.icon_common_circle_unselected);
        mIvEn.setImageResource(R.drawable.icon_common_circle_unselected);
        mIvZh.setImageResource(R.drawable.icon_common_circle_unselected);
        mIvTW.setImageResource(R.drawable.icon_common_circle_unselected);
        if (language.equals("en")) {
            mIvEn.setImageResource(R.drawable.icon_common_circle_selected);
        } else if (language.equals("zh")) {
            mIvZh.setImageResource(R.drawable.icon_common_circle_selected);
        } else if (language.equals("default")) {
            mIvDefault.setImageResource(R.drawable.icon_common_circle_selected);
        } else if(language.equals("tw")) {
            mIvTW.setImageResource(R.drawable.icon_common_circle_selected);
        }

    }

    /**
     * 切换语言
     */
    public final void applyLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // An unrecognised key leaves config.locale as it was, but the key is still stored below.
        if (language.equals("en")) {
            config.locale = Locale.US;
        } else if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("default")) {
            config.locale = Locale.getDefault();
        } else if(language.equals("tw")) {
            config.locale = Locale.TAIWAN;
        }
        // Stored here so that the next onPause finds the stored value equal to `language` and does
        // not apply the same language again.
        PreferenceUtil.putString2("setting_language", language);
        resources.updateConfiguration(config, dm);

        // Sent with sendBroadcast, a system-wide broadcast, so receivers elsewhere in the app can
        // react to the new locale.
        sendBroadcast(new Intent("ACTION_SWITCH_LANGUAGE"));
    }

    @Override
    public void initData() {
        iv_left.setOnClickListener(this);
        mIvDefault.setOnClickListener(this);
        mIvZh.setOnClickListener(this);
        mIvEn.setOnClickListener(this);
        mIvTW.setOnClickListener(this);
        mTvSipInfo.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        iv_left.setImageResource(R.drawable.icon_common_back);
        mTitle.setText(R.string.activity_setting_title);

        // Both conditions must hold; otherwise the entry keeps whatever visibility the layout
        // gives it.
        if(AppUtils.isBusinessUser()) {
            if(getResources().getBoolean(R.bool.app_fun_phone)) {
                //企业用户才显示sip信息
                mTvSipInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_default:
                // Only the pending choice changes here; nothing is stored or applied until
                // onPause.
                language = "default";
                refreshLanguageIcons(language);
                break;
            case R.id.iv_zh:
                language = "zh";
                refreshLanguageIcons(language);
                break;
            case R.id.iv_en:
                language = "en";
                refreshLanguageIcons(language);
                break;
            case R.id.iv_TW:
                language = "tw";
                refreshLanguageIcons(language);
                break;
            case R.id.tv_sip_info:
                SipHelper.get().gotoSipActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: the stored value is "default" and the user taps English, so language is "en",
        // the values differ and applyLanguage("en") runs; tapping back to default before leaving
        // makes them equal, and nothing is applied.
        String lastLanguage = PreferenceUtil.getString2("setting_language", "default");
        if(!language.equals(lastLanguage)) {
            applyLanguage(language);
        }
    }
}
