/*
 * Shows a news item's web page in a WebView and lets the user like it, comment on it and share it.
 * Intent extras supply the URL, title, content, numeric id and lock flag. initData loads the page
 * and asks the "news/num" endpoint for the comment and like counts and whether the user has
 * already liked the item. Like and reply post to their endpoints and, on success, update the
 * counters locally and then call refresh. refresh reloads the page after saving the scroll offset,
 * which the picture listener restores once the page is redrawn. A two-state footer switches
 * between the like/reply bar and a comment input, and the touch and back-key handlers both read
 * that state.
 */
package com.evrerel.chinamobile.zixun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.CommonPostCallback;
import com.evrerel.chinamobile.util.http.CommonPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.zixun.data.ZiXunDataBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ZixunDetialActivity extends Activity implements View.OnClickListener {

    private WebView web;
    private ProgressBar pb;
    private String url = "";
    private String title = "";
    private String content = "";
    private int id;
    RelativeLayout rlRootView;
    RelativeLayout rlViewReplyLike;
    TextView tvCommentCount;
    ImageView ivShare;
    /**
     * Mirrors the server's like flag; it is set by loadNum and flipped only after a successful
     * "news/like" response.
     */
    private boolean isLike = false;
    private int likeCount =0;
    private int CommentCount =0;
    TextView tvLikeCount;
    ImageView ivLike;
    RelativeLayout rlInputFooter;
    Button btnReply;
    EditText etCommentBig;
    Button btnComment;
    /**
     * Set by refresh and cleared by the picture listener, so the scroll restore runs once per
     * reload rather than on every redraw.
     */
    private boolean isRefresh = false;
    private int scrollY;
    ShareMomentWindow mShareWindow;
    private Activity act;
    private Dialog mWaitingDialog;
    /**
     * Comes from the "isLock" extra and defaults to 0; when it is 1, the reply/like bar stays
     * hidden after a reload and touches outside the input footer are ignored.
     */
    private int isLock;
    /**
     * Footer modes: STATE_ORIGIN shows the reply/like bar and STATE_INPUT shows the comment
     * editor; currentState also decides what the back key does.
     */
    private final int STATE_ORIGIN =  1;
    private final int STATE_INPUT = 2;
    private int currentState = STATE_ORIGIN;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_detial);
        this.act = this;
        initView();
        initData();
    }

    private void initView() {
        pb = (ProgressBar)findViewById(R.id.progress_bar);
        pb.setMax(100);
        web = (WebView)findViewById(R.id.webview);
        rlRootView = (RelativeLayout)findViewById(R.id.root_view);
        rlViewReplyLike = (RelativeLayout)findViewById(R.id.footer);
        // The bar stays hidden until changeState(STATE_ORIGIN) runs or a reload finishes on an
        // unlocked item.
        rlViewReplyLike.setVisibility(View.GONE);
        tvCommentCount = (TextView)findViewById(R.id.tv_comment_num);
        tvLikeCount = (TextView)findViewById(R.id.tv_likes);
        ivLike = (ImageView)findViewById(R.id.iv_icon_like);
        ivShare = (ImageView)findViewById(R.id.iv_share);
        btnComment = (Button)findViewById(R.id.btn_comment_flag);
        rlInputFooter = (RelativeLayout)findViewById(R.id.input_footer);
        btnReply = (Button)findViewById(R.id.btn_reply);
        etCommentBig = (EditText)findViewById(R.id.et_comment_big);
        // The counters stay invisible until loadNum gets a status of 1, so a failed request never
        // shows stale zeros.
        tvCommentCount.setVisibility(View.INVISIBLE);
        tvLikeCount.setVisibility(View.INVISIBLE);

        ivLike.setOnClickListener(this);
        tvLikeCount.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        // Reply starts disabled, and the watcher below enables it once the input is non-empty.
        btnReply.setEnabled(false);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(STATE_INPUT);
            }
        });

        etCommentBig.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isEmpty only checks for zero length, so text made only of spaces still enables
                // the reply button.
                if(TextUtils.isEmpty(etCommentBig.getText().toString())){
                    btnReply.setEnabled(false);
                }else{
                    btnReply.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Focus is requested first because showSoftInput only opens the keyboard for the view that has
     * focus.
     */
    private void getEditFoucus(EditText mEditText) {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    /**
     * Any view attached to this window works here, because only its window token is used.
     */
    private void hideInputMethod(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    private void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // A missing id becomes -1 and is still sent as "-1" to every endpoint; a missing isLock
        // defaults to 0, which means the item is unlocked.
        id = intent.getIntExtra("id",-1);
        isLock = intent.getIntExtra("isLock",0);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(false);
        web.setWebChromeClient(new WebViewChromeClient());
        web.setWebViewClient(new webViewClient());

        // Runs on every new picture but acts only while isRefresh is set. The restore is posted so
        // that it runs on the UI queue after this callback returns.
        web.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                    if(isRefresh){
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                web.scrollTo(0,scrollY);
                                isRefresh = false;
                                hideInputMethod(etCommentBig);
                                if(isLock == 1){
                                    rlViewReplyLike.setVisibility(View.GONE);
                                }else{
                                    rlViewReplyLike.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
            }
        });
        // The page load and the counts request run at the same time, and neither waits for the
        // other.
        web.loadUrl(url);
        loadNum();
    }

    private void loadNum() {
        CommonPostTask task = new CommonPostTask(new CommonPostCallback() {
            @Override
            public void onResult(String result) {
                try{
                    // Any parse failure, or a null data object, lands in the catch block and
                    // leaves the counters hidden.
                    ZiXunDataBean zixunData = JSON.parseObject(result,ZiXunDataBean.class);
                    if(zixunData != null){
                        int status = zixunData.getStatus();
                        if(status == 1){
                            tvCommentCount.setVisibility(View.VISIBLE);
                            CommentCount = zixunData.getData().getComments();
                            tvCommentCount.setText(CommentCount + "");

                            tvLikeCount.setVisibility(View.VISIBLE);
                            likeCount = zixunData.getData().getLikes();
                            tvLikeCount.setText(likeCount + "");

                            // Only is_like == 1 changes the look; otherwise the icon and colour
                            // stay as the layout defines them.
                            if(zixunData.getData().getIs_like() == 1){
                                isLike = true;
                                ivLike.setImageResource(R.drawable.icon_zixunxiangqing_like_pre);
                                tvLikeCount.setTextColor(0xff408af4);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        task.addNameValuePair("id", id + "");
        task.execute(URLHandler.getReqeust("news/num"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN for an unlocked item, a touch outside the input footer returns to
        // STATE_ORIGIN before the event is dispatched normally. Other actions are passed to the
        // window and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getCurrentFocus();
            if(isLock == 0 ){//此资讯没有被锁定
                if (isShouldHideInput( rlInputFooter, ev)) {
                    changeState(STATE_ORIGIN);
                }
            }

            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * Returns true only when v is a RelativeLayout and the touch lies outside its rectangle in
     * window coordinates. Edges count as outside because the comparisons are strict. Example: for
     * a view at left 0, top 1000, width 720 and height 120, a touch at y=1050 returns false and a
     * touch at y=500 returns true. A null or other view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean b = false;
        if (v != null && (v instanceof RelativeLayout)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                b = false;
            } else {
                b = true;
            }
        }
        return b;
    }


    @Override
    public void onClick(View v) {
        MyLogger.getLogger().i("id:" + v.getId());
        switch (v.getId()){
            case R.id.iv_share:
                share();
                break;
            case R.id.tv_likes:
            // Tapping the count text toggles the like the same way as tapping the icon.
            case R.id.iv_icon_like:
                like();
                break;
            case R.id.btn_reply:
                reply();
                break;

        }
    }


    private void share() {
        // The window is built once and reused, so later shares keep the url, content and title
        // read when it was first created.
        if (mShareWindow == null) {
            mShareWindow = new ShareMomentWindow(this, false,"",
                    url, content, content, title,0);
            mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the full window opacity that was dimmed when the share window
                    // opened.
                    backgroundAlpha(1f);
                }
            });
            mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {
                @Override
                public void onDelete() {

                }

                @Override
                public void success() {

                    if(mShareWindow != null && mShareWindow.isShowing()){
                        mShareWindow.dismiss();
                    }
                }

                @Override
                public void failed() {

                }
            });
        }
        // The keyboard is hidden first so the popup is anchored to the bottom of the root view
        // without the input method covering it.
        hideInputMethod(etCommentBig);
        mShareWindow.showAtLocation(rlRootView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Sets the alpha of the whole activity window: 1f is opaque, and 0.5f dims the page behind the
     * popup.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Values other than the two states are ignored.
     */
    private void changeState(int step){
        switch (step){
            case STATE_ORIGIN:
                rlViewReplyLike.setVisibility(View.VISIBLE);
                rlInputFooter.setVisibility(View.GONE);
                hideInputMethod(etCommentBig);
                currentState = STATE_ORIGIN;
                break;
            case STATE_INPUT:
                rlViewReplyLike.setVisibility(View.GONE);
                rlInputFooter.setVisibility(View.VISIBLE);
                getEditFoucus(etCommentBig);
                currentState = STATE_INPUT;
                break;
        }
    }

    /**
     * Sends whatever text is in the input when reply is called, together with the item id.
     */
    private void reply() {
        CommonPostTask commentTask = new CommonPostTask(new CommonPostCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // An empty result does nothing, so the typed text is kept for another try.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject res = new JSONObject(result);
                        int status = CommonUtil.getJsonIntValue("status", -1, res);
                        String msg = CommonUtil.getJsonStringValue("msg", "", res);
                            // Any parsed response clears the input, whether or not the server
                            // accepted the comment.
                            etCommentBig.setText("");
                        if(status != 1){
                            Toast.makeText(ZixunDetialActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }else{
                            CommentCount = CommentCount +1;
                            tvCommentCount.setText(CommentCount + "");
                            // On success the input footer is hidden and the state reset directly.
                            // The bar reappears, unless the item is locked, and the keyboard
                            // closes once the reloaded page draws.
                            rlInputFooter.setVisibility(View.GONE);
                            currentState = STATE_ORIGIN;
                            refresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        commentTask.addNameValuePair("id", id + "");
        commentTask.addNameValuePair("comment", etCommentBig.getText().toString());
        commentTask.execute(URLHandler.getReqeust("news/comment"));
    }

    private void refresh(){
        // The offset is saved before loadUrl so the picture listener can scroll back to it after
        // the reload.
        scrollY = web.getScrollY();
        isRefresh = true;
        web.loadUrl(url);
    }

    /**
     * Only the id is sent, and the local state is flipped from isLike. Example: with isLike false
     * and likeCount 5, a success makes the count 6 in blue (0xff408af4); a second success returns
     * it to 5 in grey (0xffcccccc).
     */
    private void like() {
        CommonPostTask likeTask = new CommonPostTask(new CommonPostCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject res = new JSONObject(result);
                        int status = CommonUtil.getJsonIntValue("status", -1, res);
                        if(status == 1){
                            if(isLike){
                                isLike = false;
                                ivLike.setImageResource(R.drawable.icon_zixunxiangqing_like_nm);
                                tvLikeCount.setTextColor(0xffcccccc);
                                likeCount = likeCount -1;
                                tvLikeCount.setText(likeCount + "");
                            }else {
                                isLike = true;
                                ivLike.setImageResource(R.drawable.icon_zixunxiangqing_like_pre);
                                tvLikeCount.setTextColor(0xff408af4);
                                likeCount = likeCount + 1;
                                tvLikeCount.setText(likeCount + "");
                            }
                            // The page is reloaded after each successful toggle, keeping the
                            // scroll position through refresh.
                            refresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        likeTask.addNameValuePair("id", id + "");
        likeTask.execute(URLHandler.getReqeust("news/like"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with UEProbAgent.onPause below, so the agent sees each time the activity is
        // resumed and paused.
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MyLogger.getLogger("").d("onKeyDown");
        // In STATE_ORIGIN, Back steps back through the WebView history when it can and otherwise
        // falls through to the default behaviour. In STATE_INPUT, Back is consumed and does
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentState){
                case STATE_ORIGIN:
                    if (web.canGoBack()) {
                        web.goBack();
                        return true;
                    }
                    break;
                case STATE_INPUT:
                    return  true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Public with a single View parameter, the signature that layout onClick attributes need; it
     * simply closes the activity.
     */
    public void onBack(View v){
        this.finish();
    }

    @SuppressWarnings("UnusedParameters")
    public void doNothing(View v){}

    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden at 100 and never shown again, so reloads started by refresh show
            // no progress.
            pb.setProgress(newProgress);
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String urlNew) { // 重写此方法表明点击网页里面的连接还是在当前的webview里跳转，不跳到浏览器那边
            // Every URL the page tries to open, whatever its scheme, is passed to loadUrl here.
            // Returning true stops the WebView from also handling it.
            view.loadUrl(urlNew);
            return true;
        }
    }
}
