package net.zaltatro.uuwifi.ui.account;

import a.c.f.a.r;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.util.StatusBarUtils;

import d.c.i.e.c_2;
import d.c.j;

import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.ui.fragment.AnnounceFragment;

/**
 * Screen that hosts AnnounceFragment under a title bar with a back button.
 */
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener {
    @c_2(R.id.iv_left)
    public ImageView backButton;
    @c_2(R.id.tv_title)
    public TextView titleView;

    public AnnounceFragment announceFragment;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A new AnnounceFragment is created on every initViews call and placed in
        // R.id.fl_announce.
        announceFragment = new AnnounceFragment();
        r transaction = c().a();
        transaction.a(R.id.fl_announce, announceFragment);
        transaction.b();
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // Status bar colouring is limited to API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            StatusBarUtils.setColor(this, getResources().getColor(R.color.colorTitleColor));
        setContentView(R.layout.activity_announcement);
        j.e().a(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void setContentView2() {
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
        // A left fling closes the screen, just like the back button.
        super.onLeftFling();
        finish();
    }
}
