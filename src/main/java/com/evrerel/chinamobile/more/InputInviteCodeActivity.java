/*
 * Screen for entering an invite code and sharing an invitation link. onCreate binds the views and
 * builds the share URL once from the "share" extra plus the user's uid and a signature. The apply
 * button posts the typed code and toasts the reply's message. The share button opens a share popup
 * that is created on first use. While the popup is up the window is dimmed, and its dismiss
 * listener undoes this.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.more.callback.GetBonusCallback;
import com.evrerel.chinamobile.more.data.SetCodeBean;
import com.evrerel.chinamobile.more.task.SetInviteCodeTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.util.imageloader.MD5;

public class InputInviteCodeActivity extends Activity implements View.OnClickListener {


    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.et_invit_code)
    EditText etInvitCode;
    @Bind(R.id.btn_apply)
    Button btnApply;
    @Bind(R.id.btn_share)
    Button btnShare;
    @Bind(R.id.ll_root_view)
    LinearLayout llRootView;
    /**
     * Null until the first share tap, then kept and reused for the life of the activity.
     */
    private Context mContext;
    private ShareMomentWindow mShareWindow;

    private String mShareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_invite_code_new);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout; the bound fields are null before this line.
        ButterKnife.bind(this);
        mContext = this;
        tvLeftTitle.setText("输入邀请码");
        tvRight.setVisibility(View.INVISIBLE);

        mShareUrl = getIntent().getStringExtra("share");

        if (TextUtils.isEmpty(mShareUrl)) {
            // With no link passed, the URL becomes an empty string rather than null.
            mShareUrl = "";
        } else {
            // 分享链接附带手机号及签名
            String sign = MD5.Md5(ProfileDO.getInstance().getUid() + "YOUR_SIGN_SALT");
            mShareUrl = mShareUrl + "&phone=" + ProfileDO.getInstance().getUid() + "&sign=" + sign;
        }
    }


    /**
     * 设置邀请码
     */
    private void setInviteCode() {
        SetInviteCodeTask setInviteCodeTask = new SetInviteCodeTask(new GetBonusCallback() {
            @Override
            public void onGetBonus(String result) {
                MyLogger.getLogger().i("getBonus result:" + result);
                // The reply is parsed as SetCodeBean and only its msg text is shown; the result
                // gets no other handling.
                SetCodeBean bean = JSON.parseObject(result, SetCodeBean.class);
                ToastUtil.showMessage(mContext, bean.getMsg());
            }
        });
        // The code is sent exactly as typed under the form field inviteCode, and must be added
        // before execute.
        setInviteCodeTask.addNameValuePair("inviteCode", etInvitCode.getText().toString());
        setInviteCodeTask.execute(URLHandler.getReqeust("inviteCode/set"));
    }


    /**
     * 分享弹窗
     */
    private void showPopwindow() {
        // Since the window is built once, the URL and texts given here are reused on every later
        // show.
        if (mShareWindow == null) {
            mShareWindow = new ShareMomentWindow(this, false, "", mShareUrl,
                    getResources().getString(R.string.share_friend_content_new),
                    getResources().getString(R.string.share_circle_content_new),
                    ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new), 1);

            mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //恢复界面不透明
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });

            mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {
                @Override
                public void onDelete() {

                }

                @Override
                public void success() {
                    if (mShareWindow != null && mShareWindow.isShowing()) {
                        mShareWindow.dismiss();
                    }
                }

                @Override
                public void failed() {

                }
            });
        }
        mShareWindow.showAtLocation(llRootView, Gravity.BOTTOM, 0, 0);

        //设置界面透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Halving the window alpha dims the screen behind the popup; onDismiss sets it back to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }


    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open popup, so a second press is needed to leave the screen.
        if (mShareWindow != null && mShareWindow.isShowing()) {
            mShareWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @OnClick({R.id.iv_back, R.id.btn_apply, R.id.btn_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_apply:    //申请
                // TextUtils.isEmpty only checks for zero length, so a code of only spaces is still
                // sent, while an empty field does nothing.
                if (!TextUtils.isEmpty(etInvitCode.getText())) {
                    setInviteCode();
                }
                break;
            case R.id.btn_share:    //邀请
                showPopwindow();
                break;

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The activity is passed to UEProbAgent on each resume and pause, paired with the matching
        // lifecycle callbacks.
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }
}
