/*
 * Wires each screen into app-wide services across its lifecycle. It registers itself with
 * BaseApplication's activity list on create and removes itself on destroy. On resume it binds the
 * WaitDialog and DialogHelper singletons to itself and becomes DialogHelper's click listener, and
 * on pause it dismisses the wait dialog and releases the helper. Touches go to a GestureDetector,
 * which turns mostly horizontal flings into onLeftFling or onRightFling, and then hide the soft
 * keyboard when a view has focus.
 */
package app.ui.base;

import android.support.v7.app.AppCompatActivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.DisplayUtils;
import app.util.OrientationUtils;
import app.util.WaitDialog;

/**
 * Base for screens. onCreate calls the four abstract hooks in a fixed order: setUpContentView,
 * initViewState, initViews, initData. The gesture detector is created between initViews and
 * initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements DialogHelper.DialogListener
{
    //手势检测。
    public GestureDetector gestureDetector;

    //对话框点击事件回调方法
    @Override
    public void onPositiveClick(int dialogId)
    {
        Log.d("BaseActivity", "dialog positive btn click");
    }

    //对话框点击事件回调方法
    @Override
    public void onNegativeClick(int dialogId)
    {
        Log.d("BaseActivity", "dialog negative btn click");
    }

    //初始化手势检测功能
    public final void initGestureDetector()
    {
        // Every callback except onFling returns false or does nothing, so flings are the only
        // gestures this detector reacts to.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent motionEvent)
            {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent)
            {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent)
            {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent)
            {
            }

            @Override
            public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
            {
                // Only flings with horizontal speed above 200 in either direction are examined. Every
                // fling returns true and counts as consumed, whether or not a callback ran.
                if (Math.abs(velocityX) > 200)
                {
                    if (startEvent == null || endEvent == null)
                    {
                        return true;
                    }

                    float offsetX = endEvent.getX() - startEvent.getX();
                    float offsetY = endEvent.getY() - startEvent.getY();
                    // The finger must travel more than 100dp to the right with under 50dp of
                    // vertical drift; a 150dp rightward swipe with 20dp drift calls onLeftFling,
                    // and the same swipe with 60dp drift calls nothing.
                    if (offsetX > DisplayUtils.dpToPx(100.0F) && Math.abs(offsetY) < DisplayUtils.dpToPx(50.0F))
                    {
                        onLeftFling();
                    }
                    else if (offsetX < -DisplayUtils.dpToPx(100.0F) && Math.abs(offsetY) < DisplayUtils.dpToPx(50.0F))
                    {
                        onRightFling();
                    }
                }

                return true;
            }
        });
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Configuration changes are logged only when AppUtils.isLogEnabled() is true; the change
        // is always passed on to super.
        if (AppUtils.isLogEnabled())
        {
            //打印活动配置变化的信息
            Log.d("BaseActivity", this.getClass().getName() + " configuration changed -> " + newConfig.toString());
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //添加活动
        BaseApplication.addActivity(this);
        //设置布局
        setUpContentView(savedInstanceState);
        //初始化视图状态
        initViewState();
        //init views
        initViews(savedInstanceState);
        //init gesture detector.
        initGestureDetector();
        //init data
        initData();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //移除活动
        BaseApplication.removeActivity(this);
        //execute gc
        System.gc();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //dismiss waitting dialog.
        WaitDialog.getInstance().dismiss();
        //release.
        DialogHelper.getInstance().release();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Binding on every resume keeps WaitDialog and DialogHelper tied to whichever screen is in
        // the foreground, with this screen receiving onPositiveClick and onNegativeClick.
        WaitDialog.getInstance().init(this);
        //初始化对话框助手，关联当前对话框界面
        DialogHelper.getInstance().init(this);
        //设置对话框点击事件监听
        DialogHelper.getInstance().setListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Each touch reaches the detector first so flings are seen even when the keyboard is then
        // hidden.
        gestureDetector.onTouchEvent(event);
        //隐藏输入法
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When a focused view has a window token, the result of hiding the keyboard is
            // returned and super.onTouchEvent is skipped for this event.
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Default only logs; subclasses override it to act on a rightward swipe, as onFling calls it.
     */
    public void onLeftFling()
    {
        Log.d("BaseActivity", "on left fling");
    }

    public void onRightFling()
    {
        Log.d("BaseActivity", "on right fling");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation)
    {
        // Logs the requested orientation by name when logging is enabled, then always applies it
        // through super.
        if (AppUtils.isLogEnabled())
        {
            //打印活动设置方向的信息
            Log.d("BaseActivity", this.getClass().getName() + "requested orientation -> "
                    + OrientationUtils.orientationName(requestedOrientation));
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * First hook, called right after registration and before any view exists, so it is where the
     * layout is set.
     */
    public abstract void setUpContentView(Bundle savedInstanceState);

    /**
     * Sets the views' first state. Runs after setUpContentView, so the views already exist.
     */
    public abstract void initViewState();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initData();
}
