/*
 * Turns contact records received from the server into writes on the app's content provider,
 * covering a contact table, a collect table and a lookup table used for search. doOptAnalyse
 * dispatches each record by actionType: inserts are queued in the static insertContactOpts list
 * and reach the database only when executeContactOpertions runs, while deletes and updates of
 * existing rows are applied at once. doUpdateLookUp builds one lookup row per search key (number,
 * name, pinyin initials, full pinyin, short number, department name) and flushes insertLookupOpts
 * after every 1000 records and after the last one. Both queues are static, so all callers share
 * them, and each execute call clears its own queue.
 */
package com.evrerel.chinamobile.contact.asyncTask.base;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 对从服务器端获得的联系人数据进行处理
 * 类ContactProcess的功能:
 * 1)预处理通讯录联系人数据
 */
public class ContactProcess {
    /**
     * Built on the first pinyin conversion and reused afterwards.
     */
    private static HanyuPinyinOutputFormat outputFormat;
    /**
     * Caches the first pinyin reading of each Chinese character for the life of the process.
     * Characters with no reading are not cached, so they are looked up again next time.
     */
    private static HashMap<Character, String> pinyinMap = new HashMap<Character, String>();
    /**
     * Application context taken when the class is first loaded; every provider query and batch in
     * this class goes through it.
     */
    private static Context mContext = RCSApp.getInstance();
    /**
     * Holds the list last passed to doOptAnalyse.
     */
    private static ArrayList<ContactInfo> mContact;
    private static HashMap<String, String> mOrgMap;
    /**
     * Pending contact-table inserts, filled by insertOptAnalyse and emptied by
     * executeContactOpertions.
     */
    private static ArrayList<ContentProviderOperation> insertContactOpts = new ArrayList<ContentProviderOperation>();
    /**
     * Pending lookup-table inserts, filled by insertLookupContact and emptied by
     * executeLookupOpertions.
     */
    private static ArrayList<ContentProviderOperation> insertLookupOpts = new ArrayList<ContentProviderOperation>();

    /**
     * These values serve as the SparseArray keys in getSearchKeys and are stored in each lookup
     * row's index_type column.
     */
    public static final int CAPITAL = 1;//拼音首字母
    public static final int FULLNAME = 2;//拼音
    public static final int SEGMENTEDNAME = 3;
    public static final int NUMBER = 4;//电话号码
    public static final int NAME = 5;
    public static final int SHORTNUMBER = 6;
    public static final int ORGANIZATIONNAME = 7;//部门名称

    /**
     * 对要插入或删除或更新的通讯录联系人数据进行计算.
     * actionType: 1 插入, 2 删除, 3 更新, 其他按插入处理
     */
    public static void doOptAnalyse(ArrayList<ContactInfo> array, HashMap<String, String> mapOrg) {
        mContact = array;
        mOrgMap = mapOrg;
        for (int i = 0; i < mContact.size(); i++) {
            ContactInfo item = mContact.get(i);
            // Action 1 and any unlisted value both queue an insert; for example, actionType 0 is
            // treated as a new contact.
            switch(item.actionType) {
                case 1:
                    insertOptAnalyse(item);
                    break;
                case 2:
                    deleteOptAnalyse(item);
                    break;
                case 3:
                    updateOptAnalyse(item);
                    break;
                default:
                    insertOptAnalyse(item);
                    break;
            }
        }
    }

    /**
     * 对要插入或更新的联系人的look up表进行数据更新.
     * 每1000条及最后一条时提交一次.
     */
    public static void doUpdateLookUp(Vector<ContactInfo> array) {
        int count = array.size();
        try {
            for (int i = 0; i < count; i++) {
                ContactInfo item = array.get(i);

                // Action 2 adds nothing here, because deleteOptAnalyse has already removed that
                // contact's lookup rows.
                switch(item.actionType) {
                    case 1:
                        insertLookupContact(item);
                        break;
                    case 3:
                        updateLookupContact(item);
                        break;
                    case 2:
                        break;
                    default:
                        insertLookupContact(item);
                        break;
                }

                // Flushes after every 1000th record and after the last one. For example, 2500
                // records give batches for records 1-1000, 1001-2000 and 2001-2500, with each
                // inserted or updated record adding six rows. An empty vector flushes nothing.
                if ((i + 1) % 1000 == 0 || i == count - 1) {
                    executeLookupOpertions();
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
        }

    }

    /**
     * 向数据库提交数据更新.
     */
    public static void executeContactOpertions() {
        // Applies all queued contact inserts as one batch under the provider authority.
        ContentResolver resolver = mContext.getContentResolver();
        
        try {
        	resolver.applyBatch("com.evrerel.chinamobile.provider", insertContactOpts);
		} catch (Exception e) {
			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
		}
        // The queue is cleared even when applyBatch throws, so a failed batch is dropped rather
        // than retried.
        insertContactOpts.clear();
    }

    /**
     * 向数据库提交数据更新.
     */
    public static  void executeLookupOpertions() {
        ContentResolver mContentResolver = mContext.getContentResolver();
        try {
        	mContentResolver.applyBatch("com.evrerel.chinamobile.provider", insertLookupOpts);
		} catch (Exception e) {
			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
		}
        // The queue is cleared even when applyBatch throws, so a failed batch is dropped rather
        // than retried.
        insertLookupOpts.clear();
    }

    /**
     * 对要插入数据库的联系人信息进行计算.
     */
    private static void insertOptAnalyse(ContactInfo item) {
        // Builds one insert from the record. sort_key is always stored empty, and nothing is
        // written until executeContactOpertions runs.
        ContentValues values = new ContentValues();
        values.put("uid", item.uid);
        values.put("name", item.name);
        values.put("telephonenum", item.tele);
        values.put("fixedtelephone", item.fixed_tele);
        values.put("position", item.position);
        values.put("position_name", item.position_name);
        values.put("imag_path", item.imag);
        values.put("short_num", item.shortnum);
        values.put("sort_key", "");
        values.put("sort_num", item.sort_num);
        values.put("organization", item.organization_path);
        values.put("emailaddress", item.email);
        values.put("organiztion_name", item.organizationName);
        values.put("pinyin", item.pinyin);
        values.put("pinyin_head", item.pinyin_head);
        values.put("imacct", item.imacct);
        insertContactOpts.add(ContentProviderOperation.newInsert(RcsContract.Contact2.CONTACT_URI)
                .withValues(values).build());
        
    }

    /**
     * 对要更新的联系人数据进行计算.
     */
    private static void updateOptAnalyse(ContactInfo item) {
        ArrayList<ContentProviderOperation> opt = new ArrayList<ContentProviderOperation>();
        // Looks up the current row by uid. The query sees only rows already applied, not inserts
        // still waiting in insertContactOpts.
        Cursor cursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI, null, "uid=?", new String[]{item.uid}, null);
        if (cursor == null || cursor.getCount() <= 0) {// 原先不存在此联系人，执行插入
            insertOptAnalyse(item);
        } else {// 原先存在，执行更新
        	// The update is applied at once in its own batch and writes every contact column
        	// except uid.
        	opt.add(ContentProviderOperation.newUpdate(RcsContract.Contact2.CONTACT_URI)
                    .withSelection("uid=?", new String[]{item.uid})
                    .withValue("name", item.name)
                    .withValue("telephonenum", item.tele)
                    .withValue("fixedtelephone", item.fixed_tele)
                    .withValue("position", item.position)
                    .withValue("position_name", item.position_name)
                    .withValue("imag_path", item.imag)
                    .withValue("short_num", item.shortnum)
                    .withValue("sort_key", "")
                    .withValue("sort_num", item.sort_num)
                    .withValue("organization", item.organization_path)
                    .withValue("organiztion_name", item.organizationName)
                    .withValue("pinyin", item.pinyin)
                    .withValue("pinyin_head", item.pinyin_head)
                    .withValue("emailaddress", item.email)
                    .withValue("imacct", item.imacct).build());
        	
        	try {
            	mContext.getContentResolver().applyBatch("com.evrerel.chinamobile.provider", opt);
    		} catch (RemoteException e) {
    			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
    		} catch (OperationApplicationException e) {
    			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
    		}
        }
        opt.clear();
        opt = null;
        if (cursor != null) {
        	cursor.close();
        }
        
        // Whether the contact was updated or newly queued, it is also refreshed in the collect
        // table, but only if a row with the same uid already exists there. This update leaves
        // fixedtelephone, sort_num, pinyin, pinyin_head and imacct untouched.
        Cursor cursorCollect = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, "uid=?", new String[]{item.uid}, null);
        if (cursorCollect != null && cursorCollect.getCount() > 0) {
        	 ArrayList<ContentProviderOperation> optCollect = new ArrayList<ContentProviderOperation>();
        	optCollect.add(ContentProviderOperation.newUpdate(RcsContract.Contact2.CONTACT_URI_COLLECT)
                    .withSelection("uid=?", new String[]{item.uid})
                    .withValue("name", item.name)
                    .withValue("telephonenum", item.tele)
                    .withValue("position", item.position)
                    .withValue("position_name", item.position_name)
                    .withValue("imag_path", item.imag)
                    .withValue("short_num", item.shortnum)
                    .withValue("sort_key", "")
                    .withValue("organization", item.organization_path)
                    .withValue("organiztion_name", item.organizationName)
                    .withValue("emailaddress", item.email).build());
        	
        	 try {
        		 mContext.getContentResolver().applyBatch("com.evrerel.chinamobile.provider", optCollect);
     		} catch (RemoteException e) {
     			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
     		} catch (OperationApplicationException e) {
     			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
     		}
        	
        	optCollect.clear();
        	optCollect = null;
        }
        
        if (cursorCollect != null) {
        	cursorCollect.close();
        }
    }

    /**
     * 对要删除的联系人数据进行计算.
     */
    private static void deleteOptAnalyse(ContactInfo item) {
        // Removes the uid from the contact, collect and lookup tables in one immediate batch, so a
        // later lookup pass needs no work for it.
        ArrayList<ContentProviderOperation> optContact = new ArrayList<ContentProviderOperation>();
        optContact.add(ContentProviderOperation.newDelete(RcsContract.Contact2.CONTACT_URI).withSelection("uid=?", new String[]{item.uid}).build());
        optContact.add(ContentProviderOperation.newDelete(RcsContract.Contact2.CONTACT_URI_COLLECT).withSelection("uid=?", new String[]{item.uid}).build());
        optContact.add(ContentProviderOperation.newDelete(RcsContract.Contact2.LOOKUP_URI).withSelection("uid=?", new String[]{item.uid}).build());
        
        try {
        	mContext.getContentResolver().applyBatch("com.evrerel.chinamobile.provider", optContact);
		} catch (RemoteException e) {
			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
		} catch (OperationApplicationException e) {
			MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
		}
        optContact.clear();
        optContact = null;
 
    }

    /**
     * 往查找表中插入需要插入的联系人信息
     */
    private static void insertLookupContact(ContactInfo contact) {
        // Queues one lookup row per key, six per contact. All six share the contact fields and
        // differ only in key and index_type.
        SparseArray<String> keys = getSearchKeys(contact);
        int size = keys.size();
        for (int i=0; i<size; ++i) {
            int key = keys.keyAt(i);
            ContentValues values = new ContentValues();
            values.put("uid", contact.uid);
            values.put("name", contact.name);
            values.put("telephonenum", contact.tele);
            values.put("imag_path", contact.imag);
            // Every row carries the pinyin initials here, whatever its own key is.
            values.put("pinyin_name_key", keys.get(CAPITAL));
            values.put("str_index", -1);
            values.put("str_size", -1);
            values.put("position", contact.position);
            values.put("organization", contact.organization_path);
            values.put("key", keys.get(key));
            // name_key holds the formatted phone number, not a name.
            values.put("name_key", ContactsUtil.formatPhoneNumber(contact.tele));
            values.put("weight", contact.weight);
            values.put("index_type", key);
            values.put("imacct", contact.imacct);
            insertLookupOpts.add(ContentProviderOperation.newInsert(RcsContract.Contact2.LOOKUP_URI).withValues(values).build());
        }
    }

    /**
     * 往查找表中更新联系人信息
     */
    private static void updateLookupContact(ContactInfo item) {
        // Old rows are deleted immediately, while their replacements are only queued. Until the
        // next flush, the contact has no lookup rows.
        deleteLookupContact(item);
        insertLookupContact(item);
    }

    /**
     * 将存在于查找表中的查找滤除
     */
    private static void deleteLookupContact(ContactInfo item) {
    	ArrayList<ContentProviderOperation> optLook = new ArrayList<ContentProviderOperation>();
    	optLook.add(ContentProviderOperation.newDelete(RcsContract.Contact2.LOOKUP_URI)
        				.withSelection("uid=?", new String[]{item.uid}).build());
    	
    	try {
    		mContext.getContentResolver().applyBatch("com.evrerel.chinamobile.provider", optLook);
    	} catch (RemoteException e) {
    		MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
    	} catch (OperationApplicationException e) {
    		MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
    	}
    	optLook.clear();
    	optLook = null;
    }

    /**
     * 获取联系人信息对应的key
     */
    private static SparseArray<String> getSearchKeys(ContactInfo contact) {
        // SparseArray grows past the initial capacity of 2 and keeps its keys sorted, so rows come
        // out in index_type order 1, 2, 4, 5, 6, 7. A null field is still stored under its key and
        // produces a row with a null key column.
        SparseArray<String> searchKey = new SparseArray<String>(2);
        searchKey.put(NUMBER, contact.tele);
        searchKey.put(NAME, contact.name);
        // contact.name must be non-null, because the pinyin step calls toCharArray on it.
        String[] nameArray = getPinYinStringAndHeadChars(contact.name);
        searchKey.put(CAPITAL, nameArray[0]);
        searchKey.put(FULLNAME, nameArray[1]);
        searchKey.put(SHORTNUMBER, contact.shortnum);
        searchKey.put(ORGANIZATIONNAME, contact.organizationName);
        return searchKey;
    }

    /**
     * 获得字符串的拼音
     */
    private static String[] getPinYinStringArray(String name) {
        // Maps each char of name to one string. A Chinese character becomes its first lowercase,
        // toneless pinyin reading, with ü written as v; any other char stays as itself. The result
        // always has exactly one entry per char.
        char[] srcChars = name.toCharArray();
        if (outputFormat == null) {
            outputFormat = new HanyuPinyinOutputFormat();
            //小写
            outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            //不带音调
            outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            outputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        }

        String[] charArray = new String[srcChars.length];
        String[] result = null;
        for (int i = 0, size = srcChars.length; i < size; i++) {
            char src = srcChars[i];
            // Only the basic CJK range U+4E00 to U+9FA5 is converted; a digit or a Latin letter,
            // for example, is kept as a one-char string.
            if (String.valueOf(srcChars[i]).matches("[\\u4E00-\\u9FA5]+")) {// 如果是中文
                if (!pinyinMap.containsKey(src)) {
                    try {
                        result = PinyinHelper.toHanyuPinyinStringArray(src, outputFormat);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        MyLogger.getLogger(ContactProcess.class.getName()).e("", e);
                    }
                    if (result == null) {
                        // A character with no reading maps to an empty string, which later adds
                        // nothing to either pinyin key.
                        charArray[i] = "";
                    } else {
                        // For a character with several readings, only the first is used and
                        // cached.
                        charArray[i] = result[0];
                        pinyinMap.put(src, result[0]);
                    }
                } else {
                    charArray[i] = pinyinMap.get(src);
                }
            } else {// 如果不是中文
                charArray[i] = String.valueOf(src);
            }
        }
        return charArray;
    }


    /**
     * 获取联系人名字的所有拼音
     * 返回 {拼音首字母, 全拼}
     */
    private static String[] getPinYinStringAndHeadChars(String name) {
        String[] pinyinArray = getPinYinStringArray(name);
        StringBuilder pingying = new StringBuilder();
        StringBuilder shouzimu = new StringBuilder();
        // Empty units are skipped. For example, 张三 gives [zhang, san], so the initials are zs and
        // the full pinyin is zhangsan. A mixed name such as Li明 gives [L, i, ming], so the
        // initials are Lim and the full pinyin is Liming, because every non-Chinese char counts as
        // its own unit.
        for (int i = 0; i < pinyinArray.length; ++i) {
            String pingyingUnit = pinyinArray[i];
            if (!TextUtils.isEmpty(pingyingUnit)) {
                pingying.append(pingyingUnit);
                shouzimu.append(pingyingUnit.charAt(0));
            }
        }
        return new String[]{shouzimu.toString(), pingying.toString()};
    }
}
