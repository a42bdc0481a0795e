/*
 * Stores and queries contacts and a version string per account in a local SQLite database, with
 * contact rows in t_contact and version rows in t_cver. The account comes from the "phonenum"
 * preference at construction, and most methods read it again while it is still empty, then use it
 * to scope their reads and writes. Most methods get a database handle from dbHelper, run one query
 * or change, close the handle, and print and swallow any exception, so a failure shows up as an
 * empty or partial list, zero, false or an empty string. List queries build a CorporateContactBean
 * from each cursor row, and several sort the result with DeptComparator.
 */
package app.contact.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.monitor.TextConverter;
import app.util.AppUtils;
import app.util.PreferenceUtil;
import app.net.client.DisplayUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.uuwifi.bean.CorporateContactBean;

public class ContactDatabase {
	/**
	 * Source of every SQLiteDatabase handle used here; most methods open a handle from it and
	 * close it before returning.
	 */
	public ContactDbHelper dbHelper = null;
	/** 当前账号 **/
	public String account = null;
	/**
	 * Reads the account once here. If it is still empty, later calls retry the read, but once
	 * account holds a value it is kept for the life of this object even if the preference changes.
	 */
	public ContactDatabase() {
		this.dbHelper = new ContactDbHelper(AppUtils.getContext());
		this.account = PreferenceUtil.getString2("phonenum", "");
	}
	/**
	 * 保存版本号
	 */
	public void saveCver(String cver) {
		// The same refill appears in most methods: an empty account is looked up again, and
		// whatever is found, even an empty string, is used in the statement below.
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("cver", cver);
			// replace issues INSERT OR REPLACE, so a row that clashes with an existing one on a
			// unique key of t_cver replaces it instead of failing; which columns form that key is
			// set by the table definition.
			sqLiteDatabase.replace("t_cver", null, values);
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取版本号
	 */
	public String getCver() {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		// Stays empty when no row exists for the account or the query throws.
		String cver = "";
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// The account is bound as a parameter, so its text is never parsed as SQL.
			Cursor cursor = sqLiteDatabase.rawQuery("select cver from t_cver where account=?", new String[] { account });
			if (cursor.moveToNext()) {
				cver = cursor.getString(cursor.getColumnIndex("cver"));
				Logger.getInstance().debugTagged("DB", account + " cver -> " + cver);
				// Whether or not account is blank, the same cver is returned: this branch only
				// returns early after closing, and the path below closes and returns the same
				// value.
				if (!DisplayUtils.isNullOrBlank(account)) {
					cursor.close();
					sqLiteDatabase.close();
					return cver;
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cver;
	}
	
	/**
	 * 获取指定账号的数据库数据行数(全部联系人数)
	 */
	public synchronized int getAccountContactCount() {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		// Stays 0 if the query throws; a COUNT query yields one row even for an account with no
		// contacts, so a successful call then reads 0 from that row.
		int count = 0;
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// The result column of an unaliased expression is named after its text, and the index
			// lookup below relies on that name, "COUNT(*)".
			Cursor cursor = sqLiteDatabase.rawQuery("select COUNT(*) from t_contact where account=?", new String[] { account });
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("COUNT(*)"));
				Logger.getInstance().debugTagged("DB", "contact size -> " + count);
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 判断一个联系人是否存在
	 */
	public boolean existsContact(int id) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		boolean isExist = false;
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// The int id is turned into text for the argument array; selecting the constant 1 only
			// tests for a match, so moveToNext returning true means a row with this id exists for
			// this account.
			Cursor cursor = sqLiteDatabase.rawQuery("select 1 from t_contact where id=? and account=?", new String[] { id + "", account });
			isExist = cursor.moveToNext();
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExist;
	}
	
	/**
	 * 插入一个联系人
	 */
	public synchronized void insertContact(CorporateContactBean corporateContact) {
		// A null bean is only logged. The synchronized methods lock on this ContactDatabase
		// object, so insert, update, delete and the count run one at a time on one instance.
		if (corporateContact == null) {
			Logger.getInstance().errorTagged("DB", "insert contact empty");
			return;
		}
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", corporateContact.getId());
			// Name is checked only for null, so an empty name is still stored. namepy, the name
			// passed through mapString, is stored next to it and read back into beans by the query
			// methods. The other text columns are written only when not blank, so a blank value
			// leaves that column at the table's default.
			if (corporateContact.getName() != null) {
				values.put("name", corporateContact.getName());
				values.put("namepy", TextConverter.getInstance().mapString(corporateContact.getName()));
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getCompany())) {
				values.put("company", corporateContact.getCompany());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getDept())) {
				values.put("dept", corporateContact.getDept());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getPost())) {
				values.put("post", corporateContact.getPost());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getSex())) {
				values.put("sex", corporateContact.getSex());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getMobile())) {
				values.put("mobile", corporateContact.getMobile());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getTelephone())) {
				values.put("telphone", corporateContact.getTelephone());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getPhonenum())) {
				values.put("phonenum", corporateContact.getPhonenum());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getRemark())) {
				values.put("remark", corporateContact.getRemark());
			}
			// account ties the row to the current account, which deleteContact, updateContact and
			// most queries match on.
			values.put("account", account);
			values.put("seq", corporateContact.getSeq());
			values.put("deptseq", corporateContact.getDeptseq());
			// insert returns the new row id, or -1 when the row could not be inserted; that value
			// is only logged.
			long id = sqLiteDatabase.insert("t_contact", null, values);
			Logger.getInstance().debugTagged("DB", "insert id -> " + id);
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除一个联系人
	 */
	public synchronized void deleteContact(int id) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			// delete returns the number of rows removed, not an id, so the logged value is 0 when
			// this account has no row with that id.
			int removeid = sqLiteDatabase.delete("t_contact", "id=? and account=?", new String[] { id + "", account });
			Logger.getInstance().debugTagged("DB", "remove id -> " + removeid);
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改一个联系人
	 */
	public synchronized void updateContact(CorporateContactBean corporateContact) {
		if (corporateContact == null) {
			Logger.getInstance().errorTagged("DB", "update contact empty");
			return;
		}
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			/** id不能为空 **/
			values.put("id", corporateContact.getId());
			// Unlike insertContact, name is also skipped when blank, and namepy is never
			// rewritten, so after a name change the stored namepy still holds the mapping of the
			// old name. Columns left out of values keep their stored values, so an update cannot
			// clear a field to empty.
			if (!DisplayUtils.isNullOrBlank(corporateContact.getName())) {
				values.put("name", corporateContact.getName());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getCompany())) {
				values.put("company", corporateContact.getCompany());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getDept())) {
				values.put("dept", corporateContact.getDept());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getPost())) {
				values.put("post", corporateContact.getPost());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getSex())) {
				values.put("sex", corporateContact.getSex());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getMobile())) {
				values.put("mobile", corporateContact.getMobile());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getTelephone())) {
				values.put("telphone", corporateContact.getTelephone());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getPhonenum())) {
				values.put("phonenum", corporateContact.getPhonenum());
			}
			if (!DisplayUtils.isNullOrBlank(corporateContact.getRemark())) {
				values.put("remark", corporateContact.getRemark());
			}
			// seq and deptseq are always written, replacing the stored ordering with whatever the
			// bean carries.
			values.put("seq", corporateContact.getSeq());
			values.put("deptseq", corporateContact.getDeptseq());
			// The match is on id and account, so only the current account's row with this id is
			// updated.
			sqLiteDatabase.update("t_contact", values, "id=? and account=?", new String[] { corporateContact.getId() + "", account });
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 默认搜索
	 * @param character 搜索关键字
	 */
	public List<CorporateContactBean> searchByKeyword(String character) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// The keyword is wrapped in %, so it matches anywhere in the four columns. Any % or _
			// inside it also acts as a wildcard, and SQLite LIKE ignores ASCII case. Only the
			// current account's rows are searched.
			Cursor cursor = sqLiteDatabase.rawQuery(" select * from t_contact where account=? and (name like ? or mobile like ? or telphone like ? or phonenum like ?) ",
					new String[] { account, "%" + character + "%", "%" + character + "%", "%" + character + "%", "%" + character + "%" });
			// A null keyword was joined into the patterns above as the text null, so it searches
			// for that word.
			if (cursor == null) {
				Logger.getInstance().errorTagged("DB", "db query cursor empty");
				return corporateList;
			}
			// Each matching row becomes a full bean; the constructor takes deptseq before seq, the
			// reverse of the order they are read in.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String accountName = cursor.getString(cursor.getColumnIndex("account"));
				corporateList.add(new CorporateContactBean(id, name, namepy, company, dept, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "CorporateContactBean -> " + corporateList.toString());
		}
		Logger.getInstance().debugTagged("DB", "rawquery -> digit: " + character);
		return corporateList;
	}
	
	/**
	 * 根据姓名搜索
	 * @param character 搜索关键字
	 */
	public List<CorporateContactBean> searchByName(String character) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// This query has no account condition, so every row in t_contact, whatever its
			// account, is read and filtered in Java, and contacts stored under other accounts can
			// be returned.
			Cursor cursor = sqLiteDatabase.rawQuery(" select * from t_contact", null);
			if (cursor == null) {
				Logger.getInstance().errorTagged("DB", "db query cursor empty");
				return corporateList;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// A contact with an empty name is skipped.
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				// A row matches when the keyword appears, case-sensitively, in the raw name, in
				// the mapString form or in the convertString form. A null keyword makes contains
				// throw at the first named row, before anything is added, so the catch leaves the
				// list empty.
				String namepy = TextConverter.getInstance().mapString(name);
				String convert = TextConverter.getInstance().convertString(name);
				if (name.contains(character)||(!TextUtils.isEmpty(namepy) && namepy.contains(character)) || (!TextUtils.isEmpty(convert) && convert.contains(character))) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					// namepy is read again from the stored column, so the bean carries the value
					// saved at insert time, not the one just computed for matching.
					namepy = cursor.getString(cursor.getColumnIndex("namepy"));
					String company = cursor.getString(cursor.getColumnIndex("company"));
					String dept = cursor.getString(cursor.getColumnIndex("dept"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
					String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
					String remark = cursor.getString(cursor.getColumnIndex("remark"));
					int seq = cursor.getInt(cursor.getColumnIndex("seq"));
					int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
					String accountName = cursor.getString(cursor.getColumnIndex("account"));
					corporateList.add(new CorporateContactBean(id, name, namepy, company, dept, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "CorporateContactBean -> " + corporateList.toString());
		}
		Logger.getInstance().debugTagged("DB", "rawquery -> character: " + character);
		return corporateList;
	}
	
	/**
	 * 正则查询
	 * @param character 搜索正则表达式
	 */
	public List<CorporateContactBean> searchByRegex(String character) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// As in searchByName, the rows of every account are read.
			Cursor cursor = sqLiteDatabase.rawQuery(" select * from t_contact", null);
			if (cursor == null) {
				Logger.getInstance().errorTagged("DB", "db query cursor empty");
				return corporateList;
			}
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				String namepy = TextConverter.getInstance().mapString(name);
				String convert = TextConverter.getInstance().convertString(name);
				// String.matches must cover the whole string, not a part of it. Only the name is
				// upper-cased, so a pattern written in capitals such as Z.* matches a name
				// starting with z or Z, while the convert and namepy forms are tested as returned.
				// An invalid pattern throws PatternSyntaxException at the first named row, before
				// anything is added, so the catch leaves the list empty.
				if (name.toUpperCase().matches(character)||(!TextUtils.isEmpty(convert) && convert.matches(character)) || (!TextUtils.isEmpty(namepy) && namepy.matches(character))) {
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					namepy = cursor.getString(cursor.getColumnIndex("namepy"));
					String company = cursor.getString(cursor.getColumnIndex("company"));
					String dept = cursor.getString(cursor.getColumnIndex("dept"));
					String post = cursor.getString(cursor.getColumnIndex("post"));
					String sex = cursor.getString(cursor.getColumnIndex("sex"));
					String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
					String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
					String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
					String remark = cursor.getString(cursor.getColumnIndex("remark"));
					int seq = cursor.getInt(cursor.getColumnIndex("seq"));
					int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
					String accountName = cursor.getString(cursor.getColumnIndex("account"));
					corporateList.add(new CorporateContactBean(id, name, namepy, company, dept, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "CorporateContactBean -> " + corporateList.toString());
		}
		Logger.getInstance().debugTagged("DB", "rawquery -> regex: " + character);
		return corporateList;
	}
	
	/**
	 * 获取指定电话号码(手机,手机2,固话号码)的联系人
	 * @param character 搜索关键字
	 */
	public List<CorporateContactBean> findByPhone(String character) {
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateContactList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// Every row of the account is loaded, and the phone comparison is done in Java rather
			// than in SQL.
			Cursor cursor = sqLiteDatabase.query("t_contact", null, "account=?", new String[] { account }, null, null, null);
			if (cursor == null) {
				Logger.getInstance().errorTagged("DB", "db query cursor empty");
				return corporateContactList;
			}
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String accountName = cursor.getString(cursor.getColumnIndex("account"));
				// Matching is exact equality on mobile, telphone or phonenum, so 1234 does not
				// find a contact stored as 01234 or 12345. A row that matches in more than one
				// column is still added once.
				if ((!TextUtils.isEmpty(mobile) && mobile.equals(character)) || (!TextUtils.isEmpty(telphone) && telphone.equals(character)) || (!TextUtils.isEmpty(phonenum) && phonenum.equals(character))) {
					corporateContactList.add(new CorporateContactBean(id, name, namepy, company, dept, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
				}
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "CorporateContactBean -> " + corporateContactList.toString());
		}
		Logger.getInstance().debugTagged("DB", "find corporate contact -> phone:" + character + ", account:" + account + ", query size -> " + corporateContactList.size());
		return corporateContactList;
	}

	/**
	 * 获取当前账号的所有联系人
	 */
	public List<CorporateContactBean> getAllContacts() {
		// start and end measure wall-clock milliseconds for the read and the sort, and are only
		// used in the log line.
		long start = System.currentTimeMillis();
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateContactList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.query("t_contact", null, "account=?", new String[] { account }, null, null, null);
			if (cursor == null) {
				Logger.getInstance().errorTagged("DB", "db query cursor empty");
				return corporateContactList;
			}
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String accountName = cursor.getString(cursor.getColumnIndex("account"));
				corporateContactList.add(new CorporateContactBean(id, name, namepy, company, dept, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The sort runs after the cursor is closed, and also on a partial list when the read threw
		// partway through.
		Collections.sort(corporateContactList, new DeptComparator());
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "CorporateContactBean -> " + corporateContactList.toString());
		}
		long end = System.currentTimeMillis();
		Logger.getInstance().debugTagged("DB", "all corporate contact -> account:" + account + ", query size -> " + corporateContactList.size() + ",\n time: " + (end - start));
		return corporateContactList;
	}
	
	/**
	 * 获取当前账号的所有部门
	 * （这里使用dept的排序，排完序再放到外面循环）
	 */
	public List<CorporateContactBean> getDepartments() {
		long start = System.currentTimeMillis();
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateContactList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// Grouping by dept yields one row per distinct department of the account, with NULL
			// departments forming one group. deptseq comes from one of the rows in each group, so
			// a department whose members carry different deptseq values gets just one of them.
			Cursor cursor = sqLiteDatabase.query("t_contact", new String[] { "dept", "deptseq" }, "account=?", new String[] { account }, "dept", null, null);
			while (cursor.moveToNext()) {
				String dept = cursor.getString(cursor.getColumnIndex("dept"));
				/** 部门序号 **/
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				/** 这里只是为了使用部门查询 **/
				corporateContactList.add(new CorporateContactBean(dept, deptseq));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same comparator as for contacts is used, so departments with a larger deptseq come
		// first.
		Collections.sort(corporateContactList, new DeptComparator());
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", "dept name -> " + corporateContactList);
		}
		long end = System.currentTimeMillis();
		Logger.getInstance().debug("get dept size -> " + corporateContactList.size() + ", time: " + (end - start));
		return corporateContactList;
	}
	
	/**
	 * 根据指定的部门获取该部门下的所有联系人
	 */
	public List<CorporateContactBean> getContactsByDept(String dept) {
		long start = System.currentTimeMillis();
		if (TextUtils.isEmpty(account)) {
			account = PreferenceUtil.getString2("phonenum", "");
		}
		List<CorporateContactBean> corporateContactList = new ArrayList<CorporateContactBean>();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// Rows whose dept is NULL never satisfy dept=?, so no department name reaches them.
			Cursor cursor = sqLiteDatabase.query("t_contact", null, "dept=? and account=?", new String[] { dept, account }, null, null, null);
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String namepy = cursor.getString(cursor.getColumnIndex("namepy"));
				String company = cursor.getString(cursor.getColumnIndex("company"));
				String departmentName = cursor.getString(cursor.getColumnIndex("dept"));
				String post = cursor.getString(cursor.getColumnIndex("post"));
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
				String telphone = cursor.getString(cursor.getColumnIndex("telphone"));
				String phonenum = cursor.getString(cursor.getColumnIndex("phonenum"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				int seq = cursor.getInt(cursor.getColumnIndex("seq"));
				int deptseq = cursor.getInt(cursor.getColumnIndex("deptseq"));
				String accountName = cursor.getString(cursor.getColumnIndex("account"));
				corporateContactList.add(new CorporateContactBean(id, name, namepy, company, departmentName, post, sex, mobile, telphone, phonenum, remark, deptseq, seq, accountName));
			}
			cursor.close();
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 按部门序号、序号和拼音排序 **/
		Collections.sort(corporateContactList, new DeptComparator());
		if (AppUtils.isLogEnabled()) {
			Logger.getInstance().debugTagged("DB", dept + " dept contact -> " + corporateContactList);
		}
		long end = System.currentTimeMillis();
		Logger.getInstance().debugTagged("DB", dept + " dept contact size -> " + corporateContactList.size() + ", time: " + (end - start));
		return corporateContactList;
	}
	/**
	 * Inner class, so each instance belongs to a ContactDatabase; the methods here create it
	 * through this. It orders by deptseq descending, then seq descending, then the mapString form
	 * of the name ascending, and falls back to the mapped dept only when at least one name is
	 * empty.
	 */
	public class DeptComparator implements Comparator<CorporateContactBean> {
		public DeptComparator() {
		}

		@Override
		public int compare(CorporateContactBean lhs, CorporateContactBean rhs) {
			/** 先按部门序号排序 **/	
			if (rhs.getDeptseq() < lhs.getDeptseq()) {
				// Returning -1 when lhs has the larger deptseq puts larger values first: a bean
				// with deptseq 3 sorts ahead of one with deptseq 1.
				return -1;
			} else if (rhs.getDeptseq() > lhs.getDeptseq()) {
					return 1;
			}
			/** 再按各自部门内的排列顺序排序 **/
			if (rhs.getSeq() < lhs.getSeq()) {
				// The same descending rule applies to seq when deptseq is equal: seq 10 comes
				// before seq 2.
				return -1;
			} else if (rhs.getSeq() > lhs.getSeq()) {
				return 1;
			}
			
			/** 再按拼音排序 **/
			if (!TextUtils.isEmpty(rhs.getName()) && !TextUtils.isEmpty(lhs.getName())) {
				// Names are compared after mapString with String.compareTo, so the order follows
				// the mapped text, not the original characters.
				return TextConverter.getInstance().mapString(lhs.getName()).compareTo(TextConverter.getInstance().mapString(rhs.getName()));
			}
			// Reached only when at least one name is empty. The mapped dept text then decides, and
			// if either dept is also empty the two beans count as equal.
			if (!TextUtils.isEmpty(rhs.getDept()) && !TextUtils.isEmpty(lhs.getDept())) {
				return TextConverter.getInstance().mapString(lhs.getDept()).compareTo(TextConverter.getInstance().mapString(rhs.getDept()));
			}
			return 0;
		}
	}

	/**
	 * 清表（清相应账号所有数据）
	 */
	public void clearTables() {
		// Unlike the other methods, this one does not reload an empty account; it logs and
		// returns, so nothing is deleted without an account.
		if (TextUtils.isEmpty(account)) {
			Logger.getInstance().errorTagged("DB", "clear table curr account empty");
			return;
		}
		// getRowCount counts the rows of every account in t_contact, so the before and after
		// figures logged below differ by the number of contact rows this delete removed.
		int preTotalRows = getRowCount();
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			// Both deletes use the same account argument, so contacts and the version row are
			// removed together, and afterwards getCver returns an empty string for this account.
			String[] whereArgs = { account };
			/** 清联系人表 **/
			sqLiteDatabase.delete("t_contact", "account=?", whereArgs);
			/** 清版本号 **/
			sqLiteDatabase.delete("t_cver", "account=?", whereArgs);
			sqLiteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int afterTotalRows = getRowCount();
		Logger.getInstance().debug("clear table ->  preTotalRows : " + preTotalRows + ", afterTotalRows : " + afterTotalRows);
	}

	/**
	 * 数据库中数据行数
	 */
	public int getRowCount() {
		int count = 0;
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			// count(1) counts every row, whatever its account. An aggregate query returns exactly
			// one row, so column 0 after moveToNext holds the count, which is 0 for an empty
			// table.
			Cursor cursor = sqLiteDatabase.rawQuery("select count(1) from t_contact", null);
			cursor.moveToNext();
			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
