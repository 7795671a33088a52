/*
 * Password change screen with three input fields, a back icon and a confirm text in the title bar.
 * Confirm runs validateForm on the raw input. Only when it passes does the screen show a progress
 * dialog, encrypt each value with DESEncrypt and post them to the "updatepsd" request. The
 * response handler closes the dialog and shows the server message or a default text. On status "1"
 * it also sends a broadcast, and the activity stays open. showProgressDialog and
 * hideProgressDialog share mProgressDialog; hide sets it to null, so the next show builds a new
 * dialog.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.EditTextWithDel;

import org.json.JSONObject;

public class ModifyPsdActivity extends Activity {

    private Dialog mProgressDialog;

    private MyLogger logger = MyLogger.getLogger("ModifyPsdActivity");
    /**
     * These fields are filled by ButterKnife.bind in onCreate, through the generated
     * ModifyPsdActivity$$ViewBinder.
     */
    @Bind( R.id.iv_back)
    ImageView ivBack;
    @Bind( R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind( R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.et_current_psd)
    EditTextWithDel etCurrentPsd;
    @Bind(R.id.et_new_psd)
    EditTextWithDel etNewPsd;
    @Bind(R.id.et_confirm_new_psd)
    EditTextWithDel etConfirmNewPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psd);
        // Must follow setContentView, because the binder looks the views up in the content view.
        // Must also precede the setText calls below.
        ButterKnife.bind( this );
        tvLeftTitle.setText(getResources().getString(R.string.modify_psd));
        tvRight.setText(getResources().getString(R.string.ok));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oPsd = etCurrentPsd.getText().toString();
                String nPsd = etNewPsd.getText().toString();
                String rPsd = etConfirmNewPsd.getText().toString();
                if (validateForm(oPsd, nPsd, rPsd)) {
                    showProgressDialog();
                    ModifyPsdTask modifyPsdTask = new ModifyPsdTask();
                    modifyPsdTask.setTaskName("FIND PASSWORD");
                    // All three values are encrypted separately and sent under the parameter names
                    // oPsd, nPsd and rPsd.
                    modifyPsdTask.addNameValuePair("oPsd", DESEncrypt.encrypt(oPsd));
                    modifyPsdTask.addNameValuePair("nPsd", DESEncrypt.encrypt(nPsd));
                    modifyPsdTask.addNameValuePair("rPsd", DESEncrypt.encrypt(rPsd));
                    modifyPsdTask.execute(URLHandler.getReqeust("updatepsd"));
                }

            }
        });

    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns false. Example:
     * old "abc123", new "abc12", confirm "abc12" passes the empty, same-as-old and mismatch
     * checks, then fails the length check because 5 < 6.
     */
    private boolean validateForm(String oPsd, String nPsd,String rPsd) {
        // judge empty
        if (TextUtils.isEmpty(oPsd)) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.hint_check_input_error),
                            getString(R.string.current_psd)), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        if (TextUtils.isEmpty(nPsd)) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.hint_check_input_error),
                            getString(R.string.new_psd)), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (TextUtils.isEmpty(rPsd)) {
            Toast.makeText(getApplicationContext(),
                    String.format(getString(R.string.hint_check_input_error),
                            getString(R.string.confirm_new_psd)), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // Both new-password fields are cleared and the cursor is moved into the new-password
        // field, while the current password is kept.
        if (oPsd.equals(nPsd)) {
            Toast.makeText(getApplicationContext(),
                    R.string.hint_new_same_to_old, Toast.LENGTH_SHORT).show();
            etNewPsd.setText("");
            etConfirmNewPsd.setText("");
            ViewUtil.setCursorToEnd(etNewPsd);
            return false;
        }
        if (!nPsd.equals(rPsd)) {
            Toast.makeText(getApplicationContext(),
                    R.string.hint_new_psd_different, Toast.LENGTH_SHORT).show();
            // Both new-password fields are cleared here too, but focus and cursor are left where
            // they are.
            etNewPsd.setText("");
            etConfirmNewPsd.setText("");
            return false;
        }
        // Only the new password's length is checked. The confirmation already equals it at this
        // point.
        if(nPsd.length() < 6) {
            Toast.makeText(getApplicationContext(), R.string.hint_psd_length_error,
                    Toast.LENGTH_SHORT).show();
            etNewPsd.requestFocus();
            ViewUtil.setCursorToEnd(etNewPsd);
            return false;
        }

        return true;
    }

    private class ModifyPsdTask extends HttpPostTask {
        @Override
        protected void onPostExecute(String result) {

            try {
                // A null or non-JSON result, or a missing status key, throws and falls into the
                // catch, which shows the generic failure text.
                JSONObject resultObj = new JSONObject(result);
                logger.e("ModifyPsdTask msg==========" + resultObj.toString() );
                String msg = CommonUtil.getJsonStringValue("msg", null, resultObj);
                if ("1".equals(resultObj.getString("status"))) {

                    // When the server sends no message, the default success text is used.
                    if (TextUtils.isEmpty(msg)) {
                        //judge msg null or not null
                        msg = getResources().getString(R.string.hint_modify_psd_succ);
                    }
                    hideProgressDialog();

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                            .show();

                    //发送登录响应广播
                    Intent intent = new Intent("broadcast_response_chinamobile");
                    // Broadcasts the response action with login_response set to 1 after a
                    // successful change.
                    intent.putExtra("login_response", 1);
                    sendBroadcast(intent);

                } else {

                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                MyLogger.getLogger("all").e("", e);
                hideProgressDialog();
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.hint_modify_psd_failed),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void showProgressDialog() {
        // The dialog is built on demand and shown only if it is not already showing, so repeated
        // taps do not stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.hint_commit), false, null);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Dropping the reference after dismissing means the next showProgressDialog call
            // builds a new dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed here.
        hideProgressDialog();
    }


}
