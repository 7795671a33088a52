/*
 * Runs the enterprise sign-up screen: the creator names the enterprise and themself, adds members
 * picked from phone contacts, and sends everything to the "regist" endpoint. A header row with the
 * two name fields sits above one row per entry in mContactInfos, whose first entry is the creator
 * built from the intent's phone number. Text watchers copy the field contents into enterName,
 * creatorName and each member's ContactInfo, and sendRequestTask checks and packs those into JSON.
 * RegisterTask then reports back through onRegister, which on success stores the account and opens
 * LoginActivity.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.register.asynctask.RegisterTask;
import com.evrerel.chinamobile.register.callback.RegisterCallback;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.ExtendedEditText;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two request codes tie this activity to SelectPhoneContactsActivity: REQ_FROM_REGISTER_ENTERPRISE
 * goes out with the picker intent, and RESULT_CODE_TO_REGISTER comes back with the chosen
 * contacts.
 */
public class RegisterEnterpriseActivity extends Activity {
    /**
     * Permission looked up through PackageManager in hasPermission before the contact picker may
     * open.
     */
    private static final String PERMISSION = "android.permission.READ_CONTACTS";
    private static final String PACKETNAME = "com.evrerel.chinamobile";

    /**
     * Intent extra keys read in initData; the caller must supply both, since sendRequestTask trims
     * and encrypts them.
     */
    private static final String PASSWORD = "password";
    private static final String PHONENUM = "phonenum";
    /**
     * Name rules are applied only to the first character: RULE1 matches one ASCII letter and RULE2
     * one character in the CJK unified ideograph block.
     */
    private static final String RULE1 = "[a-zA-Z]";
    private static final String RULE2 = "[\\u4e00-\\u9fa5]";

    /**
     * Backs every list row after the header. Index 0 is the creator, added in initData and never
     * removable because the delete handler needs adapter position above 1. Picked contacts are
     * appended after it.
     */
    private ArrayList<MyContactInfo> mContactInfos;
    private Button mCompleteBtn;
    /**
     * Mirrors of the header's enterprise and creator fields, kept by the text watchers in
     * ViewHolder and read by sendRequestTask and by setEditText when the header is rebound.
     */
    private String enterName = "";
    private String creatorName = "";
    private RegisterAdapter mAdapter;
    private ListView mListView;
    private Dialog mLoadingDialog;
    private RelativeLayout mSending;
    private String password = "";
    private String phonenum = "";
    /**
     * Together these gate sendRequestTask: a new request is built only while isFirst is true or
     * after onRegister has set isSending back to false.
     */
    private boolean isSending = true;
    private boolean isFirst = true;
    private ContactInfo mCreator;
    private Pattern pattern1 = Pattern.compile(RULE1);
    private Pattern pattern2 = Pattern.compile(RULE2);

    /**
     * Set by the list's scroll listener. Watchers and click handlers ignore input while it is
     * true, because rows are rebound during scrolling and their setText calls fire the same
     * watchers.
     */
    private boolean isScrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLogger.getLogger().d("RegisterEnterpriseActivity中调用oncreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_enterprise);
        // initData must run first so the creator entry exists before the adapter is attached and
        // binds rows.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume and pause to UEProbAgent in matching pairs.
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode. Only the picker's register result is handled;
        // any other result leaves the list untouched.
        switch (resultCode) {
            case SelectPhoneContactsActivity.RESULT_CODE_TO_REGISTER:
                ArrayList<ContactInfo> temp = data.getParcelableArrayListExtra(SelectPhoneContactsActivity.RESULT_TO_REGISTER_ENTERPRISE);
                if (temp != null) {
                    // Each picked contact is appended with isCorrect true, after the creator and
                    // any members already present. For example, two members plus three picks give
                    // five entries and six adapter rows.
                    for (int i = 0; i < temp.size(); i++) {
                        mContactInfos.add(new MyContactInfo(temp.get(i), true));
                    }
                    MyLogger.getLogger().d("RegisterEnterpriseActivity中调用onActivityResult加了" + temp.size() + "人");
                }

                // Refreshes the rows and jumps back to the header at the top.
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(0);
                break;
            default:
                break;

        }
    }

    @Override
    public void finish() {

        super.finish();

    }


    private void initView() {
        MyLogger.getLogger().d("RegisterEnterpriseActivity中调用initView");
        mListView = (ListView) findViewById(R.id.lv_phone_contact);
        mCompleteBtn = (Button) findViewById(R.id.complete_btn);
        // Starts disabled. The header's text watchers enable it only once both the enterprise name
        // and the creator name are non-empty.
        mCompleteBtn.setEnabled(false);
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendRequestTask();
            }
        });

        mAdapter = new RegisterAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setSelection(0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any state other than idle, whether touch scrolling or fling, counts as
                // scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // mSending and mLoadingDialog are shown together when a request goes out and hidden
        // together on every failure or success path in onRegister.
        mSending = (RelativeLayout) findViewById(R.id.rl_progress);

        mSending.setVisibility(View.GONE);
        mLoadingDialog = DialogFactory.getLoadingDialog(this,
                getResources().getString(R.string.hint_create_enterprise), false, null);
        // The dialog has not been shown yet, so this call does nothing; hideDialog acts only on a
        // dialog that is both non-null and showing.
        hideDialog(mLoadingDialog);
    }

    private void initData() {
        MyLogger.getLogger().d("RegisterEnterpriseActivity中调用initData");
        mContactInfos = new ArrayList<MyContactInfo>();
        Intent intent = getIntent();
        password = intent.getStringExtra(PASSWORD);
        phonenum = intent.getStringExtra(PHONENUM);
        // Builds the creator's own contact entry from the phone number passed in. The placeholder
        // name is replaced when the creator field loses focus.
        mCreator = new ContactInfo();
        mCreator.tele = phonenum;
        mCreator.name = "我";
        mContactInfos.add(new MyContactInfo(mCreator, true));
    }

    private void hideDialog(Dialog dialog) {
        // Null-safe and idempotent, so the many failure paths in onRegister can call it without
        // first checking the dialog's state.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Validates the form, then builds and starts RegisterTask. The button is disabled first and
     * re-enabled on each path that sends nothing, so a double tap cannot start two requests.
     */
    private void sendRequestTask() {
        mCompleteBtn.setEnabled(false);
        mAdapter.notifyDataSetChanged();
        MyLogger.getLogger().d("RegisterEnterpriseActivity中调用sendRequestTask");
        boolean isMatcher = true;
        // The enterprise name needs at least two characters. "A" shows the too-short toast, while
        // "AB" passes on to the creator check.
        if (TextUtils.isEmpty(enterName) || enterName.length() < 2) {
            Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.enterprise_name_too_small), Toast.LENGTH_SHORT).show();
            mCompleteBtn.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(creatorName)) {
                Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.creator_name_too_small), Toast.LENGTH_SHORT).show();
                mCompleteBtn.setEnabled(true);
            } else {
                // creatorName is known to be non-empty here, which isMatcher needs because it
                // reads the first character. A failing creator is marked in red through entry 0.
                if (!isMatcher(creatorName)) {
                    mContactInfos.get(0).isCorrect = false;
                    isMatcher = false;
                }
                if (isFirst || !isSending) {
                    // The callback runs with the server's reply. An empty result means a network
                    // failure; otherwise it is parsed as JSON with "status" and "msg".
                    RegisterTask mtask = new RegisterTask(new RegisterCallback() {

                        @Override
                        public void onRegister(String result) {
                            MyLogger.getLogger().d("RegisterEnterpriseActivity中注册返回结果result=" + result);
                            // Cleared on every reply so the next tap is allowed through the
                            // isFirst/isSending gate.
                            isSending = false;
                            mCompleteBtn.setEnabled(true);
                            if (TextUtils.isEmpty(result)) {
                                hideDialog(mLoadingDialog);
                                mSending.setVisibility(View.GONE);
                                Toast.makeText(RegisterEnterpriseActivity.this,
                                        getResources().getString(R.string.hint_network_error),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                try {

                                    JSONObject jbg = new JSONObject(result);
                                    int status = jbg.getInt("status");
                                    String msg = jbg.getString("msg");
                                    switch (status) {
                                        // Status 0 is a server-side rejection, and the server's
                                        // own msg is shown to the user.
                                        case 0:
                                            hideDialog(mLoadingDialog);
                                            mSending.setVisibility(View.GONE);
                                            Toast.makeText(RegisterEnterpriseActivity.this, msg,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        // Status 1 is success: the phone number is saved as the
                                        // account, the stored password is cleared, and the user is
                                        // sent to LoginActivity while this screen finishes.
                                        case 1:
                                            Toast.makeText(
                                                    RegisterEnterpriseActivity.this,
                                                    getResources().getString(R.string.register_success),
                                                    Toast.LENGTH_SHORT).show();
                                            RCSSharedPreferences.putString("account", phonenum);
                                            RCSSharedPreferences.putString("password", "");
                                            hideDialog(mLoadingDialog);
                                            mSending.setVisibility(View.GONE);
                                            Intent intent = new Intent(RegisterEnterpriseActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                            break;

                                        // Any other status only re-enables the button, which
                                        // already happened above; the progress views keep their
                                        // state.
                                        default:
                                            break;
                                    }
                                } catch (JSONException e) {
                                    MyLogger.getLogger().e(e);
                                    hideDialog(mLoadingDialog);
                                    mSending.setVisibility(View.GONE);
                                    Toast.makeText(RegisterEnterpriseActivity.this,
                                            getResources().getString(R.string.hint_network_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
                    // Marked as sending before validation finishes. The request itself starts only
                    // if every name passes below.
                    isSending = true;
                    JSONObject sumObject, jsonObj1, jsonObj;
                    sumObject = new JSONObject();
                    jsonObj1 = new JSONObject();
                    JSONArray memArray = new JSONArray();
                    try {
                        // The creator goes under "userinfo" with the password DES-encrypted
                        // through DESEncrypt. The members go into "personList".
                        jsonObj1.put("name", creatorName.trim());
                        jsonObj1.put("phone", phonenum.trim());
                        jsonObj1.put("psd", DESEncrypt.encrypt(password));
                        jsonObj1.put("corporationName", enterName.trim());
                        sumObject.put("userinfo", jsonObj1);
                        if (mContactInfos != null && mContactInfos.size() > 1) {
                            // Starts at 1 to skip the creator, whose data is already in userinfo.
                            // Each member is sent as phone and name.
                            for (int i = 1; i < mContactInfos.size(); i++) {
                                jsonObj = new JSONObject();
                                if (mContactInfos.get(i) != null) {
                                    jsonObj.put("phone", mContactInfos.get(i).mContactInfo.tele);

                                    jsonObj.put("name", mContactInfos.get(i).mContactInfo.name);
                                    // An empty member name fails outright without calling
                                    // isMatcher, which needs at least one character. A non-empty
                                    // name is judged on its first character only, so "a1" passes
                                    // and "1a" fails. Entries that pass are reset to correct,
                                    // which clears red left from an earlier attempt.
                                    if (TextUtils.isEmpty(mContactInfos.get(i).mContactInfo.name)) {
                                        mContactInfos.get(i).isCorrect = false;
                                        isMatcher = false;
                                    } else {
                                        if (!isMatcher(mContactInfos.get(i).mContactInfo.name)) {
                                            mContactInfos.get(i).isCorrect = false;
                                            isMatcher = false;
                                        } else {
                                            mContactInfos.get(i).isCorrect = true;
                                        }
                                    }
                                }
                                // A null entry still adds an empty object, so the array length
                                // always equals the member count.
                                memArray.put(jsonObj);
                            }
                        }
                        sumObject.put("personList", memArray);
                    } catch (JSONException e) {
                        MyLogger.getLogger().e(e);
                    }


                    // Any failing name blocks the request and refreshes the list so the failing
                    // rows turn red, leaving the button usable again.
                    if (!isMatcher) {
                        Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.membername_not_correct), Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                        mCompleteBtn.setEnabled(true);
                    } else {

                        // The JSON is built even when validation fails, but it is handed to the
                        // task only here, once everything has passed.
                        mtask.setData(sumObject.toString());
                        mtask.execute(URLHandler.getReqeust("regist"));
                        mSending.setVisibility(View.VISIBLE);
                        mLoadingDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Adapter position 0 is the header with the enterprise and creator fields. Position p > 0
     * shows mContactInfos[p - 1], so position 1 is always the creator.
     */
    private class RegisterAdapter extends BaseAdapter {
        private static final int VIEW_TYPE = 0;
        private static final int CONTACT_TYPE = 1;

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE : CONTACT_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // One extra row for the header. For example, the creator plus two members give 3
            // entries and 4 rows.
            return mContactInfos != null ? mContactInfos.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mContactInfos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Two view types keep header and contact rows from being recycled into each other, so
            // a convertView always matches the holder type it was tagged with.
            final int type = getItemViewType(position);
            ContactInfo mContactInfo = null;
            boolean isCorrect = true;
            final ViewHolder mHolder;

            if (convertView == null) {
                switch (type) {
                    case VIEW_TYPE:
                        convertView = LayoutInflater.from(RegisterEnterpriseActivity.this).inflate(
                                R.layout.register_enterprise_item1, null);
                        break;
                    case CONTACT_TYPE:
                        convertView = LayoutInflater.from(RegisterEnterpriseActivity.this).inflate(
                                R.layout.register_enterprise_item2, null);
                        break;
                }
                mHolder = new ViewHolder(convertView, type);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                switch (type) {
                    case CONTACT_TYPE:
                        // A recycled contact row still carries the watcher from its earlier
                        // binding. Clearing it first means the new watcher below is the only one
                        // writing a name back into the list.
                        mHolder.mContactName.clearTextChangedListeners();
                        break;
                }

            }

            if (position > 0) {
                mContactInfo = mContactInfos.get(position - 1).mContactInfo;
                isCorrect = mContactInfos.get(position - 1).isCorrect;
            }

            final ViewHolder mTemp = mHolder;
            switch (type) {
                case VIEW_TYPE:
                    // Rebinds the header from the mirrored strings, since notifyDataSetChanged
                    // recreates its contents on each refresh.
                    setEditText(creatorName, mHolder.mCreatorName,
                            getResources().getString(R.string.enter_creator_name));
                    setEditText(enterName, mHolder.mEnterpriseName,
                            getResources().getString(R.string.enter_enterprise_name));

                    break;
                case CONTACT_TYPE:
                    if (mContactInfo != null) {
                        // isCorrect is set false by sendRequestTask for names that fail
                        // validation, which colours them red until they are revalidated or edited.
                        if (!isCorrect) {
                            mHolder.mContactName.setTextColor(Color.RED);
                        } else {
                            mHolder.mContactName.setTextColor(getResources().getColor(R.color.cor3));
                        }
                        mHolder.mContactName.setText(mContactInfo.name);
                        mHolder.mContactNum.setText(mContactInfo.tele);
                        // Names are read-only until the edit icon or a focus gain enables the
                        // field.
                        mHolder.mContactName.setEnabled(false);
                        // Position 1 is the creator, whose row hides delete and edit; the
                        // creator's name is changed through the header field instead.
                        if (position == 1) {
                            mHolder.mDel.setVisibility(View.GONE);
                            mHolder.mEdit.setVisibility(View.GONE);
                        } else {
                            mHolder.mDel.setVisibility(View.VISIBLE);
                            mHolder.mEdit.setVisibility(View.VISIBLE);
                        }
                        mTemp.mContactName.setEnabled(false);
                        mTemp.mDel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MyLogger.getLogger().e("delposition==" + position);
                                // position is the final value captured at bind time. Removing
                                // index position - 1 drops this row's entry, and position > 1
                                // protects the creator.
                                if (!isScrolling && position > 1) {
                                    MyLogger.getLogger().e("delsize==" + mContactInfos.size());
                                    mContactInfos.remove(position - 1);
                                    hideSoftInput(mTemp.mContactName);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        mTemp.mEdit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MyLogger.getLogger().e("editposition==" + position);
                                MyLogger.getLogger().e("editsize==" + mContactInfos.size());
                                if (!isScrolling) {
                                    // Acts as a toggle. A field that is enabled and focused is
                                    // committed: it is locked and its text trimmed, and an empty
                                    // result only shows a toast. Otherwise the field is unlocked
                                    // with the normal colour, focused with the keyboard, and the
                                    // cursor placed after the trimmed text.
                                    if (mTemp.mContactName.isEnabled() && mTemp.mContactName.hasFocus()) {
                                        mTemp.mContactName.setEnabled(false);
                                        String str = mTemp.mContactName.getText().toString().trim();
                                        if (TextUtils.isEmpty(str)) {
                                            Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.creator_name_too_small), Toast.LENGTH_SHORT).show();
                                        }
                                        mTemp.mContactName.setText(str);
                                    } else {
                                        mTemp.mContactName.setEnabled(true);
                                        mTemp.mContactName.setTextColor(getResources().getColor(R.color.cor3));
                                        getEditFoucus(mTemp.mContactName);
                                        String username = mTemp.mContactName.getText().toString().trim();
                                        if (!TextUtils.isEmpty(username))
                                            Selection.setSelection(mTemp.mContactName.getText(), username.length());
                                    }
                                }

                            }
                        });
                        mTemp.mContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus) {
                                    // On focus loss the field is trimmed, but only when the delete
                                    // icon is not clickable. Gaining focus unlocks the field
                                    // exactly as the edit toggle does.
                                    if (!mTemp.mDel.isClickable()) {
                                        MyLogger.getLogger().e("onFocusChange");
                                        String str = mTemp.mContactName.getText().toString().trim();

                                        mTemp.mContactName.setText(str);
                                    }
                                } else {
                                    mTemp.mContactName.setEnabled(true);
                                    mTemp.mContactName.setTextColor(getResources().getColor(R.color.cor3));
                                    getEditFoucus(mTemp.mContactName);
                                    String username = mTemp.mContactName.getText().toString().trim();
                                    if (!TextUtils.isEmpty(username))
                                        Selection.setSelection(mTemp.mContactName.getText(), username.length());
                                }
                            }
                        });
                        mTemp.mContactName.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                MyLogger.getLogger().e("onFocusChange");
                                if (!isScrolling) {
                                    // Only the first character typed is checked. If it is neither
                                    // an ASCII letter nor a CJK ideograph it is deleted, so typing
                                    // "1" into an empty field leaves it empty.
                                    if (s.length() == 1) {
                                        if (!isMatcher(s)) {
                                            Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.firstname_not_correct), Toast.LENGTH_SHORT).show();
                                            s.delete(0, 1);
                                        }
                                    }
                                    // Writes the trimmed name back to this row's entry so that
                                    // sendRequestTask sends the edited name.
                                    mContactInfos.get(position - 1).mContactInfo.name = mTemp.mContactName.getText().toString().trim();
                                }
                            }
                        });
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Header holders wire their listeners once, here, because the header view is reused as-is.
         * Contact holders only look up views, and getView attaches their listeners on each
         * binding.
         */
        class ViewHolder {

            private EditText mCreatorName;
            private EditText mEnterpriseName;
            private RelativeLayout mSelectView;
            private ExtendedEditText mContactName;
            private TextView mContactNum;
            private ImageView mDel;
            private ImageView mEdit;

            private ViewHolder(View view, int type) {
                if (view != null) {
                    if (type == VIEW_TYPE) {
                        mEnterpriseName = (EditText) view.findViewById(R.id.et_enter_name);

                        mCreatorName = (EditText) view.findViewById(R.id.et_enter_creator_name);
                        mSelectView = (RelativeLayout) view.findViewById(R.id.rl_add_members);
                        mCreatorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // When the creator field loses focus with text in it, the name is
                                // copied into entry 0 and its error mark cleared. The keyboard is
                                // hidden and the list refreshed so the creator row shows the new
                                // name.
                                if (!hasFocus) {
                                    if (!TextUtils.isEmpty(mCreatorName.getText().toString()) && mContactInfos != null && mContactInfos.size() > 0) {
                                        mContactInfos.get(0).mContactInfo.name = mCreatorName.getText().toString().trim();
                                        mContactInfos.get(0).isCorrect = true;
                                        hideSoftInput(mEnterpriseName);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        mEnterpriseName.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Keeps the enterprise field's hint in step with its text, and
                                // enables the complete button only while both header fields are
                                // non-empty.
                                if (!isScrolling) {
                                    if ("".equals(mEnterpriseName.getText().toString())) {
                                        mEnterpriseName.setHint(getResources().getString(R.string.enter_enterprise_name));
                                    } else {
                                        mEnterpriseName.setHint("");
                                    }
                                    if (!TextUtils.isEmpty(mEnterpriseName.getText().toString()) && !TextUtils.isEmpty(mCreatorName.getText().toString())) {
                                        mCompleteBtn.setEnabled(true);
                                    } else {
                                        mCompleteBtn.setEnabled(false);
                                    }
                                }


                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!isScrolling) {
                                    // Stored untrimmed, so the length check in sendRequestTask
                                    // counts spaces as well.
                                    enterName = mEnterpriseName.getText().toString();
                                }
                            }
                        });
                        mCreatorName.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Applies the same hint and button rule as the enterprise watcher,
                                // so typing in either field re-evaluates the button.
                                if (!isScrolling) {
                                    if ("".equals(mEnterpriseName.getText().toString())) {
                                        mEnterpriseName.setHint(getResources().getString(R.string.enter_enterprise_name));
                                    } else {
                                        mEnterpriseName.setHint("");
                                    }
                                    if (!TextUtils.isEmpty(mEnterpriseName.getText().toString()) && !TextUtils.isEmpty(mCreatorName.getText().toString())) {
                                        mCompleteBtn.setEnabled(true);
                                    } else {
                                        mCompleteBtn.setEnabled(false);
                                    }
                                }

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (!isScrolling) {
                                    // A first character that fails isMatcher is deleted before
                                    // creatorName is updated, so creatorName never starts with a
                                    // rejected character typed into an empty field.
                                    if (s.length() == 1) {
                                        if (!isMatcher(s)) {
                                            s.delete(0, 1);
                                            Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.firstname_not_correct), Toast.LENGTH_SHORT).show();
                                        } else {
                                            creatorName = mCreatorName.getText().toString().trim();
                                        }
                                    } else {
                                        creatorName = mCreatorName.getText().toString().trim();
                                    }
                                }
                            }
                        });


                        mSelectView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (!isScrolling) {
                                    // Without the contacts permission only a toast is shown; the
                                    // picker is never launched.
                                    if (!hasPermission()) {
                                        MyLogger.getLogger().d("没有读取通讯录的权限");
                                        Toast.makeText(RegisterEnterpriseActivity.this, getResources().getString(R.string.hint_no_read_contact_permission), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // 启动选择好友界面
                                        Intent mIntent = new Intent(RegisterEnterpriseActivity.this, SelectPhoneContactsActivity.class);
                                        // Every number already listed, the creator's included, is
                                        // passed to the picker under SELECTED_TELE_LIST. The
                                        // chosen contacts come back through onActivityResult.
                                        ArrayList<String> data = new ArrayList<String>();
                                        for (int i = 0; i < mContactInfos.size(); i++) {
                                            data.add(mContactInfos.get(i).mContactInfo.tele);
                                        }
                                        mIntent.putExtra(SelectPhoneContactsActivity.INTENT_REQUEST_FROM_KEY, SelectPhoneContactsActivity.REQ_FROM_REGISTER_ENTERPRISE);
                                        mIntent.putExtra(SelectPhoneContactsActivity.SELECTED_TELE_LIST, data);
                                        startActivityForResult(mIntent, SelectPhoneContactsActivity.REQ_FROM_REGISTER_ENTERPRISE);
                                    }
                                }

                            }
                        });
                    } else {
                        mContactName = (ExtendedEditText) view.findViewById(R.id.et_username);

                        mContactNum = (TextView) view.findViewById(R.id.tv_phone);

                        mDel = (ImageView) view.findViewById(R.id.iv_delete);
                        mEdit = (ImageView) view.findViewById(R.id.iv_edit);
                    }
                }
            }
        }
    }

    private void getEditFoucus(EditText mEditText) {
        // Focuses the field and asks the input method to show the keyboard for it.
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    private void setEditText(String str, EditText mEditText, String defaultString) {
        // A null or empty string shows the hint in an empty field; otherwise the trimmed text is
        // shown with no hint.
        if (TextUtils.isEmpty(str)) {
            mEditText.setText("");
            mEditText.setHint(defaultString);
        } else {
            mEditText.setText(str.trim());
            mEditText.setHint("");
        }
    }


    private boolean hasPermission() {
        // Asks PackageManager whether the fixed package name holds READ_CONTACTS.
        return getPackageManager().checkPermission(PERMISSION, PACKETNAME) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Pairs a contact with its validation state. isCorrect drives the red text in the list and is
     * rewritten by sendRequestTask and by the creator field's focus listener.
     */
    class MyContactInfo {
        ContactInfo mContactInfo;
        boolean isCorrect = true;

        public MyContactInfo(ContactInfo mContactInfo, boolean isCorrect) {
            this.mContactInfo = mContactInfo;
            this.isCorrect = isCorrect;
        }
    }

    /**
     * Judges only the first character, as one ASCII letter or one CJK ideograph. The caller must
     * pass at least one character, because subSequence(0, 1) throws on an empty sequence.
     */
    private boolean isMatcher(CharSequence s) {
        CharSequence str = s.subSequence(0, 1);
        boolean result1 = pattern1.matcher(str).matches();
        boolean result2 = pattern2.matcher(str).matches();
        if (result1 || result2) {
            return true;
        } else {
            return false;
        }
    }

    private void hideSoftInput(EditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard through the field's window token, then clears focus so the field's
        // focus-lost listeners run.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mEditText.clearFocus();
    }
}
