/*
 * Shows which recipients of one letter packet have read it and which have not, as two contact
 * grids with counts. onCreate reads the packet id, shows a loading dialog and runs
 * GetLetterInfoTask. Its callback parses the JSON into readerArray, unreaderArray and smsSended.
 * It then asks ContactsUtil to load contacts for the unread entries, or for the readers if none
 * are unread, and bindView sets the section titles and visibility. The observer, attached only
 * between onResume and onPause, receives each loaded batch, removes duplicates, pads and sorts it,
 * and fills a grid. isUnreadList decides which grid gets the batch, and after the unread batch it
 * requests the reader batch.
 */
package com.evrerel.chinamobile.featherLetter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.featherLetter.adapter.DetailGridAdapter;
import com.evrerel.chinamobile.featherLetter.asynctask.GetLetterInfoTask;
import com.evrerel.chinamobile.featherLetter.callback.LetterCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 羽信批复信息查看详情（已阅未阅）
 */
public class LetterDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key whose value becomes the single argument passed to GetLetterInfoTask.
     */
    public static final String INTENT_KEY_PACKET_ID = "packet_id";

    private ArrayList<ContactInfo> readerList = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> unreaderList = new ArrayList<ContactInfo>();

    private ExpandableHeightGridView mUnreadGridView;
    private ExpandableHeightGridView mReadGridView;
    private DetailGridAdapter mUnreadGridViewAdapter;
    private DetailGridAdapter mReaderGridViewAdapter;
    private Dialog mLoadingDialog = null;
    private Context mContext;
    private RelativeLayout tipBar;
    TextView tvReadTitle;
    TextView tvUnreadTitle;
    RelativeLayout readLayout;
    RelativeLayout unreadLayout;
    /**
     * Filled from the response's readers and unReaders arrays only when errcode is 200; while
     * null, the task callback skips contact loading and bindView only hides the dialog.
     */
    private String[] readerArray = null;
    private String[] unreaderArray = null;
    private View devider;
    private String id = "";
    /**
     * True when the response's SMSStatus is 1; bindView then titles the unread section with the
     * all-delivered wording instead of the unread wording.
     */
    boolean smsSended = false;

    /**
     * Routes the next contact-load result: true sends it to the unread grid; the observer sets it
     * to false after that batch, so the following reader batch goes to the read grid.
     */
    boolean isUnreadList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

    }

    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().stop();

        //退出时销毁Dlialog
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
        // Detaching here means contact results reach this activity, and update the grids, only
        // while it is in the resumed state.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initData() {
        id = getIntent().getStringExtra(INTENT_KEY_PACKET_ID);
        mContext = this;
    }

    private void initView() {
        setContentView(R.layout.activity_letter_detail);

        // The flag is written as true once the user dismisses the tip, so a false value (the
        // default) means the tip bar is still shown.
        boolean needShowTip = RCSSharedPreferences.getBoolean("feather_tip_bar", false);

        tipBar = (RelativeLayout) findViewById(R.id.tip_bar);

        tvUnreadTitle = (TextView) findViewById(R.id.unread_title);
        tvReadTitle = (TextView) findViewById(R.id.read_title);
        readLayout = (RelativeLayout) findViewById(R.id.read_layout);
        unreadLayout = (RelativeLayout) findViewById(R.id.unread_layout);
        devider = findViewById(R.id.devider1);

        if (!needShowTip) {
            tipBar.setVisibility(View.VISIBLE);
        } else {
            tipBar.setVisibility(View.GONE);
        }

        ImageView btnTipDelete = (ImageView) findViewById(R.id.buttom_tip_delete);
        btnTipDelete.setOnClickListener(this);

        mUnreadGridView = (ExpandableHeightGridView) findViewById(R.id.unread_grid);
        mUnreadGridView.setExpanded(true);
        mReadGridView = (ExpandableHeightGridView) findViewById(R.id.read_grid);
        mReadGridView.setExpanded(true);

        mLoadingDialog = DialogFactory.getLoadingDialog(LetterDetailActivity.this, getResources().getString(R.string.hint_loading_data), true, null);
        // The dialog stays up until bindView hides it; bindView runs on every task result,
        // including empty or unparsable ones.
        showDialog(mLoadingDialog);

        getReadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttom_tip_delete:
                dontShowTipAgain();
                break;
        }
    }

    /**
     * 不再显示tipbar
     */
    private void dontShowTipAgain() {
        RCSSharedPreferences.putBoolean("feather_tip_bar", true);
        tipBar.setVisibility(View.GONE);
    }


    /**
     * Appends placeholder contacts named "已被移除" until the list reaches listLength. For example, 3
     * loaded contacts with listLength 5 gain 2 placeholders. A list already that long or longer is
     * unchanged. The same list object is modified and returned.
     */
    private ArrayList<ContactInfo> fillList(ArrayList<ContactInfo> tempList, int listLength) {
        if (tempList.size() < listLength) {
            for (int i = tempList.size(); i < listLength; i++) {
                ContactInfo contact = new ContactInfo();
                contact.name = "已被移除";
                tempList.add(contact);
            }
        }
        return tempList;
    }

    /**
     * Empty or null input leaves the grid as it is. The adapter is built once from the first
     * sorted list; later calls only call notifyDataSetChanged on it.
     */
    private void showReadGridView(ArrayList<ContactInfo> readerList) {
        if (null == readerList || readerList.size() == 0)
            return;
        ArrayList<ContactInfo> sortOfChinese = getSortOfChinese(readerList);
        if (mReaderGridViewAdapter == null) {
            mReaderGridViewAdapter = new DetailGridAdapter(this, R.layout.public_simple_contact_grid_item, sortOfChinese);
            mReadGridView.setAdapter(mReaderGridViewAdapter);
        } else {
            mReaderGridViewAdapter.notifyDataSetChanged();
        }
    }


    private void showUnreadGridView(ArrayList<ContactInfo> unreaderList) {
        if (null == unreaderList || unreaderList.size() == 0)
            return;
        ArrayList<ContactInfo> sortOfChinese = getSortOfChinese(unreaderList);
        if (mUnreadGridViewAdapter == null) {
            mUnreadGridViewAdapter = new DetailGridAdapter(this, R.layout.public_simple_contact_grid_item, sortOfChinese);
            mUnreadGridView.setAdapter(mUnreadGridViewAdapter);
        } else {
            mUnreadGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将传入的list按名字拼音进行排序
     *
     * @param sortList
     * @return
     */
    public static ArrayList<ContactInfo> getSortOfChinese(ArrayList<ContactInfo> sortList) {
        // Sorts the given list in place by PinYinUtility.compare on each name, so the returned
        // list is the caller's own object.
        Collections.sort(sortList, new Comparator<ContactInfo>() {
            @Override
            public int compare(ContactInfo lhs, ContactInfo rhs) {
                return PinYinUtility.compare(lhs.name, rhs.name);
            }
        });
        return sortList;
    }

    /**
     * 解析数据
     *
     * @param result
     */

    private void bindData(String result) {
        MyLogger.getLogger().d("审批result=" + result);
        // An empty result shows a network-error toast and leaves both arrays null.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.hint_network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject jbg = new JSONObject(result);
            // getInt and getString throw JSONException when a key is missing; the catch below logs
            // it, and the arrays keep their earlier values.
            int smsStatus = jbg.getInt("SMSStatus");
            int status = jbg.getInt("errcode");
            String msg = jbg.getString("msg");
            // errcode 0 only shows the server's msg; codes other than 0 and 200 do nothing; only
            // 200 fills the arrays.
            switch (status) {
                case 0:
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    if (smsStatus == 1) {
                        smsSended = true;
                    } else {
                        smsSended = false;
                    }
                    JSONArray readerTemp = jbg.getJSONArray("readers");
                    // Copies each JSON element as a string, e.g. readers ["a","b"] gives a
                    // readerArray of length 2.
                    readerArray = new String[readerTemp.length()];
                    for (int i = 0; i < readerTemp.length(); i++) {
                        readerArray[i] = readerTemp.getString(i);
                    }

                    // If unReaders is missing, the exception comes after readerArray is set, so
                    // readerArray can be non-null while unreaderArray stays null.
                    JSONArray unreaderTemp = jbg.getJSONArray("unReaders");
                    unreaderArray = new String[unreaderTemp.length()];
                    for (int i = 0; i < unreaderTemp.length(); i++) {
                        unreaderArray[i] = unreaderTemp.getString(i);
                    }

                    break;
            }

        } catch (JSONException e) {
            MyLogger.getLogger().e(e);
        }
    }


    public void onBack(View v) {
        this.finish();
    }

    /**
     * 获取已阅未阅信息
     */
    private void getReadInfo() {
        GetLetterInfoTask task = new GetLetterInfoTask(new LetterCallback() {

            @Override
            public void onGet(String result) {
                bindData(result);
                // 解析失败时列表为空，不加载联系人
                if (unreaderArray != null) {
                    // Unread contacts are requested first; the observer then requests the readers
                    // after this batch arrives.
                    if (unreaderArray.length != 0) {
                        ContactsUtil.getInstance(LetterDetailActivity.this).loadContactFromServer(unreaderArray);//加载unreaderArray
                    } else {
                        ContactsUtil.getInstance(LetterDetailActivity.this).loadContactFromServer(readerArray);//加载readerArray
                    }
                }
                // Runs after the contact requests are only started, so titles and counts come from
                // the parsed arrays and not from the loaded contacts.
                bindView();
            }

        });
        // The packet id from the intent is the task's only argument; it is null if the extra was
        // absent.
        task.execute(new String[]{id});
    }

    /**
     * Hides a section and the shared divider when its array is empty. For example, 3 readers and 0
     * unread give the title "已读（3）" and hide the unread layout and the divider. The unread title
     * text is set even when its layout is hidden.
     */
    private void bindView() {
        if (readerArray == null || unreaderArray == null) {
            hideDialog(mLoadingDialog);
            return;
        }
        if (readerArray.length <= 0) {
            readLayout.setVisibility(View.GONE);
            devider.setVisibility(View.GONE);

        } else {
            readLayout.setVisibility(View.VISIBLE);
            tvReadTitle.setText("已读（" + readerArray.length + "）");
        }

        if (unreaderArray.length <= 0) {
            unreadLayout.setVisibility(View.GONE);
            devider.setVisibility(View.GONE);
        } else {
            unreadLayout.setVisibility(View.VISIBLE);
        }

        if (smsSended) {
            tvUnreadTitle.setText("全部送达（" + unreaderArray.length + "）");
        } else {
            tvUnreadTitle.setText("未读（" + unreaderArray.length + "）");
        }
        hideDialog(mLoadingDialog);

    }

    /**
     * 隐藏进度框
     *
     * @param dialog
     */
    private void hideDialog(Dialog dialog) {
        // Null-safe and does nothing when the dialog is not showing, so it can be called on every
        // exit path of bindView.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 显示进度框
     *
     * @param dialog
     */
    private void showDialog(Dialog dialog) {
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Receives contact batches requested through ContactsUtil while attached in onResume; each
     * batch is matched to a grid by isUnreadList.
     */
    private ContactRequestObserver observer = new ContactRequestObserver() {
        @Override
        public void IContactRequstObserver_LoadContactFinish(IContactTaskModel iModel, RequestResult result) {
            ContactInfoModel contactInfoModel = (ContactInfoModel) iModel;

            ArrayList<ContactInfo> contactList = new ArrayList<>();

            HashSet<String> hash = new HashSet<>();
            // Compares the enum names, so only a SUCCESS result is handled; any other result
            // leaves the grids and isUnreadList unchanged.
            if (result.name().equals(RequestResult.SUCCESS.name())) {
                Log.d("bobo", contactInfoModel.contactList.size() + "");
                for (int i = 0; i < contactInfoModel.contactList.size(); i++) {
                    if (contactInfoModel.contactList.get(i) != null) {
                        String tel = contactInfoModel.contactList.get(i).tele;
                        // Keeps the first contact for each tele value and skips null entries, e.g.
                        // tele values x, y, x yield two contacts.
                        if (!hash.contains(tel)) {
                            hash.add(tel);
                            contactList.add(contactInfoModel.contactList.get(i));
                        }
                    }
                }
                // The padding target is the count from the server's list, so contacts that were
                // not returned still appear as placeholders.
                if (!isUnreadList) {
                    fillList(contactList, readerArray.length);
                    showReadGridView(contactList);
                } else {
                    fillList(contactList, unreaderArray.length);
                    showUnreadGridView(contactList);
                    // The reader batch is requested only after the unread batch arrives;
                    // isUnreadList is then false, so that result goes to the read grid.
                    ContactsUtil.getInstance(LetterDetailActivity.this).loadContactFromServer(readerArray);
                    isUnreadList = false;

                }


            }
        }
    };

}
