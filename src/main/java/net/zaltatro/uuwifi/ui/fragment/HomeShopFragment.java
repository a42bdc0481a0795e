/*
 * Shows the shop home screen: a grid of categories and a grid of recommended products, first
 * filled from file caches and then replaced by network results. onActivityCreated registers a
 * local broadcast receiver for four shop actions, asks ShopImpl for categories and the first
 * products, and builds both adapters around the shared list fields. Results arrive as local
 * broadcasts, which ShopHomeReceiver routes to the success and failure handlers. Those handlers
 * swap list contents in place, toggle the content and error views, and stop the refresh indicator.
 * Pull-to-refresh, load-more and the btn_goback_home click re-issue the same requests, while item
 * and buy clicks open a web page built from the tapped bean.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import android.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;


import app.log.Logger;
import app.util.IntentUtils;
import app.util.PreferenceUtil;
import app.api.AppUtils;
import app.account.ShopImpl;
import app.databinding.ShopCategoryBindingBase;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.shanyu.R;
import net.zaltatro.uuwifi.bean.ShopHomeCategoryBean;
import net.zaltatro.uuwifi.bean.ShopHomeDescBean;

/**
 * 首页商店界面
 */
public class HomeShopFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bound in onCreateView. Every other method reaches the grids, the refresh layout and the
     * error include through it, so none of them may run before onCreateView.
     */
    public ShopCategoryBindingBase binding = null;

    /**
     * 分类数据适配器
     */
    public CategoryAdapter categoryAdapter;
    /**
     * 分类列表数据源
     */
    public List<ShopHomeCategoryBean.DataBean.CateListBean> categoryList = new ArrayList<>();

    /**
     * 推荐商品列表数据适配器
     */
    public DescAdapter descAdapter;
    /**
     * 推荐商品列表数据源
     */
    public List<ShopHomeDescBean.DataBean.ProductListBean> descList = new ArrayList<>();
    /**
     * 消息广播接收器
     */
    public BroadcastReceiver receiver = new ShopHomeReceiver();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. It is used only for the 2000 ms delayed stops of the refresh
     * indicator.
     */
    public Handler handler = new Handler();

    /**
     * Created in onActivityCreated. The refresh, load-more and click handlers call it, so they
     * depend on that having run first.
     */
    public ShopImpl loader;

    /**
     * Number of products requested, always from offset 0. Each load-more adds 10 and each refresh
     * resets it to 10, so after two load-mores the request is getHomeDesc(0, 30) and the whole
     * list is replaced by the result.
     */
    public int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_shop, container, false);
        // The layout is bound through DataBindingUtil so that its views are reachable as binding
        // fields.
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册监听者
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // The unregister call just above means a repeated onActivityCreated leaves the receiver
        // registered once rather than twice. The filter lists the same four actions that
        // ShopHomeReceiver switches on.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, IntentUtils
                .createIntentFilter("ACTION_SHOP_HOME_CATEGORY_FAIL",
                        "ACTION_SHOP_HOME_CATEGORY_SUCCESS",
                        "ACTION_SHOP_HOME_DESC_FAIL",
                        "ACTION_SHOP_HOME_DESC_SUCCESS"));

        // 1.网络请求分类接口
        loader = new ShopImpl();
        // Requests are fired before the caches are loaded. The cache loaders create
        // categoryAdapter and descAdapter, which onCategorySuccess and onDescSuccess then call
        // notifyDataSetChanged on.
        loader.getHomeCategories();
        // 2.网络请求商品描述接口
        loader.getHomeDesc(0, pageSize);

        // 加载缓存的分类，商品列表数据
        loadCategoryCache();
        loadDescCache();
        // The error view's texts are set once here; the failure handlers only change its
        // visibility.
        binding.errorInclude.emptyText.setText(getString(R.string.dialog_network_error));
        binding.errorInclude.actionText.setText(R.string.re_request);
    }

    /**
     * 初始化其它监听器
     */
    @Override
    public void initListeners() {
        // The casts only select the listener interface for each setter. Both grids share one item
        // click listener, and onItemClick tells them apart.
        binding.refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this);
        binding.refreshLayout.setOnRefreshListener((OnRefreshListener) this);
        binding.categoriesGrid.setOnItemClickListener(this);
        binding.descGrid.setOnItemClickListener(this);
        binding.errorInclude.actionText.setOnClickListener(this);
    }

    /**
     * 加载分类缓存
     */
    public final void loadCategoryCache() {
        // Reads the stored category data object by a title and a key. A null result or a null
        // category list leaves categoryList as it is.
        Object cache = PreferenceUtil.getObjectFromFile("TITLE_SHOP_HOME_CATEGORY_INFO",
                "EXTRA_SHOP_HOME_CATEGORY_INFO");

        if (cache != null) {
            ShopHomeCategoryBean.DataBean cacheBean = (ShopHomeCategoryBean.DataBean) cache;

            if (cacheBean.getCateList() != null) {
                Logger.getInstance().debugTagged("HomeShop", "get shop home category from file cache");
                categoryList.clear();
                categoryList.addAll(cacheBean.getCateList());
            }
        }
        // The adapter keeps a reference to categoryList itself, so later clear and addAll calls on
        // the field show up once notifyDataSetChanged is called.
        categoryAdapter = new CategoryAdapter(R.layout.item_shop_home_category_list, categoryList);
        binding.categoriesGrid.setAdapter(categoryAdapter);
    }

    /**
     * 加载推荐缓存
     */
    public final void loadDescCache() {
        // Follows the same pattern as loadCategoryCache, but the cache holds the product list
        // directly rather than a wrapper bean.
        Object cache = PreferenceUtil.getObjectFromFile("TITLE_SHOP_HOME_DESC_INFO",
                "EXTRA_SHOP_HOME_DESC_INFO");
        if(cache !=null){
            List<ShopHomeDescBean.DataBean.ProductListBean> cacheList = (List<ShopHomeDescBean.DataBean.ProductListBean>) cache;
            if (cacheList != null) {
                Logger.getInstance().debugTagged("HomeShop", "get shop home pruducts from file cache");
                descList.clear();
                descList.addAll(cacheList);
            }
        }
        // As with categories, the adapter shares descList, which onDescSuccess later refills in
        // place.
        descAdapter = new DescAdapter(R.layout.item_shop_home_desc_list, descList);
        binding.descGrid.setAdapter(descAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Removes the receiver that onActivityCreated registered, so no result is delivered
            // through it after this point.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The two grids are told apart by their adapter class, so an adapter of any other type
        // makes its clicks do nothing.
        if (parent.getAdapter() instanceof CategoryAdapter) {
            onCategoryClick(parent, view, position, id);
        } else if (parent.getAdapter() instanceof DescAdapter) {
            onDescClick(parent, view, position, id);
        }
    }

    /**
     * 分类选中事件
     */
    public final void onCategoryClick(AdapterView<?> parent, View view, int position, long id) {
        ShopHomeCategoryBean.DataBean.CateListBean bean = (ShopHomeCategoryBean.DataBean.CateListBean) parent
                .getAdapter().getItem(position);
        // Builds a query string of the form act=1&cateId=<id>, followed by the strings from
        // getWxInfoQuery and getAuthParams, and opens it with a back label.
        String url = "act=1&cateId=" + bean.getCateId() + AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
        Logger.getInstance().debugTagged("HomeShop", "onCategoryClick -> " + bean.toString() + ",\n url -> " + url);
        AppUtils.openWebPage(getActivity(), url, true, getString(R.string.back), true);
    }

    /**
     * 描述商品选中事件
     */
    public final void onDescClick(AdapterView<?> parent, View view, int position, long id) {
        ShopHomeDescBean.DataBean.ProductListBean bean = (ShopHomeDescBean.DataBean.ProductListBean) parent
                .getAdapter().getItem(position);
        // Works the same way as onCategoryClick, but the query is keyed by productId.
        String url = "productId=" + bean.getProductId() + AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
        Logger.getInstance().debugTagged("HomeShop", "onDescClick -> " + bean.toString() + ",\n url -> " + url);
        AppUtils.openWebPage(getActivity(), url, true, getString(R.string.back), true);
    }

    /**
     * 描述商品购买选中事件
     */
    public final void onDescBuyClick(View view, ShopHomeDescBean.DataBean.ProductListBean bean) {
        // Reached from a product row's buy button rather than through onItemClick. The query fixes
        // count to 1, and attValIds is followed directly by the getWxInfoQuery string.
        String url = "itemId=" + bean.getItemId() + "&count=1&attValIds=" + AppUtils.getWxInfoQuery() + AppUtils.getAuthParams();
        Logger.getInstance().debugTagged("HomeShop", "onDescBuyClick -> " + bean.toString() + ",\n url -> " + url);
        AppUtils.openWebPage(getActivity(), url, true, getString(R.string.back), true);
    }

    /**
     * 下拉刷新：重新请求分类和第一页商品
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Requests categories and the first 10 products again; the results replace the lists
        // through the receiver.
        loader.getHomeCategories();
        pageSize = 10;
        loader.getHomeDesc(0, pageSize);

        // Stops the refresh indicator after 2000 ms even if no result broadcast arrives. A handler
        // that receives a result sooner has already stopped it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.finishRefresh();
            }
        }, 2000);
    }

    /**
     * 上拉加载更多：扩大请求的商品数量
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The request grows instead of paging: the offset stays 0 and the count rises by 10, for
        // example from 10 to 20, so the response carries every product shown so far.
        pageSize += 10;
        loader.getHomeDesc(0, pageSize);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.refreshLayout.finishLoadMore();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Only the btn_goback_home id is handled, and it repeats onRefresh's requests and delayed
        // stop. Any other id has no effect.
        switch (v.getId()) {
            case R.id.btn_goback_home:
                loader.getHomeCategories();
                pageSize = 10;
                loader.getHomeDesc(0, pageSize);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.refreshLayout.finishRefresh();
                    }
                }, 2000);
                break;
        }
    }

    public void onDestory() {
    }

    /**
     * Adapter for the category grid, backed by the list passed to its constructor.
     */
    public class CategoryAdapter extends BaseAdapter {

        public int layoutId;
        public List<ShopHomeCategoryBean.DataBean.CateListBean> items = new ArrayList<>();

        public CategoryAdapter(int layoutId, List<ShopHomeCategoryBean.DataBean.CateListBean> items) {
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > items.size()) {
                return convertView;
            }
            CategoryViewHolder tag;
            if (convertView == null) {
                // Holder pattern: the row is inflated and its views are looked up only when no
                // recycled view is offered. Recycled rows reuse the holder stored as their tag.
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                tag = new CategoryViewHolder();
                tag.icon = (ImageView) convertView.findViewById(R.id.iv_shop_category);
                tag.name = (TextView) convertView.findViewById(R.id.tv_shop_category);

                convertView.setTag(tag);
            } else {
                tag = (CategoryViewHolder) convertView.getTag();
            }

            ShopHomeCategoryBean.DataBean.CateListBean bean = items.get(position);
            if (bean == null) {
                return convertView;
            }
            String shopCategoryName = bean.getCateName();
            tag.name.setText(shopCategoryName);

            // Appending an empty string turns a null icon URL into the text "null", so Glide is
            // never handed a null reference.
            String imgUrl = bean.getCateIconImg() + "";
            Glide.with(parent.getContext())
                    .load(imgUrl)
                    .into(tag.icon);

            return convertView;
        }

        public class CategoryViewHolder {
            public ImageView icon;
            public TextView name;
        }
    }

    /**
     * Adapter for the recommended product grid. Unlike CategoryAdapter, each row also carries
     * prices, a sold count and a buy button.
     */
    public class DescAdapter extends BaseAdapter {

        public int layoutId;
        public List<ShopHomeDescBean.DataBean.ProductListBean> items = new ArrayList<>();

        public DescAdapter(int layoutId, List<ShopHomeDescBean.DataBean.ProductListBean> items) {
            this.layoutId = layoutId;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position > items.size()) {
                return convertView;
            }
            DescViewHolder tag;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
                tag = new DescViewHolder();
                tag.image = (ImageView) convertView.findViewById(R.id.iv_shop_desc);
                tag.name = (TextView) convertView.findViewById(R.id.tv_shop_desc);
                tag.price = (TextView) convertView.findViewById(R.id.tv_shop_price);
                tag.originalPrice = (TextView) convertView.findViewById(R.id.tv_shop_original_price);
                tag.soldCount = (TextView) convertView.findViewById(R.id.tv_shop_sold);
                tag.buyButton = (TextView) convertView.findViewById(R.id.tv_shop_buy);

                convertView.setTag(tag);
            } else {
                tag = (DescViewHolder) convertView.getTag();
            }

            final ShopHomeDescBean.DataBean.ProductListBean bean = items.get(position);
            if (bean == null) {
                return convertView;
            }
            String shopDescName = bean.getProductName();
            tag.name.setText(shopDescName);

            String imgUrl = bean.getThumbImg() + "";
            String originalUrl = bean.getOriginalImg() + "";
            Logger.getInstance()
                    .debugTagged("HomeShop",
                            "shop cate name -> " + shopDescName + ", thumb img url -> " + imgUrl + ", original img url -> " + originalUrl);
            Glide.with(parent.getContext())
                    .load(imgUrl)
                    .into(tag.image);

            tag.soldCount.setText(bean.getShowSaleCount());
            tag.price.setText(bean.getShowSalePrice());
            tag.originalPrice.setText(bean.getShowSmarketPrice());
            // ORing the strike-through flag into the existing flags keeps the other paint flags,
            // and repeating it on a recycled row changes nothing.
            tag.originalPrice.getPaint().setFlags(tag.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A new listener is set on every bind so that a recycled row's button buys the product
            // it now shows. The bean is final so the anonymous listener can capture it.
            tag.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDescBuyClick(v, bean);
                }
            });

            return convertView;
        }

        public class DescViewHolder {
            public ImageView image;
            public TextView name;
            public TextView price;
            public TextView originalPrice;
            public TextView soldCount;
            public TextView buyButton;
        }
    }

    /**
     * 接收信息接收器
     */
    public class ShopHomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // Action strings map to codes 1 and 0 for category success and failure, and to 3 and 2
            // for products. Any other action keeps -1 and reaches the default case.
            int action = -1;
            switch (intent.getAction()) {
                case "ACTION_SHOP_HOME_CATEGORY_SUCCESS":
                    action = 1;
                    break;
                case "ACTION_SHOP_HOME_DESC_SUCCESS":
                    action = 3;
                    break;
                case "ACTION_SHOP_HOME_CATEGORY_FAIL":
                    action = 0;
                    break;
                case "ACTION_SHOP_HOME_DESC_FAIL":
                    action = 2;
                    break;
            }

            switch (action) {
                // 分类请求成功
                case 1:
                    onCategorySuccess(intent);
                    break;
                // 分类请求失败
                case 0:
                    onCategoryFailure(intent);
                    break;
                // 描述商品请求成功
                case 3:
                    onDescSuccess(intent);
                    break;
                // 描述商品请求失败
                case 2:
                    onDescFailure(intent);
                    break;
                default:
                    break;
            }
        }
    }

    public final void onCategorySuccess(Intent data) {
        // Broadcasts can arrive while the fragment is not attached, and returning here avoids
        // touching the binding in that state.
        if (!isAdded()) {
            Logger.getInstance().error("fragment is not added");
            return;
        } else {
            // Any success shows the content and hides the error view, even if the other request
            // failed, and stops both the refresh and load-more indicators.
            binding.packageLayout.setVisibility(View.VISIBLE);
            binding.errorInclude.getRoot().setVisibility(View.GONE);
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }

        ShopHomeCategoryBean.DataBean dataBean = (ShopHomeCategoryBean.DataBean) data.getSerializableExtra("KEY_SHOP_HOME_CATEGORY");

        // An empty or missing list keeps what is already shown, such as cached data, rather than
        // clearing the grid.
        if (dataBean != null && dataBean.getCateList() != null && dataBean.getCateList().size() > 0) {
            categoryList.clear();
            categoryList.addAll(dataBean.getCateList());
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public final void onCategoryFailure(Intent data) {
        if (!isAdded()) {
            return;
        } else {
            // Either failure hides all content, including a grid whose own request succeeded.
            binding.packageLayout.setVisibility(View.GONE);
            binding.errorInclude.getRoot().setVisibility(View.VISIBLE);
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }

        // On failure, the same extra key carries an error string instead of the data bean.
        String error = data.getStringExtra("KEY_SHOP_HOME_CATEGORY");
        Logger.getInstance().errorTagged("HomeShop", "shop home category request fail -> " + error);
    }

    public final void onDescSuccess(Intent data) {
        if (!isAdded()) {
            Logger.getInstance().error("fragment is not added");
            return;
        } else {
            binding.packageLayout.setVisibility(View.VISIBLE);
            binding.errorInclude.getRoot().setVisibility(View.GONE);
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }

        // The product payload is the list itself rather than a wrapper bean.
        List<ShopHomeDescBean.DataBean.ProductListBean> dataBeanList = (List<ShopHomeDescBean.DataBean.ProductListBean>) data.getSerializableExtra("KEY_SHOP_HOME_DESC");
        // As with categories, only a non-empty result replaces descList.
        if (dataBeanList != null && dataBeanList.size() > 0) {
            descList.clear();
            descList.addAll(dataBeanList);
            descAdapter.notifyDataSetChanged();
        }
    }

    public final void onDescFailure(Intent data) {
        if (!isAdded()) {
            return;
        } else {
            binding.packageLayout.setVisibility(View.GONE);
            binding.errorInclude.getRoot().setVisibility(View.VISIBLE);
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }

        String error = data.getStringExtra("KEY_SHOP_HOME_DESC");
        Logger.getInstance().errorTagged("HomeShop", "shop home prudect request fail -> " + error);
    }
}
