/*
 * Parses a JSON array of organizations with their people, writes the organizations to the app's
 * provider, then feeds the people in batches to ContactProcess, all inside doInBackground.
 * getOrganizationsFromJSON returns a two-slot SparseArray, slot 0 holding the organizations and
 * slot 1 the contacts. updateOrganizationsDataBase runs deletes and updates at once but queues
 * inserts in insertOrganOpts, which executeContactOpertions flushes. Progress goes to
 * LoadContactProgress, 12 after parsing and up to 100 after the last batch. mSaveFailed, set by
 * any caught exception or failed batch, keeps onPostExecute from storing updateTime.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactProcess;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.LoadContactProgress;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import com.evrerel.chinamobile.util.StringUtils;

public class ContactDataParseTask extends AsyncTask {

    private Context mContext;
    private JSONArray mJsonArrayContacts;
    /**
     * Only organization inserts are queued here; executeContactOpertions empties it after each
     * applyBatch.
     */
    private ArrayList<ContentProviderOperation> insertOrganOpts = new ArrayList<ContentProviderOperation>();//保存到数据库用
    private Vector<ContactInfo> contacts = null;
    /**
     * Stored in the settings row keyed updatetime once the whole pass succeeds.
     */
    private String updateTime = "0";
    private LoadContactProgress progress;
    /**
     * Written on the background thread, read in onPostExecute after doInBackground has returned.
     */
    private boolean mSaveFailed = false;

    public ContactDataParseTask(Context context, JSONArray mJsonArrayContacts, String updateTime, LoadContactProgress progress) {
        this.mContext = context;
        this.mJsonArrayContacts = mJsonArrayContacts;
        this.updateTime = updateTime;
        this.progress = progress;
    }

    @Override
    protected Object doInBackground(Object... params) {
        MyLogger.getLogger().e("解析数据并存储开始time=" + System.currentTimeMillis());
        // Null or empty input skips all work, yet onPostExecute still stores updateTime because
        // mSaveFailed stays false.
        if (mJsonArrayContacts != null && mJsonArrayContacts.size() > 0) {
            try {
                // Handed to updateOrganizationsDataBase and then to every
                // ContactProcess.doOptAnalyse call.
                HashMap<String, String> orgMap = new HashMap<String, String>();
                // On a JSONException getOrganizationsFromJSON returns null, so map.get below
                // throws and the outer catch sets mSaveFailed.
                SparseArray<Object> map = getOrganizationsFromJSON(mJsonArrayContacts);
                ContactOrganization[] organs = (ContactOrganization[]) map.get(0);
                contacts = (Vector<ContactInfo>) map.get(1);

                // Twelve percent marks the end of parsing; the other 88 are spread over the
                // contact batches.
                updateProgress(12);

                //更新组织数据
                updateOrganizationsDataBase(organs, orgMap);

                int size = 0;
                if (contacts == null) {
                    size = 0;
                } else {
                    size = contacts.size();
                }

                int insert_size = 0;
                // Batch size is about one twentieth of the contacts, capped at
                // ContactsUtil.INSERT_SIZE; for example 300 contacts give 15 if the cap is higher.
                if (size / 20 > ContactsUtil.INSERT_SIZE) {
                    insert_size = ContactsUtil.INSERT_SIZE;
                } else {
                    insert_size = size / 20;
                }

                // A floor of 2 keeps insert_size / 2 at 1 or more, so the modulo divisors below
                // are never zero; 30 contacts give 1, raised here to 2.
                if (insert_size < 2) {
                    insert_size = 2;
                }

                //解析联系人数据
                if (size > 0) {
                    ArrayList<ContactInfo> arraylist = new ArrayList<ContactInfo>();
                    for (int i = 0; i < size; i++) {

                        // Cancelling stops between contacts; AsyncTask then skips onPostExecute,
                        // so neither notifySuccess nor the updateTime write happens.
                        if (isCancelled()) {
                            return null;
                        }

                        arraylist.add(contacts.get(i));
                        // With k = insert_size / 2, the absolute remainder lies in 0..k-1, so
                        // temp_size falls between k and 2k-1; insert_size 15 gives 7 to 13, and
                        // insert_size 2 always gives 1, flushing after every contact.
                        Random random = new Random();
                        int temp_size = Math.abs(random.nextInt() % (insert_size / 2));
                        temp_size = insert_size / 2 + temp_size;//大小大于insert_size/2，小于insert_size
                        // The flush test uses the running index against a size drawn anew for each
                        // contact, so batch lengths vary; the last contact always forces a flush
                        // so nothing stays unsaved.
                        if ((i + 1) % temp_size == 0 || i == size - 1) {
                            ContactProcess.doOptAnalyse(arraylist, orgMap);
                            ContactProcess.executeContactOpertions();
                            arraylist.clear();
                            // Maps processed count onto 12..100: with 200 contacts, after 50 it
                            // reports (50/200)*88+12 = 34.
                            updateProgress((int) (((i + 1.0) / size) * 88 + 12));
                        }
                    }
                }
            } catch (Exception e) {
                MyLogger.getLogger(ContactDataParseTask.class.getName()).e("",e);
                mSaveFailed = true;
            }
        }
        MyLogger.getLogger().e("解析数据并存储结束time=" + System.currentTimeMillis());
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Reports completion, and stores updateTime only when parsing and saving succeeded.
        ContactsUtil.getInstance(mContext).notifySuccess();
        if (mSaveFailed) {
            return;
        }
        //记录上次更新通讯录的时间
        ContentValues insertValues = new ContentValues();
        // Only an existing row with param_key updatetime is changed; no row is inserted here.
        insertValues.put("param_value", updateTime);
        String where = "(param_key='updatetime')";
        try {
            mContext.getContentResolver().update(RcsContract.Contact2.SETTING_URI, insertValues, where, null);
        } catch (Exception e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("",e);
        }
    }

    /**
     * 更新organizations数据库
     */
    private void updateOrganizationsDataBase(ContactOrganization[] organs, HashMap<String, String> orgsMap) {
        // actionType 1 inserts, 2 deletes, 3 updates and any other value inserts. Deletes and
        // updates reach the provider immediately while inserts wait in the queue, so the database
        // sees them in a different order than they appear in organs.
        if (mContext == null || organs == null) {
            return;
        }
        for (int i = 0; i < organs.length; i++) {
            switch (organs[i].getActionType()) {
                case 1:
                    insertOrganization(organs[i]);
                    break;
                case 2:
                    deleteOrganization(organs[i]);
                    break;
                case 3:
                    updateOrganization(organs[i]);
                    break;
                default:
                    insertOrganization(organs[i]);
                    break;
            }
        }
        // Flushes every queued insert, including those queued by updateOrganization for unknown
        // tags, in one batch after all organizations were visited.
        executeContactOpertions();
    }

    /**
     * 向organizations数据库插入记录
     */
    private void insertOrganization(ContactOrganization org) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("organiztion_tag", org.getTag());
        insertValues.put("organiztion_name", org.getName());
        insertValues.put("sort_num", org.getSortnum());
        // Without a parent tag the column is simply left out of the insert.
        if (org.getParentTag() != null) {
            insertValues.put("organiztion_parent_tag", org.getParentTag());
        }
        // haveChilds is true only when personList held at least one person.
        insertValues.put("organiztion_have_child", org.haveChilds() ? 1 : 0);
        insertOrganOpts.add(ContentProviderOperation.newInsert(RcsContract.Contact2.ORGANIZATION_URI).withValues(insertValues).build());
    }

    /**
     * 在 organizations数据库中删除记录
     */
    private void deleteOrganization(ContactOrganization org) {
    	mContext.getContentResolver().delete(RcsContract.Contact2.ORGANIZATION_URI, "organiztion_tag=?", new String[]{org.getTag()});
    }

    /**
     * 在 organizations数据库中更新记录
     */
    private void updateOrganization(ContactOrganization org) {
        // A tag with no existing row falls back to a queued insert, so an update for an unknown
        // organization creates it.
        Cursor orgCursor = mContext.getContentResolver().query(RcsContract.Contact2.ORGANIZATION_URI, null, "organiztion_tag=?", new String[]{org.getTag()}, null);
        if (orgCursor != null && orgCursor.getCount() > 0) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("organiztion_name", org.getName());
            if (org.getParentTag() != null) {
                updateValues.put("organiztion_parent_tag", org.getParentTag());
            }
            updateValues.put("sort_num", org.getSortnum());
            mContext.getContentResolver().update(RcsContract.Contact2.ORGANIZATION_URI, updateValues, "organiztion_tag=?", new String[]{org.getTag()});
            // The new name is also copied into every row of both the contact and the collect table
            // whose organization column equals this tag.
            ContentValues updateValuesForContact = new ContentValues();
            updateValuesForContact.put("organiztion_name", org.getName());
            mContext.getContentResolver().update(RcsContract.Contact2.CONTACT_URI, updateValuesForContact, "organization=?", new String[]{org.getTag()});
            mContext.getContentResolver().update(RcsContract.Contact2.CONTACT_URI_COLLECT, updateValuesForContact, "organization=?", new String[]{org.getTag()});
        } else {
            insertOrganization(org);
        }
        if (orgCursor != null) {
            orgCursor.close();
        }
    }

    /**
     * Sends all queued organization inserts as one batch to the provider authority; the queue is
     * empty afterwards whether or not the batch succeeded.
     */
    public void executeContactOpertions() {
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            // A failed batch is logged and keeps updateTime from being recorded. The queue is
            // cleared anyway, so those inserts are not retried in this pass.
            contentResolver.applyBatch("com.evrerel.chinamobile.provider", insertOrganOpts);
        } catch (Exception e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("",e);
            mSaveFailed = true;
        }
        insertOrganOpts.clear();
    }

    /**
     * 解析json字符串获得组织列表及联系人列表
     */
    public static SparseArray<Object> getOrganizationsFromJSON(JSONArray jsonarray) {
        // Any JSONException during parsing yields null instead of a partial result.
        SparseArray<Object> resultArray = null;
        try {
            resultArray = new SparseArray<Object>(2);
            MyLogger.getLogger().e("解析数据开始time=" + System.currentTimeMillis());
            int size = jsonarray.size();
            ContactOrganization[] orgs = new ContactOrganization[size];
            List<ContactInfo> contacts = new Vector<ContactInfo>();
            for (int i = 0; i < size; i++) {
                ContactOrganization org1 = new ContactOrganization();
                JSONObject Jorg = (JSONObject) jsonarray.get(i);
                // getLong returns null for a missing id, and String.valueOf then gives the tag
                // "null".
                org1.setTag(String.valueOf(Jorg.getLong("id")));
                org1.setName(Jorg.getString("name"));
                org1.setParentTag(Jorg.getString("parentId"));//获得父节点
                    org1.setSortnum(Jorg.getIntValue("priority"));
                // Organizations without actionType default to 1, the insert case.
                if (Jorg.containsKey("actionType")) {
                    org1.setActionType(Jorg.getIntValue("actionType"));
                } else {
                    org1.setActionType(1);
                }

                JSONArray employes = null;
                // If reading personList throws, the error is logged and the organization is
                // treated as having no people.
                try {
                    employes = Jorg.getJSONArray("personList");
                } catch (Exception e) {
                    MyLogger.getLogger(ContactDataParseTask.class.getName()).e("",e);
                }

                if (employes == null) {
                    org1.setHaveChilds(false);
                } else {
                    int employesCount = employes.size();
                    if (employesCount > 0) {
                        org1.setHaveChilds(true);
                        for (int j = 0; j < employesCount; j++) {
                            ContactInfo info = new ContactInfo();
                            JSONObject em = (JSONObject) employes.get(j);
                            info.name = CommonUtil.getJsonStringValue("name", "", em);
                            info.email = CommonUtil.getJsonStringValue("email", "", em);
                            info.tele = CommonUtil.getJsonStringValue("phone", "", em);
                            info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
                            // Each person carries its organization's name and tag, which is how
                            // contacts link back to organizations.
                            info.organizationName = org1.getName();
                            info.organization_path = org1.getTag();
                            info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
                            info.uid = CommonUtil.getJsonStringValue("id", "", em);
                            //头像
                            String isdefaultpicture = CommonUtil.getJsonStringValue("isdefaultpicture", "", em);
                            // The avatar URL is kept only when isdefaultpicture is exactly "0";
                            // otherwise imag keeps its default.
                            if (TextUtils.equals(isdefaultpicture, "0")) {
                                info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
                            }
                            info.position = CommonUtil.getJsonStringValue("position", "", em);
                            info.position_name = CommonUtil.getJsonStringValue("title", "", em);
                            // A missing actionType or priority falls back to 1 and 0 respectively.
                            info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                            info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
                            info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
                            info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
                            // visibility and backup are assigned only when the key exists, so
                            // ContactInfo's own defaults stay otherwise.
                            if (em.containsKey("leaderPhoneVisibility")) {
                                info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
                            }
                            if (em.containsKey("note")) {
                                info.backup = CommonUtil.getJsonStringValue("note", "", em);
                            }
                            info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
                            contacts.add(info);
                        }
                    }
                }
                // The parent tag is rebuilt from the numeric parentId, replacing the string set
                // above: 5 becomes "5" and a missing parentId becomes null.
                org1.setParentTag(Jorg.getLong("parentId") == null ? null : String.valueOf(Jorg.getLong("parentId")));
                org1.setName(Jorg.getString("name"));
                orgs[i] = org1;

            }
            resultArray.put(0, orgs);
            resultArray.put(1, contacts);
            MyLogger.getLogger().e("解析数据结束time=" + System.currentTimeMillis());
        } catch (JSONException e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("",e);
            resultArray = null;
        }
        return resultArray;
    }

    /**
     * The listener is optional; with none, updates are dropped.
     */
    private void updateProgress(int percent) {
        if (progress != null) {
            progress.setCurrentPersent(percent);
        }
    }
}
