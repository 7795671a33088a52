/*
 * Turns a contact-server JSON reply into one of four result models off the main thread, then
 * reports it to contact-request observers on the main thread. The constructor fixes the reply, an
 * optional pre-made model and the request type. doInBackground creates a default model when none
 * was given and picks the builder for the type, which fills the model in place. onPostExecute then
 * reads the same resultModel field, refreshes the organization cache for org and department
 * results, and notifies observers registered under OBSERVER_CONTACT_REQUEST. The builders share
 * one mapping from a person object to ContactInfo, with small differences per request type.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactRequestType;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.asyncTask.base.SearchContactModel;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import com.evrerel.chinamobile.util.StringUtils;

/**
 * Parameters, progress and result are raw Object; the parsed output travels through the
 * resultModel field, not the return value.
 */
public class DataParseTask extends AsyncTask {

    private JSONObject resultObject;
    /**
     * Filled in place by the builders. When it is null at construction, doInBackground replaces it
     * with a new model matching taskType, and onPostExecute reads that replacement.
     */
    private IContactTaskModel resultModel;
    private ContactRequestType taskType;

    public DataParseTask(JSONObject resultObject, IContactTaskModel resultModel, ContactRequestType taskType) {
        super();
        this.resultObject = resultObject;
        this.resultModel = resultModel;
        this.taskType = taskType;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // When only resultObject is missing and a model was passed in, onPostExecute still
        // notifies with the unfilled model; otherwise no callback is made.
        if (resultObject == null || taskType == null) {
            MyLogger.getLogger(DataParseTask.class.getName()).e("ResultObject is empty !");
            return null;
        }

        try {
            switch (taskType) {
                case ORGANIZATION:
                    // The casts below require a passed-in model to match the type; a mismatch
                    // throws ClassCastException, which the catch at the end logs.
                    if(resultModel == null)
                    	resultModel = new OrgTaskModel();
                    buildOrgTaskModelFromData((OrgTaskModel) resultModel, resultObject);
                    break;
                case SEARCH_INFO:
                	if(resultModel == null)
                		resultModel = new SearchContactModel();
                    buildSearchTaskModelFromData((SearchContactModel) resultModel, resultObject);
                    break;
                case CONTACTINFO:
                	if(resultModel == null)
                		resultModel = new ContactInfoModel();
                    buildContactTaskModelFromData((ContactInfoModel) resultModel, resultObject);
                    break;
                case MY_DEPARTMENT:
                	if(resultModel == null)
                		resultModel = new MyDepartmentModel();
                	buildMyDepartmentTaskModelFromData((MyDepartmentModel)resultModel, resultObject);
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure is only logged. onPostExecute still runs and, if a model exists, reports
            // SUCCESS with whatever the builder added before the throw.
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
        }
        // Always null; readers use resultModel instead.
        return null;
    }
    
    
    
    @Override
    protected void onPostExecute(Object result) {
        // A null resultModel means no model was passed in and none was created, so observers get
        // no callback.
        if(resultModel == null || taskType == null)
        	return;
        switch (taskType) {
        case ORGANIZATION:
        	// The cache is updated before the callback, so observers that read ContactsUtil see
        	// the new organization.
        	ContactsUtil.getInstance(RCSApp.getInstance()).updateOrgCacheMap(((OrgTaskModel)resultModel).org);
            // Each callback passes the model with RequestResult.SUCCESS; parse errors are not
            // reported to observers as a different result.
            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST,
                    new MessageManager.Caller<IContactRequstObserver>() {
                        @Override
                        public void call() {
                            ob.IContactRequstObserver_LoadOrgFinish(DataParseTask.this.resultModel, RequestResult.SUCCESS);
                        }
                    });
            break;
        case SEARCH_INFO:
    	    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST,
            new MessageManager.Caller<IContactRequstObserver>() {
            @Override
            public void call() {
                ob.IContactRequstObserver_SearchFinish(DataParseTask.this.resultModel, RequestResult.SUCCESS);
            }
            });
            break;
        case CONTACTINFO:
    	    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST,
            new MessageManager.Caller<IContactRequstObserver>() {
            @Override
            public void call() {
                ob.IContactRequstObserver_LoadContactFinish(DataParseTask.this.resultModel, RequestResult.SUCCESS);
            }
            });
    	    break;
        case MY_DEPARTMENT:
        	// Each entry was built from one OrgClildren element with its parent id as tag. All
        	// entries go into the cache before the single notify.
        	List<ContactOrganization> orgList = ((MyDepartmentModel)resultModel).mOrgList;
        	for(ContactOrganization org : orgList){
        		ContactsUtil.getInstance(RCSApp.getInstance()).updateOrgCacheMap(org);
        	}
        	MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {
				@Override
				public void call() {
					ob.IContactRequstObserver_LoadMyDepartmentFinish(DataParseTask.this.resultModel, RequestResult.SUCCESS);
				}
			});
            break;
		default:
			break;
        }

    }

    /**
     * Appends one ContactInfo per element of personList to resultModel.contactList, so a reused
     * model accumulates entries. A missing personList leaves the model unchanged. Missing string
     * keys become empty strings, actionType defaults to 1 and priority to 0.
     */
    public void buildContactTaskModelFromData(ContactInfoModel resultModel, JSONObject data) {
        try {
            JSONArray contactList = data.getJSONArray("personList");

            if (contactList == null)
                return;

            for (int j = 0; j < contactList.size(); j++) {

                ContactInfo info = new ContactInfo();
                // Each element must be a JSON object. Any other value throws ClassCastException,
                // which is not a JSONException, so it is caught in doInBackground and the
                // remaining elements are dropped.
                JSONObject em = (JSONObject) contactList.get(j);
                // appKeys is read only by this parser.
                info.appKeys = CommonUtil.getJsonStringValue("appKeys", "", em);
                info.tele = CommonUtil.getJsonStringValue("phone", "", em);
                info.position = CommonUtil.getJsonStringValue("position", "", em);
                info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
                info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                // Here organizationName comes from orgNameFull and fullOrgName from orgName; the
                // search parser reads them the other way round.
                info.organizationName = CommonUtil.getJsonStringValue("orgNameFull", "", em);
                info.fullOrgName = CommonUtil.getJsonStringValue("orgName", "", em);
                info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
                // The IM account is stored after StringUtils.removeAppKey processes it.
                info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
                info.uid = CommonUtil.getJsonStringValue("id", "", em);
                info.organization_path = CommonUtil.getJsonStringValue("orgId", "", em);
                info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
                info.position_name = CommonUtil.getJsonStringValue("title", "", em);
                info.email = CommonUtil.getJsonStringValue("email", "", em);
                info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
                info.name = CommonUtil.getJsonStringValue("name", "", em);
                info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
                info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
                // visibility and backup are set only when their keys exist, so otherwise a
                // ContactInfo keeps its own default rather than the fallback passed here.
                if(em.containsKey("leaderPhoneVisibility"))
                	info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
                if(em.containsKey("note"))
                	info.backup = CommonUtil.getJsonStringValue("note", "", em);
                
                resultModel.contactList.add(info);
            }
        } catch (JSONException e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
        }
    }

    /**
     * Fills resultModel.org with its child organizations from orgList and its members from
     * personList. Both arrays are required: if either is absent, the org is left unchanged. The
     * child list is set before the person loop runs, so a failure while reading persons leaves the
     * children set but the member list unchanged.
     */
    public void buildOrgTaskModelFromData(OrgTaskModel resultModel, JSONObject data) {
        try {
            List<ContactOrganization> tempOrgList = new ArrayList<ContactOrganization>();
            List<ContactInfo> tempContactList = new ArrayList<ContactInfo>();

            JSONArray orgList = data.getJSONArray("orgList");
            JSONArray contactList = data.getJSONArray("personList");

            if (orgList == null || contactList == null)
            {
	            return;
            }

            for (int i = 0; i < orgList.size(); i++) {
                ContactOrganization org = new ContactOrganization();
                JSONObject temp = (JSONObject) orgList.get(i);
                // The numeric id is stored as a string tag, so 1024 becomes "1024". parentTag
                // takes parentId as a string, so tags and parent tags compare as text.
                org.setTag(String.valueOf(temp.getLong("id")));
                org.setName(temp.getString("name"));
                org.setParentTag(temp.getString("parentId"));
                // getIntValue yields 0 when priority is absent.
                org.setSortnum(temp.getIntValue("priority"));
                // actionType defaults to 1 when the key is absent, matching the person default.
                if(temp.containsKey("actionType"))
                    org.setActionType(temp.getIntValue("actionType"));
                else
                    org.setActionType(1);
                tempOrgList.add(org);
            }
            resultModel.org.setOrganizationList(tempOrgList);

            for (int j = 0; j < contactList.size(); j++) {
                ContactInfo info = new ContactInfo();
                JSONObject em = (JSONObject) contactList.get(j);

                info.uid = CommonUtil.getJsonStringValue("id", "", em);
                info.name = CommonUtil.getJsonStringValue("name", "", em);
                info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
                info.tele = CommonUtil.getJsonStringValue("phone", "", em);
                info.email = CommonUtil.getJsonStringValue("email", "", em);
                info.position = CommonUtil.getJsonStringValue("position", "", em);
                info.position_name = CommonUtil.getJsonStringValue("title", "", em);
                info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
                info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
                info.organization_path = CommonUtil.getJsonStringValue("orgId", "", em);
                info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
                info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
                info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
                info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
                // Every member gets the name of the org being loaded, not a per-person org name
                // from the reply.
                info.organizationName = resultModel.org.getName();
                if(em.containsKey("leaderPhoneVisibility"))
                	info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
                if(em.containsKey("note"))
                	info.backup = CommonUtil.getJsonStringValue("note", "", em);
                tempContactList.add(info);
            }
            resultModel.org.setContactList(tempContactList);
        } catch (JSONException e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
        }
    }

    /**
     * Uses the same person mapping as the contact parser, minus appKeys, and appends to
     * resultModel.contactList; a missing personList leaves the model as it was.
     */
    public void buildSearchTaskModelFromData(SearchContactModel resultModel, JSONObject data) {
        try {
            JSONArray contactList = data.getJSONArray("personList");

            if (contactList == null)
                return;

            for (int j = 0; j < contactList.size(); j++) {

                ContactInfo info = new ContactInfo();
                JSONObject em = (JSONObject) contactList.get(j);
                info.tele = CommonUtil.getJsonStringValue("phone", "", em);
                info.position = CommonUtil.getJsonStringValue("position", "", em);
                info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
                info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                info.organizationName = CommonUtil.getJsonStringValue("orgName", "", em);
                info.fullOrgName = CommonUtil.getJsonStringValue("orgNameFull", "", em);
                info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
                info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
                info.uid = CommonUtil.getJsonStringValue("id", "", em);
                info.organization_path = CommonUtil.getJsonStringValue("orgId", "", em);
                info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
                info.position_name = CommonUtil.getJsonStringValue("title", "", em);
                info.email = CommonUtil.getJsonStringValue("email", "", em);
                info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
                info.name = CommonUtil.getJsonStringValue("name", "", em);

                info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
                info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
                if(em.containsKey("leaderPhoneVisibility"))
                	info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
                if(em.containsKey("note"))
                	info.backup = CommonUtil.getJsonStringValue("note", "", em);
                resultModel.contactList.add(info);
            }
        } catch (JSONException e) {
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
        }
    }
    
    /**
     * Builds one ContactOrganization per element of OrgClildren, tags it with that element's
     * parentId, and fills its child orgs and members from the element's own orgList and
     * personList. A department is added to mOrgList only after both of its loops finish, so a
     * failure mid-element drops that element and all later ones while keeping the earlier ones.
     */
    public void buildMyDepartmentTaskModelFromData(MyDepartmentModel resultModel, JSONObject data){
    	try{
    		JSONArray orgs = data.getJSONArray("OrgClildren");
    		if(orgs == null){
    			return;
    		}
    		for(int k=0; k<orgs.size(); k++){
    			JSONObject temp = (JSONObject) orgs.get(k);
    			ContactOrganization myDepartment = new ContactOrganization();
    			ArrayList<ContactOrganization> childDepartemtList = new ArrayList<ContactOrganization>();
    	        ArrayList<ContactInfo> childContactList = new ArrayList<ContactInfo>();
    	        
    			String parentId = temp.getString("parentId");
    			myDepartment.setTag(parentId);
    			// Neither array is null-checked. An element missing either one throws
    			// NullPointerException, which the JSONException catch below does not take, so it
    			// ends in doInBackground's catch.
    			JSONArray orgList = temp.getJSONArray("orgList");
    			JSONArray contactList = temp.getJSONArray("personList");
    	        for (int i = 0; i < orgList.size(); i++) {
                    ContactOrganization org = new ContactOrganization();
                    JSONObject jorg = (JSONObject) orgList.get(i);
                    org.setTag(String.valueOf(jorg.getLong("id")));
                    org.setName(jorg.getString("name"));
                    org.setParentTag(jorg.getString("parentId"));
                    org.setSortnum(jorg.getIntValue("priority"));
                    if(jorg.containsKey("actionType"))
                        org.setActionType(jorg.getIntValue("actionType"));
                    else
                        org.setActionType(1);
                    childDepartemtList.add(org);
                }
    	        // The department name is looked up in orgNameMap by parentId. With no entry it is
    	        // null, and every member of that department gets null as organizationName.
    	        String name = resultModel.orgNameMap.get(parentId);
    	        for (int j = 0; j < contactList.size(); j++) {
                    ContactInfo info = new ContactInfo();
                    JSONObject em = (JSONObject) contactList.get(j);

                    info.uid = CommonUtil.getJsonStringValue("id", "", em);
                    info.name = CommonUtil.getJsonStringValue("name", "", em);
                    info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
                    info.tele = CommonUtil.getJsonStringValue("phone", "", em);
                    info.email = CommonUtil.getJsonStringValue("email", "", em);
                    info.position = CommonUtil.getJsonStringValue("position", "", em);
                    info.position_name = CommonUtil.getJsonStringValue("title", "", em);
                    info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
                    info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
                    info.organization_path = CommonUtil.getJsonStringValue("orgId", "", em);
                    info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                    info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
                    info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
                    info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
                    info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
                    info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
                    info.organizationName = name;
                    if(em.containsKey("leaderPhoneVisibility"))
                    	info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
                    if(em.containsKey("note"))
                    	info.backup = CommonUtil.getJsonStringValue("note", "", em);
                    // status is read only by this parser, and only when the key exists.
                    if(em.containsKey("status"))
                    	info.status = CommonUtil.getJsonIntValue("status", 1, em);
                    childContactList.add(info);
    	        }
    	        myDepartment.setOrganizationList(childDepartemtList);
    	        myDepartment.setContactList(childContactList);
    	        resultModel.mOrgList.add(myDepartment);
    		}
    	}catch (JSONException e){
            MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
        }
    }

}
