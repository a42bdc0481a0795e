/*
 * Lets the user pick a country from an alphabetically sectioned list that is filled page by page
 * and can be searched, then returns the chosen CountryBean as the activity result. The adapter
 * holds the same list object as displayedCountries, so every refresh clears and refills that list,
 * notifies the adapter, then rebuilds the side-bar letters and the letter-to-row index. Scrolling
 * to the bottom advances currentPage and reloads. Typing switches searchState to MATCH and filters
 * allCountries on a background executor, whose results come back through the handler. A local
 * broadcast reloads the data, and each exit path looks up selectedCountry and finishes.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.BaseActivity;
import app.calllog.CountrySource;
import app.calllog.CountryManager;
import app.model.bean.CountryBean;
import app.list.callback.DisplayMode;
import app.log.Logger;
import app.monitor.TextConverter;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.StatusBarUtils;

import app.core.ContactRepositoryProvider;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.view.SearchView;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.shanyu.R;

/**
 * Country list page.
 */
public class CountriesListActivity extends BaseActivity implements View.OnClickListener,
        SideBar.OnTouchingLetterChangedListener, AbsListView.OnScrollListener, TextWatcher {

    @ViewInject(R.id.iv_left)
    public ImageView backButton;
    @ViewInject(R.id.tv_title)
    public TextView titleView;
    @ViewInject(R.id.view_search)
    public SearchView searchView;
    @ViewInject(R.id.lv_activity_countrieslist_listview)
    public ListView listView;
    @ViewInject(R.id.side_bar)
    public SideBar sideBar;
    @ViewInject(R.id.tv_char)
    public TextView charView;
    @ViewInject(R.id.btn_ensure)
    public Button ensureButton;

    /**
     * Source of the full country list, the page count and individual pages; assigned in initViews,
     * so the paging and search methods need initViews to have run first.
     */
    public CountrySource countryPager;
    public List<CountryBean> allCountries = new ArrayList<>();
    /**
     * This exact list object is handed to CountryAdapter, so it must be refilled in place with
     * clear/addAll and never reassigned, or the adapter would keep showing the old list.
     */
    public List<CountryBean> displayedCountries = new ArrayList<>();
    public List<CountryBean> searchResults = new ArrayList<>();
    public CountryAdapter adapter;
    /**
     * Holds a name code, not a display name: getView tests each row's name code for containment of
     * it, and finishWithSelection looks the country up by it.
     */
    public String selectedCountry;
    /**
     * NORMAL means paged browsing; MATCH means search results are shown, which stops onScroll from
     * paging and lets the handler apply results.
     */
    public DisplayMode searchState;
    public int currentPage = 1;
    /**
     * Created on the main thread, so messages posted from the search worker are handled there,
     * where touching the list and adapter is allowed. Message 1001 carries one search's result
     * list; it is applied only while searchState is still MATCH, so results that arrive after the
     * search text was cleared are dropped.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001 && searchState == DisplayMode.MATCH) {
                searchResults.clear();
                searchResults.addAll((List<CountryBean>) msg.obj);
                displayedCountries.clear();
                displayedCountries.addAll(searchResults);
                adapter.refreshItems();
                updateSideBar(displayedCountries);
                updateSectionPositions(displayedCountries);
            }
        }
    };
    public BroadcastReceiver finishReceiver = new FinishReceiver();
    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(this);
        listView.setOnScrollListener(this);
        // Every edit of the search field ends in afterTextChanged, which picks between paging and
        // searching.
        searchView.getEtSearch().addTextChangedListener(this);
    }

    @Override
    public void initViewState() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(getString(R.string.actvity_register_country_tip));
    }

    @Override
    public void onBackPressed() {
        // Sets the result and finishes before the default back handling runs.
        finishWithSelection();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finishWithSelection();
                break;
            case R.id.btn_ensure:
                finishWithSelection();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onLeftFling() {
        super.onLeftFling();
        finishWithSelection();
    }

    @Override
    public void setUpContentView(Bundle aBundle) {
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_countrieslist);
        // Must follow setContentView: injection looks the @ViewInject ids up in the inflated
        // layout, and all view fields stay null until this call.
        x.view().inject(this);

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        displayedCountries.clear();
        countryPager = ContactRepositoryProvider.getCountrySource();
        allCountries = countryPager.getAllCountries();
        Logger.getInstance().debug("Country list size -> " + allCountries.size());

        // Loads the first page (currentPage starts at 1) into the shared list before the adapter
        // is created.
        List<CountryBean> countryList = countryPager.getPage(currentPage);
        displayedCountries.addAll(countryList);
        adapter = new CountryAdapter(displayedCountries);
        listView.setAdapter(adapter);
        sideBar.setLetterHintView(charView);

        // Both rebuilds need the adapter to exist, because updateSectionPositions stores its map
        // in it.
        updateSideBar(displayedCountries);
        updateSectionPositions(displayedCountries);

        // Default selection, so finishing without tapping a row still returns a country.
        selectedCountry = "中国(+86)";
        searchState = DisplayMode.NORMAL;


        // Paired with the unregister in onDestroy; when this action arrives, the receiver reloads
        // the countries.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                IntentUtils.createIntentFilter(new String[]{"BASE_ACTION_COUNTRY_FINISH"}));
    }

    /**
     * Refreshes the full list that searches read, then redraws the current page.
     */
    public final void reloadCountries() {
        allCountries = countryPager.getAllCountries();
        loadPage();
    }

    /**
     * Collects each distinct upper-case initial in order of first appearance, e.g. rows starting
     * A, A, B, C, C give letters [A, B, C]. The contains check is a linear scan of the letters
     * collected so far.
     */
    public final void updateSideBar(List<CountryBean> countries) {
        long startTime = System.currentTimeMillis();
        List<String> letters = new ArrayList<>();
        for (CountryBean country : countries) {
            String initial = String.valueOf(country.getUpperInitial());
            if (!letters.contains(initial)) {
                letters.add(initial);
            }
        }
        sideBar.setLetters(letters);
        long endTime = System.currentTimeMillis();
        Logger.getInstance().debugTagged("Country", "update sideBar time -> " + (endTime - startTime));
    }

    /**
     * Records the row where each initial's run begins, by comparing every row with the one before
     * it; e.g. initials A, A, B, B, C map to A→0, B→2, C→4. Null rows are skipped, and if an
     * initial shows up again after a different one, its later start replaces the earlier.
     */
    public final void updateSectionPositions(List<CountryBean> countries) {
        long startTime = System.currentTimeMillis();
        Map<Character, Integer> sectionPositions = new HashMap<>();
        for (int i = 0; i < countries.size(); i++) {
            char sidebarChar;
            CountryBean country = countries.get(i);
            if (country != null) {
                sidebarChar = country.getUpperInitial();
                if (i == 0) {
                    sectionPositions.put(sidebarChar, i);
                } else if (sidebarChar != countries.get(i - 1).getUpperInitial()) {
                    sectionPositions.put(sidebarChar, i);
                }
            }
        }
        adapter.setSectionPositions(sectionPositions);
        long endTime = System.currentTimeMillis();
        Logger.getInstance().debugTagged("Country", "update section position time -> " + (endTime - startTime));
    }


    @Override
    public void onLetterChanged(String letter) {
        // -1 means the touched letter starts no run in the current list, so the list stays where
        // it is.
        int position = adapter.getSectionPosition(letter.charAt(0));
        Logger.getInstance().debug("Country touch position -> " + position);
        if (position != -1) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger.getInstance().debugTagged("Country", "onScroll -> first visible item: "+ firstVisibleItem + ",\n visible item count: " +
                visibleItemCount + ",\n total item count:" + totalItemCount);
        // While search results are shown, reaching the bottom must not load a page over them.
        if (searchState == DisplayMode.MATCH) {
            return;
        }
        // Counts the rows below the visible window; e.g. total 20, first visible 12, visible 8
        // gives 0, meaning the last row is on screen.
        int lastVisibleItem = totalItemCount - firstVisibleItem - visibleItemCount;
        if (lastVisibleItem == 0) {
            // currentPage goes up on every bottom hit, but a page is loaded only while it stays
            // within getPageCount.
            currentPage++;
            int countryPages = countryPager.getPageCount();
            Logger.getInstance().debugTagged("Country", "onScroll current -> " + currentPage + ", total pages -> " + countryPages);
            if (currentPage <= countryPages) {
                loadPage();
            }
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field ends the search and puts the current page back; any other text starts a
        // new background search.
        if (s.length() == 0) {
            searchState = DisplayMode.NORMAL;
            loadPage();
        } else {
            searchState = DisplayMode.MATCH;
            searchCountries(s.toString());
        }
    }


    /**
     * Replaces what is displayed with whatever getPage returns for currentPage, then rebuilds the
     * side-bar letters and section positions so they match the new rows.
     */
    public final void loadPage() {
        displayedCountries.clear();
        List<CountryBean> countryList = countryPager.getPage(currentPage);
        displayedCountries.addAll(countryList);
        adapter.refreshItems();
        updateSideBar(displayedCountries);
        updateSectionPositions(displayedCountries);
    }


    public final void finishWithSelection() {
        // Always reports RESULT_OK; the CountryBean put in the extra is whatever getCountryByName
        // gives back for the stored name code.
        CountryBean country = CountryManager.getInstance().getCountryByName(selectedCountry);
        Intent localIntent = new Intent();
        localIntent.putExtra("extra_country_bean", country);
        setResult(RESULT_OK, localIntent);
        finish();
    }

    public final void applySelection(CountryBean bean) {
        // The adapter's row click calls notifyDataSetChanged right after this, so the check marks
        // move to the new choice.
        selectedCountry = bean.getNameCode();
        searchView.clearSearchText();
    }

    /**
     * 根据条件过滤集合数据
     *
     */
    public final void searchCountries(final String searchText) {
        Logger.getInstance().debug("country searchText: " + searchText);
        // Filtering runs on a worker thread and reads allCountries there; nothing on the UI is
        // touched until the handler receives the result.
        ExecutorUtils.execute(new Runnable() {

            @Override
            public void run() {
                List<CountryBean> results = new ArrayList<CountryBean>();
                for (CountryBean country : allCountries) {
                    // 判断区号
                    String nameCode = country.getNameCode();
                    // A match on the name code skips the name tests, so a country is added to the
                    // results at most once.
                    if (!TextUtils.isEmpty(nameCode) && nameCode.contains(searchText)) {
                        results.add(country);
                        continue;
                    }
                    String name = TextConverter.getInstance().convertString(country.getName());
                    String nameRegrex = TextConverter.getInstance().mapString(country.getName());
                    if (!TextUtils.isEmpty(name)) {
                        // A name match needs both converted forms to be non-empty, and then either
                        // one may contain the search text.
                        if (!TextUtils.isEmpty(nameRegrex) && (name.contains(searchText) || nameRegrex.contains(searchText))) {
                            results.add(country);
                        }
                    }
                }

                // Every search posts its own 1001 message carrying its own results list, which the
                // main thread copies into searchResults when that message is handled.
                handler.obtainMessage(1001, results).sendToTarget();
            }
        });
    }

    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BASE_ACTION_COUNTRY_FINISH":
                    reloadCountries();
                    break;
            }
        }
    }

    public class CountryAdapter extends BaseAdapter {

        public List<CountryBean> items = new ArrayList<>();
        public Map<Character, Integer> sectionPositions = new HashMap<>();

        public CountryAdapter(List<CountryBean> countries) {
            // Keeps the caller's list reference instead of copying it, which is why the activity's
            // clear/addAll changes show up after notifyDataSetChanged.
            items = countries;
        }

        public void setSectionPositions(Map<Character, Integer> sectionPositions) {
            this.sectionPositions = sectionPositions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row and builds its holder only when no recycled view is given; recycled
            // rows get their child views back from the tag.
            if (view == null) {
                view = View.inflate(CountriesListActivity.this, R.layout.item_countrieslist, null);
                holder = new ViewHolder();
                holder.groupView = (TextView) view.findViewById(R.id.tv_group);
                holder.nameView = (TextView) view.findViewById(R.id.tv_country_name);
                holder.flagView = (ImageView) view.findViewById(R.id.iv_country_icon);
                holder.checkView = (ImageView) view.findViewById(R.id.iv_selected);
                holder.rowView = (RelativeLayout) view.findViewById(R.id.rl_country);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final CountryBean bean = items.get(i);
            holder.nameView.setText(bean.getName());
            holder.flagView.setImageResource(bean.getResId());
            // Containment test, not equality: a row is checked when its name code contains
            // selectedCountry.
            holder.checkView.setImageResource(bean.getNameCode().contains(selectedCountry)
                    ? R.drawable.icon_common_circle_selected : R.drawable.icon_common_circle_unselected);
            holder.rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    applySelection(bean);
                    notifyDataSetChanged();
                }
            });

            char sectionChar = bean.getUpperInitial();

            // A letter header appears on the first row and wherever a row's initial differs from
            // the row above it, e.g. rows A, A, B show headers on rows 0 and 2 only.
            if (i < 1) {
                holder.groupView.setVisibility(View.VISIBLE);
                holder.groupView.setText(String.valueOf(sectionChar));
            } else {
                if (getSectionChar(i) != getSectionChar(i - 1)) {
                    holder.groupView.setVisibility(View.VISIBLE);
                    holder.groupView.setText(String.valueOf(sectionChar));
                } else {
                    holder.groupView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        public int getSectionChar(int position) {
            return items.get(position).getUpperInitial();
        }

        public int getSectionPosition(char sectionChar) {
            if (sectionPositions != null && sectionPositions.containsKey(sectionChar)) {
                return sectionPositions.get(sectionChar);
            }
            return -1;
        }

        public void refreshItems() {
            notifyDataSetChanged();
        }

        public class ViewHolder {

            public TextView groupView;
            public TextView nameView;
            public ImageView flagView;
            public ImageView checkView;
            public RelativeLayout rowView;
        }
    }


}
