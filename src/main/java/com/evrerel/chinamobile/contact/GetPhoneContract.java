/*
 * Reads the device's contacts through ContentResolver into FriendContactInfoBean lists holding
 * contact id, display name and photo id. getPhoneContactsName takes one row per contact from the
 * Contacts table. getPhoneAllContactsInfo takes one row per phone number from the Phone data
 * table, so a contact with two numbers appears twice. Both keep only entries whose name yields a
 * non-empty sort key, and both return null when the query gives no rows. The list passed to the
 * two-argument constructor goes into a static field that every instance shares.
 */
package com.evrerel.chinamobile.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.evrerel.chinamobile.contact.bean.ContractListBean;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GetPhoneContract {
    private Context mContext;

    /**
     * Overwrites the static listBean for all instances; the one-argument constructor leaves it
     * unchanged.
     */
    public GetPhoneContract(Context context,List<FriendContactInfoBean> list){
        mContext = context;
        listBean = list;
    }
    public GetPhoneContract(Context context){
        mContext = context;
    }

    private static List<FriendContactInfoBean> listBean;

    /**
     * The column order here fixes the PHONES_*_INDEX constants below: 0 name, 1 number, 2 photo
     * id, 3 contact id. Reordering one requires reordering the other.
     */
    private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	/**
	 * getPhoneContactsName reads this projection by literal indices: 0 id, 1 name, 2 photo id.
	 */
	private static final String[] PHONES_NAME_PROJECTION = { 
		ContactsContract.Contacts._ID, 
		ContactsContract.Contacts.DISPLAY_NAME, 
		ContactsContract.Contacts.PHOTO_ID};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    private static final int PHONES_NUMBER_INDEX = 1;

    private static final int PHONES_PHOTO_ID_INDEX = 2;
    
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    public List<FriendContactInfoBean> getPhoneContactsName(){
		List<FriendContactInfoBean> tempList = new ArrayList<FriendContactInfoBean>();
		List<FriendContactInfoBean> tempList1;
		ContentResolver resolver = mContext.getContentResolver();
        // No selection or sort order is given, so rows arrive in the provider's default order.
        Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,PHONES_NAME_PROJECTION, null, null, null);
		if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String contactName = phoneCursor.getString(1);
                int PhotoId = phoneCursor.getInt(2);
                String contactId = phoneCursor.getString(0);

                FriendContactInfoBean phoneInfo = new FriendContactInfoBean();
                phoneInfo.setContactId(contactId);
                phoneInfo.setName(contactName);
                phoneInfo.setPicId(PhotoId);
                tempList.add(phoneInfo);
            }

            phoneCursor.close();
        }
		// Holds the section of the previous kept entry. Both branches below add the entry, so it
		// never changes what is returned.
		String ontent_sign = "";
		// A null cursor or no rows yields null, not an empty list, so callers must check for null.
		// If every row fails the name filter, the result is an empty list.
		if(tempList.size()!=0){
			tempList1 =  new ArrayList<FriendContactInfoBean>();
			for(int i=0;i<tempList.size();i++) {
				FriendContactInfoBean phoneInfo = tempList.get(i);
				if (phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getName())) {
					String name = phoneInfo.getName();
					// Only the upper-cased first character goes to PinYinUtility.getSorkKey, and
					// the entry is kept only if the key is non-empty. For example, a key of "z"
					// gives section "Z", and a key starting with a non-letter such as "1" gives
					// "#".
					String first = String.valueOf(name.toUpperCase().charAt(0));
					String resultKey = PinYinUtility.getSorkKey(first);
					if (resultKey.length() > 0) {
						String result;
						if(StringUtils.isLetter(resultKey.toUpperCase().charAt(0))){
							result =resultKey.toUpperCase();
						}else{
							result ="#";
						}
						if (!result.equals(ontent_sign)) {
							ontent_sign = result;
							tempList1.add(tempList.get(i));
						} else {

							tempList1.add(tempList.get(i));

						}
					}
				}
			}
		}else{
			tempList1=null;
		}
        return tempList1;
	}

	/**
	 * Works like getPhoneContactsName but reads phone number rows. Rows with an empty number are
	 * skipped, and the number itself is not stored in the bean.
	 */
	public List<FriendContactInfoBean> getPhoneAllContactsInfo(){
		List<FriendContactInfoBean> tempList = new ArrayList<FriendContactInfoBean>();
		List<FriendContactInfoBean> tempList1;
		ContentResolver resolver = mContext.getContentResolver();

		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				String contactId = phoneCursor
						.getString(PHONES_CONTACT_ID_INDEX);

				int PhotoId = phoneCursor.getInt(PHONES_PHOTO_ID_INDEX);

				FriendContactInfoBean phoneInfo = new FriendContactInfoBean();
				phoneInfo.setContactId(contactId);
				phoneInfo.setName(contactName);
				phoneInfo.setPicId(PhotoId);
				tempList.add(phoneInfo);
			}

			phoneCursor.close();
		}
		// Same name filter as getPhoneContactsName: empty names and empty sort keys are dropped,
		// and the cursor order is kept.
		String ontent_sign = "";
		if(tempList.size()!=0){
			tempList1 =  new ArrayList<FriendContactInfoBean>();
			for(int i=0;i<tempList.size();i++) {
				FriendContactInfoBean phoneInfo = tempList.get(i);
				if (phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getName())) {
					String name = phoneInfo.getName();
					String first = String.valueOf(name.toUpperCase().charAt(0));
					String resultKey = PinYinUtility.getSorkKey(first);
					if (resultKey.length() > 0) {
						String result;
						if(StringUtils.isLetter(resultKey.toUpperCase().charAt(0))){
							result =resultKey.toUpperCase();
						}else{
							result ="#";
						}
						if (!result.equals(ontent_sign)) {
							ontent_sign = result;
							tempList1.add(tempList.get(i));
						} else {

							tempList1.add(tempList.get(i));

						}
					}
				}
			}
		}else{
			tempList1=null;
		}
		return tempList1;
	}
    private void getSIMContacts() {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
                null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);
                ContractListBean phoneInfo = new ContractListBean();
                phoneInfo.setName(contactName);
                phoneInfo.setPhone(phoneNumber);
            }
            phoneCursor.close();
        }
    }

}
