/*
 * Hosts the contact detail screen: a title bar and a coloured initial avatar above a ViewPager of
 * contact fragments with a sliding indicator under the tabs. initViewState takes the contact from
 * the launching intent, and initViews passes it to the fragments as the "contact_info" argument.
 * For that reason contact must be set before initViews runs, or the fragments get an empty bundle.
 * setUpContentView creates binding, which initViews, initData and initViewState all dereference,
 * so it has to run first. Tab and back clicks go through onClick, and pager scrolling moves the
 * indicator in onPageScrolled.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.databinding.DataBindingUtil;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.api.BrandConfig;
import app.adapter.FragmentListAdapter;
import app.databinding.ContactDetailBaseBinding;
import app.ui.base.BaseActivity;
import app.model.bean.ContactBean;
import app.util.DisplayUtils;
import app.util.IntentUtils;
import app.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.zaltatro.shanyu.R;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public ContactDetailBaseBinding binding;
    public FragmentListAdapter pagerAdapter;
    /**
     * Backing list for the pager adapter; its size sets both the number of pages and the indicator
     * width.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public Fragment callLogFragment;
    public Fragment msgFragment;
    public Fragment infoFragment;
    public int pageWidth;
    public ContactBean contact;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // argument
        Bundle extras = new Bundle();
        // One Bundle instance is shared by all three fragments, and each reads "contact_info" from
        // it in onActivityCreated. The null checks below keep fragments that already exist instead
        // of replacing them.
        if (contact != null) {
            extras.putSerializable("contact_info", contact);
        }
        // fragments
        if (infoFragment == null) {
            infoFragment = new ContactInfoFragment();
            infoFragment.setArguments(extras);
        }
        if (callLogFragment == null) {
            callLogFragment = new ContactCallLogFragment();
            callLogFragment.setArguments(extras);
        }
        if (msgFragment == null) {
            msgFragment = new ContactMsgFragment();
            msgFragment.setArguments(extras);
        }
        // fragment list
        fragments.add(infoFragment);
        // After this add the pager has two pages: index 0 is the info fragment and index 1 the
        // call log.
        fragments.add(callLogFragment);
        // view pager
        pagerAdapter = new FragmentListAdapter(this.getSupportFragmentManager(), this.fragments);
        binding.detailPager.viewPager.setAdapter(pagerAdapter);
        binding.detailPager.viewPager.setCurrentItem(0);
        // page width
        pageWidth = DisplayUtils.getDisplayMetrics().widthPixels / fragments.size();
        // Each page gets an equal share of the screen width; for example, 1080 pixels over two
        // pages gives a 540-pixel indicator.
        binding.detailPager.indicator.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setUpContentView(Bundle savedInstanceState) {
        // status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setColor(this, this.getResources().getColor(R.color.colorTitleColor));
        }
        // binding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_contact_detail);
    }

    @Override
    public void initData() {
        // click listener
        binding.setClickListener(this);
        binding.detailPager.viewPager.addOnPageChangeListener(this);
        binding.titleBar.leftButton.setOnClickListener(this);
    }

    @Override
    public void initViewState() {
        // contact
        Intent extras = this.getIntent();
        if (IntentUtils.hasExtras(extras, "contact_info")) {
            this.contact = (ContactBean) extras.getExtras().getSerializable("contact_info");
        }
        // titlebar
        String contactName = this.getString(R.string.activity_contact_detail_title);
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            contactName = contact.getName();
        }
        binding.titleBar.titleText.setText(contactName);
        binding.titleBar.leftButton.setImageResource(R.drawable.icon_common_back);
        // avatar
        final Random random = new Random();
        // nextFloat returns a value in [0, 1), so the product stays below the array length and the
        // truncating cast yields an index from 0 to length - 1.
        int colorIndex = (int) (random.nextFloat() * BrandConfig.brandColors.length);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(BrandConfig.brandColors[colorIndex]);
        drawable.setShape(GradientDrawable.OVAL);
        binding.avatarView.setBackground(drawable);
        // The placeholder keeps the string non-empty, so charAt(0) below cannot fail; with no
        // usable name the avatar shows "N".
        String name = "NULL";
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            name = contact.getName();
        }
        binding.avatarView.setText(String.valueOf(name.toUpperCase().charAt(0)));
    }

    @Override
    public void onClick(View v) {
        // iv_left is the title bar's back button registered in initData; the tv_* ids reach this
        // method through the listener set on the binding and select pager pages by index.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_calllog:
                binding.detailPager.viewPager.setCurrentItem(1);
                break;
            case R.id.tv_info:
                binding.detailPager.viewPager.setCurrentItem(0);
                break;
            case R.id.tv_msg:
                binding.detailPager.viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LinearLayout.LayoutParams marginLayoutParams = (LinearLayout.LayoutParams)
                binding.detailPager.indicator.getLayoutParams();
        // Moves the indicator in step with the swipe: with pageWidth 540, position 0 and
        // positionOffset 0.5 give a left margin of 270, halfway to the second tab.
        marginLayoutParams.leftMargin = (int) (pageWidth * (position + positionOffset));
        binding.detailPager.indicator.setLayoutParams(marginLayoutParams);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
