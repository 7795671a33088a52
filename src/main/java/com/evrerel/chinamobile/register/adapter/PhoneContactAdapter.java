/*
 * Backs a list of phone contacts, each row with a check box for picking people. The contact list
 * and a map of already chosen contacts keyed by phone number are passed in and kept by reference.
 * Every change of choice goes out through the SelectCallBack, which says whether a number may be
 * ticked, records or drops a choice, and redraws the screen. getView binds a row and wires its
 * check box, onItemClick handles a tap on the whole row, and getPostionInContact finds the first
 * contact filed under an index letter.
 */
package com.evrerel.chinamobile.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.register.activity.SelectPhoneContactsActivity;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneContactAdapter extends BaseAdapter {
  private ArrayList<ContactInfo> mContactList;
  /**
   * Chosen contacts keyed by phone number (tele). getView ticks a row exactly when its number is a
   * key here; when the map is null the ticked state is not touched.
   */
  private HashMap<String, ContactInfo> mResultMap;
  private Context mContext;
  /**
   * getView for non-null contacts and onItemClick call this without a null check, so it must be
   * set for those paths.
   */
  private SelectPhoneContactsActivity.SelectCallBack mCallback;

  public PhoneContactAdapter(Context context,
      HashMap<String, ContactInfo> map, ArrayList<ContactInfo> list, SelectPhoneContactsActivity.SelectCallBack back) {
    MyLogger.getLogger().d("PhoneContactAdapter调用PhoneContactAdapter函数");
    mContactList = list;
    mResultMap = map;
    mContext = context;
    mCallback = back;
  }

  @Override
  public int getCount() {
    // A null list reads as empty, so the list shows no rows.
    return mContactList != null ? mContactList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return mContactList != null ? mContactList.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The list may hold null entries; these are drawn as blank rows.
    final ContactInfo mContact = mContactList.get(position);
    if (mContact == null) {
      MyLogger.getLogger().d("PhoneContactAdapter调用getview函数中" + "position=" + position + ",mcontact为空");
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.register_select_contact_item, null);
        convertView.setTag(new ViewHolder(convertView));
      }
      ViewHolder emptyHolder = (ViewHolder) convertView.getTag();
      // Clears every field and makes the box unclickable, so a recycled row shows nothing of the
      // contact it last held and cannot fire its old listener.
      emptyHolder.mContactLogo.setImageDrawable(null);
      emptyHolder.mContactName.setText("");
      emptyHolder.mContactNum.setText("");
      emptyHolder.mSelect.setOnClickListener(null);
      emptyHolder.mSelect.setChecked(false);
      emptyHolder.mSelect.setClickable(false);
    }
    else {
      ViewHolder mHolder;
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.register_select_contact_item, null);
        mHolder = new ViewHolder(convertView);
        convertView.setTag(mHolder);
      }
      else {
        mHolder = (ViewHolder) convertView.getTag();
      }

      mContact.showAvatar(mHolder.mContactLogo, mContext);

      mHolder.mContactName.setText(mContact.name);
      mHolder.mContactNum.setText(mContact.tele);

      // The box has already toggled when onClick runs, so checked means the user just ticked it
      // (onSelected) and unchecked means they cleared it (onUndoSelected).
      mHolder.mSelect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mCallback != null) {
            if (((CheckBox) v).isChecked()) {
              mCallback.onSelected(mContact.tele, mContact);
            }
            else {
              mCallback.onUndoSelected(mContact.tele);
            }
            mCallback.refreshView();
          }
        }
      });

      // A number the callback refuses gets the disabled drawable and cannot be clicked; only
      // enabled rows have their ticked state set from mResultMap.
      if (!mCallback.isCheckBoxEnable(mContact.tele)) {
        mHolder.mSelect.setClickable(false);
        mHolder.mSelect.setButtonDrawable(R.drawable.public_btn_check_disable);
      }
      else {
        mHolder.mSelect.setClickable(true);
        mHolder.mSelect.setButtonDrawable(R.drawable.public_btn_check_blue);
        if (mResultMap != null) {
          if (mResultMap.containsKey(mContact.tele)) {
            mHolder.mSelect.setChecked(true);
          }
          else {
            mHolder.mSelect.setChecked(false);
          }
        }
      }
    }

    return convertView;
  }

  /**
   * Handles a tap on the whole row. v must be a row from getView, whose tag is its ViewHolder;
   * without a tag it returns at once.
   */
  public void onItemClick(AdapterView<?> parent, View v, int position) {
    ViewHolder holder = (ViewHolder) v.getTag();
    if (holder == null) {
      return;
    }

    String tele = mContactList.get(position).tele;

    if (mCallback.isCheckBoxEnable(tele)) {
      // If already ticked, untick and undo; refreshView runs on SUCCESS and again below in every
      // case.
      if (holder.mSelect.isChecked()) {
        holder.mSelect.setChecked(false);
        if (mCallback.onUndoSelected(mContactList.get(position).tele) == SelectResultType.SUCCESS) {
          mCallback.refreshView();
        }
      }
      else {
        // Otherwise ask to select. The box is set here only when the result is CONTAIN; for
        // SUCCESS or any other result it stays as it was.
        SelectResultType result = mCallback.onSelected(mContactList.get(position).tele,
            mContactList.get(position));

        if (result != SelectResultType.SUCCESS) {
          if (result == SelectResultType.CONTAIN) {
            holder.mSelect.setChecked(true);
          }
        }
      }
      mCallback.refreshView();
    }
  }

  /**
   * Caches the four child views of register_select_contact_item so recycled rows skip
   * findViewById; it is stored as the row's tag.
   */
  class ViewHolder {
    private CheckBox mSelect;
    private ImageView mContactLogo;
    private TextView mContactName;
    private TextView mContactNum;

    private ViewHolder(View view) {
      mSelect = (CheckBox) view.findViewById(R.id.select_check);
      mContactLogo = (ImageView) view.findViewById(R.id.user_icon);
      mContactName = (TextView) view.findViewById(R.id.tv_username);
      mContactNum = (TextView) view.findViewById(R.id.tv_usernum);
    }
  }

  /**
   * Linear scan that returns the index of the first non-null contact whose name's first character,
   * upper-cased and passed through PinYinUtility.getSorkKey, starts with charIndex, compared as a
   * char code (for example 'B' is 66). Returns -1 when nothing matches or the list is null or
   * empty. Names must be non-empty, since charAt(0) throws on "".
   */
  public int getPostionInContact(int charIndex) {
    if (this.mContactList != null && this.mContactList.size() > 0) {
      for (int i = 0; i < this.mContactList.size(); i++) {
        ContactInfo mContactInfo = this.mContactList.get(i);
        if (mContactInfo != null) {
          String name = mContactInfo.name;
          char firstChar = name.toUpperCase().charAt(0);
          String fc = String.valueOf(firstChar);
          fc = PinYinUtility.getSorkKey(fc);
          // Contacts whose sort key is empty are skipped.
          if (fc.length() != 0 && fc.toUpperCase().charAt(0) == charIndex) {
            return i;
          }
        }
      }
    }
    return -1;
  }
}
