/*
 * Declares contact lookups by number, name, prefix, digit and id, plus reading all or recent
 * contacts, deleting by id, a count and a reload.
 */
package app.calllog;

import app.model.bean.ContactBean;

import java.util.List;

public interface ContactSource {
    /**
     * @return 获取所有联系人
     */
    List<ContactBean> readAll();

    void reload();

    List<ContactBean> readRecent();

    List<ContactBean> queryByNumber(String number);

    List<ContactBean> queryByName(String str);

    List<ContactBean> queryByPrefix(String prefix);

    List<ContactBean> queryByDigit(String digit);

    ContactBean getById(long id);

    boolean deleteById(long id);

    int count();
}
