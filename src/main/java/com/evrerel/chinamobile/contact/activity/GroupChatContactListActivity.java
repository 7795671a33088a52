/*
 * Shows a group chat's members as a list sorted by pinyin name, with a letter side bar for jumping
 * through it, and lets the user pick a new group owner when the screen is started with type 1.
 * onCreate calls init. init builds the adapter, wires the list and side bar, reads the members,
 * host, type and room id from the Intent, sorts the members and hands them to the adapter. In
 * owner mode a tap asks for confirmation and sends a transfer request. On success the activity
 * updates local data and returns the chosen member's tele to its caller with RESULT_OK. In any
 * other mode, taps go to the adapter's own onItemClick.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.GroupChatContactListAdapter;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.task.MessageAndEasTask;
import com.evrerel.chinamobile.message.task.MsgUrlUtil;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.evrerel.chinamobile.util.StringUtils;

public class GroupChatContactListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys the launcher fills: the member list as a parcelable ArrayList, and the
     * host as a single parcelable ContactInfo.
     */
    public static final String CONTACT_LIST = "key_groupchat_contact_list";
    public static final String GROUP_CHAT_HOST = "key_groupchat_host";

    public static final int REQUEST_CODE_TRANSFER_OWNER = 1000;

    private Context context;

    private GroupChatContactListAdapter mAdapter;

    private ContactInfo host;

    private List<ContactInfo> contactList;


    /** 联系人列表 **/
    private ListView contactListView;
    // 右侧字母表
    private SideBar mSideBar;
    // 字母弹出消息
    private TextView mDialogText;
    /**
     * 1:更换群主
     */
    private int type;
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_groupchat_list);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    /**
     * loadView runs last because it needs the adapter from initData, the list view from initView
     * and the sorted members from loadData.
     */
    private void init() {
        initData();
        initView();
        loadData();
        loadView();
    }

    private void initData() {
        context = this;

        if (mAdapter == null) {
            mAdapter = new GroupChatContactListAdapter(context);
        }
    }

    private void initView() {
        contactListView = (ListView) this.findViewById(R.id.contact_list);
        contactListView.setVisibility(View.VISIBLE);
        contactListView.setOnItemClickListener(this);

        mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
        mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
        mSideBar.setVisibility(View.VISIBLE);
        mSideBar.setTextView(mDialogText);
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);
    }

    private void loadData() {
        Intent intent = getIntent();
        contactList = intent.getParcelableArrayListExtra(CONTACT_LIST);
        host = intent.getParcelableExtra(GROUP_CHAT_HOST);
        type = intent.getIntExtra("type", -1);
        roomId = intent.getStringExtra("roomId");

        // A missing extra becomes an empty list, so the sort and the adapter never receive null.
        if (contactList == null) {
            contactList = new ArrayList<ContactInfo>();
        }

        // When a host is passed, the list's first entry is dropped. The host reaches the adapter
        // separately, through setContactList in loadView.
        if (host != null) {
            contactList.remove(0);
        }

        // Members are ordered with PinYinUtility.compare on their names, which is the order the
        // side bar's getPositionForSection searches.
        Collections.sort(contactList, new Comparator<ContactInfo>() {

            @Override
            public int compare(ContactInfo lhs, ContactInfo rhs) {
                if (lhs == null || rhs == null) {
                    return -1;
                }

                return PinYinUtility.compare(lhs.name, rhs.name);
            }
        });
    }

    private void loadView() {
        mAdapter.setContactList(contactList, host);
        contactListView.setAdapter(mAdapter);
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 1) {

            GroupChatContactListAdapter.ListItem info = (GroupChatContactListAdapter.ListItem) mAdapter.getItem(position);
            // Only items whose getType() is 0 carry a ContactInfo in getData(). Items of any other
            // type do nothing in owner mode.
            if (info != null && info.getType() == 0) {
                final ContactInfo con = (ContactInfo) info.getData();
                Dialog mDialog = DialogFactory.getConfirmDialog(this, "","确定选择" + con.name + "为新的群主，你将自动放弃群主身份。", "取消", "确定", null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setChangeOwner(con);
                            }
                        });
                mDialog.show();
            }
        } else {

            // The parent's adapter is mAdapter, so this cast requires GroupChatContactListAdapter
            // to extend ContactBaseAdapter.
            ContactBaseAdapter contactAdapter = (ContactBaseAdapter) parent.getAdapter();
            contactAdapter.onItemClick(parent, view, position);
        }

    }

    private void setChangeOwner(final ContactInfo con) {

        // The new owner is identified by the member's imacct after StringUtils.getStringWithAppKey
        // has processed it, not by tele.
        String owner = StringUtils.getStringWithAppKey(con.imacct);

        MessageAndEasTask task = new MessageAndEasTask(new MessageAndEasTask.CommonParser() {

            @Override
            public void onFinish() {

                // The local chair record is updated with con.tele before the result goes back, so
                // the caller reads data that already matches the returned "tele" extra.
                MsgUtil.updateChairMan(roomId, con.tele);

                Intent intent = new Intent();
                intent.putExtra("tele" ,con.tele);
                setResult(RESULT_OK ,intent);
                finish();
            }

            @Override
            public void onFail() {
                // A failed transfer only shows a toast. The activity stays open, so the user can
                // pick again.
                Toast.makeText(GroupChatContactListActivity.this, "移交失败", Toast.LENGTH_SHORT).show();
            }
        }, 2, roomId, owner);

        task.execute(MsgUrlUtil.getMessageServer("roomownertransfer"));
    }

    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // 该字母首次出现的位置
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                contactListView.setSelection(position);
            }
        }

        @Override
        public void onThouchFinish() {
            // Hides the letter popup when the finger lifts, but only if it is still visible.
            if (mSideBar.getTextView() != null && mSideBar.getTextView().getVisibility() == View.VISIBLE) {
                mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };
}
