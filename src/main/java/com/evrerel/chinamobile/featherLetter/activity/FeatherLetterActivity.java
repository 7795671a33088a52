/*
 * Hosts a two-tab screen for composing a short text or voice letter and sending it through
 * MessageService to one user or a group. onCreate reads the recipient and conversation type from
 * the Intent, builds the text and voice fragments behind a FragmentTabAdapter, then wires one send
 * button shared by both tabs. setMessageContent and setVoiceContent store each kind of content
 * with a ready flag and refresh that button. A click sends whichever content belongs to the
 * selected tab, picked by tab index and conversation type, and then closes the activity.
 */
package com.evrerel.chinamobile.featherLetter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.featherLetter.adapter.FragmentTabAdapter;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import com.evrerel.chinamobile.util.StringUtils;

public class FeatherLetterActivity extends FragmentActivity {
	public List<Fragment> fragments = new ArrayList<>();
	public static final String INTENT_KEY_RECIPIENT = "recipient";
    private RadioGroup rgs;
    private boolean hasVoice = false;
    private boolean hasMessage = false;
    /**
     * VOICE and MESSAGE must match the order the fragments are added in initFragment,
     * MessageFragment at index 0 and VoiceFragment at index 1, because the send listener compares
     * currentIndex against them.
     */
    private static int VOICE = 1;
    private static int MESSAGE = 0;
    FileUtil.FileInfo voiceFileInfo = null;
    /**
     * Selected tab index, changed only by the tab listener; it starts at 0, the text tab.
     */
    private int currentIndex = 0;
    private String message = "";
    private String mCurrentRecipient;
    private Chat chat = null;
    private Conversation mConversation;
    private int conversationId;
    private int conversationType;
    TextView btnSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feather_letter);
		// initData runs first so the recipient and conversation type are in place before the tabs
		// and send button exist.
		initData();
		initFragment();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		mCurrentRecipient = intent.getStringExtra(INTENT_KEY_RECIPIENT);
		// Falls back to -1 when the extra is absent, which matches neither case of the text-send
		// switch.
		conversationType = intent.getIntExtra("conversation_type", -1);
		// The chat address is the recipient with the app key applied by StringUtils, then "@" and
		// the XMPP service name.
		chat = ChatManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).createChat(StringUtils.getStringWithAppKey(mCurrentRecipient) + "@" + XmppConfig.getInstance().getXmppServiceName(), null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}
	private void initFragment() {
        fragments.add(new MessageFragment());
        fragments.add(new  VoiceFragment());
        
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);

        final FragmentTabAdapter tabAdapter = new FragmentTabAdapter(FeatherLetterActivity.this, fragments, R.id.tab_content, rgs);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            	currentIndex = index;
                System.out.println("Extra---- "+index+" checked!!! ");
                // On the text tab the button follows hasMessage and the field gets focus; the
                // keyboard is shown from a posted runnable so it runs after the tab change has
                // been handled.
                if(index == 0) {
                	CheckMessageStatu();
                	final EditText etMessage = (EditText) tabAdapter.getCurrentFragment().getView().findViewById(R.id.et_message);
                	etMessage.requestFocus();
                	etMessage.postDelayed(new Runnable() {
						public void run() {
							ShowKeyboard(etMessage);
						}
					}, 0);
                } else if(index == 1) {
                	checkVoiceStatu();
                }
            }
        });
	}
	
	private void initView() {
		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(mSendListener);
		// hasVoice is still false here, so the button starts disabled and gray.
		checkVoiceStatu();
	}
	
	public void setVoiceContent(FileUtil.FileInfo info, boolean recorded) {
		voiceFileInfo = info; 
		hasVoice = recorded;
		checkVoiceStatu();
	}
	
	public void setMessageContent(String text, boolean hasInput) {
        message = text;
        hasMessage = hasInput;
        CheckMessageStatu();
	}
	
	/**
	 * Each status check reads one flag only, so after a tab switch the button reflects the tab now
	 * shown even when the other tab holds content.
	 */
	public void checkVoiceStatu() {
		if(hasVoice) {
			btnSend.setClickable(true);
			btnSend.setEnabled(true);
			btnSend.setTextColor(getResources().getColor(R.color.cor1));
		} else {
			btnSend.setClickable(false);
			btnSend.setEnabled(false);
			btnSend.setTextColor(getResources().getColor(R.color.send_btn_gray));
		}
	}
	
	public void CheckMessageStatu() {
		if(hasMessage) {
			btnSend.setClickable(true);
			btnSend.setEnabled(true);
			btnSend.setTextColor(getResources().getColor(R.color.cor1));
		} else {
			btnSend.setClickable(false);
			btnSend.setEnabled(false);
			btnSend.setTextColor(getResources().getColor(R.color.send_btn_gray));
		}
	}
	
	public void onBack(View v) {
		// Pending content on either tab asks for confirmation before leaving; with nothing pending
		// the activity closes at once.
		if(hasVoice || hasMessage) {
			clearDialog();
		} else {
			finish();
		}
	}
	
	public int getCurrentTab() {
		return currentIndex;
	}
	
	public void ShowKeyboard(View v) {
		 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		 // SHOW_FORCED keeps the keyboard open until it is explicitly closed.
		 imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}
	
	private View.OnClickListener mSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(currentIndex == VOICE) {
                // Voice sends the stored file path and passes 10 where the text sends below pass
                // 11.
                MessageService.getService().sendFileMessage(mCurrentRecipient, voiceFileInfo.mPath, 10, conversationType, null, true, null);
                UEProbAgent.onEvent(FeatherLetterActivity.this, "letterVoiceClick");
			} else if(currentIndex == MESSAGE) {
				UEProbAgent.onEvent(FeatherLetterActivity.this, "letterTextClick");
				// 0: single chat, 1: group chat
				switch (conversationType) {
					case 0:
						MessageService.getService().sendTextChatMessage(mCurrentRecipient, message, 11, 0, null, true);
						break;
					case 1:
						MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
						// For a group the recipient string is used as the group's mContributionId.
						qInfo.mContributionId = mCurrentRecipient;

						MessageService.getService().sendTextMultlUserChatMessage(qInfo, message, 11, null, true);
						break;
				}
			}
			// Finishes after whichever branch ran, so each click ends the screen.
			finish();
		}
	};
	
	public void clearDialog() {
		View.OnClickListener okEvent = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		
		// Only the confirm button gets a listener, and it finishes the activity, discarding the
		// letter.
		DialogFactory.getConfirmDialog(this, R.string.dialog_title_default, R.string.dialog_clear_letter_prompt_content,
                R.string.btn_subject_cancel,
                R.string.btn_subject_confirm, null,
                okEvent).show();
	}
}
