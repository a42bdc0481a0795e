/*
 * Runs the home screen's looping banner carousel, with its dot indicator and a scrolling notice
 * line. onActivityCreated registers the receiver, fills the carousel with built-in drawables and
 * then puts in cached text and banner URLs. It reads the shop category cache if the shop feature
 * resource is on, and the stored announcement and banner list if it is off. Later broadcasts send
 * fresh announcements or shop data through the handlers, and handleAnnouncements also saves its
 * results for the next start. The adapter shares the imageItems list, so the loaders change its
 * items in place and then call notifyDataSetChanged to redraw every page.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import app.log.Logger;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.api.ApiClient;
import app.api.AppUtils;
import app.databinding.AnnounceBindingBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.app.main.notice.AnnouncementLoader;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.ShopHomeCategoryBean;

/**
 * The page-change listener is used only to move the dot indicator in onPageSelected; the other two
 * callbacks do nothing.
 */
public class HomeAutoPlayFragment extends BaseFragment implements
    ViewPager.OnPageChangeListener {

    public AnnounceBindingBase binding;
    /**
     * BannerPagerAdapter keeps this same list object, so items added or changed here show up in
     * the pager after notifyDataSetChanged.
     */
    public List<BannerItem> imageItems = new ArrayList<>();
    /**
     * Assigned in onActivityCreated before setupBanners; loadShopBanners also uses it to pick
     * placeholders for extra items.
     */
    public int[] bannerResIds;
    /**
     * Read from a resource; the number of default items is the smaller of this and
     * bannerResIds.length.
     */
    public int bannerCount;
    public BannerPagerAdapter pagerAdapter;
    public BroadcastReceiver announcementReceiver = new HomeDataReceiver();

    public HomeAutoPlayFragment() {}

    @Override public void onPageScrollStateChanged(int state) {}

    @Override public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {}

    public final void handleAnnouncements(Intent intent) {
        // Broadcasts can arrive while the fragment is not attached; this return leaves its views
        // and resources alone.
        if (!isAdded()) {
            return;
        }
        if (IntentUtils.hasExtras(intent, "KEY_GET_ANNOUNCEMENT")) {
            List<AnnouncementBean.MsgBean> msgList = (List<AnnouncementBean.MsgBean>)
                intent.getSerializableExtra("KEY_GET_ANNOUNCEMENT");
            List<AnnouncementBean.MsgBean> announcementList = new ArrayList<>();
            List<AnnouncementBean.MsgBean> bannerInfos = new ArrayList<>();
            // Base type A with content type T counts as text, and base type B with content type M
            // counts as a banner; any other message is dropped.
            for (AnnouncementBean.MsgBean msgBean : msgList) {
                if (msgBean.getBaseType().equalsIgnoreCase("A") && msgBean.getContentType()
                    .equalsIgnoreCase("T")) {
                    announcementList.add(msgBean);
                }

                if (msgBean.getBaseType().equalsIgnoreCase("B") && msgBean.getContentType()
                    .equalsIgnoreCase("M")) {
                    bannerInfos.add(msgBean);
                }
            }

            if (announcementList.size() > 0) { // load text
                // The stored id only moves up; with 40 stored, a first message id of 42 saves 42,
                // while 38 leaves 40.
                final int net_localid = PreferenceUtil.getInt2("announcement_localid", 0);
                if (announcementList.get(0).getMsgId() > net_localid) {
                    // update announcement local id
                    PreferenceUtil.putInt2("announcement_localid",
                        announcementList.get(0).getMsgId());
                }
                // Only the first text announcement is shown and stored. onActivityCreated reads it back
                // under the same key.
                PreferenceUtil.putObject("least_message_announcement",
                    announcementList.get(0));
                Logger.getInstance().debugTagged("Announce",
                    "announce content from web -> " + announcementList.get(0).getContent());
                binding.scrollMessage.setText(announcementList.get(0).getContent());
                // One line, selected and focusable are the settings a TextView needs before it
                // will scroll its text as a marquee.
                binding.scrollMessage.setSingleLine(true);
                binding.scrollMessage.setSelected(true);
                binding.scrollMessage.setFocusable(true);
                binding.scrollMessage.setFocusableInTouchMode(true);
            } else {
                // With no text announcement in the response, the cached announcement file is used.
                showLocalAnnouncement();
            }

            if (bannerInfos.size() > 0) {// load banners
                // Saved under the same title and key that onActivityCreated reads on the next start.
                PreferenceUtil.putObjectToFile("TITLE_BANNER_IMAGE", "KEY_BANNER_IMAGE", bannerInfos);
                // Banners go only into items that already exist; loadAnnouncementBanners drops any
                // beyond imageItems.size().
                this.loadAnnouncementBanners(bannerInfos);
            }
        }
    }

    @Override public void initListeners() {
        // Page changes from the pager drive onPageSelected, which moves the highlighted dot.
        binding.autoPlayInclude.pager.addOnPageChangeListener(this);
    }

    @Override public void initViews() {
        // A resource flag decides whether the notice strip is shown at all.
        final boolean boldAD = getResources()
            .getBoolean(R.bool.home_ui_ad);
        if (boldAD) {
            binding.announceLayout.setVisibility(View.VISIBLE);
        } else {
            binding.announceLayout.setVisibility(View.GONE);
        }
    }

    public final void showLocalAnnouncement() {
        // local file announce message
        AnnouncementBean bean = AnnouncementLoader.readCache();
        // Unlike handleAnnouncements, only the base type is checked here, and the break keeps the
        // first match.
        if (bean != null && bean.getMsgList() != null && bean.getMsgList().size() > 0) {
            // has local file
            for (AnnouncementBean.MsgBean msgBean : bean.getMsgList()) {
                if (msgBean.getBaseType().equalsIgnoreCase("A")) {
                    // find text content
                    Logger.getInstance().debugTagged("Announce",
                        "announce content from local -> " + msgBean.getContent());
                    binding.scrollMessage.setText(msgBean.getContent());
                    binding.scrollMessage.setSingleLine(true);
                    binding.scrollMessage.setSelected(true);
                    binding.scrollMessage.setFocusable(true);
                    binding.scrollMessage.setFocusableInTouchMode(true);
                    break;
                }
            }
        }
    }

    public final void setupBanners() {
        // Dots and items are cleared first so setupBanners can run again without duplicating them.
        binding.autoPlayInclude.dotsLayout.removeAllViews();
        imageItems.clear();
        //  this is default use data
        for (int i = 0; i < bannerCount && i < bannerResIds.length; i++) {
            BannerItem bannerImgItem = new BannerItem();
            bannerImgItem.setId(bannerResIds[i]);
            imageItems.add(bannerImgItem);
        }
        // A new adapter is built around the shared list, and setting it drops any pages from an
        // earlier adapter.
        pagerAdapter = new BannerPagerAdapter(imageItems);
        binding.autoPlayInclude.pager.setAdapter(pagerAdapter);
        for (int i = 0; i < imageItems.size(); i++) { // create banner dots
            View dot = new View(getActivity());
            dot.setBackgroundResource(R.drawable.base_selector_carousel_dots);
            // Only the first dot starts enabled to mark the first item; onPageSelected moves it
            // later.
            if (i == 0) {
                dot.setEnabled(true);
            } else {
                dot.setEnabled(false);
            }
            // Dots are 8dp squares, and each one after the first has a 30px left margin in raw
            // pixels, not dp.
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(DisplayUtils.dpToPx(8),
                    DisplayUtils.dpToPx(8));
            if (i != 0) {
                lp.leftMargin = 30;
            }
            dot.setLayoutParams(lp);
            binding.autoPlayInclude.dotsLayout.addView(dot);
        }
        binding.autoPlayInclude.pager.startAutoPlay();
    }

    public final void resetDotIndicators() {
        // Every dot is disabled here so that onPageSelected can enable exactly one.
        for (int i = 0; i < binding.autoPlayInclude.dotsLayout.getChildCount(); i++) {
            View dot = binding.autoPlayInclude.dotsLayout.getChildAt(i);
            dot.setEnabled(false);
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(announcementReceiver, IntentUtils.createIntentFilter(
            "ACTION_GET_ANNOUNCEMENT_FAIL",
            "ACTION_GET_ANNOUNCEMENT_SUCCESS",
            "ACTION_SHOP_HOME_CATEGORY_SUCCESS",
            "ACTION_SHOP_HOME_CATEGORY_FAIL"));
        // Four built-in images act as default banners and as placeholders for slots added by
        // loadShopBanners.
        bannerResIds = new int[] {
            R.drawable.icon_home_banner1, R.drawable.icon_home_banner2, R.drawable.icon_home_banner3,
            R.drawable.icon_home_banner4
        };
        // setupBanners needs both bannerResIds and bannerCount, so both are set just before it
        // runs.
        bannerCount = getResources().getInteger(R.integer.home_ui_banner_pic_num);
        setupBanners();
        if (getResources().getBoolean(R.bool.app_fun_shop)) {
            // Cached shop data read from a file; if it is null, the default banners and notice
            // text stay.
            ShopHomeCategoryBean.DataBean dataBean =
                (ShopHomeCategoryBean.DataBean) PreferenceUtil.getObjectFromFile(
                    "TITLE_SHOP_HOME_CATEGORY_INFO", "EXTRA_SHOP_HOME_CATEGORY_INFO");
            if (dataBean != null) {
                if (!TextUtils.isEmpty(dataBean.getShopNotice())) {
                    binding.scrollMessage.setText(dataBean.getShopNotice());
                    Logger.getInstance()
                        .debugTagged("AutoPlay",
                            "shop notice msg is -> " + dataBean.getShopNotice());
                }
                this.loadShopBanners(dataBean.getShopBanList());
            }
        } else { // no shop use announcement
            // announcement
            final AnnouncementBean.MsgBean bean =
                (AnnouncementBean.MsgBean) PreferenceUtil.getObject("least_message_announcement");
            if (bean != null) {
                Logger.getInstance()
                    .debugTagged("AutoPlay", "least msg is -> " + bean.getContent());
                binding.scrollMessage.setText(bean.getContent());
            } else {
                Logger.getInstance().debugTagged("AutoPlay", "least msg is empty");
                showLocalAnnouncement();
            }

            // banners
            @SuppressWarnings("unchecked") final List<AnnouncementBean.MsgBean> bannerInfos =
                (List<AnnouncementBean.MsgBean>) PreferenceUtil.getObjectFromFile("TITLE_BANNER_IMAGE",
                    "KEY_BANNER_IMAGE");
            // With nothing cached the list is null and the method returns early, so the built-in
            // images stay.
            this.loadAnnouncementBanners(bannerInfos);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // pairs with the registration in onActivityCreated
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(announcementReceiver);
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Auto-play stops while the fragment is hidden and starts again when it is shown.
        if (hidden) {
            binding.autoPlayInclude.pager.stopAutoPlay();
        } else {
            binding.autoPlayInclude.pager.startAutoPlay();
        }
    }

    @Override public void onPageSelected(int position) {
        // Adapter positions run up to Integer.MAX_VALUE, so the item index is taken modulo the
        // count; with 4 items, position 9 gives 1, the second dot.
        final int realPos = (position) % imageItems.size();
        resetDotIndicators();
        if (realPos < imageItems.size() && realPos >= 0) {
            View dot = binding.autoPlayInclude.dotsLayout.getChildAt(realPos);
            dot.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View v =
            inflater.inflate(R.layout.fragment_autoplay, container, false);
        binding = DataBindingUtil.bind(v);
        return v;
    }

    public final void handleLocalAnnouncement(@SuppressWarnings("all") Intent intent) {
        if (!isAdded()) {
            return;
        }
        // The intent is not used; after a failed fetch the cached announcement is shown.
        showLocalAnnouncement();
    }

    public final void handleShopCategory(Intent intent) {
        if (!isAdded()) {
            Logger.getInstance().error("fragment is not added");
            return;
        }
        // The same extra key holds this data object on success and a reason string on failure (see
        // handleCategoryFailure).
        ShopHomeCategoryBean.DataBean dataBean =
            (ShopHomeCategoryBean.DataBean) intent.getSerializableExtra(
                "KEY_SHOP_HOME_CATEGORY");
        if (dataBean != null) {
            final String shopNotice = dataBean.getShopNotice();
            if (!TextUtils.isEmpty(shopNotice)) {
                binding.scrollMessage.setText(shopNotice);
            }
            // banner
            if (dataBean.getShopBanList() != null) {
                this.loadShopBanners(dataBean.getShopBanList());
            }
        }
    }

    public final void loadShopBanners(List<ShopHomeCategoryBean.DataBean.ShopBanListBean> shopBanList) {
        // With nothing to load it returns before notifyDataSetChanged, so the current pages stay.
        if (shopBanList == null || shopBanList.size() == 0) {
            return;
        }
        for (ShopHomeCategoryBean.DataBean.ShopBanListBean shopBanListBean : shopBanList) {
            // A null image becomes empty text, and that banner is skipped below.
            final String imgUri = shopBanListBean.getBannerImg() == null ? "" : "" + shopBanListBean.getBannerImg();
            Logger.getInstance().debugTagged("AutoPlay", "banner image uri -> " + imgUri);
            if (TextUtils.isEmpty(imgUri)) {
                continue;
            }
            // The banner's position in the list picks the carousel slot it fills.
            final int index = shopBanList.indexOf(shopBanListBean);
            // dynamically create an item and indicator dot for extra banners
            while (index >= imageItems.size()) {
                BannerItem newItem = new BannerItem();
                newItem.setId(bannerResIds[imageItems.size() % bannerResIds.length]);
                imageItems.add(newItem);
                View dot = new View(getActivity());
                dot.setBackgroundResource(R.drawable.base_selector_carousel_dots);
                dot.setEnabled(false);
                LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(DisplayUtils.dpToPx(8),
                        DisplayUtils.dpToPx(8));
                lp.leftMargin = 30;
                dot.setLayoutParams(lp);
                binding.autoPlayInclude.dotsLayout.addView(dot);
            }
            final BannerItem bannerItem = imageItems.get(index);
            bannerItem.setUrl(imgUri);
            // AppUtils turns the URL into the local file path that the download below writes to.
            final File destFile = new File(AppUtils.getImagePathFromUrl(imgUri));
            // If the file is there, the adapter decodes it from disk; if not, only the URL is set,
            // so the page loads it through Glide while the download stores a copy for later.
            if (destFile.exists()) {
                // load image local file
                bannerItem.setPath(destFile.getPath());
            } else {
                //  download image
                // NOTE: file name as the url
                ApiClient.getInstance().downloadFile(imgUri, destFile.getPath());
            }
        }
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page with the new
        // URLs and paths.
        pagerAdapter.notifyDataSetChanged();
    }

    public final void loadAnnouncementBanners(List<AnnouncementBean.MsgBean> msgBeanList) {
        if (msgBeanList == null || msgBeanList.size() == 0) {
            return;
        }
        for (AnnouncementBean.MsgBean shopBanListBean : msgBeanList) {
            final String imgUri = shopBanListBean.getContent();
            Logger.getInstance().debugTagged("AutoPlay", "banner image uri -> " + imgUri);
            if (TextUtils.isEmpty(imgUri)) {
                continue;
            }
            final int index = msgBeanList.indexOf(shopBanListBean);
            // Banners past the current item count are ignored; with 4 items and 6 banners the last
            // two are not shown.
            if (index >= imageItems.size()) {
                continue;
            }
            final BannerItem bannerItem = imageItems.get(index);
            bannerItem.setUrl(imgUri);
            final File destFile = new File(AppUtils.getImagePathFromUrl(imgUri));
            if (destFile.exists()) {
                // load image local
                bannerItem.setPath(destFile.getPath());
            } else {
                // download image
                // NOTE: file name as the url
                ApiClient.getInstance().downloadFile(imgUri, destFile.getPath());
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    public final void handleCategoryFailure(Intent intent) {
        if (!isAdded()) {
            Logger.getInstance().error("fragment is not added");
            return;
        }
        // A failure carries its reason as a string under the key that holds the data object on
        // success.
        String reason = intent.getStringExtra("KEY_SHOP_HOME_CATEGORY");
        Logger.getInstance().errorTagged("AutoPlay", "actCategoryFail -> reason:" + reason);
    }

    public class BannerPagerAdapter extends PagerAdapter {

        public List<BannerItem> items = new ArrayList<>();

        public BannerPagerAdapter(List<BannerItem> items) {
            // The given list replaces the initial empty one, so the adapter and fragment share one
            // list.
            this.items = items;
        }

        @Override public int getCount() {
            // A huge count lets the pager scroll forward without end; instantiateItem and
            // onPageSelected fold positions back to real items.
            return items == null ? 0 : Integer.MAX_VALUE;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            // The position is folded onto the list the same way onPageSelected does.
            final int realPos = position % items.size();
            BannerItem bannerItem = null;
            if (realPos < items.size()) {
                bannerItem = items.get(realPos);
            }
            if (bannerItem == null) return null;
            ImageView imageView = new ImageView(container.getContext());
            // The image source is chosen in order: local file, then web URL, then the built-in
            // drawable id.
            if (!TextUtils.isEmpty(bannerItem.getPath())) {
                try {
                    final Bitmap bitmap =
                        BitmapUtils.decodeFileWithSizeLimit(bannerItem.getPath(), 1 * 1024 * 1024);
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(bannerItem.getUrl())) {
                Glide.with(container.getContext()) // context
                    .load(bannerItem.getUrl()) // image url in web
                    .into(imageView); // image view
            } else {
                imageView.setImageResource(bannerItem.getId());
            }
            // FIT_XY stretches each image to fill the page, whatever its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public int getItemPosition(Object object) {
            // Every page counts as changed, so notifyDataSetChanged recreates them all and updated
            // paths or URLs take effect.
            return POSITION_NONE;
        }
    }

    /**
     * One carousel slot: a drawable id as the default, plus a web URL and a local file path set by
     * the loaders.
     */
    public class BannerItem {
        public int id; // id
        public String url;// web path
        public String path;// local path

        @Override public String toString() {
            return "ImagePath{" + "id=" + id + ", url='" + url + '\'' + ", path='" + path + '\'' +
                '}';
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager, so the handlers may update views
     * directly.
     */
    public class HomeDataReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            // The filter from onActivityCreated passes only these four actions.
            switch (intent.getAction()) {
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
                    handleAnnouncements(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL":
                    handleLocalAnnouncement(intent);
                    break;
                case "ACTION_SHOP_HOME_CATEGORY_SUCCESS":
                    handleShopCategory(intent);
                    break;
                case "ACTION_SHOP_HOME_CATEGORY_FAIL":
                    handleCategoryFailure(intent);
                    break;
            }
        }
    }
}
