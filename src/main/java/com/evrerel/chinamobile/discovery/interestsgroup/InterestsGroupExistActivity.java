/*
 * Shows one interest group passed as the Parcelable extra "group": its name, description, avatar
 * and hot marker. getSrc turns MsgUtil.isGroupQuit into a state, 1 for a current member and 0
 * otherwise, and that state sets both the join button's label and its action. In state 1 the
 * button opens the existing conversation. In state 0 it asks MessageService to join with a
 * nickname, and on success it stores a local message, opens the chat, broadcasts CREATE_ACTION and
 * finishes. The create button replaces this screen with InterestsGroupNewActivity.
 */
package com.evrerel.chinamobile.discovery.interestsgroup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InterestsGroupExistActivity extends Activity implements View.OnClickListener {

    private static ImageLoader imageLoader = ImageLoader.getInstance();

    private RoundImageView rivGroupAvatar;
    private TextView tvGroupName;
    private TextView tvGroupDetail;
    private ImageView ivHot;
    private Button btnJoinGroup;
    private Button btnCreateGroup;
    private InterestsGroupBean mBean;
    /**
     * Set only in initView when a group bean exists; otherwise it keeps the default 0.
     */
    private int src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interests_group_exist);
        // initData must run first because initView reads mBean.
        initData();
        initView();
    }

    private void initView() {
        btnJoinGroup = (Button) findViewById(R.id.btn_joingroup);
        btnCreateGroup = (Button) findViewById(R.id.btn_creategroup);

        rivGroupAvatar = (RoundImageView) findViewById(R.id.riv_group_avatar);
        tvGroupName = (TextView) findViewById(R.id.tv_groupname);
        tvGroupDetail = (TextView) findViewById(R.id.tv_groupdetail);
        ivHot = (ImageView) findViewById(R.id.iv_hot);
        btnJoinGroup.setOnClickListener(this);
        btnCreateGroup.setOnClickListener(this);

        // Without a bean the views keep their layout defaults, and the join button does nothing
        // when clicked.
        if (mBean != null) {
            src = getSrc(mBean);
            if (src == 1) {
                btnJoinGroup.setText("进入会话");
            } else if (src == 0) {
                btnJoinGroup.setText("现在就加入");
            }
            tvGroupName.setText(mBean.getName());
            tvGroupDetail.setText(mBean.getDesc());
            if (!TextUtils.isEmpty(mBean.getUrl())) {
                imageLoader.displayImage(mBean.getUrl(), rivGroupAvatar);
            }

            // Only 0 hides the marker; any other value shows it.
            if (mBean.getIsHot() == 0) {
                ivHot.setVisibility(View.GONE);
            } else {
                ivHot.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBean = intent.getParcelableExtra("group");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.riv_group_avatar:
                Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_groupname:
                Toast.makeText(this, "2", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_groupdetail:
                Toast.makeText(this, "3", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_joingroup:
                if (mBean != null) {
                    if (src == 1) {//说明已经加入过这个群组
                        // The returned id identifies the conversation that the chat screen is
                        // opened on.
                        int id = MessageService.getService().ensureConversationExists(1,
                                mBean.getJid(), null, 1);
                        MessageActivity.startFromConversationList(InterestsGroupExistActivity.this,
                                id, -1, mBean.getName());
                        Intent intent = new Intent(
                                InterestsGroupNewActivity.CREATE_ACTION);
                        // The same CREATE_ACTION broadcast is sent after a successful join, so
                        // receivers are told in both paths.
                        sendBroadcast(intent);
                        finish();
                    } else if (src == 0) {//说明已经退出过这个群组或者从未加入到这个群组
                        // Nickname is uid, a space, then display name, e.g. uid 1001 and name Tom
                        // give "1001 Tom".
                        String nickName = ProfileDO.getInstance().getUid() + " " + ProfileDO.getInstance().getName();
                        EnterIntoGroup(mBean, nickName);
                    }
                }
                break;
            case R.id.btn_creategroup:
                // finish only schedules this activity's destruction, so the new screen below still
                // starts.
                finish();
                Intent intent = new Intent(InterestsGroupExistActivity.this, InterestsGroupNewActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Public with a single View parameter, the shape the layout XML onClick attribute requires.
     */
    public void doBack(View v) {
        finish();
    }

    private void EnterIntoGroup(InterestsGroupBean bean, String nickName) {
        MessageService.CreateGroupListener listener = new MessageService.CreateGroupListener() {
            public void onGroupCreateSuccess(int conversationId, String address) {
                // Builds a local message row with the fixed join text in the new conversation,
                // marked unread, so the chat opens with it; the numeric codes are stored as given.
                ContentValues values = new ContentValues();
                values.put("_content_type", 5);
                values.put("_content", "加入群聊成功");
                values.put("_conversation_id", conversationId);
                values.put("_read", 0);
                values.put("_send_recv", 0);
                values.put("_address", address);
                values.put("_status", 2);
                values.put("_time", MsgUtil.getCurrentTime());
                getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

                MessageActivity.startFromConversationList(InterestsGroupExistActivity.this,
                        conversationId, -1, mBean.getName());
                Intent intent = new Intent(
                        InterestsGroupNewActivity.CREATE_ACTION);
                sendBroadcast(intent);
                finish();
            }

            public void onGroupCreateFailed(int errorCode) {
                switch (errorCode) {
                    case 40008: // 群已满
                        Toast.makeText(InterestsGroupExistActivity.this, "你来晚了，群已满！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Any code other than 40008 gets the generic failure toast.
                    default:
                        Toast.makeText(InterestsGroupExistActivity.this, "加入群聊失败",
                                Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The outcome is handled only through the listener callbacks above.
        MessageService.getService().enterIntoGroup(bean, nickName, listener);

    }

    private int getSrc(InterestsGroupBean mbean) {
        // true gives 0 and false gives 1, so the result is only ever 0 or 1 and the two branches
        // in initView and onClick cover every case.
        boolean result = MsgUtil.isGroupQuit(mbean.getJid());
        int isIn;
        if (result) {
            isIn = 0;
        } else {
            isIn = 1;
        }
        return isIn;
    }

}
