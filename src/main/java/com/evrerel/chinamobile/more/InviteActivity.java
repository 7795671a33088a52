/*
 * Lets the user enter a phone number and posts it to the "invite" request URL, showing a waiting
 * dialog until the JSON reply arrives. The button handler validates the number, strips a leading
 * "+86", then starts an InviteTask. The task's onPostExecute reads status and msg, hides the
 * dialog, shows msg, and finishes the activity only when status is "1".
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import org.json.JSONObject;

public class InviteActivity extends Activity {

    private MyLogger logger = MyLogger.getLogger("InviteActivity");

    /**
     * Created lazily and set back to null each time it is hidden, so each request gets a fresh
     * dialog.
     */
    private Dialog mWaitingDialog;
    private EditText eText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_experience);

        eText = (EditText) findViewById(R.id.et_invited_phone);

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_invite_experience).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phoneNumb = eText.getText().toString();
                if (checkPhoneNum(phoneNumb)) {
                    // For example, "+86123" is sent as "123"; numbers without the prefix are sent
                    // as typed.
                    if (phoneNumb.startsWith("+86")) {
                        phoneNumb = phoneNumb.substring("+86".length());
                    }

                    showWaitingDialog();
                    InviteTask inviteTask = new InviteTask();
                    inviteTask.setTaskName("INVITE");
                    inviteTask.addNameValuePair("phone", phoneNumb);
                    inviteTask.execute(URLHandler.getReqeust("invite"));
                }
            }
        });
    }

    /**
     * Rejects only empty input, showing a hint with a sample number; any non-empty text passes,
     * whatever its format.
     */
    private boolean checkPhoneNum(String phoneNum) {
        boolean pass = false;
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.hint_username), "13800000000"), Toast.LENGTH_SHORT).show();
        } else {
            pass = true;
        }
        return pass;
    }

    private void showWaitingDialog() {

        if (mWaitingDialog == null) {
            mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_commit), false, null);
        }

        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Nulls the reference after dismissing, so the next showWaitingDialog builds a new dialog.
     */
    private void hideWaitingDialog() {

        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Hiding here closes a dialog that is still open when the activity goes away.
        hideWaitingDialog();
    }

    private class InviteTask extends HttpPostTask {

        @Override
        protected void onPostExecute(String result) {
            // Declared outside the try so the catch can still show the server's message when
            // parsing fails after msg was read. For example, {"msg":"x"} with no status field
            // toasts "x". A reply that is not JSON leaves msg null, so the invite_fail string is
            // shown.
            String msg = null;
            try {
                JSONObject object = new JSONObject(result);

                msg = object.getString("msg");
                String statusCode = object.getString("status");
                // The status is compared as a string, so only the value "1" counts as success; the
                // activity then finishes.
                if ("1".equals(statusCode)) {
                    hideWaitingDialog();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    InviteActivity.this.finish();
                } else {
                    hideWaitingDialog();
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                MyLogger.getLogger("all").e("", e);
                hideWaitingDialog();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(getApplicationContext(), R.string.invite_fail, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
