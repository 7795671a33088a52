/*
 * Collects free-text feedback, capped at MAX_LENGTH characters by a text watcher that strips any
 * input pushing past the limit. On commit, the trimmed text is sent by FeedBackTask while a
 * waiting dialog is shown. onPostExecute hides that dialog and either finishes the activity or
 * shows the server message. Pressing back with text present asks for confirmation first. onDestroy
 * dismisses both lazily built dialogs.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	private MyLogger logger = MyLogger.getLogger("FeedbackActivity");

	private EditText inputEditText;

	private Dialog confirmDialog = null;

	/**
	 * Upper bound on characters in the input field, enforced in onTextChanged and shown in the
	 * too-long toast.
	 */
	private static final int MAX_LENGTH = 500;

    private Dialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		inputEditText = (EditText) this.findViewById(R.id.feedback_input);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputEditText.getText().toString().length() > MAX_LENGTH) {
                    // The warning toast appears at most once per 3000 ms. time is updated on every
                    // overflow, so repeated overflows keep suppressing it until 3 s pass without
                    // one.
                    if (time == 0 || System.currentTimeMillis() - time > 3000) {
                        Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.feedback_too_long,
                                MAX_LENGTH), Toast.LENGTH_LONG).show();
                    }
                    time = System.currentTimeMillis();
                    // This removes exactly the characters just inserted. For example, pasting 20
                    // characters at offset 490 gives length 510, so start=490 and count=20 delete
                    // 490..510 and the caret returns to 490. The resulting setText re-enters this
                    // watcher, but the length is then 490, so nothing more happens.
                    inputEditText.setText(inputEditText.getText()
                            .delete(start, start + count));
                    inputEditText.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		this.findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String suggest = inputEditText.getText().toString();

				if(suggest == null){
					suggest = "";
				}
				suggest = suggest.trim();
				// "".endsWith(suggest) is true only when suggest is empty, so this check rejects
				// input that was blank or only whitespace before the trim.
				if("".endsWith(suggest)){
					Toast.makeText(getApplicationContext(), String.format(FeedbackActivity.this.getString(R.string.hint_check_input_error), FeedbackActivity.this.getString(R.string.feedback_input)),Toast.LENGTH_SHORT).show();
                    return ;
				}
                // The waiting dialog goes up before the request, and every branch of
                // FeedBackTask.onPostExecute hides it again.
                showWaitingDialog();

				FeedBackTask feedBackTask = new FeedBackTask();
				feedBackTask.setTaskName("FEEDBACK");
				feedBackTask.addNameValuePair("feedback", suggest);
				// The trimmed text is sent as the "feedback" parameter to the URL that URLHandler
				// resolves for the "feedback" key.
				feedBackTask.execute(URLHandler.getReqeust("feedback"));
			}
		});

	}
	/**
	 * The first press of back (repeat count 0) is consumed. With any text, even untrimmed spaces,
	 * a confirm dialog appears; with none, the activity finishes directly. All other keys get
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			String content = inputEditText.getText().toString();
			if (null != content && !content.equals("")) {
				showConfirmDialog();
			} else {
				finish();
			}
			value = true;
		} else {
			value = super.onKeyDown(keyCode, event);
		}

		return value;
	}

	private void showConfirmDialog() {
		// The dialog is built once and reused; its supplied click listener finishes the activity.
		// The isShowing check below keeps repeated back presses from showing it twice.
		if (confirmDialog == null) {
			confirmDialog = DialogFactory.getConfirmDialog(FeedbackActivity.this,
					R.string.dialog_title_default, R.string.confirm_back,
					R.string.cancel, R.string.btn_subject_confirm, null,
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	int WAITING_TIIME = 0;
    private void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.hint_commit), false, null);
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Dismissing and nulling the reference means a later call to showConfirmDialog rebuilds the
     * dialog. Called from onDestroy, it keeps the dialog from outliving the activity's window.
     */
    private void hideConfirmDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
    private void hideWaitingDialog() {
        if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideConfirmDialog();
        hideWaitingDialog();
    }

    private class FeedBackTask extends HttpPostTask{
		/**
		 * The result is parsed as JSON with "msg" and "status", and only status "1" counts as
		 * success. If "msg" parses but "status" is missing, the catch block shows that message.
		 * Unparseable results fall back to the generic error string.
		 */
		@Override
		protected void onPostExecute(String result) {
			String msg = null;
			try {
				JSONObject jsonObject = new JSONObject(result);

				msg = jsonObject.getString("msg");
				String status = jsonObject.getString("status");
				if ("1".equals(status)) {
                    hideWaitingDialog();
					Toast.makeText(getApplicationContext(), R.string.hint_feedback_suc, Toast.LENGTH_SHORT).show();
					FeedbackActivity.this.finish();
				} else {
                    hideWaitingDialog();
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
                hideWaitingDialog();
				if(TextUtils.isEmpty(msg)){
					Toast.makeText(getApplicationContext(), R.string.str_submit_suggest_error, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

    /**
     * Time in milliseconds of the last over-length input; 0 means none has happened yet, which
     * lets the first warning show.
     */
    long time = 0;
}
