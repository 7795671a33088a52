/*
 * Serves contact and organization data for the app from its content provider, keeps in-memory
 * caches of organizations and departments, and starts the network tasks for the contact directory
 * and friend endpoints. Local reads are ContentResolver queries on RcsContract.Contact2 URIs,
 * turned into ContactInfo or ContactOrganization objects by the shared cursor mappers. Server
 * loads run as AsyncTasks, and download outcomes are reported back through notifySuccess and
 * notifyFailed to a LoadTrigger whose interceptor reloads the organization map and root tree on a
 * new thread and then broadcasts a load-finished message. Organizations fetched one at a time are
 * stored by updateOrgCacheMap with a timestamp, and loadDataByOrgIdFromServer and
 * loadMyDepartmentFromServer answer from that cache while an entry is younger than period. The
 * cache maps are reached from worker threads, so most methods that touch them synchronize on the
 * single instance.
 */
package com.evrerel.chinamobile.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.asyncTask.CollectListTask;
import com.evrerel.chinamobile.contact.asyncTask.DownloadContactVisibilityTask;
import com.evrerel.chinamobile.contact.asyncTask.DownloadContactsTask;
import com.evrerel.chinamobile.contact.asyncTask.GetContactInfoTask;
import com.evrerel.chinamobile.contact.asyncTask.GetFriendListInfoPostTask;
import com.evrerel.chinamobile.contact.asyncTask.GetFriendsTask;
import com.evrerel.chinamobile.contact.asyncTask.GetMyDepartmentTask;
import com.evrerel.chinamobile.contact.asyncTask.GetOrganazationTask;
import com.evrerel.chinamobile.contact.asyncTask.SearchContactsTask1;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.LoadContactProgress;
import com.evrerel.chinamobile.contact.bean.Organization;
import com.evrerel.chinamobile.contact.bean.Visibility;
import com.evrerel.chinamobile.contact.updateTimer.ContactUpdateTimer;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactObserver;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.smackx.XMPPLoginConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsUtil {

	/**
	 * Prefix that formatPhoneNumber puts in front of numbers that don't already carry a country
	 * code.
	 */
	public final static String COUNTRY_CODE = "+86";
	/**
	 * Token that startQuery passes to the async query handler for both cancelOperation and
	 * startQuery.
	 */
	public final static int TOKEN = 1111;
	public final static int INSERT_SIZE = 1000;
	public final static int SEARCH_SIZE = 200;
	/**
	 * Passed as the first argument of the LoadTrigger built in the constructor.
	 */
	public final static int TRIGGER_AMOUNT = 1;

	/**
	 * Endpoint URLs are built once, when the class is initialised, from the server base address
	 * held by the login configuration; a later change of that address is not seen by these fields.
	 * CONTACT_SERVER ends with its query key, so callers append the last update time.
	 */
	private static String CONTACT_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "contact_cmcc?lastupdatetime=";
	private static String CONTACT_VISIBILITY_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "visibility";
	private static String CONTACT_ORG_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "getorgper?orgId=";
	private static String CONTACT_ORGS_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "getorgpers?orgIds=";
	/**
	 * Public so other classes can build person-info requests; callers append one uid or several
	 * joined by commas.
	 */
	public static String CONTACT_CONTACT_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "personInfo?uids=";
	private static String CONTACT_SEARCH_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "searchPerson?";
	private static String CONTACT_FRIEND_LIST_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/list";
	private static String CONTACT_FRIEND_DETAIL_SERVER = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/detail?id=";
	private static String DELETE_FRIEND_CONTACT = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/delete?id=";
	private static String CONTACT_FRIEND_PHONE_LIST = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/phonelist";
	private static String ADD_FRIEND_CONTACT = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/add";
	private static String EDIT_FRIEND_CONTACT = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/edit";
	private static String SEARCH_FRIEND_CONTACT = XMPPLoginConfig.getInstance().getEasAddress() + "v1/friend/searchFriend";

    /**
     * Set true when the load trigger fires, and also writable through setHasUpdateFromServer.
     */
    private boolean hasUpdateFromServer = false;
    /**
     * Stays true until the trigger interceptor first runs; clean sets it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * Raised when an avatar URL is written and lowered each time loadMyDepartment rebuilds the
     * department list.
     */
    private boolean isRefreshMyDepartment=false;

    private LoadTrigger loadTrigger = null;
    private List<ContactsListener> contactsLoadListenerList = null;
    /**
     * Root of the organization tree, built lazily by getRootOrganization and dropped by cleanCache
     * so the next call rebuilds it from the provider.
     */
    private ContactOrganization root = null;
	/**
	 * Volatile because loadMyDepartment swaps in a newly built list and map as whole objects
	 * rather than editing them in place.
	 */
	private volatile List<ContactOrganization> myDepartmentList = null;
	private volatile HashMap<String, ContactOrganization> myDepartmentMap = null;
    /**
     * Organizations keyed by tag, written together with orgTimeStamp in updateOrgCacheMap, so an
     * org present here always has a timestamp of when it was stored.
     */
    private volatile HashMap<String, ContactOrganization> orgCacheMap = null;
    /**
     * Per-organization visibility keyed by organization_id, filled by loadVisibilityData.
     */
    private HashMap<String, Visibility> visibilityData = null;
    /**
     * A value of 1 means leaders are visible; any other value makes getAllLeaderVisibility return
     * false.
     */
    private int allLeaderVisibility = 1;
    private int allLeaderPhoneVisibility = 1;
    /**
     * Replaced with a new object on every updateContactsFromServer and handed to that download
     * task, so getLoadContactProgress reports the newest download.
     */
    private LoadContactProgress loadContactProgress = null;
    /**
     * Milliseconds at which each orgCacheMap entry was stored; compared with period to decide
     * whether a cached org is still fresh.
     */
    private volatile HashMap<String, Long> orgTimeStamp = null;

    /**
     * Created on the first startUpdateTimer call and reused afterwards.
     */
    private ContactUpdateTimer mContactUpdateTimer = null;

	/**拉取联系人数据时间间隔，默认1小时**/
	private static long period = 60 * 60 * 1000;
	/**启动timer延时时间，默认0**/
	private static long delay = 0;

	private static ContactsUtil instance = null;
	
	/**
	 * Flat id-to-Organization index of every provider row, used by getOrganizationPath to walk up
	 * through parentId links.
	 */
	private HashMap<String, Organization> organizationMap;
	/**
	 * Each task field keeps the latest request of its kind so a new request can cancel the one
	 * still running.
	 */
	private GetMyDepartmentTask mGetMyDepartmentTask;
	private GetContactInfoTask mGetContactInfoTask;
	private GetOrganazationTask mDownloadOrgTask;
	private GetFriendsTask mGetFriendsTask;
    private SearchContactsTask1 searchContactsTask;
	private GetFriendListInfoPostTask mGetFriendListTask;

	private Context mContext;
	
	/**
	 * Cached record of the logged-in user, filled by getContactCurrentUser and cleared by
	 * cleanCache.
	 */
	private ContactInfo me;

	/**
	 * The given context is kept for every provider query and passed to the tasks this class
	 * starts.
	 */
	private ContactsUtil(Context context) {
		mContext = context;
		organizationMap = new HashMap<String, Organization>();
		orgCacheMap = new HashMap<String, ContactOrganization>();
		orgTimeStamp = new HashMap<String, Long>();
        contactsLoadListenerList = new ArrayList<ContactsListener>();
        loadContactProgress = new LoadContactProgress();
        // When LoadTrigger calls the interceptor, both flags are updated and the reload runs on a
        // fresh thread so the provider reads don't block whichever thread reported the result.
        loadTrigger = new LoadTrigger(TRIGGER_AMOUNT, new LoadTrigger.Interceptor() {
            @Override
            public void call() {
                hasUpdateFromServer = true;
                isFirstLoad = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // With null department ids, loadAllContacts does nothing, yet the trigger
                        // is still cleared afterwards.
                        loadAllContacts(ProfileDO.getInstance().getDepartmentIds());
                        loadTrigger.clear();
                    }
                }).start();
            }
        });
	}

	/**
	 * The context from the first call is the one kept; later calls return the existing object and
	 * ignore their argument.
	 */
	public static ContactsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsUtil(context);
		} 
		return instance;
	}

	/**
	 * Besides emptying the caches, resets the trigger and the progress object and nulls the static
	 * instance, so the next getInstance builds a new object with a fresh context.
	 */
	public synchronized void clean() {
		if(organizationMap != null) {
			organizationMap.clear();
		}
		orgCacheMap.clear();
		orgTimeStamp.clear();
		myDepartmentList = null;
		myDepartmentMap = null;
		root = null;
        isFirstLoad = true;
        loadTrigger.reset();
        loadContactProgress.clean();
        instance = null;
    }

    /**
     * Empties every cache, including the current-user record and visibility data, but leaves
     * isFirstLoad and the trigger untouched; loadAllContacts calls it before rebuilding.
     */
    private void cleanCache() {
        if(organizationMap != null) {
            organizationMap.clear();
        }
        orgCacheMap.clear();
        orgTimeStamp.clear();
        myDepartmentList = null;
        myDepartmentMap = null;
        root = null;
        me=null;
        visibilityData=null;
    }
	
	/**开启拉取timer 定时拉取联系人**/
	public void startUpdateTimer(){
        // Reuses one timer object, so repeated calls restart the same timer with the static period
        // and delay.
        if(mContactUpdateTimer == null){
            mContactUpdateTimer = new ContactUpdateTimer();
        }
        mContactUpdateTimer.start(period, delay);
    }
	
	/**取消拉取timer**/
	public void stopUpdateTimer(){
        if(mContactUpdateTimer != null){
            mContactUpdateTimer.stop();
        }
	}
	
	/**更新拉取联系人时间间隔
	 * @param period 联系人拉取时间间隔 单位为：ms
	 * */
	public void setUpdateTimerPeriod(long period){
		// Does nothing if the timer was never started; the static period field keeps its value.
		if(mContactUpdateTimer != null){
			mContactUpdateTimer.setPeriod(period);
		}
	}

	/**
	 * The array's contents are not read; only a non-null array lets the reload run. The rebuild
	 * runs under the instance lock so synchronized readers such as getOrganizationPath don't see a
	 * half-filled map, while the observer notification runs after the lock is released.
	 */
	public void loadAllContacts(String[] myOrgIdArray) {
        if (myOrgIdArray != null) {
            synchronized (this) {
                cleanCache();
                loadAllOrganizationMap();
                getRootOrganization();
            }

            MyLogger.getLogger("ContactsUtil").i("Load Finished");
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT,
					new MessageManager.Caller<IContactObserver>() {
						@Override
						public void call() {
							ob.IContactObserver_LoadFinish();
						}
					});
        }
	}

	/**
	 * Loads each organization row into organizationMap keyed by its tag; a later row with the same
	 * tag replaces an earlier one. An empty or null cursor leaves the map as it was.
	 */
	private void loadAllOrganizationMap() {
		Cursor cursor = mContext.getContentResolver().query(RcsContract.Contact2.ORGANIZATION_URI,
				null, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String organiztion_tag = cursor.getString(cursor.getColumnIndex("organiztion_tag"));
				String organiztion_name = cursor.getString(cursor.getColumnIndex("organiztion_name"));
				String organiztion_parent_tag = cursor.getString(cursor.getColumnIndex("organiztion_parent_tag"));
				Organization organization = new Organization();
				organization.id = organiztion_tag;
				organization.name = organiztion_name;
				organization.parentId = organiztion_parent_tag;
				organizationMap.put(organization.id, organization);
				cursor.moveToNext();
			}
		}
		if(cursor!=null){
			cursor.close();
		}
	}
	
	public void notifySuccess(){
        loadTrigger.success();
    }
    
    public void notifyFailed(){
        loadTrigger.fail();
    }
    
    public boolean isFirstLoad(){
        return isFirstLoad;
    }

    /**
     * Reads the all_leader_visibility setting. On an empty cursor isAfterLast is already true, so
     * the field becomes 0; a null cursor leaves the field unchanged.
     */
    private void loadAllLeaderVisibility(){
        int result = 0;
        String selection = "(param_key='all_leader_visibility')";
        Cursor organCursor = mContext.getContentResolver().query(RcsContract.Contact2.SETTING_URI,
                null, selection, null, null);
        if(organCursor != null) {
            if(!organCursor.isAfterLast()){
                organCursor.moveToFirst();
                result = organCursor.getInt(organCursor.getColumnIndex("param_value"));
            }
            if(organCursor!=null){
                organCursor.close();
            }
            allLeaderVisibility = result;
        }
    }

    /**
     * Same read as loadAllLeaderVisibility but for all_leader_phone_visibility, with the same
     * 0-on-empty and unchanged-on-null outcomes.
     */
    private void loadAllLeaderPhoneVisibility(){
        int result = 0;
        String selection = "(param_key='all_leader_phone_visibility')";
        Cursor organCursor = mContext.getContentResolver().query(RcsContract.Contact2.SETTING_URI,
                null, selection, null, null);
        if(organCursor != null) {
            if(!organCursor.isAfterLast()){
                organCursor.moveToFirst();
                result = organCursor.getInt(organCursor.getColumnIndex("param_value"));
            }
            if(organCursor!=null){
                organCursor.close();
            }
            allLeaderPhoneVisibility = result;
        }
    }

    /**
     * Adds rows to the existing map without clearing it first, so entries from an earlier load
     * stay unless a row with the same organization_id overwrites them.
     */
    private void loadVisibilityData(){
        if(visibilityData == null){
            visibilityData = new HashMap<String, Visibility>();
        }
        Cursor visiCursor = mContext.getContentResolver().query(RcsContract.Contact2.VISIBILITY_URI,
                null, null, null, null);
        if(visiCursor != null ){
            if(!visiCursor.isAfterLast()){
                visiCursor.moveToFirst();
                while (!visiCursor.isAfterLast()){
                    String orgId = visiCursor.getString(visiCursor.getColumnIndex("organization_id"));
                    String leaderView = visiCursor.getString(visiCursor.getColumnIndex("leader_visibility"));
                    String staffView = visiCursor.getString(visiCursor.getColumnIndex("staff_visibility"));
                    visibilityData.put(orgId, new Visibility(leaderView, staffView));
                    visiCursor.moveToNext();
                }
            }
        }
        if(visiCursor!=null){
            visiCursor.close();
        }
    }

    /**
     * 判断该组织机构下员工是否可见，目前始终可见
     * @param organId
     * @return
     */
    public boolean getContactVisibility(String position, String organId){

        // Both arguments are ignored; getContactListByOrgId and the async query handler still
        // route every row through here, so a per-organization rule can be added in this one place.
        return true;
    }

    /**
     * Reflects the value read from the settings table, where only 1 counts as visible.
     */
    public boolean getAllLeaderVisibility(){
        if(allLeaderVisibility == 1){
            return true;
        }else {
            return false;
        }
    }

    public boolean getAllLeaderPhoneVisibility(){
        // Returns true whatever allLeaderPhoneVisibility holds.
        return true;
    }

	/**
	 * 获取当前登录用户的联系人信息
	 * **/
	public synchronized ContactInfo getContactCurrentUser(){
		// The current user is found by matching the telephonenum column against the profile uid.
		// If several rows match, the last one read wins; a null result is not cached, so the next
		// call queries again.
		if (me == null) {
			Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
					null, "telephonenum = ?", new String[]{""+ ProfileDO.getInstance().getUid()}, null);
			ContactInfo info = null;
			if (contactCursor != null && contactCursor.getCount() > 0) {
				contactCursor.moveToFirst();
				while (!contactCursor.isAfterLast()) {
					info = getContactInfoFromCursor(contactCursor);
					contactCursor.moveToNext();
				}
			}
			if (contactCursor != null) {
				contactCursor.close();
			}
			me = info;
		}
		return me;
	}

	/**
	 * Looks up by the uid column; when several rows match, the last one wins, and null comes back
	 * when none match.
	 */
	public ContactInfo getContactInfoData(String uid) {
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "uid = ?", new String[]{""+ uid}, null);
		ContactInfo info = null;
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			while (!contactCursor.isAfterLast()) {
				info = getContactInfoFromCursor(contactCursor);
				contactCursor.moveToNext();
			}
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return info;
	}

	/**
	 * Maps the row the cursor is on without moving it. Pinyin is computed from the name only when
	 * the cursor has no pinyin column (index -1); when the column exists its stored value is used
	 * even if null. Example: a projection without pinyin and the name present gives a computed
	 * pinyin, while an empty name leaves "".
	 */
	public ContactInfo getContactInfoFromCursor(Cursor contactCursor){
		String name = contactCursor.getString(contactCursor
				.getColumnIndex("name"));
		String emailaddress = contactCursor
				.getString(contactCursor
						.getColumnIndex("emailaddress"));
		String telephonenum = contactCursor
				.getString(contactCursor
						.getColumnIndex("telephonenum"));
        String fixed_tele = contactCursor
                    .getString(contactCursor
                            .getColumnIndex("fixedtelephone"));
		String short_num = contactCursor
				.getString(contactCursor
						.getColumnIndex("short_num"));
		String uid = contactCursor
				.getString(contactCursor
						.getColumnIndex("uid"));
		String position = contactCursor
				.getString(contactCursor
						.getColumnIndex("position"));
		String position_name = contactCursor
				.getString(contactCursor
						.getColumnIndex("position_name"));
		String imag_path = contactCursor
				.getString(contactCursor
						.getColumnIndex("imag_path"));
		String organization = contactCursor
				.getString(contactCursor
						.getColumnIndex("organization"));
		String organizationName = contactCursor
				.getString(contactCursor
						.getColumnIndex("organiztion_name"));
		String pinyin = "";
        if(contactCursor.getColumnIndex("pinyin") == -1){
            if(!TextUtils.isEmpty(name)){
			    pinyin = PinYinUtility.converterToPinYin(name);
		    }
        }else {
            pinyin = contactCursor.getString(contactCursor.getColumnIndex("pinyin"));
        }
        String pinyin_head = "";
        if(contactCursor.getColumnIndex("pinyin_head") == -1){
            if(!TextUtils.isEmpty(name)){
                pinyin_head = PinYinUtility.getSorkKey(name);
            }
        }else {
            pinyin_head = contactCursor.getString(contactCursor.getColumnIndex("pinyin_head"));
        }
		String imacct = contactCursor
				.getString(contactCursor
						.getColumnIndex("imacct"));
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.name = name;
		contactInfo.email = emailaddress;
		contactInfo.tele = telephonenum;
        contactInfo.fixed_tele = fixed_tele;
		contactInfo.shortnum = short_num;
		contactInfo.uid = uid;
		contactInfo.position = position;
		contactInfo.position_name = position_name;
		contactInfo.imag = imag_path;
		contactInfo.organization_path = organization;
		contactInfo.organizationName = organizationName;
		contactInfo.imacct = imacct;
		contactInfo.pinyin = pinyin;
		contactInfo.pinyin_head = pinyin_head;
		return contactInfo;
	}

	/**
	 * Same mapping as getContactInfoFromCursor minus the pinyin fields, which keep the ContactInfo
	 * defaults; used for rows that may lack those columns.
	 */
	public ContactInfo getCollectInfoFromCursor(Cursor contactCursor) {
		String name = contactCursor.getString(contactCursor
				.getColumnIndex("name"));
		String emailaddress = contactCursor
				.getString(contactCursor
						.getColumnIndex("emailaddress"));
		String telephonenum = contactCursor
				.getString(contactCursor
						.getColumnIndex("telephonenum"));
		String fixed_tele = contactCursor
				.getString(contactCursor
						.getColumnIndex("fixedtelephone"));
		String short_num = contactCursor
				.getString(contactCursor
						.getColumnIndex("short_num"));
		String uid = contactCursor
				.getString(contactCursor
						.getColumnIndex("uid"));
		String position = contactCursor
				.getString(contactCursor
						.getColumnIndex("position"));
		String position_name = contactCursor
				.getString(contactCursor
						.getColumnIndex("position_name"));
		String imag_path = contactCursor
				.getString(contactCursor
						.getColumnIndex("imag_path"));
		String organization = contactCursor
				.getString(contactCursor
						.getColumnIndex("organization"));
		String organizationName = contactCursor
				.getString(contactCursor
						.getColumnIndex("organiztion_name"));

		String imacct = contactCursor
				.getString(contactCursor
						.getColumnIndex("imacct"));
		ContactInfo contactInfo = new ContactInfo();
		contactInfo.name = name;
		contactInfo.email = emailaddress;
		contactInfo.tele = telephonenum;
		contactInfo.fixed_tele = fixed_tele;
		contactInfo.shortnum = short_num;
		contactInfo.uid = uid;
		contactInfo.position = position;
		contactInfo.position_name = position_name;
		contactInfo.imag = imag_path;
		contactInfo.organization_path = organization;
		contactInfo.organizationName = organizationName;

		contactInfo.imacct = imacct;
		return contactInfo;
	}

	/**
	 * Reads only the telephonenum of the current row.
	 */
	public String getCollectInfoFromCursor1(Cursor contactCursor) {

		String telephonenum = contactCursor
				.getString(contactCursor
						.getColumnIndex("telephonenum"));
	return telephonenum;
}
	/**
	 * 通过手机号获取联系人信息
	 * @param phoneNum
	 * @return
     */
	public ContactInfo getContactByPhone(String phoneNum) {
		// Returns the first matching row only, unlike getContactCurrentUser, which keeps the last.
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "telephonenum = ?", new String[]{""+ phoneNum}, null);
		ContactInfo info = null;
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			info = getContactInfoFromCursor(contactCursor);
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return info;
	}

    public ContactInfo getContactByEmail(String email) {
		// Email match is exact; the first matching row is returned, or null.
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "emailaddress = ?", new String[]{"" + email}, null);
		ContactInfo info = null;
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			info = getContactInfoFromCursor(contactCursor);
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return info;
	}

	/**
	 * 通过手机号获取所有匹配的联系人信息
	 * @param phone
	 * @return
	 */
	public List<ContactInfo> getContactExtraByPhone(String phone){
		// Returns every row with this telephone number; the list is empty rather than null when
		// none match.
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "telephonenum = ?", new String[]{""+ phone}, null);
		List<ContactInfo> list = new ArrayList<>();
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			while (!contactCursor.isAfterLast()) {
				ContactInfo info = getContactInfoFromCursor(contactCursor);
				list.add(info);
				contactCursor.moveToNext();
			}
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return list;
	}

	public ContactInfo getContactByNumber(String phoneNum) {
		ContactInfo info = null;
		// Null or empty input returns null without a query. Otherwise the number may match the
		// mobile, short or fixed column, and the first row found is returned.
		if (!TextUtils.isEmpty(phoneNum)) {
			Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
					null, "telephonenum = ? or short_num = ? or fixedtelephone = ? ",
					new String[]{phoneNum, phoneNum, phoneNum}, null);
			info = null;
			if (contactCursor != null && contactCursor.getCount() > 0) {
				contactCursor.moveToFirst();
				info = getContactInfoFromCursor(contactCursor);
			}
			if (contactCursor != null) {
				contactCursor.close();
			}


		}
		return info;
	}

	public ContactInfo getContactByImacct(String imacct) {
		// Exact match on the imacct column; first row or null.
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "imacct = ?", new String[]{""+ imacct}, null);
		ContactInfo info = null;
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactCursor.moveToFirst();
			info = getContactInfoFromCursor(contactCursor);
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return info;
	}

	/**
	 * Copies tag, name, parent, sort number and the child flag, where only 1 counts as having
	 * children. The contact and sub-organization lists are left unset for the caller to fill.
	 */
	public ContactOrganization getOrganizationFromCursor(Cursor cursor){
		String organiztion_tag = cursor.getString(cursor.getColumnIndex("organiztion_tag"));
		String organiztion_name = cursor.getString(cursor.getColumnIndex("organiztion_name"));
		String organiztion_parent_tag = cursor.getString(cursor.getColumnIndex("organiztion_parent_tag"));
		int organiztion_sort_num = cursor.getInt(cursor.getColumnIndex("sort_num"));
		int organiztion_have_child = cursor.getInt(cursor.getColumnIndex("organiztion_have_child"));
		ContactOrganization organization= new ContactOrganization();
		organization.setTag(organiztion_tag);
		organization.setName(organiztion_name);
		organization.setParentTag(organiztion_parent_tag);
		organization.setSortnum(organiztion_sort_num);
		if(organiztion_have_child == 1){
			organization.setHaveChilds(true);
		}else {
			organization.setHaveChilds(false);
		}
		return organization;
	}
	
	/**
	 * Top-level organizations have parent tag 0; if several exist, the one with the lowest
	 * sort_num becomes the root. Only its direct contacts and first-level children are loaded, and
	 * the children carry no lists of their own. A null result is not cached, so a later call tries
	 * again.
	 */
	public synchronized ContactOrganization getRootOrganization(){
        if(root == null){
            Cursor cursor = mContext.getContentResolver().query(RcsContract.Contact2.ORGANIZATION_URI,
                    null, "organiztion_parent_tag = 0", null, "sort_num ASC");
            ContactOrganization org = null;
            if(cursor!=null && cursor.getCount() > 0){
                cursor.moveToFirst();
                org = getOrganizationFromCursor(cursor);
                org.setContactList(getContactListByOrgId(org.getTag(),org.getName()));
                org.setOrganizationList(getSubOrganizationListByID(org.getTag()));
            }
            if(cursor!=null){
                cursor.close();
            }
            root = org;
        }
        return root;
	}
    public ContactOrganization getRoot(){
        // Built from profile data alone, without a provider read, and never cached.
        ContactOrganization organization = new ContactOrganization();
            organization.setTag(ProfileDO.getInstance().getRootOrgId());
            organization.setName(ProfileDO.getInstance().getCompanyName());
            return organization;
    }
    public ContactOrganization getStaffDept(){
        // Takes the first department id and name, so both profile arrays must be non-null and
        // non-empty.
        ContactOrganization organization = new ContactOrganization();
        organization.setTag(ProfileDO.getInstance().getDepartmentIds()[0]);
        organization.setName(ProfileDO.getInstance().getDepartmentName()[0]);
        return organization;
    }
    /**
     * Returns null when the profile has no department ids. Names are read at the same index as
     * ids, so the names array needs at least as many entries.
     */
    public  ArrayList<ContactOrganization> getDepts(){
        ArrayList<ContactOrganization> list;
        if(ProfileDO.getInstance().getDepartmentIds()!=null){
            list=new ArrayList<ContactOrganization>();
            for(int i=0;i<ProfileDO.getInstance().getDepartmentIds().length;i++){
                ContactOrganization organization = new ContactOrganization();
                organization.setTag(ProfileDO.getInstance().getDepartmentIds()[i]);
                organization.setName(ProfileDO.getInstance().getDepartmentName()[i]);
                list.add(organization);
            }
        }else
            list=null;
        return list;
    }
    public ContactOrganization getStaffComapany(){
        // Built from the profile's staff company id and name, without a provider read.
        ContactOrganization contactOrganization=new ContactOrganization();
        contactOrganization.setTag(ProfileDO.getInstance().getStaffCompayID());
        contactOrganization.setName(ProfileDO.getInstance().getStarffComanyName());
        return contactOrganization;
    }
	public ContactOrganization getOrganizationByID(String id){
		// Same one-level build as getRootOrganization but for any tag, and the result is not
		// cached; null when no row has this tag.
		Cursor cursor = mContext.getContentResolver().query(RcsContract.Contact2.ORGANIZATION_URI,
				null, "organiztion_tag = ?", new String[]{id}, null);
		ContactOrganization org = null;
		if(cursor!=null && cursor.getCount() > 0){
			cursor.moveToFirst();
			org = getOrganizationFromCursor(cursor);
			org.setContactList(getContactListByOrgId(org.getTag(),org.getName()));
			org.setOrganizationList(getSubOrganizationListByID(org.getTag()));
		}
		if(cursor!=null){
			cursor.close();
		}
		return org;
	}
	
	/**
	 * Lists direct members ordered by sort_num and then uid. The organization name comes from the
	 * argument, not a column, and sort_num is filled here unlike in the other mappers. Returns
	 * null, not an empty list, when the organization has no rows.
	 */
	private List<ContactInfo> getContactListByOrgId(String id,String orgName){
		Cursor contactCursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				null, "organization = ?", new String[]{""+id}, "sort_num ASC,uid ASC");
		List<ContactInfo> contactList = null;
		if (contactCursor != null && contactCursor.getCount() > 0) {
			contactList = new ArrayList<ContactInfo>();
			contactCursor.moveToFirst();
			while (!contactCursor.isAfterLast()) {
				String name = contactCursor.getString(contactCursor
						.getColumnIndex("name"));
				String emailaddress = contactCursor
						.getString(contactCursor
								.getColumnIndex("emailaddress"));
				String telephonenum = contactCursor
						.getString(contactCursor
								.getColumnIndex("telephonenum"));
				String fixed_tele = contactCursor
						.getString(contactCursor
								.getColumnIndex("fixedtelephone"));
				String short_num = contactCursor
						.getString(contactCursor
								.getColumnIndex("short_num"));
				String uid = contactCursor
						.getString(contactCursor
								.getColumnIndex("uid"));
				String position = contactCursor
						.getString(contactCursor
								.getColumnIndex("position"));
				String position_name = contactCursor
						.getString(contactCursor
								.getColumnIndex("position_name"));
				String imag_path = contactCursor
						.getString(contactCursor
								.getColumnIndex("imag_path"));
				String organization = contactCursor
						.getString(contactCursor
								.getColumnIndex("organization"));
				int sort_num = contactCursor
						.getInt(contactCursor
								.getColumnIndex("sort_num"));
				String imacct = contactCursor
						.getString(contactCursor
								.getColumnIndex("imacct"));
				if(getContactVisibility(position,organization)){
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.name = name;
					contactInfo.email = emailaddress;
					contactInfo.tele = telephonenum;
					contactInfo.fixed_tele = fixed_tele;
					contactInfo.shortnum = short_num;
					contactInfo.uid = uid;
					contactInfo.position = position;
					contactInfo.position_name = position_name;
					contactInfo.imag = imag_path;
					contactInfo.organization_path = organization;
					contactInfo.organizationName = orgName;
					contactInfo.sort_num = sort_num;
					contactInfo.imacct = imacct;
					contactList.add(contactInfo);
				}
				contactCursor.moveToNext();
			}
		}
		if (contactCursor != null) {
			contactCursor.close();
		}
		return contactList;
	}
	
	/**
	 * Direct children only, ordered by sort_num; each child has no contact or sub-organization
	 * list. Returns null when there are none.
	 */
	private List<ContactOrganization> getSubOrganizationListByID(String id){
		Cursor subOrganCursor = mContext.getContentResolver().query(RcsContract.Contact2.ORGANIZATION_URI,
				null, "organiztion_parent_tag = ?", new String[]{id}, "sort_num ASC");
		List<ContactOrganization> organizationList = null;
		if(subOrganCursor!=null &&subOrganCursor.getCount() > 0){
			organizationList = new ArrayList<ContactOrganization>();
			subOrganCursor.moveToFirst();
			while(!subOrganCursor.isAfterLast()){
				String organiztion_tag = subOrganCursor.getString(subOrganCursor.getColumnIndex("organiztion_tag"));
				String organiztion_name = subOrganCursor.getString(subOrganCursor.getColumnIndex("organiztion_name"));
				String organiztion_parent_tag = subOrganCursor.getString(subOrganCursor.getColumnIndex("organiztion_parent_tag"));
				int organiztion_sort_num = subOrganCursor.getInt(subOrganCursor.getColumnIndex("sort_num"));
				int organiztion_have_child = subOrganCursor.getInt(subOrganCursor.getColumnIndex("organiztion_have_child"));
				ContactOrganization organization= new ContactOrganization();
				organization.setTag(organiztion_tag);
				organization.setName(organiztion_name);
				organization.setParentTag(organiztion_parent_tag);
				organization.setSortnum(organiztion_sort_num);
				if(organiztion_have_child == 1){
					organization.setHaveChilds(true);
				}else {
					organization.setHaveChilds(false);
				}
				organizationList.add(organization);
				subOrganCursor.moveToNext();
			}
		}
		if(subOrganCursor!=null){
			subOrganCursor.close();
		}
		return organizationList;
	}
	
	/**
	 * Counts rows through a count projection; 0 when the cursor is null or yields no row.
	 */
	public int getAllContactNum(){
		int num = 0;
		Cursor cursor = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				new String[]{"count('*')"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				num = cursor.getInt(0);
				cursor.close();
			}
		}
		return num;
	}

    public boolean isContactDataEmpty(){
        if (getAllContactNum() > 0){
            return false;
        }else {
            return true;
        }
    }

	/**
	 * Counts only the contacts whose organization column equals this id, not those in
	 * sub-organizations.
	 */
	public int getContactCountByOrgId(String id){
		int count = 0;
		Cursor cursor  = mContext.getContentResolver().query(RcsContract.Contact2.CONTACT_URI,
				new String[]{"count('*')"},
				"organization = ?", new String[]{id},null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Needs loadAllContacts to have filled organizationMap and root; otherwise the result is "".
	 * Walks up from the contact's organization, collecting names, until it reaches the root tag,
	 * then appends the root name. The loop starts at size-2, so the root is printed only when it
	 * is the sole entry. Example: contact in C, C's parent B, B's parent root R gives [C, B, R]
	 * and the path "B > C"; a contact directly under R gives "R".
	 */
	public synchronized String getOrganizationPath(ContactInfo contact){
		String path = "";
		if(root != null && contact!=null){
			ArrayList<String> orgList = new ArrayList<String>();
			Organization org = organizationMap.get(contact.organization_path);
			if(org != null && org.id != null){
				while(!org.id.equals(root.getTag())){
					orgList.add(org.name);
					org = organizationMap.get(org.parentId);
				}
				orgList.add(root.getName());
				if(orgList.size() == 0){
					path = "";
				}else if(orgList.size() == 1){
					path = orgList.get(0);
				}else {
					int size = orgList.size();
					for(int i = size- 2; i >= 0; i--){
						path += orgList.get(i);
						if(i > 0){
							path += " > ";
						}
					}
				}
			}
		}
		return path;
	}

	/**
	 * Writes the new avatar URL to every row with this phone number and raises
	 * isRefreshMyDepartment.
	 */
	public void updateContactAvatarUrlByPhone(String phone,String url){
		ContentValues updateValues = new ContentValues();
		updateValues.put("imag_path", url);
		mContext.getContentResolver().update(RcsContract.Contact2.CONTACT_URI,
				updateValues, "telephonenum = ?", new String[]{phone});
        isRefreshMyDepartment=true;
	}

	/**
	 * 备注保存成功后，写入缓存部门里的同一个人，再次打开时详情显示新备注
	 */
	public synchronized void updateContactNoteByPhone(String phone,String note){
		for(ContactOrganization org : orgCacheMap.values()){
			if(org.getContactList() != null){
				for(ContactInfo info : org.getContactList()){
					if(phone.equals(info.tele)){
						info.backup = note;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds from the profile on every call, so the result is never null: an empty list when the
	 * profile lacks department ids or names.
	 */
	public synchronized List<ContactOrganization> getMyDepartment() {
		loadMyDepartment();
		return myDepartmentList;
	}
	
	/**
	 * Rebuilds first, then looks up the id; unknown ids give null.
	 */
	public synchronized ContactOrganization getMyDepartmentById(String id) {
		loadMyDepartment();
		return myDepartmentMap.get(id);
	}
	
	/**
	 * Builds from the profile arrays, not the provider, and each entry carries only tag and name.
	 * Filling temporary collections before assigning the volatile fields means readers see either
	 * the old or the new complete set. The names array is indexed with the ids index, so it needs
	 * at least as many entries as ids; a length mismatch is only logged.
	 */
	private synchronized void loadMyDepartment(){
		MyLogger.getLogger("ContactsUtil").i("ContactsUtil loadMyDepartment.");
		isRefreshMyDepartment = false;
		ArrayList<ContactOrganization> tempDepartmentList = new ArrayList<ContactOrganization>();
		HashMap<String, ContactOrganization> tempDepartmentMap = new HashMap<String, ContactOrganization>();
		if((ProfileDO.getInstance().getDepartmentIds() != null) && (ProfileDO.getInstance().getDepartmentName() != null)){
			String[] ids = ProfileDO.getInstance().getDepartmentIds();
			String[] names = ProfileDO.getInstance().getDepartmentName();
			if(ids.length != names.length){
				MyLogger.getLogger("ContactsUtil").i("ids and names length is not same !");
			}
			for(int i = 0 ; i < ids.length ; i++){
				ContactOrganization org = new ContactOrganization();
				org.setTag(ids[i]);
				org.setName(names[i]);
				tempDepartmentList.add(org);
				tempDepartmentMap.put(org.getTag(), org);
			}
		}
		myDepartmentList = tempDepartmentList;
		myDepartmentMap = tempDepartmentMap;
	}


	public void registerListener(ContactsListener listener){
		// Null listeners are ignored; the same listener can be added twice and is then called
		// twice.
		if(contactsLoadListenerList != null && listener != null){
			contactsLoadListenerList.add(listener);
		}
	}
	
	public void unRegisterListener(ContactsListener listener){
		// Removes the first matching occurrence only.
		if(contactsLoadListenerList != null && contactsLoadListenerList.size() > 0){
			contactsLoadListenerList.remove(listener);
		}
	}

	/**
	 * REFRESH calls contactsChange on each listener; every other result is passed to loadFinished.
	 */
	private void notifyAllHandlers(final ContactsListener.LoadResult result){
		MyLogger.getLogger("ContactsUtil").e("Notify datachange");
		if(contactsLoadListenerList!=null&&contactsLoadListenerList.size()>0){
			ContactsListener temp = null;
			for(int i=0;i<contactsLoadListenerList.size();i++){
				temp = contactsLoadListenerList.get(i);
				if(result == ContactsListener.LoadResult.REFRESH){ 
					temp.contactsChange();
				}else {
					temp.loadFinished(result);
				}
			}
		}
	}

    public void loadDataForFirstTime(){
        // Resets the trigger so success and failure counting starts over, then starts the
        // download.
        loadTrigger.reset();
        loadDataFromServer();
    }

	/**
	 * Reads the stored updatetime and falls back to "0" when the row is missing or its value is
	 * null or empty, which sends 0 as the last update time. The download starts only if the
	 * provider returned a cursor at all.
	 */
	public void loadDataFromServer(){
		String selection = "(param_key='updatetime')";
		String updateTime = "0";
		Cursor organCursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Contact2.SETTING_URI,
				null, selection, null, null);
		if(organCursor != null) {
			if(!organCursor.isAfterLast()){
				organCursor.moveToFirst();
				String temp = organCursor.getString(organCursor.getColumnIndex("param_value"));
				if(temp != null && !temp.equals("")){
					updateTime = temp;
				}
			}
			if(organCursor!=null){
				organCursor.close();
			}
			updateContactsFromServer(updateTime);
		}
	}
	
	/**
	 * Same lookup as loadDataFromServer, returning the value without starting a download; "0" when
	 * nothing usable is stored.
	 */
	public String getLastUpdateTime(){
		String selection = "(param_key='updatetime')";
		String updateTime = "0";
		Cursor organCursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Contact2.SETTING_URI,
				null, selection, null, null);
		if(organCursor != null) {
			if(!organCursor.isAfterLast()){
				organCursor.moveToFirst();
				String temp = organCursor.getString(organCursor.getColumnIndex("param_value"));
				if(temp != null && !temp.equals("")){
					updateTime = temp;
				}
			}
			if(organCursor!=null){
				organCursor.close();
			}
		}
		return updateTime;
	}

	public void updateContactsFromServer(String updateTime){
		// A new progress object per call lets getLoadContactProgress follow this download. The
		// task runs on the thread-pool executor, so it can overlap the serial-executor tasks
		// below.
		loadContactProgress = new LoadContactProgress();
		DownloadContactsTask downloadTask = new DownloadContactsTask(false, mContext, loadContactProgress);
		MyLogger.getLogger().e(CONTACT_SERVER + updateTime);
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,CONTACT_SERVER + updateTime);
	}

    public void updateContactVisibilityFromServer(){
        // Runs on the thread-pool executor with a plain URL and no query parameters.
        DownloadContactVisibilityTask downloadTask = new DownloadContactVisibilityTask(false, mContext);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,CONTACT_VISIBILITY_SERVER);
    }

    public void setHasUpdateFromServer(boolean hasLoad){
        hasUpdateFromServer = hasLoad;
    }

	public synchronized void loadDataByOrgIdFromServer(final String orgId,final String name){
		// Empty ids are ignored. A cached org younger than period is answered at once with
		// LoadOrgFinish and SUCCESS, with no network use; otherwise the previous org task is
		// cancelled and a fresh one fetches this id. Example with the default one hour: stored 30
		// minutes ago means the cache is used, stored 61 minutes ago means a new fetch.
		if(!TextUtils.isEmpty(orgId)){
			final ContactOrganization org = orgCacheMap.get(orgId);
			Long orgTime = orgTimeStamp.get(orgId);
			if(org != null){
				if(System.currentTimeMillis() - (long)orgTime < period){
					final OrgTaskModel model = new OrgTaskModel();
					model.org = org;
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST,new MessageManager.Caller<IContactRequstObserver>() {
						@Override
						public void call() {
							ob.IContactRequstObserver_LoadOrgFinish(model, RequestResult.SUCCESS);
						}
					});
				}else {
					if(mDownloadOrgTask!=null){
						mDownloadOrgTask.cancel(true);
					}
					mDownloadOrgTask = new GetOrganazationTask(orgId,name,mContext);
					mDownloadOrgTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_ORG_SERVER + orgId);
				}
			}else {
				if(mDownloadOrgTask!=null){
					mDownloadOrgTask.cancel(true);
				}
				mDownloadOrgTask = new GetOrganazationTask(orgId,name,mContext);
				mDownloadOrgTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_ORG_SERVER + orgId);
			}
		}
	}

	public synchronized void loadMyDepartmentFromServer(String[] ids, String[] names){
		// Null or empty ids do nothing.
		if(ids!=null && ids.length > 0){
			boolean hasMyDep = false;
			boolean isUpdate = false;
			int count = 0;

			// Collects the cached organizations for the given ids, skipping any id with no cache
			// entry.
			ArrayList<ContactOrganization> orgList = new ArrayList<ContactOrganization>();
			for(String id:ids){
				if(orgCacheMap.get(id)!=null)
				orgList.add(orgCacheMap.get(id));
			}

			// The loop stops at the first id whose timestamp is older than period. hasMyDep is
			// rewritten for each id checked, so its final value comes from the last id examined.
			// Example: every id stored within the hour leaves hasMyDep true and isUpdate false,
			// and the cached list is returned.
			for(String id:ids){
				count++;
				MyLogger.getLogger().e("count="+count);
				if(orgTimeStamp.get(id)!=null){
					hasMyDep=true;
					MyLogger.getLogger().e("count1="+count);
					Long orgTime = orgTimeStamp.get(id);
					if(System.currentTimeMillis() - (long)orgTime < period){
						isUpdate = false;
					}else {
						isUpdate = true;
						break;
					}
				}else {
					hasMyDep=false;
				}
			}
			if(hasMyDep&&!isUpdate){
				MyLogger.getLogger().e("不更新");
				final MyDepartmentModel model = new MyDepartmentModel();
				model.mOrgList = orgList;
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST,new MessageManager.Caller<IContactRequstObserver>() {
					@Override
					public void call() {
						ob.IContactRequstObserver_LoadMyDepartmentFinish(model,RequestResult.SUCCESS);
					}
				});
			}else{
				// Ids are joined with commas for the request, e.g. ["11","12"] becomes "11,12".
				MyLogger.getLogger().e("更新");
				String param = "";
				int length = ids.length;
				for(int i=0; i<length; i++){
					param+= ids[i];
					if(i != length-1){
						param+=",";
					}
				}
				if(mGetMyDepartmentTask != null){
					mGetMyDepartmentTask.cancel(true);
				}
				mGetMyDepartmentTask = new GetMyDepartmentTask(mContext,ids,names);
				mGetMyDepartmentTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_ORGS_SERVER+param);
			}
		}
	}


	public void loadContactFromServer(String[] tele){
		// Numbers are joined with commas, e.g. ["a","b"] becomes "a,b". All four loadContact
		// overloads share mGetContactInfoTask, so a call to any of them cancels a pending request
		// from another.
		if(tele!=null && tele.length > 0){
			String teles = "";
			int length = tele.length;
			for(int i=0; i<length; i++){
				teles+= tele[i];
				if(i != length-1){
					teles+=",";
				}
			}
			if(mGetContactInfoTask != null){
				mGetContactInfoTask.cancel(true);
			}
			mGetContactInfoTask = new GetContactInfoTask(mContext,teles);
			mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_CONTACT_SERVER+teles);
		}
	}
	public void loadContactFromServerAndDraw(String[] tele,ImageView imageView,String key){
		// Same request as loadContactFromServer, with the ImageView and key passed on to the task.
		if(tele!=null && tele.length > 0){
			String teles = "";
			int length = tele.length;
			for(int i=0; i<length; i++){
				teles+= tele[i];
				if(i != length-1){
					teles+=",";
				}
			}
			if(mGetContactInfoTask != null){
				mGetContactInfoTask.cancel(true);
			}
			mGetContactInfoTask = new GetContactInfoTask(mContext,teles,imageView,key);
			mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_CONTACT_SERVER+teles);
		}
	}

	public void loadContactFromServerAndDraw(String tele,ImageView imageView,String key){
		// Single-number form of the drawing overload; the number is sent as given, without
		// formatting.
		if(!TextUtils.isEmpty(tele)){
			if(mGetContactInfoTask != null){
				mGetContactInfoTask.cancel(true);
			}
			mGetContactInfoTask = new GetContactInfoTask(mContext,tele,imageView,key);
			mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_CONTACT_SERVER+tele);
		}
	}
	public void loadContactFromServer(String tele){
		if(!TextUtils.isEmpty(tele)){
			// Only this overload runs the number through MsgUtil.formatPhoneNum before sending it.
			String s = MsgUtil.formatPhoneNum(tele);
			if(mGetContactInfoTask != null){
				mGetContactInfoTask.cancel(true);
			}
			mGetContactInfoTask = new GetContactInfoTask(mContext,s);
			mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,CONTACT_CONTACT_SERVER+s);
		}
	}


	public void searchContactFromServer(String key,int start, int count){
		// Empty keywords are ignored. Keyword, start and count go as name-value pairs rather than
		// in the URL, and the previous search task is cancelled first.
		if(!TextUtils.isEmpty(key)){
			if(searchContactsTask != null){
                searchContactsTask.cancel(true);
            }
			searchContactsTask = new SearchContactsTask1(mContext,key,start,count);
            searchContactsTask.addNameValuePair("keyword",key);
            searchContactsTask.addNameValuePair("start",String.valueOf(start));
			searchContactsTask.addNameValuePair("count",String.valueOf(count));
            searchContactsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, CONTACT_SEARCH_SERVER);
		}
	}

	public synchronized void updateOrgCacheMap(ContactOrganization org){
		// Null orgs or empty tags are ignored. Storing again refreshes the timestamp, which
		// restarts the freshness window checked against period.
		if(org != null && !TextUtils.isEmpty(org.getTag())){
			orgCacheMap.put(org.getTag(), org);
			orgTimeStamp.put(org.getTag(), System.currentTimeMillis());
		}
	}

	public void startQuery(String text,ContactsQueryListener listener){
		// The text is escaped before it is built into the LIKE clauses. Empty or null text builds
		// no query, and the listener is then never called.
		String mFilterString = RcsProvider.escapeSqliteContent(text);
		ContactAsyncQueryHandler mQueryHandler = new ContactAsyncQueryHandler(mContext.getContentResolver(),listener,mFilterString);
		try {
			StringBuffer whereClause = new StringBuffer();

			if(mFilterString != null && mFilterString.length() > 0 ){
				// Example: text "li" yields "(( name like '%li%') OR ( telephonenum like '%li%')
				// OR … OR ( organiztion_name like '%li%'))".
				whereClause.append("(( name like '%"+ mFilterString+"%')");
				whereClause.append(" OR ");
				whereClause.append("( telephonenum like '%"+ mFilterString+"%')");
				whereClause.append(" OR ");
				whereClause.append("( pinyin like '%"+ mFilterString+"%')");
				whereClause.append(" OR ");
				whereClause.append("( pinyin_head like '%"+ mFilterString+"%')");
				whereClause.append(" OR ");
				whereClause.append("( short_num like '%"+ mFilterString+"%')");
				whereClause.append(" OR ");
				whereClause.append("( organiztion_name like '%"+ mFilterString+"%'))");
				mQueryHandler.cancelOperation(TOKEN);
				// Results are ordered by localized name and capped at 200 rows through the sort
				// clause.
				mQueryHandler.startQuery(TOKEN, null, RcsContract.Contact2.CONTACT_URI, null,  whereClause.toString(), null, "name COLLATE LOCALIZED"+" limit 200");
			}
		} catch (Exception e) {
			MyLogger.getLogger(ContactsUtil.class.getName()).e("", e);
		}
	}

    /**
     * Filters in memory and changes the passed contacts. The first field that contains the text,
     * checked in the order name, tele, pinyin_head, pinyin, shortnum and organizationName, becomes
     * lookupKey; a name match gets the NAME type and all others get NORMAL. Text and all six
     * fields must be non-null.
     */
    public List<ContactInfo> searchContact(List<ContactInfo> list,String text){
        List<ContactInfo> result = new ArrayList<ContactInfo>();
        if(list!=null){
            for(ContactInfo contact:list){
                if(contact.name.contains(text)){
                    contact.lookupKey = contact.name;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NAME;
                    result.add(contact);
                }else if(contact.tele.contains(text)){
                    contact.lookupKey = contact.tele;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
                    result.add(contact);
                }else if(contact.pinyin_head.contains(text)){
                    contact.lookupKey = contact.pinyin_head;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
                    result.add(contact);
                }else if(contact.pinyin.contains(text)){
                    contact.lookupKey = contact.pinyin;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
                    result.add(contact);
                }else if(contact.shortnum.contains(text)){
                    contact.lookupKey = contact.shortnum;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
                    result.add(contact);
                }else if(contact.organizationName.contains(text)){
                    contact.lookupKey = contact.organizationName;
                    contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
                    result.add(contact);
                }
            }
        }
        return result;
    }

	/**
	 * Same field order as searchContact but with separate NUMBER, PINYIN and ORG types; with no
	 * match the key becomes "" and the type NORMAL. The fields must be non-null.
	 */
	private void setContactLookupInfo(ContactInfo contact,String content){
		if(contact.name.contains(content)){
			contact.lookupKey = contact.name;
			contact.lookupType = ContactContants.LOOKUP_TYPE_NAME;
		}else if(contact.tele.contains(content)){
			contact.lookupKey = contact.tele;
			contact.lookupType = ContactContants.LOOKUP_TYPE_NUMBER;
		}else if(contact.pinyin_head.contains(content)){
			contact.lookupKey = contact.pinyin_head;
			contact.lookupType = ContactContants.LOOKUP_TYPE_PINYIN;
		}else if(contact.pinyin.contains(content)){
			contact.lookupKey = contact.pinyin;
			contact.lookupType = ContactContants.LOOKUP_TYPE_PINYIN;
		}else if(contact.shortnum.contains(content)){
			contact.lookupKey = contact.shortnum;
			contact.lookupType = ContactContants.LOOKUP_TYPE_NUMBER;
		}else if(contact.organizationName.contains(content)){
			contact.lookupKey = contact.organizationName;
			contact.lookupType = ContactContants.LOOKUP_TYPE_ORG;
		}else {
			contact.lookupKey = "";
			contact.lookupType = ContactContants.LOOKUP_TYPE_NORMAL;
		}
	}


	public LoadContactProgress getLoadContactProgress() {
		return loadContactProgress;
	}
	
	/**
	 * Runs the startQuery search off the calling thread and delivers the rows to one listener;
	 * content holds the escaped filter text used for lookup matching.
	 */
	private class ContactAsyncQueryHandler extends AsyncQueryHandler {
		private ContactsQueryListener callbackListener;
		private String content = "";

		/**
		 * The default class constructor.
		 * 
		 * @param cr
		 *            The {@link ContentResolver} to use when running the query.
		 * @see AsyncQueryHandler#AsyncQueryHandler(ContentResolver)
		 */
		private ContactAsyncQueryHandler(ContentResolver cr,ContactsQueryListener listener,String filterString) {
			super(cr);
			callbackListener = listener;
			content = filterString;
		}

		/**
		 * Collects the visible contacts from the result and passes them to the listener.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			List<ContactInfo> list = new ArrayList<>();
			if (cursor != null && cursor
					.getCount() > 0) {
				
				cursor.moveToFirst();
				do{
					String position = cursor.getString(
							cursor.getColumnIndex("position"));
					String organization = cursor.getString(
					                    cursor.getColumnIndex("organization"));
					if(getContactVisibility(position,organization)){
						ContactInfo contact = getContactInfoFromCursor(cursor);
						setContactLookupInfo(contact,content);
						list.add(contact);
					}
				}while(cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
			callbackListener.queryFinished(list);
		}
	}
	
	/**
	 * The class [^(0-9)] removes every character except digits and the two parenthesis characters.
	 * The result is kept only when exactly 11 characters remain; otherwise null. Example:
	 * "123-4567-8901" gives "12345678901".
	 */
	private static String delSpecialStr(String phoneNum) {
		String strDelSpace = phoneNum.replaceAll("[^(0-9)]", "");
		
		if (strDelSpace.length() == 11) {
			return strDelSpace;
		}
		return null;
	}

	/**
	 * When delSpecialStr rejects the number, the input comes back unchanged. The cleaned value has
	 * no '+', so the first check always passes. Example: "12345678901" becomes "+8612345678901",
	 * "0086" followed by 7 digits becomes "+86" and those 7 digits, and a value already starting
	 * with "86" is kept.
	 */
	public static String formatPhoneNumber(String num) {
		String number = delSpecialStr(num);
		
		if(number == null || number.length() == 0){
			return num;
		}
		
		if(!number.startsWith(COUNTRY_CODE)){
			if(number.startsWith("0086")){
				number = COUNTRY_CODE + number.substring(4);
			}else if(number.startsWith("086")){
				number = COUNTRY_CODE + number.substring(3);
			}else if(!number.startsWith("86")){
				number = COUNTRY_CODE + number;
			}
		}
		return number;
	}
	
	/**
	 * Acts as an upsert keyed on one fixed imacct value rather than the contact's own imacct: if a
	 * row with that key exists it is updated, otherwise a new row is inserted. The return inside
	 * try still runs finally, so the cursor is closed; a failure during the check is logged and
	 * falls through to the insert.
	 */
	public void insertCollectTable(ContactInfo contactInfo) {
		if (contactInfo != null) {
			ContentValues values = new ContentValues();
			values.put("name", contactInfo.name);
			values.put("telephonenum", contactInfo.tele);
			values.put("imacct", contactInfo.imacct);
			values.put("emailaddress", contactInfo.email);
			values.put("imag_path",
					contactInfo.imag);

			Cursor cursor = mContext.getContentResolver().query(
					RcsContract.Contact2.CONTACT_URI_COLLECT, null,
					"imacct = ?",
					new String[] { "msggw1@pubacct.li726-26" }, null);
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						mContext.getContentResolver().update(
								RcsContract.Contact2.CONTACT_URI_COLLECT,
								values,
								"imacct = ?",
								new String[] { "msggw1@pubacct.li726-26" });
						return;
					}

				}
			} catch (Exception e) {
				MyLogger.getLogger("insertCollectTable").e(e.toString());
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Uri uri = mContext.getContentResolver().insert(
					RcsContract.Contact2.CONTACT_URI_COLLECT, values);
			MyLogger.getLogger().e("uri=" + uri);
		}
	}
	
	/**
	 * Stores the time read later by loadDataFromServer and getLastUpdateTime; negative values are
	 * ignored. This is an update only, so nothing changes unless the updatetime row already
	 * exists.
	 */
	public void updateSystemTime(long time) {
		if (time > -1) {
			ContentValues insertValues = new ContentValues();
			insertValues
					.put("param_value",
							time);
			String selection = "(param_key='updatetime')";
			try {
				mContext.getContentResolver().update(
						RcsContract.Contact2.SETTING_URI, insertValues,
						selection, null);
			} catch (Exception e) {
				MyLogger.getLogger().e("updateSystemTime", e);
			}
		}

	}
	
	/**
	 * Reads the collect-table row with the same fixed imacct used by insertCollectTable. Always
	 * returns a ContactInfo, with its fields left at defaults when no row exists.
	 */
	public ContactInfo getSectartyInfo(){
		mContext.getResources().getString(R.string.yiqisecretar);
		 Cursor contactCursor = mContext.getContentResolver().query(
					RcsContract.Contact2.CONTACT_URI_COLLECT, null,
					"imacct = ?",
					new String[] { "msggw1@pubacct.li726-26" }, null);
		 ContactInfo info = new ContactInfo();
			if (contactCursor != null && contactCursor.getCount() > 0) {
				contactCursor.moveToFirst();
			info.name =	contactCursor.getString(contactCursor.getColumnIndex(
					"name"));
			info.email =	contactCursor.getString(contactCursor.getColumnIndex(
					"emailaddress"));
			info.tele =	contactCursor.getString(contactCursor.getColumnIndex(
					"telephonenum"));
			info.imacct =	contactCursor.getString(contactCursor.getColumnIndex(
					"imacct"));
			info.imag =	contactCursor.getString(contactCursor.getColumnIndex(
					"imag_path"));
			}
			 if (contactCursor != null) {
				 contactCursor.close();
				}
		return info;
	
}
	
	/**
	 * Returns the cached organization regardless of age; the freshness check against period is
	 * done only by the load methods.
	 */
	public synchronized ContactOrganization getOrgFromCacheByID(String OrgID){
		if(orgCacheMap.containsKey(OrgID)){
			return orgCacheMap.get(OrgID);
		}
		return null;
	}
	
	/**
	 * On success, deletes every collect row whose name differs from one fixed name, then inserts
	 * each non-null contact. An insert failure is logged and the remaining contacts are still
	 * inserted. failed() does nothing, so existing rows remain when the request fails.
	 */
	public void getCollectData(){
		CollectListTask task = new CollectListTask(
				new CollectListTask.CollectListCallBack() {
					
					@Override
					public void getCollectTask(ArrayList<ContactInfo> result) {
						Uri uri = RcsContract.Contact2.CONTACT_URI_COLLECT;
						mContext.getContentResolver()
								.delete(uri,
										"name != ?",
										new String[] { "\u5c0f\u79fb" });
						if (result != null && result.size() > 0) {
							for (int i = 0; i < result.size(); i++) {
								ContactInfo contact = result.get(i);
								if (contact != null) {
									ContentValues contactValues = new ContentValues();
									contactValues.put(
											"name",
											contact.name);
									contactValues.put(
											"telephonenum",
											contact.tele);
									contactValues
											.put("imag_path",
													contact.imag);
									contactValues
											.put("organiztion_name",
													contact.organizationName);
									contactValues.put(
											"emailaddress",
											contact.email);
									contactValues.put(
											"visibility",
											contact.visibility);
									contactValues.put("imacct",
											contact.imacct);
									Cursor cursor = null;
									try {
										mContext.getContentResolver().insert(
												uri, contactValues);
									} catch (Exception e) {
										MyLogger.getLogger("all").e("", e);
									} finally {
										if (cursor != null) {
											cursor.close();
										}
									}
								}
							}
						}
					}
					
					@Override
					public void failed() {
						
					}
				});
		task.execute(URLHandler.getReqeust("favoriteList"));
	}
	/**
	 * 拉取好友列表
	 * 
	 * @param listener
	 */
	public void getFriendListFromServer(IBaseListener listener) {
		// getFriendListFromServer, getFriendDetail and deleteFriend share mGetFriendsTask, so each
		// cancels a pending request from the others; this call passes mode 1.
		if (mGetFriendsTask != null) {
			mGetFriendsTask.cancel(true);
		}
		mGetFriendsTask = new GetFriendsTask(mContext, 1,listener);
		mGetFriendsTask.execute(CONTACT_FRIEND_LIST_SERVER);
	}
	/**
	 * 获取好友详情
	 * 
	 * @param listener
	 * @param id
	 */
	public void getFriendDetail(IBaseListener listener,long id){
		// Same shared task as the friend list, created with mode 2 and the id appended to the
		// detail URL.
		if (mGetFriendsTask != null) {
			mGetFriendsTask.cancel(true);
		}
		mGetFriendsTask = new GetFriendsTask(mContext, 2,listener);
		mGetFriendsTask.execute(CONTACT_FRIEND_DETAIL_SERVER+id);
	}
	/**
	 * 删除好友
	 * 
	 * @param listener
	 */
	public void deleteFriend(IBaseListener listener,String id) {
		// Same shared task, created with mode 3 and the id appended to the delete URL.
		if (mGetFriendsTask != null) {
			mGetFriendsTask.cancel(true);
		}
		mGetFriendsTask = new GetFriendsTask(mContext, 3,listener);
		mGetFriendsTask.execute(DELETE_FRIEND_CONTACT+id);
	}
	/**按手机号获取好友列表
	 * @param phones
	 * @param listener
	 */
	public void getFriendsPhoneList(String phones, IBaseListener listener) {
		// Phone list, add, edit and search all share mGetFriendListTask, so starting any of them
		// cancels a pending one; the phones go to the task as a single string.
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.FRIEND_LIST);
		mGetFriendListTask.setData(phones);
		mGetFriendListTask.execute(CONTACT_FRIEND_PHONE_LIST);
	}
	/**新增好友
	 * @param name
	 * @param avatar
	 * @param source
	 * @param company
	 * @param phones
	 * @param emails
	 * @param listener
	 */
	public void addXiaoyiFriend(String name, String avatar,String source, String company,  String phones,  String emails,IBaseListener listener) {
		// The six fields go to setData in the order name, avatar, source, company, phones, emails.
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.ADD_MODIFY);
		mGetFriendListTask.setData(name,  avatar,source, company, phones,emails);
		mGetFriendListTask.execute(ADD_FRIEND_CONTACT);
	}
	/**新增好友
	 * @param source
	 * @param bean
	 * @param listener
	 */
	public void addXiaoyiFriend(String source,AddFriendBean bean, IBaseListener listener){
		// Unpacks the bean into the same six-field setData order; the bean must be non-null.
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.ADD_MODIFY);
		mGetFriendListTask.setData(bean.getFriendName(), bean.getAvatar(), source, bean.getCompany(), bean.getPhones(), bean.getMails());
		mGetFriendListTask.execute(ADD_FRIEND_CONTACT);
	}
	/**新增好友
	 * @param id
	 * @param name
	 * @param avatar
	 * @param phones
	 * @param source
	 * @param listener
	 */
	public void addXiaoyiFriend(String id,  String name, String avatar, String phones, String source, IBaseListener listener){
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		// Company and emails come from PhoneContractUtil for the given local id; toString on the
		// emails needs a non-null value.
		String company = PhoneContractUtil.getInstance(mContext).getCompanyById(id);
		String emails = PhoneContractUtil.getInstance(mContext).getAllMailsById(id);
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.ADD_MODIFY);
		mGetFriendListTask.setData(name, avatar, source, company, phones,emails.toString());
		mGetFriendListTask.execute(ADD_FRIEND_CONTACT);
	}
	/**更新好友
	 * @param id
	 * @param name
	 * @param avatar
	 * @param source
	 * @param company
	 * @param phones
	 * @param emails
	 * @param listener
	 */
	public void editXiaoyiFriend(String id,  String name, String avatar,String source, String company,  String phones,  String emails,IBaseListener listener) {
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.ADD_MODIFY);
		// Edit requests use the id-first setData form with a trailing empty string, and the source
		// argument is not passed to the task.
		mGetFriendListTask.setData(id,name,  avatar, company, phones,emails,"");
		mGetFriendListTask.execute(EDIT_FRIEND_CONTACT);
	}
	/**更新好友
	 * @param id
	 * @param bean
	 * @param listener
	 */
	public void editXiaoyiFriend(String id,AddFriendBean bean, IBaseListener listener){
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.ADD_MODIFY);
		// Unpacks the bean into the same id-first setData form as the other edit overload; the
		// bean must be non-null.
		mGetFriendListTask.setData(id,bean.getFriendName(), bean.getAvatar(), bean.getCompany(), bean.getPhones(), bean.getMails(),"");
		mGetFriendListTask.execute(EDIT_FRIEND_CONTACT);
	}
	/**搜索好友
	 * @param keyword
	 * @param start
	 * @param count
	 * @param listener
	 */
	public void searchXiaoyiFriend(String keyword, int start, int count, IBaseListener listener) {
		if (mGetFriendListTask != null) {
			mGetFriendListTask.cancel(true);
		}
		mGetFriendListTask = new GetFriendListInfoPostTask(listener, GetFriendListInfoPostTask.SEARCH);
		// Start and count are sent as strings next to the keyword.
		mGetFriendListTask.setData(keyword,String.valueOf(start),String.valueOf(count));
		mGetFriendListTask.execute(SEARCH_FRIEND_CONTACT);
	}
}
