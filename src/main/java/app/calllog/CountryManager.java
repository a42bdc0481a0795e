/*
 * Builds and serves the country list from two index-aligned string arrays in resources: entries
 * parsed as a name followed by a code in parentheses, and the matching abbreviations.
 * buildCountryList, run directly or through reload, parses each entry into a CountryBean with its
 * code and flag drawable. It then sorts a copy and swaps the new lists and optional caches into
 * the volatile fields at the end. Lookups by code or abbreviation try the caches first; otherwise
 * they scan the arrays and build a fresh bean with createCountry. Paging reads the sorted list.
 */
package app.calllog;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import net.zaltatro.shanyu.R;
import app.model.bean.CountryBean;
import app.log.Logger;
import app.util.AppUtils;
import app.util.ExecutorUtils;
import app.util.IntentUtils;
import app.util.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is a manager of country
 */
public class CountryManager implements CountrySource {
    /**
     * Raw name entries, index-aligned with abbreviations. buildCountryList stops without building
     * anything if the two sizes differ.
     */
    public List<String> countryNames = new ArrayList<>();
    public List<String> abbreviations = new ArrayList<>();
    /**
     * Both lists are replaced whole rather than changed in place, and volatile makes a reader see
     * either the old list or the new one.
     */
    public volatile List<CountryBean> countries = new ArrayList<>();
    public volatile List<CountryBean> sortedCountries = new ArrayList<>();
    /**
     * Both flags start false. While a flag is false, buildCountryList leaves that cache empty and
     * lookups fall back to scanning the arrays.
     */
    public boolean codeCacheEnabled = false;
    public boolean abbrCacheEnabled = false;

    public volatile Map<Integer, CountryBean> codeCache = new ArrayMap<>();
    public volatile Map<String, CountryBean> abbrCache = new ArrayMap<>();

    /**
     * Number of countries per page, used by getPage and getPageCount.
     */
    public int pageSize = 100;

    public CountryManager() {
        countryNames = Arrays.asList(AppUtils.getContext().getResources().getStringArray(R.array.arr_country_name_code));
        abbreviations = Arrays.asList(AppUtils.getContext().getResources().getStringArray(R.array.arr_country_abbreviation));
    }

    public static CountryManager instance;

    public static CountryManager getInstance() {
        synchronized (CountryManager.class) {
            if (instance == null) {
                instance = new CountryManager();
            }
        }
        return instance;
    }

    @Override
    public void reload() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                buildCountryList();
            }
        });
    }

    /**
     * 初始化国家列表
     */
    public void buildCountryList() {
        long startTime = System.currentTimeMillis();
        if (countryNames == null || abbreviations == null || countryNames.size() != abbreviations.size()) {
            Logger.getInstance().errorTagged("Country", "country data is error, list is null or the sizes are not equal");

            return;
        }
        List<CountryBean> builtSorted = new ArrayList<>();
        List<CountryBean> builtCountries = new ArrayList<>();
        Map<Integer, CountryBean> builtCodeCache = new ArrayMap<>();
        Map<String, CountryBean> builtAbbrCache = new ArrayMap<>();
        String nameCode;
        String countryAbbr;

        for (int i = 0; i < countryNames.size(); i++) {
            nameCode = countryNames.get(i);
            countryAbbr = abbreviations.get(i);
            if (nameCode.contains("(") && nameCode.contains(")")) {
                int iconId = getIconResId("icon_country_" + countryAbbr);
                // Splitting on either parenthesis turns "Name(+44)" into ["Name", "+44"]. Anything
                // that doesn't give exactly two parts leaves the name null and the code at "-1".
                String[] strings = nameCode.split("\\(|\\)");
                String countryCode = "-1";
                String name = null;
                if (strings.length == 2) {
                    name = strings[0];
                    // "+EUR" and a lone "+" keep the code at "-1", so no numeric code is set on
                    // those beans.
                    if (strings[1].startsWith("+") && !strings[1].equals("+EUR")) {
                        if (strings[1].length() > 1) {
                            countryCode = strings[1].substring(1);
                        }
                    }
                }
                CountryBean bean = new CountryBean();
                bean.setNameCode(nameCode);
                bean.setAbbreviation(countryAbbr);
                bean.setName(name);
                if (!TextUtils.isEmpty(countryCode) && StringUtils.isDigits(countryCode)) {
                    bean.setCode(Integer.parseInt(countryCode));
                }
                bean.setResId(iconId);
                if (AppUtils.isLogEnabled()) {
                    Logger.getInstance().debugTagged("Country", "country bean:" + bean.toString());
                }

                builtCountries.add(bean);

                // countryCode is never empty here, so with the cache enabled every entry is
                // stored, including those under -1. A later entry with the same code replaces the
                // earlier one.
                if (codeCacheEnabled && !TextUtils.isEmpty(countryCode)) {
                    builtCodeCache.put(Integer.parseInt(countryCode), bean);
                }
                if (abbrCacheEnabled) {
                    builtAbbrCache.put(countryAbbr, bean);
                }

                continue;
            }
            Logger.getInstance().errorTagged("Country", "country name error!,name doesn`t contain ()");
        }
        // Everything is built in locals and assigned only at the end, so readers never see a
        // half-filled list or cache.
        builtSorted.addAll(builtCountries);
        Collections.sort(builtSorted, new CountryComparator());
        countries = builtCountries;
        codeCache = builtCodeCache;
        abbrCache = builtAbbrCache;
        sortedCountries = builtSorted;

        IntentUtils.sendBroadcast("BASE_ACTION_COUNTRY_FINISH");
        long takeTime = System.currentTimeMillis();
        Logger.getInstance().debugTagged("Country", "prepare country data time take: " + (takeTime - startTime));
    }

    /**
     * Returns the cached bean when the cache holds the code, skipping -1 because several codeless
     * entries share that key. Otherwise it scans the entries and builds a new bean on each call,
     * or returns null when no entry matches.
     */
    public CountryBean getCountryByCode(int code) {
        if (codeCache.size() != 0) {
            Set<Integer> codes = codeCache.keySet();
            if (codes.contains(code) && code != -1) {
                return codeCache.get(code);
            }
        }
        int index = indexOfCode(countryNames, String.valueOf(code));

        return index == -1 ? null : createCountry(index);
    }

    /**
     * When no entry matches, the code itself is returned as text. On the scan path, underscores
     * are removed and everything from the first "(" is cut, so "_Name(+44)" gives "Name".
     */
    public String getNameByCode(int code) {
        if (codeCache.size() != 0) {
            if (codeCache.containsKey(code)) {
                return codeCache.get(code).getName();
            }
        }

        String name;
        int location = indexOfCode(countryNames, String.valueOf(code));
        if (location == -1) {
            return String.valueOf(code);
        }
        name = countryNames.get(location);
        if (!TextUtils.isEmpty(name)) {
            if (name.contains("_")) {
                name = name.replace("_", "");
            }
        }
        return name.contains("(") ? name.substring(0, name.indexOf("(")) : name;
    }

    /**
     * The argument must be the whole entry text, including the bracketed code. It is tried as
     * given and then with a leading underscore, and null is returned when neither is present.
     */
    public CountryBean getCountryByName(String name) {
        int index = countryNames.indexOf(name);
        if (index < 0) {
            index = countryNames.indexOf("_" + name);
        }

        if (index < 0) {
            return null;
        }

        return createCountry(index);
    }

    public CountryBean getCountryByAbbr(String abbr) {
        if (abbrCache.size() != 0) {
            Set<String> abbrList = abbrCache.keySet();
            if (abbrList.contains(abbr)) {
                return abbrCache.get(abbr);
            }
        }

        int index = indexOfEntry(abbreviations, abbr);

        return index == -1 ? null : createCountry(index);
    }

    /**
     * Follows the same lookup as getCountryByAbbr but returns the cleaned name, or the given
     * abbreviation unchanged when it is unknown.
     */
    @Override
    public String getNameByAbbr(String areaCode) {
        String name;
        if (abbrCache.size() != 0) {
            if (abbrCache.containsKey(areaCode)) {
                return abbrCache.get(areaCode).getName();
            }
        }

        int location = indexOfEntry(abbreviations, areaCode);
        if (location == -1) {
            return areaCode;
        }
        name = countryNames.get(location);
        if (!TextUtils.isEmpty(name)) {
            if (name.contains("_")) {
                name = name.replace("_", "");
            }
        }
        return name.contains("(") ? name.substring(0, name.indexOf("(")) : name;
    }

    /**
     * Re-parses the entry at the index on each call and returns a new bean. The digits after "+"
     * inside the parentheses become the code and the text before "(" the name, without the checks
     * buildCountryList makes.
     */
    public final CountryBean createCountry(int index) {
        CountryBean country = new CountryBean();
        country.setAbbreviation(abbreviations.get(index));
        country.setNameCode(countryNames.get(index));
        country.setResId(getIconResId("icon_country_" + abbreviations.get(index)));

        String nameCode = countryNames.get(index);
        String[] strings = nameCode.split("\\(|\\)");
        int code = Integer.parseInt(strings[1].substring(1));
        country.setCode(code);
        String name = nameCode.substring(0, nameCode.indexOf("("));
        country.setName(name);

        return country;
    }

    /**
     * The contains test is only a quick filter; the exact comparison after it rejects partial
     * hits. For example, code "4" is found in "Name(+44)", but "44" does not equal "4".
     */
    public final int indexOfCode(List<String> list, String code) {
        int index;
        for (index = 0; index < list.size(); index++) {
            String nameCode = list.get(index);
            if (nameCode.contains(code)) {
                String[] strings = nameCode.split("\\(|\\)");
                if (strings[1].substring(1).equals(code)) {

                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the first index whose entry equals the given string, or -1; a null argument never
     * matches.
     */
    public final int indexOfEntry(List<String> list, String entry) {
        int index;
        for (index = 0; index < list.size(); index++) {
            if (list.get(index).equals(entry)) {

                return index;
            }
        }

        return -1;
    }

    @Override
    public List<CountryBean> getPage(int page) {
        if (sortedCountries.size() >= page * pageSize) {
            return sortedCountries.subList(0, page * pageSize);
        } else {
            return sortedCountries;
        }
    }

    @Override
    public List<CountryBean> getAllCountries() {

        return sortedCountries;
    }

    @Override
    public int getPageCount() {
        // Rounds up: 250 countries make 2 full pages plus a partial one, so 3. An empty list gives
        // 0.
        int pageCount = 0;
        if (sortedCountries.size() % pageSize == 0) {
            pageCount = sortedCountries.size() / pageSize;
        } else {
            pageCount = (sortedCountries.size() / pageSize + 1);
        }

        return pageCount;
    }

    // looks up the flag drawable by field name, falling back to the default flag
    public final int getIconResId(String name) {
        int resId;
        try {
            // Reads the static int field of R.drawable with this name; getInt ignores its argument
            // for a static field.
            Class currentDrawable = R.drawable.class;
            Field field = currentDrawable.getField(name);
            resId =  field.getInt(field.getName());
        } catch (NoSuchFieldException e1) {
            // A name with no matching drawable falls back to the icon_country_cn flag.
            resId =  R.drawable.icon_country_cn;
        } catch (IllegalAccessException e1) {
            resId =  R.drawable.icon_country_cn;
        }

        return resId;
    }

    public class CountryComparator implements Comparator<CountryBean> {

        public CountryComparator() {}

        /**
         * Orders by lower-case initial first and breaks ties by the names' natural String order.
         */
        @Override
        public int compare(CountryBean o1, CountryBean o2) {
            if (AppUtils.isLogEnabled()) {
                Logger.getInstance().debugTagged("Country", "CountryComparator -> default letter :" + o1.getLowerInitial() + ", " + o2.getLowerInitial());
            }
            if (o1.getLowerInitial() > o2.getLowerInitial()) {
                return 1;
            } else if (o1.getLowerInitial() < o2.getLowerInitial()) {
                return -1;
            }

            return o1.getName().compareTo(o2.getName());
        }
    }

}
