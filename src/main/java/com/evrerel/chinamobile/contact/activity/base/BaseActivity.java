/*
 * Abstract activity base that lets subclasses switch a shared status area between loading, retry
 * and hidden states, and show or dismiss a modal progress dialog around an operation. Subclasses
 * call initViews after their layout is set, because it looks up the base_view container and its
 * children by id. setViewType then applies the requested state on the UI thread, so it can be
 * called from any thread. bindData fetches the ContactsUtil instance, and retry is the hook that
 * the retry button triggers.
 */
package com.evrerel.chinamobile.contact.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.util.MyLogger;

/**
 * Description:通讯录基类<p>
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private static final MyLogger logger = MyLogger.getLogger("BaseActivity");

    protected Context mContext;


    protected ContactsUtil contactsUtil;


    protected View mBaseView;
    protected View mLoadingLayout;
    protected View mRetryLayout;
    protected ImageButton mRetryBtn;
    protected TextView mRetryText;
    protected ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private Animation ani;
    protected View mTitleBar;
    private BaseView.ViewType currViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as a Context so that the dialog and animation helpers below can use it; it is the
        // activity itself.
        mContext = this;
    }

    /**
     * 绑定监听器
     */
    protected void bindListener() {
    }

    /**
     * 初始化基础界面布局
     */
    protected void initViews() {
        // Must run after setContentView with a layout that contains base_view, or findViewById
        // returns null and the next line throws. Taps on the container go to onClick, which is
        // empty here and can be overridden.
        mBaseView = findViewById(R.id.base_view);
        mBaseView.setOnClickListener(this);
        mLoadingLayout = mBaseView.findViewById(R.id.loading_layout);
        progressBar = (ProgressBar) mBaseView.findViewById(R.id.loading_pb);
        ani = AnimationUtils.loadAnimation(mContext, R.anim.loading_ani);
        // The animation starts here. Later LOADING states restart it.
        progressBar.startAnimation(ani);
        // The loading layout starts hidden; only a LOADING flag for BASE makes it visible.
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout = mBaseView.findViewById(R.id.retry_layout);
        mRetryBtn = (ImageButton) mBaseView.findViewById(R.id.retry_btn);
        // The button goes through retryListener to retry(), so subclasses override retry to react
        // to a retry tap.
        mRetryBtn.setOnClickListener(retryListener);
        mRetryText = (TextView) mBaseView.findViewById(R.id.retry_text);
    }


    /**
     * Closes the activity; the View argument is ignored.
     */
    public void onBack(View v){
        this.finish();
    }



    @Override
    public void onClick(View v) {

    }

    /**
     * 设置界面状态
     *
     * @param flag 状态
     */
    protected void setViewType(final BaseView.ViewFlag flag, final BaseView.ViewType type) {
        // Recorded before the post, so it holds the latest requested type even before the UI
        // update runs.
        currViewType = type;
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
        // it, so background callers can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // BASE drives the inline status area, while OPERATE_RESULT drives the modal
                // progress dialog.
                if (type == BaseView.ViewType.BASE) {
                    setBaseView(flag);
                } else if (type == BaseView.ViewType.OPERATE_RESULT) {
                    setOperateView(flag);
                }
            }
        });
    }


    private void setBaseView(BaseView.ViewFlag flag) {
        if (flag == BaseView.ViewFlag.LOADING) {
            mBaseView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRetryLayout.setVisibility(View.GONE);
            progressBar.startAnimation(ani);

        } else if (flag == BaseView.ViewFlag.TRY) {
            // Shows the retry layout in place of the loading layout, and keeps the container
            // visible.
            mBaseView.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);

        } else if (flag == BaseView.ViewFlag.NONE) {
            //停止动画
            progressBar.clearAnimation();
            // Cleared here; a later LOADING restarts it.
            mBaseView.setVisibility(View.GONE);

        }
    }

    /**
     * 重试
     */
    public void retry() {
        mRetryText.setText("暂无数据，请单击重试");
    }
    /**
     * 设置请求loading提示
     *
     * @param flag 状态
     */
    private void setOperateView(BaseView.ViewFlag flag) {
        if (flag == BaseView.ViewFlag.LOADING) {
            // Each LOADING call creates and shows a new dialog and stores it in progressDialog,
            // which TRY and NONE later dismiss.
            progressDialog = ProgressDialog.show(mContext, null,
                    "正在处理请求");
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.dismiss();
                    }
                    // Returning true consumes every key event, so Back only dismisses the dialog
                    // and is not passed on.
                    return true;
                }
            });
        } else if (flag == BaseView.ViewFlag.TRY) {
            // The null check covers a TRY or NONE that arrives before any LOADING has created a
            // dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (flag == BaseView.ViewFlag.NONE) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    protected void bindData() {
        // In this class the field is assigned only here, so subclasses must call bindData before
        // they use contactsUtil.
        contactsUtil=ContactsUtil.getInstance(BaseActivity.this);
    }


    /**
     * Created with the instance, so it already exists when initViews attaches it to the retry
     * button.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            retry();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




}
