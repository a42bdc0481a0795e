/*
 * Shows a full-screen series of guide images that advance on their own and end by opening the home
 * screen. AutoScroller first moves to the next page after 3000 ms and then every 1500 ms. Touching
 * a page stops it, and a tap that does not move restarts it. Reaching the last page shows the next
 * button, starts the arrow animation and schedules finishTask for 2000 ms later; leaving that page
 * cancels both. initViews also replaces the pager's scroller, may create the app account on first
 * run and may preload a web fragment, each behind resource flags.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.base.BaseActivity;
import app.util.PreferenceUtil;
import app.util.StatusBarUtils;
import app.api.AppUtils;
import app.pager.anim.DepthPageTransformer;
import app.pager.anim.DurationScroller;
import app.account.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    public ViewPager pager;
    public RelativeLayout nextButton;
    public ImageView arrowView;
    public List<ImageView> pageViews;
    public AutoScroller autoScroller;
    public AnimationDrawable arrowAnimation;
    public Handler handler = new Handler();
    /**
     * Opens the home screen and closes the guide; posted on handler when the last page is reached,
     * and removed again in onDestroy or when another page is selected.
     */
    public Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            AppUtils.openHomeScreen(GuideActivity.this);
            GuideActivity.this.finish();
        }
    };

    @Override
    public void initData() {
        nextButton.setOnClickListener(this);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
                // With 4 pages, only selecting index 3 schedules the automatic exit; selecting any
                // other page removes a pending finishTask, so going back from the last page
                // cancels it.
                if (state == pageViews.size() - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                    arrowAnimation.start();
                    handler.postDelayed(finishTask, 2000);
                } else {
                    nextButton.setVisibility(View.GONE);
                    arrowAnimation.stop();
                    handler.removeCallbacks(finishTask);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float ratio, int pix) { }


            @Override
            public void onPageScrollStateChanged(int arg0) { }
        });
    }

    @Override
    public void initViewState() {
        // initData attaches listeners to pager and nextButton, so these lookups have to happen
        // before it runs.
        pager = (ViewPager) findViewById(R.id.vp_guide_pages);
        nextButton = (RelativeLayout) findViewById(R.id.ll_guide_next);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_guide_next:
                AppUtils.openHomeScreen(this);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting scroller and clears finishTask, so neither runs against a
        // destroyed activity.
        autoScroller.stop();
        arrowAnimation.stop();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes here and still hands the key to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开启滚动
     */
    public final void startAutoScroll() {
        autoScroller.start();
    }

    /**
     * 显示预加载页面
     */
    public final void showPreloadingWeb() {
        // Adds a WebViewFragment with progress display turned off into the ll_web_preloading
        // container under the tag "preloading_web", so its page loads while the guide is still
        // showing.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_WEB_URL", "http://portal.example/ui/appinit.html");
        bundle.putString("EXTRA_WEB_FROM", WebViewFragment.PayFrom.FROM_HOME.toString());
        bundle.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);
        fragment.setArguments(bundle);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.ll_web_preloading, fragment, "preloading_web");
        ft.commit();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        int guidePictures[] = new int[]{
                R.drawable.image_guide_1, R.drawable.image_guide_2, R.drawable.image_guide_3, R.drawable.image_guide_4
        };
        // The page count comes from a resource and may not exceed the four drawables listed; e.g.
        // a value of 5 throws before any view is built.
        int count = getResources().getInteger(R.integer.app_fun_guide_pic_num);
        if (count > guidePictures.length) {
            throw new IllegalArgumentException("guide count > pics length");
        }
        pageViews = new ArrayList<ImageView>();
        ImageView guideView;
        // Builds every page view up front; the adapter reuses these same views instead of creating
        // new ones.
        for (int i = 0; i < count; i++) {
            guideView = new ImageView(this);
            guideView.setScaleType(ImageView.ScaleType.FIT_XY);
            guideView.setBackgroundResource(guidePictures[i]);
            pageViews.add(guideView);
        }

        autoScroller = new AutoScroller();
        GuidePagerAdapter guideAdapter = new GuidePagerAdapter();
        pager.setPageTransformer(false, new DepthPageTransformer());
        pager.setAdapter(guideAdapter);

        // Sets the private field named "mScroller" to a DurationScroller with a 500 ms linear duration. If
        // the field is missing or cannot be accessed, the trace is printed and the pager keeps its
        // default behavior.
        Field durationField = null;
        try {
            durationField = ViewPager.class.getDeclaredField("mScroller");
            durationField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(pager.getContext(), new LinearInterpolator());
            scroller.setDuration(500);
            durationField.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Called after the adapter is set, since each run of AutoScroller moves the pager to its
        // next page.
        startAutoScroll();
        arrowAnimation = (AnimationDrawable) arrowView.getDrawable();
        // Loops the arrow animation until onPageSelected or onDestroy stops it.
        arrowAnimation.setOneShot(false);

        if (getResources().getBoolean(R.bool.app_fun_init)) {
            // Creates the app account only when the stored "is_first_create" value is not 1;
            // nothing in this class writes that value.
            int isFirstInit = PreferenceUtil.getInt2("is_first_create", 0);
            if (isFirstInit != 1) {
                AccountManager accountManager = new AccountManager();
                accountManager.createApp();
            }
        }

        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            // 预加载商店web界面
            showPreloadingWeb();
        }
    }

    @Override
    public void setUpContentView(Bundle aBundle) {
        StatusBarUtils.setFullScreen(this);
        setContentView(R.layout.activity_guide);
    }

    public class AutoScroller extends Handler implements Runnable {

        /**
         * 开启,先停止再开启
         */
        public void start() {
            // Clearing first means repeated start calls leave a single pending run instead of
            // piling up several.
            stop();
            postDelayed(this, 3000);
        }

        /**
         * 去除所有回调
         */
        public void stop() {
            removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            // Reposts itself even on the last page, so it only ends through stop.
            postDelayed(this, 1500);
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by their own view, so a page matches only the exact view
            // instantiateItem returned.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup views, int i, Object object) {
            // The same view comes back when the page is shown again, and a view can be added to a
            // parent only after it has been removed from its old one.
            views.removeView((View) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View v = pageViews.get(position);
            container.addView(v);
            // Returning true consumes the events, so this listener sees both the down and the up
            // of each touch on the page.
            v.setOnTouchListener(new View.OnTouchListener() {

                public float mX;
                public float mY;
                public long mDownTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mX = event.getX();
                            mY = event.getY();
                            mDownTime = System.currentTimeMillis();
                            // Any touch pauses automatic paging, and only a plain tap starts it
                            // again.
                            autoScroller.stop();
                            break;
                        case MotionEvent.ACTION_UP:
                            float upX = event.getX();
                            float upY = event.getY();
                            // A tap needs exactly zero movement on both axes and under 500 ms;
                            // e.g. down and up at (100,200) 300 ms apart restarts the scroller,
                            // but lifting at (101,200) leaves it stopped.
                            if (upX - mX == 0 && upY - mY == 0 && (System.currentTimeMillis() - mDownTime < 500)) {
                                autoScroller.start();
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            return v;
        }

    }

}
