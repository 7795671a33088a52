/*
 * Shows the user's friend list fetched from a server through ContactsUtil, with a search box, an
 * alphabetical side bar, a load-failure panel and a bottom popup for adding friends. onCreate
 * binds the views and init wires the adapter and its listeners. A network check then chooses
 * between the failure panel and loadData. A successful load keeps the full list in listFriends,
 * while searches only replace the adapter's data, so back, or delete on a blank box, can put the
 * full list back and clear isSearch. Child screens make the list reload when they return result
 * code UPDATE.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.PhoneContractUtil;
import com.evrerel.chinamobile.contact.adapter.PhoneContractAdapter;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.SideBar;
import com.evrerel.chinamobile.view.window.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;

public class XiaoyiFriendListActivity extends Activity {

    /**
     * 小移好友界面
     */
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.view_search_bg)
    View viewSearchBg;
    @Bind(R.id.frame_loading)
    FrameLayout frameLoading;

    @Bind(R.id.lv_contract)
    ListView lvContract;
    @Bind(R.id.rl_list_info)
    RelativeLayout rlListInfo;

    @Bind(R.id.sidebar_right)
    SideBar sidebarRight;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.tv_no_result)
    TextView tvNoResult;
    @Bind(R.id.frame_contact_list_layout)
    FrameLayout frameContactListLayout;

    @Bind(R.id.v_divider)
    View vDivider;
    @Bind(R.id.iv_load_failed)
    ImageView ivLoadFailed;
    @Bind(R.id.tv_loading_failed)
    TextView tvLoadingFailed;
    @Bind(R.id.btn_loading_failed)
    Button btnLoadingFailed;
    @Bind(R.id.rl_load_failed)
    RelativeLayout rlLoadFailed;
    @Bind(R.id.iv_back)
    ImageView ivBack;

    /**
     * Created at the end of init and passed to each search request. It only swaps the adapter's
     * data and never touches listFriends.
     */
    public IBaseListener searchListener;
    private PhoneContractUtil contract;
    private Context mContext;
    private Dialog mPhotoPermissionDialog;
    private PhoneContractAdapter adapter;
    private String mSearchKey;
    /**
     * Set to true once a search has been sent; while it is set, the back button restores the full
     * list instead of closing the screen. Cleared by back and by delete on a blank search box.
     */
    private boolean isSearch;
    /**
     * A result code, not a request code: onActivityResult reloads whenever a child screen returns
     * it, whatever request it was started with.
     */
    public final static int UPDATE = 1111;
    /**
     * Replaced, together with view, on every call to showPopupWindow.
     */
    private PopupWindow popupWindow;
    private View view;
    /**
     * The full friend list from the last non-empty server answer. It starts empty and is used to
     * restore the list after a search.
     */
    private List<FriendsListInfoBean> listFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list_info);
        // Must run before init, which touches the bound views at once.
        ButterKnife.bind(this);

        // init also sets mContext, which the network check below reads, so it has to come first.
        init();

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            // 暂无网络
            showFailed();
        } else {
            loadData();
        }
    }

    private void init() {
        mContext = this;
        listFriends = new ArrayList<>();

        adapter = new PhoneContractAdapter(mContext, 2);
        lvContract.setAdapter(adapter);
        contract = new PhoneContractUtil(this);

        tvLeftTitle.setText("小移好友");
        tvRight.setText("添加好友");
        // The retry button reruns the same network check as onCreate.
        btnLoadingFailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload(v);
            }
        });
        lvContract.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    ToastUtil.showMessage(mContext, "请检查网络状态");
                } else {
                    // The row's bean is read from its tag under R.id._id. A row with no tag, or
                    // with id 0, opens nothing; the others open the detail screen with request
                    // code 103.
                    FriendsListInfoBean infoBean = (FriendsListInfoBean) view.getTag(R.id._id);
                    if (infoBean != null && infoBean.getId() != 0) {
                        Intent intent = new Intent(mContext, XiaoyiFriendDetailActivity.class);
                        intent.putExtra("id", infoBean.getId());
                        intent.putExtra("type", "friend");
                        startActivityForResult(intent, 103);
                    }
                }
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The overlay shows only while the box has focus and holds nothing but spaces. For
                // example, focusing on "  " shows it, while focusing on "ab" or losing focus hides
                // it.
                String key = etSearch.getText().toString().trim();
                if (hasFocus && TextUtils.isEmpty(key)) {
                    viewSearchBg.setVisibility(View.VISIBLE);
                } else {
                    viewSearchBg.setVisibility(View.GONE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    ToastUtil.showMessage(mContext, "请检查网络状态");
                } else {
                    // Only the keyboard's search action with non-blank text starts a search. The
                    // untrimmed text is sent, so " ab " is searched as typed. Returning false lets
                    // the editor's default handling run as well.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String s = etSearch.getText().toString();
                        if (!TextUtils.isEmpty(s.trim())) {
                            isSearch = true;
                            CommonUtil.hideInputMethod(mContext, etSearch);
                            ContactsUtil.getInstance(mContext).searchXiaoyiFriend(s, 0, 500, searchListener);
                        }
                    }
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSearchKey = s.toString();
            }
        });

        searchListener = new IBaseListener() {
            @Override
            public void onSuccess(Object obj) {
                List<FriendsListInfoBean> listBean = (List<FriendsListInfoBean>) obj;
                // An empty result shows the no-result text and hides the list block. Any other
                // result shows the list filled with the matches.
                if (listBean.size() == 0) {
                    tvNoResult.setVisibility(View.VISIBLE);
                    rlListInfo.setVisibility(View.GONE);
                } else {
                    tvNoResult.setVisibility(View.GONE);
                    rlListInfo.setVisibility(View.VISIBLE);
                    showList();
                    adapter.setData(listBean);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Object obj) {
                // A failed search looks the same as an empty one.
                tvNoResult.setVisibility(View.VISIBLE);
                rlListInfo.setVisibility(View.GONE);
            }
        };
    }

    private void onReload(View v) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            // 暂无网络
            showFailed();
        } else {
            loadData();
        }
    }

    private void loadData() {
        ContactsUtil.getInstance(mContext).getFriendListFromServer(new IBaseListener() {
            @Override
            public void onSuccess(Object obj) {
                // The side bar is hooked to its tip text and letter listener on every successful
                // load, before the list itself is checked.
                sidebarRight.setTextView(tvTip);
                sidebarRight.setOnTouchingLetterChangedListener(onTouchLetterListener);
                List<FriendsListInfoBean> listBean = (List<FriendsListInfoBean>) obj;
                // A null list changes nothing. An empty list clears the adapter and shows a toast
                // but keeps listFriends as it was, so back after a search still restores the
                // earlier list.
                if (listBean != null ) {
                    if (listBean.size() == 0) {
                        adapter.setData(null);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showMessage(mContext, "暂无好友");
                    } else {
                        listFriends = listBean;
                        showList();
                        adapter.setData(listBean);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(Object obj) {
                // On failure the loading frame is hidden and the failure panel shown. The toast
                // uses the string passed in, or a fixed message when that string is empty.
                frameLoading.setVisibility(View.GONE);
                showFailed();
                if (!TextUtils.isEmpty((String)obj)) {
                    ToastUtil.showMessage(mContext, obj.toString());
                } else {
                    ToastUtil.showMessage(mContext, "获取好友列表失败");
                }
            }
        });
    }

    /**
     * The search box stays visible while the list container is hidden, so it remains on screen
     * next to the retry panel.
     */
    private void showFailed() {
        rlLoadFailed.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.VISIBLE);
        vDivider.setVisibility(View.GONE);
        viewSearchBg.setVisibility(View.GONE);
        frameContactListLayout.setVisibility(View.GONE);
    }

    /**
     * This hides the failure, overlay, no-result and loading views and shows the list with its
     * side bar, including frameContactListLayout and rlListInfo.
     */
    private void showList() {
        rlLoadFailed.setVisibility(View.GONE);
        frameContactListLayout.setVisibility(View.VISIBLE);
        rlListInfo.setVisibility(View.VISIBLE);
        viewSearchBg.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        frameLoading.setVisibility(View.GONE);
        lvContract.setVisibility(View.VISIBLE);
        sidebarRight.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay in place of the whole list container.
     */
    private void showSearchBg() {
        viewSearchBg.setVisibility(View.VISIBLE);
        frameContactListLayout.setVisibility(View.GONE);
    }

    private void showSearchResult() {
        viewSearchBg.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        frameLoading.setVisibility(View.GONE);
        lvContract.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the side bar's space in the layout while results are
        // shown.
        sidebarRight.setVisibility(View.INVISIBLE);
    }

    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // Only the first character of the touched letter is looked up. A result of -1 means
            // the adapter has no section for it, and the list stays where it is.
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                lvContract.setSelection(position);
            }
        }

        @Override
        public void onThouchFinish() {
            // Once the finger lifts, hides the tip text view that loadData attached to the side
            // bar.
            if (sidebarRight.getTextView() != null
                    && sidebarRight.getTextView().getVisibility() == View.VISIBLE) {
                sidebarRight.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to the result code only, so a screen started with request code 101, 102 or 103
        // can each trigger a reload.
        if (resultCode == UPDATE) {
            loadData();
        }
    }

    @OnClick({R.id.v_divider, R.id.iv_back, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_divider:
                vDivider.setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                // The screen counts as searching when the overlay or the no-result text is
                // visible, or when isSearch is set. Back then clears the box, hides the keyboard
                // and puts listFriends back; otherwise it closes the activity.
                if (viewSearchBg.getVisibility() == View.VISIBLE
                        || tvNoResult.getVisibility() == View.VISIBLE
                        || isSearch) {
                    // Clearing focus fires the focus listener with no focus, which hides the
                    // overlay.
                    if (etSearch.hasFocus()) {
                        etSearch.clearFocus();
                    }
                    etSearch.setText("");
                    CommonUtil.hideInputMethod(mContext, etSearch);
                    showList();
                    adapter.setData(listFriends);
                    adapter.notifyDataSetChanged();
                    isSearch = false;
                } else {
                    finish();
                }
                break;
            case R.id.tv_right:
                // The keyboard is hidden first so it does not stay over the popup.
                CommonUtil.hideInputMethod(mContext, etSearch);
                showPopupWindow();
                break;
        }
    }

    /**
     * Finds phone-number rows whose display name contains key, using SQL LIKE, so % or _ inside
     * key act as wildcards. Column indexes follow the projection: 0 name, 1 number, 2 photo id, 3
     * contact id. Rows with an empty number are skipped, and the rest become beans in a list local
     * to this method.
     */
    private void queryContact(String key) {
        List<FriendContactInfoBean> tempList = new ArrayList<>();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.PHOTO_ID,
                ContactsContract.Data.CONTACT_ID,
        };

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?",
                new String[]{"%" + key + "%"}, null);

        while (cursor.moveToNext()) {
            String num = cursor.getString(1);
            if (!TextUtils.isEmpty(num)) {
                String name = cursor.getString(0);
                String contactId = cursor.getString(3);
                int photoId = cursor.getInt(2);
                FriendContactInfoBean infoBean = new FriendContactInfoBean();
                infoBean.setContactId(contactId);
                infoBean.setName(name);
                infoBean.setPicId(photoId);
                tempList.add(infoBean);
            }
        }
    }

    /**
     * Classifies text after trimming and upper-casing it: 0 for null or blank, 2 when every
     * character is A to Z (codes 65 to 90), 3 when it starts with a letter but contains another
     * character, and 1 otherwise. For example, "ab" gives 2, "ab1" gives 3, "1a" gives 1 and "  "
     * gives 0.
     */
    private int getWordType(String word) {
        if (word == null || TextUtils.isEmpty(word.trim())) {
            return 0;
        }
        word = word.trim().toUpperCase();

        if (word.charAt(0) >= 65 && word.charAt(0) <= 90) {
            // 字母
            for (int i = 0; i < word.length(); i++) {
                if (!(word.charAt(i) >= 65 && word.charAt(i) <= 90)) {
                    return 3; // 字母+其他字符
                }
            }
            return 2; // 纯字母
        } else {
            // 非字母
            return 1;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String str = etSearch.getText().toString();
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim())) {
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete on a blank box ends the search the same way back does, and returns true so
            // the key goes no further. Every other key reaches the default handling.
            if (etSearch.getText() != null && (TextUtils.isEmpty(etSearch.getText().toString())
                    || TextUtils.isEmpty(etSearch.getText().toString().trim()))) {
                CommonUtil.hideInputMethod(mContext, etSearch);
                etSearch.setText("");
                etSearch.clearFocus();
                showList();
                adapter.setData(listFriends);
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
        // Dropping focus here fires the focus listener, which hides the search overlay; onResume
        // does the same when the screen returns.
        if (etSearch.hasFocus()) {
            etSearch.clearFocus();
        }
    }

    private void showPermissionDialog() {
        // Reuses the dialog when one exists and is hidden; otherwise builds a new one.
        // setCancelable(false) means back and outside touches cannot close it, only its button.
        if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, R.string.contact_permission_tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoPermissionDialog.dismiss();
                }
            });
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (etSearch.hasFocus()) {
            etSearch.clearFocus();
        }
    }
    /**
     * 弹出窗口
     */
    private void showPopupWindow() {

        // Inflates a new layout and PopupWindow on every call. The window is dimmed to half alpha
        // while the popup shows, and the dismiss listener restores full alpha. Each of the three
        // options hands the popup to PopupWindowUtils.dismissPopupWindow.
        view = LayoutInflater.from(mContext).inflate(
                R.layout.pop_add_friend, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.public_bg_light_nm));
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.basePopupWindow);
        backgroundAlpha(0.5f); // 设置屏幕透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // The listeners are set after showing, but still before any tap can reach them.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        (view.findViewById(R.id.tv_add_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
                // Opens the phone contact list with request code 101 only when contact access is
                // available; otherwise it shows the permission notice.
                if (PermissionUtil.getInstance(mContext).isPhoneContactAvailable())
                    startActivityForResult(new Intent(mContext, PhoneContractListActivity.class), 101);
                else {
                    showPermissionDialog();
                }
            }
        });
        (view.findViewById(R.id.tv_add_new)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加新好友
                startActivityForResult(new Intent(mContext,
                        EditXiaoyiFriendActivity.class).putExtra(EditXiaoyiFriendActivity.INTENT_TYPE, EditXiaoyiFriendActivity.INTENT_NEW), 102);
                // Starts the friend editor in its new-friend mode with request code 102, then
                // closes the popup.
                PopupWindowUtils.dismissPopupWindow(popupWindow);
            }
        });
        (view.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the activity's own window, from 0 to 1. The attributes must be set
        // back on the window for the change to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }
}
