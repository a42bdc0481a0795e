/*
 * Paged and full access to the country list, name lookup and reloading.
 */
package app.calllog;

import app.model.bean.CountryBean;

import java.util.List;

public interface CountrySource {
    List<CountryBean> getPage(int page);

    List<CountryBean> getAllCountries();

    int getPageCount();

    String getNameByAbbr(String areaCode);

    void reload();
}
