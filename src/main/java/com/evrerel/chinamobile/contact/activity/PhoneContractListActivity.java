/*
 * Shows the device's phone contacts as a list sorted by pinyin and indexed by letter, and lets the
 * user search them. onCreate binds the views, init sets up the adapter and the listeners, and
 * loadData reads every contact on a worker thread. The worker then posts message 1 for a result or
 * 0 for a failure to mHandler, which sorts, fills the adapter, keeps a full copy in listContact
 * and asks ContactsUtil to match the phone numbers. A search replaces the contents of listBean
 * with its hits, and onBack or the delete key on an empty box restore listContact. listBean is
 * written by the worker thread and then read on the main thread.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.PhoneContractUtil;
import com.evrerel.chinamobile.contact.adapter.PhoneContractAdapter;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录列表页
 *
 */
public class PhoneContractListActivity extends Activity {
    @Bind(R.id.iv_back)
    ImageView               ivBack;
    @Bind(R.id.tv_left_title)
    TextView                tvLeftTitle;            //标题
    @Bind(R.id.tv_right)
    TextView                tvRight;                //添加好友
    @Bind(R.id.et_search)
    EditText                etSearch;               //搜索
    @Bind(R.id.view_search_bg)
    View                    viewSearchBg;            //搜索背景
    @Bind(R.id.frame_loading)
    FrameLayout             frameLoading;           //遮罩loading
    @Bind(R.id.lv_contract)
    ListView                lvContract;             //通讯录列表
    @Bind(R.id.sidebar_right)
    SideBar                 sidebarRight;           //右边导航栏
    @Bind(R.id.tv_no_result)
    TextView                tvNoResult;             //查询无结果提示
    @Bind(R.id.frame_contact_list_layout)
    FrameLayout             frameContactListLayout;   //通讯录内容区域

    /**
     * Holds the rows on screen: the full sorted list after loading, and the hits during a search.
     * queryContact clears it and refills it in place.
     */
    private List<FriendContactInfoBean> listBean;   //联系人列表
    /**
     * Holds every phone number as one string from PhoneContractUtil. comparePhoneList sends it as
     * is.
     */
    private String phoneString;
    /**
     * Holds the "friendList" value from the matching response, which is handed to the adapter
     * together with userListString.
     */
    private String friendListString;
    private String userListString;
    private Context mContext;
    /**
     * Full copy of the loaded contacts. It is used to restore the list after a search and is the
     * pool for the pinyin fallback in queryContact.
     */
    private List<FriendContactInfoBean> listContact;
    /**
     * True while search results are on screen. onBack uses it to decide whether to reset the
     * search or close the screen.
     */
    private boolean isSearch;

    /**
     * Filled only by MyAsyncQueryHandler, where it maps each contact id to the first bean built
     * for it.
     */
    private Map<String, FriendContactInfoBean> contactIdMap;
    private PhoneContractAdapter adapter;
    private MyAsyncQueryHandler asyncQuery;

    @Bind(R.id.tv_tip)
    TextView tvTip;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. That makes
     * handleMessage run on the UI thread, where touching views is allowed.
     */
    private Handler mHandler          = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 means the loader returned a list. Sorting happens here, before
            // adapter.setData below, so the adapter always gets rows already in pinyin order.
            if (msg.what == 1) {
                if (listBean != null && listBean.size() > 0) {
                    showList();
                    sidebarRight.setTextView(tvTip);
                    sidebarRight.setOnTouchingLetterChangedListener(onTouchLetterListener);
                    Collections.sort(listBean, new Comparator<FriendContactInfoBean>() {
                        @Override
                        public int compare(FriendContactInfoBean lhs, FriendContactInfoBean rhs) {
                            if (lhs != null && rhs != null) {
                                return PinYinUtility.compare(lhs.getName(), rhs.getName());
                            }
                            return -1;
                        }
                    });
                }
            }
            // Copies the elements, not the list object. Later clear and addAll calls on listBean
            // during a search therefore leave the full set in listContact.
            if (listBean != null) {
                listContact.addAll(listBean);
            }
            // Runs for message 0 as well, with whatever listBean holds at that point.
            adapter.setData(listBean, true);
            if (msg.what == 0) {
                ToastUtil.showMessage(mContext, "获取通讯录失败");
            }
            //比较电话号码
            comparePhoneList();
        }
    };

    /**
     * Sends all local numbers to ContactsUtil.getFriendsPhoneList. On success it expects a
     * JSONObject with "friendList" and "userList" strings and gives both to the adapter before
     * redrawing. On failure it still redraws and shows the returned text, or a generic message
     * when that text is empty.
     */
    private void comparePhoneList() {
        ContactsUtil.getInstance(mContext).getFriendsPhoneList(phoneString, new IBaseListener() {
            @Override
            public void onSuccess(Object t) {
                JSONObject object = (JSONObject) t;
                friendListString = object.getString("friendList");
                userListString = object.getString("userList");

                adapter.setPhoneString(friendListString, userListString);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Object t) {
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty((String) t)) {
                    ToastUtil.showMessage(mContext, t.toString());
                } else {
                    ToastUtil.showMessage(mContext, "获取数据失败");
                }
            }
        });
    }

    /**
     * Scrolls the list to the section of the letter under the finger. Only the first character of
     * the letter string is used, and -1 from getPositionForSection means no section, so the list
     * stays where it is.
     */
    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            //用来定位当前触摸到的部分的方法
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lvContract.setSelection(position);
            }
        }

        // Hides the letter overlay that was attached with setTextView once the touch ends, and
        // only if it is visible.
        @Override
        public void onThouchFinish() {
            if (sidebarRight.getTextView() != null && sidebarRight.getTextView().getVisibility() == View.VISIBLE) {
                sidebarRight.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Static, so the flag is shared by every instance of this screen. When it is true, closing the
     * screen returns XiaoyiFriendListActivity.UPDATE as its result.
     */
    public static boolean isAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and bind must run before init, because
        // init uses the bound fields. loadData comes last because its handler needs the adapter
        // and listContact.
        setContentView(R.layout.activity_friend_list_info);
        ButterKnife.bind(this);
        init();    //初始化数据及UI

        loadData();
    }

    private void init() {
        // mContext is used by the worker thread, by the handler and by the network callbacks.
        mContext = this;
        listBean = new ArrayList<>();
        listContact = new ArrayList<>();
        adapter = new PhoneContractAdapter(mContext, 1);
        lvContract.setAdapter(adapter);

        tvLeftTitle.setText("个人通讯录");
        tvRight.setText("添加好友");
        // The right title is hidden and cannot be clicked. While it stays invisible, the tv_right
        // case in onClick cannot be reached by a tap.
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setClickable(false);
        lvContract.setDivider(null);
        viewSearchBg.setVisibility(View.GONE);

        lvContract.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's bean is read from the view tag stored under R.id._id, not from the
                // adapter position. Only type 0 with a non-empty contact id opens the detail
                // screen, with the bean as "info" and the string "phone" as "type".
                FriendContactInfoBean infoBean = (FriendContactInfoBean) view.getTag(R.id._id);
                if (infoBean != null) {
                    if (!TextUtils.isEmpty(infoBean.getContactId()) && infoBean.getType() == 0) { //手机通讯录中的联系人
                        Intent intent = new Intent(mContext, XiaoyiFriendDetailActivity.class);
                        intent.putExtra("info", infoBean);
                        intent.putExtra("type", "phone");
                        startActivity(intent);
                    } else if (infoBean.getType() == 1) {

                    } else if (infoBean.getType() == 2) {

                    }
                }
            }
        });

        // 是否显示搜索背景
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The grey background shows only while the box has focus and is blank. Typing does
                // not change it, because only focus changes are watched here.
                String keyword = etSearch.getText().toString().trim();
                if (hasFocus && TextUtils.isEmpty(keyword)) {
                    viewSearchBg.setVisibility(View.VISIBLE);
                } else {
                    viewSearchBg.setVisibility(View.GONE);
                }

            }
        });

        //搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs only on the IME search action with non-blank text. queryContact
                // gets the untrimmed text. Returning false lets the editor's default handling of
                // the action continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = etSearch.getText().toString();
                    if (!TextUtils.isEmpty(s.trim())) {
                        isSearch = true;
                        CommonUtil.hideInputMethod(mContext, etSearch);
                        queryContact(s);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Queries the contacts on a new thread so the UI thread does not block. Results reach the
     * screen only through mHandler. A null list or any exception is reported as message 0, and the
     * exception is also logged.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listBean = PhoneContractUtil.getInstance(mContext).getAllContractsName();
                    phoneString = PhoneContractUtil.getInstance(mContext).getAllPhoneNumber();
                    if (listBean != null) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger(getLocalClassName()).e(e.toString());
                    mHandler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    /**
     * Layout for a search with no hits: only the no-result text stays visible.
     */
    private void showNoResult() {
        viewSearchBg.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        frameLoading.setVisibility(View.GONE);
        lvContract.setVisibility(View.GONE);
        sidebarRight.setVisibility(View.GONE);
    }

    private void showList() {
        viewSearchBg.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        frameLoading.setVisibility(View.GONE);
        lvContract.setVisibility(View.VISIBLE);
        sidebarRight.setVisibility(View.VISIBLE);
    }

    private void showSearchBg() {
        viewSearchBg.setVisibility(View.VISIBLE);
        frameContactListLayout.setVisibility(View.GONE);
    }

    /**
     * Like showList, but the sidebar is INVISIBLE rather than GONE. It keeps its space but cannot
     * be used, since the hits are not a full letter index.
     */
    private void showSearchResult() {
        viewSearchBg.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        frameLoading.setVisibility(View.GONE);
        lvContract.setVisibility(View.VISIBLE);
        sidebarRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Only iv_back and tv_right are routed here by the binder.
     */
    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBack();
                break;
            case R.id.tv_right:
                startActivity(new Intent(mContext, CreateNewContactActivity.class));
                break;
            case R.id.v_divider:
                viewSearchBg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The first back press while a search is active (background shown, no-result text shown, or
     * isSearch set) clears the box, hides the keyboard and puts listContact back. Only a back
     * press outside search closes the screen.
     */
    private void onBack() {
        if (viewSearchBg.getVisibility() == View.VISIBLE || tvNoResult.getVisibility() == View.VISIBLE || isSearch) {
            if (etSearch.hasFocus()) {
                etSearch.clearFocus();
            }
            etSearch.setText("");
            CommonUtil.hideInputMethod(mContext, etSearch);
            showList();
            adapter.setData(listContact, true);
            adapter.notifyDataSetChanged();
            isSearch = false;
        } else {
            if (isAdd) {
                setResult(XiaoyiFriendListActivity.UPDATE);
            }
            finish();
        }
    }

    /**
     * Searches in three stages and stops at the first one that finds anything. First display_name
     * LIKE '%key%', then data1 (the phone's NUMBER column) LIKE '%key%', then a pinyin match
     * against listContact. For example, key "138" becomes the pattern "%138%". Rows without a
     * number are skipped, and the provider returns one row per phone number, so a contact with two
     * numbers appears twice. The beans built here carry the contact id, name and photo id but no
     * number.
     */
    private void queryContact(String key) {
        List<FriendContactInfoBean> temp = new ArrayList<FriendContactInfoBean>();
        Cursor phone
                = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        }, "display_name like ?", new String[]{"%" + key + "%"}, null);
        while (phone.moveToNext()) {
            String number = phone.getString(1);
            if (!TextUtils.isEmpty(number)) {
                String name = phone.getString(0);
                String cId = phone.getString(3);
                int photoId = phone.getInt(2);
                FriendContactInfoBean cb = new FriendContactInfoBean();
                cb.setContactId(cId);
                cb.setName(name);
                cb.setPicId(photoId);
                temp.add(cb);
            }
        }
        // Closes the name cursor before the variable is reused for the number query. The close
        // below then releases whichever cursor is current.
        if (temp.size() == 0) {
            phone.close();
            phone
                    = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            }, "data1 like ?", new String[]{"%" + key + "%"}, null);
            while (phone.moveToNext()) {
                String number = phone.getString(1);
                if (!TextUtils.isEmpty(number)) {
                    String name = phone.getString(0);
                    String cId = phone.getString(3);
                    int photoId = phone.getInt(2);
                    FriendContactInfoBean cb = new FriendContactInfoBean();
                    cb.setContactId(cId);
                    cb.setName(name);
                    cb.setPicId(photoId);
                    temp.add(cb);
                }
            }
        }
        phone.close();

        if (temp.size() == 0) {
            // Fallback on the loaded list. A name matches if its full pinyin starts with the key's
            // pinyin, if getFirstSpell of the name contains the key (both upper-cased), or if the
            // name itself contains the key. For example, key "三" matches "张三" through the plain
            // contains check.
            String key0 = PinYinUtility.getPingYin(key).toUpperCase();
            for (int i = 0; i < listContact.size(); i++) {
                String name = listContact.get(i).getName();
                boolean name0 = PinYinUtility.getPingYin(name).toUpperCase().startsWith(key0);
                boolean name1 = PinYinUtility.getFirstSpell(name).toUpperCase().contains(key.toUpperCase());
                boolean name2 = name.contains(key);
                if (name0 || name1 || name2) {
                    temp.add(listContact.get(i));
                }
            }
        }
        // With no hits, only the views change. listBean, the adapter data and isSearch are left as
        // they were.
        if (temp.size() == 0) {
            showNoResult();
        } else {
            isSearch = true;
            // listBean is refilled in place and sorted with the same pinyin comparator as the full
            // list. listContact is a separate list, so the full set survives.
            listBean.clear();
            listBean.addAll(temp);

            Collections.sort(listBean, new Comparator<FriendContactInfoBean>() {
                @Override
                public int compare(FriendContactInfoBean lhs, FriendContactInfoBean rhs) {
                    if (lhs != null && rhs != null) {
                        return PinYinUtility.compare(lhs.getName(), rhs.getName());
                    }
                    return -1;
                }
            });

            adapter.setData(listBean, false);
            adapter.notifyDataSetChanged();
            showSearchResult();
        }
    }

    /**
     * @param key 输入内容
     * @return 返回值0=空，1=首字符非字母，2=全英文，3=字母开头的混输
     */
    private int getWordType(String key) {
        // Worked results: null or "  " gives 0, "1a" gives 1, "abc" gives 2, and " ab c" trims to
        // "AB C", whose space ends the loop with 3. Only ASCII A to Z count as letters after
        // upper-casing.
        int type = 0;
        if (key != null && !TextUtils.isEmpty(key.trim())) {
            String temp = key.trim().toUpperCase();
            if (temp.charAt(0) >= 'A' && temp.charAt(0) <= 'Z') {
                //首位是字母
                type = 2;
                for (int i = 0; i < temp.length(); i++) {
                    if (temp.charAt(i) >= 'A' && temp.charAt(i) <= 'Z') {
                    } else {
                        type = 3;
                        break;
                    }

                }
            } else {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handed to onBack, so the system never finishes the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String s = etSearch.getText().toString();
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.trim())) {
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete with a blank box leaves search mode: hides the keyboard, clears focus,
            // restores listContact and consumes the key.
            if (etSearch.getText() != null && (TextUtils.isEmpty(etSearch.getText().toString()) || TextUtils.isEmpty(etSearch.getText().toString().trim()))) {
                CommonUtil.hideInputMethod(mContext, etSearch);
                etSearch.setText("");
                etSearch.clearFocus();
                showList();
                adapter.setData(listContact, true);
                adapter.notifyDataSetChanged();
                isSearch = false;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus fires the focus listener with hasFocus false, which hides the search
        // background when the screen is left.
        if (etSearch.hasFocus()) {
            etSearch.clearFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does the same on return, so the screen never comes back with the box focused and the
        // background showing.
        if (etSearch.hasFocus()) {
            etSearch.clearFocus();
        }
    }

    /**
     * Builds listContact and contactIdMap from a finished query, replacing both. It reads the
     * name, number, contact id and photo id from fixed column positions 1, 2, 4 and 5, so the
     * projection of the query must put them there.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<String, FriendContactInfoBean>();
                listContact = new ArrayList<FriendContactInfoBean>();
                int contactIdColumn = 4;
                int DisPlayNameColumn = 1;

                cursor.moveToFirst(); // 游标移动到第一项
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(DisPlayNameColumn);
                    String number = cursor.getString(2);
                    String contactId = cursor.getString(contactIdColumn);
                    int photoId = cursor.getInt(5);
                    // Keeps only the first row for each contact id. A contact with several numbers
                    // ends up with the number of its first row.
                    if (!contactIdMap.containsKey(contactId)) {
                        FriendContactInfoBean cb = new FriendContactInfoBean();
                        cb.setName(name);
                        cb.setTel(number);
                        cb.setContactId(contactId);
                        cb.setPicId(photoId);
                        listContact.add(cb);

                        contactIdMap.put(contactId, cb);
                    }
                }

                if (listContact.size() > 0) {

                }
            }
        }

    }
}
