/*
 * Reads the device's contacts through the Android contacts provider and turns the rows into
 * FriendContactInfoBean lists, comma-joined strings, or per-contact lists of numbers, mails and
 * company. Each public method opens its own cursor on mContext's ContentResolver, walks it once
 * and returns a fresh collection, so no call order is needed. The list builders share one
 * filtering pass that keeps beans whose name's first letter gives a non-empty PinYinUtility sort
 * key. Instances come from getInstance, which keeps the first Context passed. The constructors can
 * also replace the class-wide listBean.
 */
package com.evrerel.chinamobile.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.contact.bean.ContractListBean;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人操作工具类
 */
public class PhoneContractUtil {
	// 查询Phone表的列
	private static final String[] PHONES_PROJECTION = new String[]{ 
	ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,// 联系人名称
	Phone.NUMBER,// 电话号码 
	Contacts.Photo.PHOTO_ID, //联系人头像Id
	ContactsContract.CommonDataKinds.Phone.CONTACT_ID// 联系人的ID
	}; 
	 
	
	 /**
	  * Columns are read by position in getAllContractsName: index 0 is the contact id, 1 the
	  * display name and 2 the photo id, so reordering this array changes what is read.
	  */
	 private static final String[] PHONES_NAME_PROJECTION = new String[]{ 
			 Contacts._ID,// id
			 ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,// 联系人名称
			 Contacts.Photo.PHOTO_ID,
			}; 
	 
	 /**
	  * Every method that uses this projection reads the number with getString(0).
	  */
	 private static final String[] PHONES_LIST_PROJECTION = new String[]{ 
			 Phone.NUMBER,
			}; 
	 
	/**
	 * Only getPhoneById, getCompanyById and the mail methods log through this, and only when the
	 * provider returns a null cursor.
	 */
	private MyLogger logger = MyLogger.getLogger("PhoneContractUtil");
	// 联系人显示名称 
	private static final int PHONES_DISPLAY_NAME_INDEX = 0; 
	 
	// 电话号码 
	private static final int PHONES_NUMBER_INDEX = 1; 
	
	// 头像ID 
	private static final int PHONES_PHOTO_ID_INDEX = 2; 
	
	// 联系人的ID 
	private static final int PHONES_CONTACT_ID_INDEX = 3; 
	
	/**
	 * Every query goes through this context's ContentResolver, so it must stay valid while the
	 * instance is in use.
	 */
	private Context mContext;
	
	//单例实例
	private static PhoneContractUtil instance;
	
	//手机联系人Bean列表
	private static List<FriendContactInfoBean> listBean = null;
	
    /**
     * 获取手机联系人工具的单例
     * @param context
     * @return
     */
    public static PhoneContractUtil getInstance(Context context) {
        // The first caller's context is kept for the life of the process, and contexts passed on
        // later calls are ignored; there is no synchronization around the null check.
        if (instance == null) {
        	instance = new PhoneContractUtil(context);
        }
        return instance;
    }
    
    //构造方法
    public PhoneContractUtil(Context context) {
        this.mContext = context;
    }
    
    //构造方法
    public PhoneContractUtil(Context context, List<FriendContactInfoBean> listBean) {
        this.mContext = context;
        // listBean is static, so this constructor replaces the list seen by every instance,
        // including the singleton.
        PhoneContractUtil.listBean = listBean;
    }
    
    /** 
     * 获取手机通讯录联系人名称
     */ 
    public List<FriendContactInfoBean> getAllContractsName() { 
    	
    	List<FriendContactInfoBean> tempList = new ArrayList<FriendContactInfoBean>();
    	ContentResolver resolver = mContext.getContentResolver(); 
		 // 获取手机联系人 
		 Cursor phoneCursor = resolver.query(Contacts.CONTENT_URI, PHONES_NAME_PROJECTION, null, null, null); 
		 // This stays null until the filtering pass below, so every early return and every empty
		 // result yields null, not an empty list.
		 List<FriendContactInfoBean> lstBean = null;
		 if(phoneCursor != null){ 
		  try {
		  while (phoneCursor.moveToNext()) { 
		   //得到联系人ID 
		   String contactId = phoneCursor.getString(0); 
		   //得到联系人名称 
		   String contractName = phoneCursor.getString(1);
		   // The photo id is read as an int; per the Cursor contract a null PHOTO_ID column gives
		   // 0 here.
		   int iPicId = phoneCursor.getInt(2);
		   FriendContactInfoBean contactInfoBean = new FriendContactInfoBean();
		   contactInfoBean.setContactId(contactId);
		   contactInfoBean.setName(contractName);
		   contactInfoBean.setPicId(iPicId);
		   tempList.add(contactInfoBean);
		  } 
		 
		  // The cursor is closed only after the loop finishes normally.
		  phoneCursor.close(); 
		  }catch(CursorIndexOutOfBoundsException e){
			  // lstBean is still null here, so a cursor index failure returns null and drops any
			  // rows already read.
			  return lstBean;
		  }
		 } 
		 // No rows, or a null cursor, gives an empty tempList and so a null result.
		 if(tempList.size() != 0){
	        	lstBean = new ArrayList<FriendContactInfoBean>();
	        	String section = "";
	        	for (int i = 0; i < tempList.size() ; i++) {
	        		FriendContactInfoBean bean = tempList.get(i);
	        		if(bean!=null && !TextUtils.isEmpty(bean.getName())){
		        		String name = bean.getName();
		        		// Beans with a null or empty display name are left out of the result.
		        		char c = name.toUpperCase().charAt(0);	        		
		        		String spellName = String.valueOf(c);//联系人名字首字母
		        	
		        		spellName = PinYinUtility.getSorkKey(spellName);
		        		
		        		// A bean is kept only when its sort key is non-empty; the letter-or-"#"
		        		// value worked out below does not decide whether or where it is added, so
		        		// kept beans stay in cursor order.
		        		if(spellName.length()>0){
		        	
			        		if(StringUtils.isLetter(spellName.toUpperCase().charAt(0))){
			        			
			        			spellName = spellName.toUpperCase();
			        		}else{
			        			spellName = "#";
			        		}
		        		
			        		if(!spellName.equals(section)){
			        			lstBean.add(tempList.get(i));
			        		}else{
			        			lstBean.add(tempList.get(i));
			        		}
		        		}
	        		}
	        	}
	        }else{
	        	lstBean = null;
	        }
		return lstBean; 
    } 
    
    /***
     * 获取所有联系人电话号码
     */
    public String getAllPhoneNumber() {
    	// Stays null when the cursor is null or has no rows.
    	String phoneList = null;
    	StringBuffer phoneNumListBuffer = new StringBuffer();
    	ContentResolver resolver = mContext.getContentResolver();
		 // 获取手机联系人 
		 Cursor phoneCursor = null;
		 
		 try{
			 phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_LIST_PROJECTION, null, null, null);
			
			 if(phoneCursor != null){ 
			  while (phoneCursor.moveToNext()) { 
			   //得到手机号码 
			   String phoneNum = phoneCursor.getString(0).replaceAll("\\s*", "");
			
			   // Each number has all whitespace stripped by the regex and is followed by a comma,
			   // e.g. rows "138 0000 1111" and "139 2" build "13800001111,139 2," before the trim
			   // below gives "13800001111,1392".
			   phoneNumListBuffer.append(phoneNum).append(",");
			  } 
			 
			  phoneCursor.close(); 
			  if(!TextUtils.isEmpty(phoneNumListBuffer)){
				  // Drops the single trailing comma. The buffer is non-empty only if at least one
				  // row was appended.
				  phoneList = phoneNumListBuffer.deleteCharAt(phoneNumListBuffer.length()-1).toString();
			  }
			 }
		 }catch (CursorIndexOutOfBoundsException e) {
			 
		}
    	
    	return phoneList;
    }
    
	/** 
	 * 传入联系人ID，根据联系人ID查询电话号码情况
	 */ 
	public List<String> getPhoneById(final String contactId){  
		List<String> strNumbers = new ArrayList<String>();
		ContentResolver resolver = mContext.getContentResolver(); 
		 // The contact id is passed as a bound selection argument, so each Phone row of that
		 // contact is returned in the provider's default order.
		 Cursor phones = resolver.query(Phone.CONTENT_URI,PHONES_LIST_PROJECTION,  
		 Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null); 
		 if (phones == null) {
			 logger.e("getPhoneById cursor null");
			 // A null cursor gives an empty list, so callers get a list, not null, from this
			 // method.
			 return new ArrayList<String>();
		} else {
			while (phones.moveToNext()) {
				String tel = phones.getString(0).replaceAll("\\s*", "");
				strNumbers.add(tel);
			}
			phones.close();
		}
		return strNumbers;
		
	}
	
	/**
	 * 查询联系人公司
	 */
	public String getCompanyById(final String contactId) {
		// An empty contactId returns "" at once without querying.
		String company = "";
		if(TextUtils.isEmpty(contactId)){
			return company;
		}
		
		Cursor cur = null;
		try {
		 // The id is bound through "?", while the Organization MIME type is placed in the
		 // selection as a quoted literal so that only organization rows of this contact match.
		 cur = mContext.getContentResolver().query(
		    ContactsContract.Data.CONTENT_URI,
		    
		    new String[]{ ContactsContract.CommonDataKinds.Organization.DATA },
		    
		    ContactsContract.Data.CONTACT_ID + "=?" + " AND "
		    
		    + ContactsContract.Data.MIMETYPE + "='"
		    
		    + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
		    
		    + "'", new String[]{String.valueOf(contactId)}, null);
		 if (cur == null) {
				logger.e("getCompanyById cursor null");
				return "";
			} else if(cur.getCount() > 0){
				cur.moveToFirst();
				company = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
			}
			cur.close();
		}catch (CursorIndexOutOfBoundsException e) {
		}
		return company;
	}
	
	/**
	 * 查询联系人邮箱地址
	 */
	
	public List<String> getMailsById(final String contactId) {
		
		List<String> emailList  = new ArrayList<String>();
		Cursor cur = null;
		try {
		 // A null projection fetches all columns; the mail is then found by the Email.DATA column
		 // name.
		 cur = mContext.getContentResolver().query(
		    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
		    
		    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
		    
		    new String[]{String.valueOf(contactId)}, null);
			if (cur == null) {
				logger.e("getMailsById cursor null");
				return new ArrayList<String>();
			} else {
				while (cur.moveToNext()) {
					// Each mail row of the contact adds one entry in cursor order, so a contact
					// with no mails gives an empty list.
					String s = cur.getString(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					emailList.add(s);
				}
				cur.close();
				cur = null;
			}
		}catch (CursorIndexOutOfBoundsException e) {
		}
		return emailList;
	}
	
	/***
     * 获取联系人所有邮箱地址，以逗号分隔
     */
    public String getAllMailsById(final String contactId) {
    	String emailList = "";
    	StringBuffer phoneNumListBuffer = new StringBuffer();
    	Cursor cur = null;
		try {
		 // Same query as getMailsById, but the results are joined into one string.
		 cur = mContext.getContentResolver().query(
		    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
		    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
		    new String[]{String.valueOf(contactId)}, null);
			if (cur == null) {
				logger.e("getMailsById cursor null");
				return "";
			} else if(cur != null){
				while (cur.moveToNext()) {
					String phoneNum = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					phoneNumListBuffer.append(phoneNum).append(",");
				}
				cur.close();
				// For two mails "a@x" and "b@y" the buffer holds "a@x,b@y," and the trailing comma
				// is removed; with no rows "" is returned.
				if(!TextUtils.isEmpty(phoneNumListBuffer)){
					emailList = phoneNumListBuffer.deleteCharAt(phoneNumListBuffer.length()-1).toString();
				}
			}
		}catch (CursorIndexOutOfBoundsException e) {
			
		}
    	return emailList;
    }
	
	
    /***
     * 获取所有联系人,包括名称、电话号码和联系人头像ID
     */
    public List<FriendContactInfoBean>  getPhoneAllContactsInfo() {
		// Columns are read through the PHONES_*_INDEX constants, which must match the order of
		// PHONES_PROJECTION: 0 name, 1 number, 2 photo id, 3 contact id.
		List<FriendContactInfoBean> tempList = new ArrayList<FriendContactInfoBean>();
		ContentResolver resolver = mContext.getContentResolver(); 
		// 获取手机联系人 
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null); 
		String tempName = "";
		
		// lstNumbers always points at the list of the last bean created, so later rows with the
		// same name append to it.
		if(phoneCursor != null){ 
			List<String> lstNumbers = new ArrayList<String>();
		  while (phoneCursor.moveToNext()) {
			  FriendContactInfoBean contactInfoBean = new FriendContactInfoBean();
			  //得到手机号码 
			  String strPhoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
			  String strContactId = phoneCursor.getString(PHONES_CONTACT_ID_INDEX);
			  int iPicId = phoneCursor.getInt(PHONES_PHOTO_ID_INDEX);
			  //当手机号码为空的或者为空字段 跳过当前循环 
			  if (TextUtils.isEmpty(strPhoneNumber)) {
				  continue;
			  }
			//得到联系人名称
			  String strContactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
			  // A row whose name equals the previous row's name creates no new bean; its number
			  // goes to the previous bean's list.
			  if (TextUtils.equals(strContactName, tempName)) {
				 lstNumbers.add(strPhoneNumber);
				 continue;
			  }
			  // A new name starts a new run: rows (A,111), (A,222), (B,333) give bean A with [111,
			  // 222] and bean B with [333]. Grouping depends only on consecutive equal names, so
			  // same-named contacts that are not adjacent in the cursor give separate beans.
			  tempName = strContactName;
			  lstNumbers = new ArrayList<String>();
			  lstNumbers.add(strPhoneNumber);
			  // Contact id and photo id come from the first row of each run; ids on later rows
			  // with the same name are not kept.
			  contactInfoBean.setContactId(strContactId);
			  contactInfoBean.setName(strContactName);
			  contactInfoBean.setPhoneList(lstNumbers);
			  contactInfoBean.setPicId(iPicId);
			  tempList.add(contactInfoBean);
		  } 
		  
		  phoneCursor.close(); 
		}
		
		List<FriendContactInfoBean> lstBean = null;
        // As in getAllContractsName, no usable rows gives null rather than an empty list.
        if (tempList.size() != 0) {
        	lstBean = new ArrayList<FriendContactInfoBean>();
        	String section = "";
        	for (int i = 0; i < tempList.size() ; i++) {
        		FriendContactInfoBean bean = tempList.get(i);
        		if(bean!=null && !TextUtils.isEmpty(bean.getName())){
	        		String name = bean.getName();
	        		char c = name.toUpperCase().charAt(0);	        		
	        		String spellName = String.valueOf(c);//联系人名字首字母
	        	
	        		spellName = PinYinUtility.getSorkKey(spellName);
	        		
	        		if(spellName.length()>0){
	        	
		        		if(StringUtils.isLetter(spellName.toUpperCase().charAt(0))){
		        			
		        			spellName = spellName.toUpperCase();
		        		}else{
		        			spellName = "#";
		        		}
	        		
		        		// Both branches append, so every bean that passes the name and sort-key
		        		// checks is returned in cursor order.
		        		if(!spellName.equals(section)){
		        			lstBean.add(tempList.get(i));
		        		}else{
		        			lstBean.add(tempList.get(i));
		        		}
	        		}
        		}
        	}
        }
        return lstBean;
	}
    
    /**
     * 得到手机SIM卡联系人人信息
     **/ 
    private void getSIMContacts() {
    	ContractListBean contactInfoBean;
    	
    	ContentResolver resolver = mContext.getContentResolver(); 
    	// 获取Sims卡联系人 
    	Uri uri = Uri.parse("content://icc/adn"); 
    	Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null, null); 
    	if(phoneCursor != null){ 
    		while(phoneCursor.moveToNext()){ 
    			//得到手机号码 
    			String strPhoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); 
    			//当手机号码为空的或者为空字段 跳过当前循环 
    			if(TextUtils.isEmpty(strPhoneNumber)){
    				continue;
    			}
		
    			//得到联系人名称 
    			String strContactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX); 
		
    			//Sim卡中没有联系人头像 
    			contactInfoBean = new ContractListBean();
    			// Each row with a number gets a ContractListBean holding its name and number; SIM
    			// rows have no photo id, so it is not set.
    			contactInfoBean.setName(strContactName);
    			contactInfoBean.setPhone(strPhoneNumber); 
    		} 
    		phoneCursor.close(); 
    	} 
    } 
    



    /**
     * 测试联系人读取功能
     */
    private void queryContacts() {
    	//联系人的ID  
		String contactId = ""; 
		   ContentResolver cr = mContext.getContentResolver();  
		    
		  //取得电话本中开始一项的光标  
		  Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);  
		    
		  // For each contact this looks up a RawContacts row whose _ID equals the contact id and
		  // logs the ids found. rawContactId stays "" when no row matches.
		  if(cursor.getCount() >0){
		   while(cursor.moveToNext())  
		   {  
		      contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
		     Log.v("contactID", contactId);  
		     //取得联系人ID  
		   
		     Cursor rawContactCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,  
		                                           ContactsContract.RawContacts._ID + "=?",   
		                                           new String[]{contactId},   
		                                           null);  
		    //为查询RawContacts所在行  
		     String rawContactId = "";  
		     if(rawContactCur.moveToFirst()){  
		        rawContactId = rawContactCur.getString(rawContactCur.getColumnIndex(ContactsContract.RawContacts._ID)); 
		        Log.v("rawContactID", rawContactId);  
		        //取得rawContactId  
		     }  
		    rawContactCur.close();  
		    
		                                           
		    // HAS_PHONE_NUMBER is read as a string and parsed, so a value greater than 0 triggers
		    // a Phone query bound to rawContactId.
		    if(Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))>0){  
		      //一个人有多个电话时，没一个算一行  
		       Cursor phoneCurr = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
		                                  ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?",   
		                                  new String[]{rawContactId},   
		                                  null);  
		      
		         while(phoneCurr.moveToNext())  
		         {  
		             
		             String phoneNumber = phoneCurr.getString(phoneCurr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));  
		             Log.v("number", phoneNumber);  
		             // DATA2 is logged as the phone type next to each number in DATA; each phone
		             // row of the raw contact gives one pair of log lines.
		             String phoneType = phoneCurr.getString(phoneCurr.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));          
		             Log.v("type", phoneType);  
		         }  
		         phoneCurr.close();  
		    }  
		    
		   }  //循环完成  
		   cursor.close();  
		   cursor = null;  
		  }  
	}
    
}
