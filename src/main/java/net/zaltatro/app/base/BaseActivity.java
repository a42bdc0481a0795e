package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.ui.base.BaseApplication;
import app.util.KeyboardUtils;

/**
 * Base for the screens that set themselves up in four steps. onCreate calls, in this order:
 * initLayout (window flags, setContentView, view injection), initView (first state of the
 * views), initData (intent extras, receivers, requests) and initListener (listeners of the views).
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加活动
        BaseApplication.addActivity(this);
        //设置布局
        initLayout(savedInstanceState);
        //初始化视图
        initView();
        //初始化数据
        initData(savedInstanceState);
        //设置监听
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除活动
        BaseApplication.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    /**
     * Runs when the screen is left with the back key; hides the soft keyboard.
     */
    protected void exitActivity() {
        if (getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(getCurrentFocus(), 0);
        }
    }

    protected abstract void initLayout(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initListener();
}
