/*
 * Screen that hosts AnnounceFragment in R.id.fl_announce under a title bar with a back button.
 * setUpContentView sets the layout and injects views, initData wires the back click, and
 * initViewState sets the icon and title. The back button or a left fling finishes the activity.
 */
package net.zaltatro.uuwifi.ui.account;

import android.support.v4.app.FragmentTransaction;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.StatusBarUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.fragment.AnnounceFragment;

public class AnnouncementActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    public ImageView backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;

    public AnnounceFragment announceFragment;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A restored AnnounceFragment is reused; otherwise a new one is created and
        // placed in R.id.fl_announce.
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so adding
            // another would put a second copy in the container.
            announceFragment = (AnnounceFragment) getSupportFragmentManager().findFragmentById(R.id.fl_announce);
            if (announceFragment != null) {
                return;
            }
        }
        announceFragment = new AnnounceFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_announce, announceFragment);
        // commit only schedules the transaction, so the fragment is attached after this method
        // returns, not during it.
        transaction.commit();
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        setContentView(R.layout.activity_announcement);
        x.view().inject(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(getString(R.string.announcement));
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
    public void onLeftFling() {
        super.onLeftFling();
        finish();
    }
}
