/*
 * Lets the user build a task from scratch, from a mail or from a chat message, choose members and
 * a deadline, and submit it to the task-flow server. onCreate reads the launch extras into fields,
 * prefills the title or description, and seeds the member grid with the current profile plus an
 * optional contact passed in. Confirming posts the task; for the mail source a copy of the
 * original mail is then sent to the members on a background HandlerThread, and the returned mail
 * id is bound to the task before success is recorded. Success and failure texts go through
 * changeHandlerMessage, so the toast and the hiding of the progress view run on the main thread.
 */
package com.evrerel.chinamobile.taskflow;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.mail.activity.MailReceiveDetailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.db.MailState;
import com.evrerel.chinamobile.mail.handler.SendHandler;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.adapter.MemberAdapter;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskResult;
import com.evrerel.chinamobile.taskflow.util.MailToTaskUtil;
import com.evrerel.chinamobile.taskflow.util.MyDatePickerDialog;
import com.evrerel.chinamobile.taskflow.util.MyTextWatcher;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestEngine;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestInterface;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.mail.Multipart;
import javax.mail.internet.MimeMultipart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTaskActivity extends Activity{
	
	/**
	 * Character limit used both when prefilling the title and by the title's MyTextWatcher.
	 */
	private int MAX_NAME_LENGHT=30;
	/**
	 * Character limit used both when prefilling the description and by the description's
	 * MyTextWatcher.
	 */
	private int MAX_DES_LENGTH=200;
	private TextView mTaskMail;
	private GridView mTaskMember;
	private TextView mDeadline;
	private EditText mTaskTitle;
	private EditText mTaskDes;
	private TaskFlowRequestEngine mTaskFlowRequestEngine;
	private MemberAdapter mAdapter;
	private MyDatePickerDialog mDatePickerDialog;
	/**
	 * Deadline in epoch milliseconds; 0 means none was chosen, which doBack reads as untouched
	 * input and which is sent to the server as is.
	 */
	private long taskDeadLine = 0;
	private String mTaskName;
	private String mTaskDescription = "";
	private String id;
	private String uuid;
	private ContactInfo mContact;
	private Handler mHandler;
	/**
	 * Only message type the main-thread handler acts on; its obj is the text to toast.
	 */
	private static final int TOAST_MSG = 1;
	private RelativeLayout mTaskNameLayout;
	private RelativeLayout mTaskDesLayout;
	private RelativeLayout okBtn;
	MailConfigDO mailConfig;
	private RelativeLayout mCreateProcess;
	public static final String CREATE_TASK_CONTACTINFO = "key_create_task_contactinfo";
	private ContactInfo contact;
	private String mMember;
	/**
	 * Remote id returned by SendHandler.doTaskSend on the sender thread and then read by
	 * sendMailId to bind the mail to the task.
	 */
	private String mailID;
	/**
	 * Task returned by the first create request; createSuccess and sendMailId read its id, so they
	 * must run only after the create callback has stored it.
	 */
	private Task mTask;
	private int mMsgId;
	/**
	 * Members shown in the grid; after loadData the current user is always first, and the adapter
	 * is built on this same list.
	 */
	private ArrayList<ContactInfo> selectedList;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskflow_create_layout);
		initData();
		initDatePicker();
		initView();	
		loadData();
		// Built with the no-argument constructor on the main thread, so it runs on the main looper
		// and messages posted from callbacks or the sender thread update the UI there;
		// changeHandlerMessage needs it, so it can only be used once onCreate has finished.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TOAST_MSG:
					toastTip(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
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
	 * init Data, get task title & task content from mail, mail info
	 */
	private void initData(){
		mTaskFlowRequestEngine = new TaskFlowRequestEngine();
		selectedList = new ArrayList<ContactInfo>();
		// Defaults to a plain task; with extras, getInt("source") also yields 0, which is
		// TASK_TYPE, when the key is absent.
		mCreateType = TASK_TYPE;
		Intent intent = getIntent();
		if (intent != null) {
			mCreateType = TASK_TYPE;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				MyLogger.getLogger().d("createTaskActivity1中initdata()中其他方式创建");
				id = bundle.getString("id");
				uuid = bundle.getString("uuid");
				mTaskName = bundle.getString("title");
				mCreateType = bundle.getInt("source");
				mTaskDescription = bundle.getString("msg");
				mMsgId = bundle.getInt("msg_id");
				// Optional extra member; loadData appends it after the creator.
				contact=(ContactInfo)intent.getParcelableExtra(CREATE_TASK_CONTACTINFO);
			}else{
				MyLogger.getLogger().d("createTaskActivity1中initdata()中直接创建任务");
				mCreateType = TASK_TYPE;
			}
		}else{
			MyLogger.getLogger().d("createTaskActivity1中initdata()中intent为空");
		}
		
		// The adapter holds selectedList itself, so later additions only need
		// notifyDataSetChanged.
		mAdapter = new MemberAdapter(CreateTaskActivity.this, selectedList, 0, false);
	}

	/**
	 * if is from mail to get data & load the view
	 */
	private void initView() {
		mTaskTitle = (EditText) findViewById(R.id.task_title_input);
		mTaskDes = (EditText) findViewById(R.id.task_des_input);
		mTaskMail = (TextView) findViewById(R.id.tv_mail);
		mTaskMember = (GridView) findViewById(R.id.gv_member);
		mDeadline = (TextView) findViewById(R.id.task_set_deadline);
		okBtn = (RelativeLayout)findViewById(R.id.create_task_ok_btn_layout);
		mCreateProcess = (RelativeLayout) findViewById(R.id.rl_progress);
		mTaskNameLayout = (RelativeLayout) findViewById(R.id.task_title_input_layout);
		mTaskDesLayout = (RelativeLayout) findViewById(R.id.task_des_input_layout);
		mTaskNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLogger.getLogger().d("createTaskActivity1中点击编辑任务名称");
				getEditFoucus(mTaskTitle);
			}
		});
		mTaskDesLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLogger.getLogger().d("createTaskActivity1中点击编辑任务描述");
				getEditFoucus(mTaskDes);
			}
		});
		
		// Only tasks made from a mail show the link that reopens the original mail by its id and
		// account uuid.
		if(mCreateType == MAIL_TYPE) {
			MyLogger.getLogger().d("createTaskActivity1中邮件创建任务");
			mTaskMail.setVisibility(View.VISIBLE);
		} else {
			MyLogger.getLogger().d("createTaskActivity1中其他方式创建任务");
			mTaskMail.setVisibility(View.GONE);
		}
		
		mTaskMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyLogger.getLogger().d("createTaskActivity1中查看原始邮件");
				Intent intent = new Intent(CreateTaskActivity.this, MailReceiveDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("uuid", uuid);
				intent.putExtra("type", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
		// A mail prefills the title from the passed title, a message prefills the description; a
		// plain task starts with both fields empty.
		if ( mCreateType == MAIL_TYPE ) {
			MyLogger.getLogger().d("createTaskActivity1中限制邮件转任务的任务名称大小为"+MAX_NAME_LENGHT);
			setTitleOrDes("", mTaskTitle, mTaskName, 0, MAX_NAME_LENGHT);
		} else if(mCreateType == MESSAGE_TYPE){
			MyLogger.getLogger().d("createTaskActivity1中限制消息转任务的任务描述大小为"+MAX_DES_LENGTH);
			setTitleOrDes("", mTaskDes, mTaskDescription, 0, MAX_DES_LENGTH);
		} 
		
		mDeadline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MyLogger.getLogger().d("createTaskActivity1中设定任务截止时间");
				mDatePickerDialog.show();
				
			}
		});
		
		// The watchers keep typed text within the same limits and carry the default name and
		// description strings.
		mTaskTitle.addTextChangedListener(new MyTextWatcher(mTaskTitle, getResources().getString(R.string.task_default_name),MAX_NAME_LENGHT,CreateTaskActivity.this));
		mTaskDes.addTextChangedListener(new MyTextWatcher(mTaskDes, getResources().getString(R.string.task_default_des),MAX_DES_LENGTH,CreateTaskActivity.this));
		mTaskMember.setAdapter(mAdapter);
	}

	/**
	 * Null or empty text becomes "", longer text is cut to substring(start, length), so a
	 * 45-character subject with limit 30 keeps its first 30 characters; emoji codes are then
	 * turned into spans and the cursor is placed at the end.
	 */
	private void setTitleOrDes(String mDefault, EditText mEditText, String text,int start,int length ) {
		mEditText.setHint(mDefault);
		if(TextUtils.isEmpty(text)) {
			text = "";
		} 
		
		if(!TextUtils.isEmpty(text) && text.length() > length) {
			text = text.substring(start, length);
		} 

		CharSequence spanned = EmojiManager.addSmileySpans(text);
		mEditText.setText(spanned);
		mEditText.setSelection(mEditText.getText().length());
	}
	
	/**
	 * Lets a tap anywhere on the surrounding row focus the field and open the keyboard.
	 */
	private void getEditFoucus(EditText mEditText) {
		mEditText.requestFocus();//获取焦点
		//显示输入法
		InputMethodManager imm = (InputMethodManager)getSystemService(CreateTaskActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, 0);
	}

	/**
	 * The dialog opens on today's date and leaves the date unset until its positive button is
	 * pressed.
	 */
	private void initDatePicker() {
		MyLogger.getLogger().d("createTaskActivity1中initDatePicker()");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		mDatePickerDialog = new MyDatePickerDialog(this, null, year, monthOfYear, dayOfMonth);
		mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						DatePicker datePicker = mDatePickerDialog.getDatePicker();
						int chooseYear = datePicker.getYear();
						// DatePicker months are zero-based, so 1 is added for display and taken
						// off again for Date: picker month 2 shows as 3 and is set back as month
						// 2.
						int chooseMonth = datePicker.getMonth()+1;
						int chooseDay = datePicker.getDayOfMonth();
						mDeadline.setText(chooseYear+"/"+chooseMonth+"/"+chooseDay);
						// The deprecated Date setters work in the local time zone; ending at
						// 23:59:59 makes the deadline cover the whole chosen day.
						Date date = new Date();//设置到当天的23:59:59
						date.setYear(chooseYear - 1900);//Date的年份从1900起算
						date.setMonth(chooseMonth - 1);
						date.setDate(chooseDay);
						date.setHours(23);
						date.setMinutes(59);
						date.setSeconds(59);
						taskDeadLine = date.getTime();
						MyLogger.getLogger().d("createTaskActivity1中设定截止时间为"+taskDeadLine);
					}
				});

		// Cancelling keeps any previously chosen deadline and its text.
		mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				});
	}
	
	private void loadData() {
		MyLogger.getLogger().d("createTaskActivity1中调用loadData");
		// Clearing first keeps the creator as the first entry each time this runs.
		selectedList.clear();
		mContact = new ContactInfo();
		mContact.tele = ProfileDO.getInstance().getUid();
		mContact.name = ProfileDO.getInstance().getName();
		mContact.imag = ProfileDO.getInstance().getAvatarUrl();
		mContact.email = ProfileDO.getInstance().getEmail();
		if( mContact != null){
			MyLogger.getLogger().d("createTaskActivity1中创建者信息不为空");	
			selectedList.add(mContact);
		}else{
			MyLogger.getLogger().d("createTaskActivity1中创建者信息为空");	
		}
		if(contact != null){
			MyLogger.getLogger().d("createTaskActivity1中增加的任务成员信息不为空");	
			selectedList.add(contact);
		}else{
			MyLogger.getLogger().d("createTaskActivity1中增加的任务成员信息为空");	
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void onBack(View v){
		doBack();
	}

	private void doBack() {
		MyLogger.getLogger().d("createTaskActivity1中调用doback");
		// Input counts as untouched only when the list holds just the creator, no deadline is set
		// and both fields are empty; then the screen closes at once, otherwise a confirm dialog
		// appears whose confirm button finishes it, e.g. after one member is added.
		if(selectedList.size()<=1
				&&taskDeadLine==0&&mTaskTitle.getText().toString().equals("")&&"".equals(mTaskDes.getText().toString())){
			MyLogger.getLogger().d("createTaskActivity1中调用doback直接退出");	
			finish();
		}else{
			MyLogger.getLogger().d("createTaskActivity1中调用doback时用户输入部分信息弹出会话框确认是否取消创建");	
			DialogFactory.getConfirmDialog(this, -1, R.string.task_back_tip, R.string.task_no, R.string.task_yes, null,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
		}
	}

	public void onConfirm(View v){
		MyLogger.getLogger().d("createTaskActivity1中调用onConfirm");
		if (selectedList.size() == 0 && mContact == null) {
			MyLogger.getLogger().d("任务执行人不能为空");
			changeHandlerMessage(getResources().getString(R.string.task_content_tip));
			
		}else{
			MyLogger.getLogger().d("创建任务");
			// Disabling the button blocks a second submit while the request is in flight; the
			// callback or the failed mail-address check enables it again.
			okBtn.setEnabled(false);
			createTask(mTaskTitle.getText().toString().trim(),mTaskDes.getText().toString().trim());
		}
	}

	private void createTask(final String title ,final String des){
		MyLogger.getLogger().d("隐藏软键盘，弹出progressbar");
		hideSoftInput(mTaskTitle);
		hideSoftInput(mTaskDes);
		// 验证邮件填写情况（在mCreateProcess从隐藏改为显示之前进行验证，否则当邮箱未配置时，progressbar未能隐藏。）
		if (mCreateType == MAIL_TYPE) {
			String mAddress = ProfileDO.getInstance().getEmail();
			if (TextUtils.isEmpty(mAddress)) {
				changeHandlerMessage("无法转为任务，请联系企业管理员，登录企业管理平台及时配置邮箱！");
				okBtn.setEnabled(true);
				return;
			}
		}
		mCreateProcess.setVisibility(View.VISIBLE);
		JSONArray jsonArray = new JSONArray();
		// The creator's uid goes as the first argument, so it is left out of the member array: a
		// list of creator u1 and member u2 gives ["u2"].
		for (ContactInfo contact : selectedList) {
			MyLogger.getLogger().d("添加任务成员id");
			if (!contact.tele.equals(ProfileDO.getInstance().getUid())) {
				jsonArray.put(contact.tele);
			}
		}
		mMember=jsonArray.toString();
		mTaskFlowRequestEngine.createTask(ProfileDO.getInstance().getUid(),
				title, jsonArray.toString(),
				taskDeadLine, mCreateType, des, new TaskFlowRequestInterface.CreateTaskCallback() {

					@Override
					public void createTaskCallback(Task task,
							TaskResult taskResult, String result) {
						// A null result is treated as a timeout; result code 0 is success, after
						// which both fields are locked, and for a mail task createSuccess waits
						// until the mail is sent and bound.
						okBtn.setEnabled(true);
						if (result != null) {
							if (taskResult.getResult() == 0) {
								MyLogger.getLogger().e(result);
								mTask = task;
								mTaskTitle.setEnabled(false);
								mTaskDes.setEnabled(false);
								if (mCreateType == MAIL_TYPE) {
									MyLogger.getLogger().d("邮件转任务第一次请求成功，发送邮件");
									sendMail();
								} else {
									MyLogger.getLogger().d("任务创建成功");
									createSuccess(title, des, selectedList, "");
								}
							} else {
								MyLogger.getLogger().d("任务创建失败，原因是"+ taskResult.getErrorMsg());
								changeHandlerMessage(taskResult.getErrorMsg());
							}
						} else {
							MyLogger.getLogger().d("任务创建失败，原因是网络连接超时");
							changeHandlerMessage(getResources().getString(
									R.string.network_connect_toolong));
						}
					}
				});

	}
	
	/**
	 * Every outcome message goes through the handler, and toastTip also hides the progress view,
	 * so each end of a request clears the spinner.
	 */
	private void changeHandlerMessage(String result) {
		Message msg = mHandler.obtainMessage();
		msg.what = TOAST_MSG;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}

	private void toastTip(String result){
		mCreateProcess.setVisibility(View.INVISIBLE);
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}
	
	 //邮件类型创建任务后发送邮件
    private void sendMail() {
    	// Returns null when the original mail cannot be found locally, which ends the flow with a
    	// failure toast.
    	MailEntity sendMail = generateSendMail();
    	if(sendMail==null){
    		MyLogger.getLogger().d("sendMail时，邮件为空无法发送");
    		String error = "创建任务失败，请联系管理员！！！";
    		changeHandlerMessage(new String(error));
    	}else{
    		MyLogger.getLogger().d("createTaskAcitivty1调用sendMail");
	    	 //启动线程发送
	        final HandlerThread mailsender = new HandlerThread("mail_list_loader", Process.THREAD_PRIORITY_BACKGROUND);
	        mailsender.start();
	        Handler mailSendHandler = new Handler(mailsender.getLooper());
	        mailSendHandler.post(new SendThread(sendMail));
	        mailSendHandler.post(new Runnable() {
	        	@Override
	        	public void run() {
	        		mailsender.quit();
	        	}
	        });
    	}	
	}
	
	/**
	 * Although it extends Thread, it is only posted as a Runnable, so run executes on the sender
	 * HandlerThread; it needs mailConfig, which generateSendMail sets beforehand.
	 */
	class SendThread extends Thread{
    	private MailEntity mail;
    	
    	public SendThread(MailEntity mail){
    		this.mail = mail;
    	}
    	
    	@Override
    	public void run() {
    		super.run();
    		MyLogger.getLogger().d("createTaskAcitivty1发送邮件线程run");
			SendHandler send = SendHandler.getInstance(mailConfig);
			Multipart multipart = null;
			try {
				// Attachments are added to a plain MimeMultipart; without them an "alternative"
				// multipart is used. Any exception is logged and sending continues with whatever
				// multipart was built.
				if(mail.isAttachmentFlag()&&mail.getAttachment()!=null&&mail.getAttachment().size()>0){
					multipart = new MimeMultipart();
					for(int i=0;i<mail.getAttachment().size();i++){
						send.addAttachment(mail.getAttachment().get(i).getLocalPath(), multipart);
					}
				}else{
					multipart = new MimeMultipart("alternative");
				}
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
			}
			// sendMailId then runs on this same worker thread with the returned id.
			mailID = send.doTaskSend(uuid, mail, multipart);
			sendMailId();
    	}
    }
	
    private void sendMailId(){
    	// Binding needs both a non-empty mail id and a task id other than 0; otherwise a failure
    	// toast is shown.
    	if(!TextUtils.isEmpty(mailID)&&mTask!=null && mTask.getTaskID() != 0){
    		try {
    			// The mail id is sent as Base64 of its UTF-8 bytes.
    			mTaskFlowRequestEngine.bindTaskAndMail(mTask.getTaskID(), Base64.encodeToString(mailID.getBytes("UTF-8"), Base64.DEFAULT), new TaskFlowRequestInterface.BindTaskAndMailCallBack() {
					
					@Override
					public void bindTaskAndMailCallBack(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jobj = new JSONObject(result);
								// A reply without "result" stays at -1 and counts as failure;
								// create_time replaces the task's value only when present and
								// non-zero.
								int mTaskresult = -1;
								if (jobj.has("result")) {
									mTaskresult = jobj.getInt("result");
								}
								if (mTaskresult == 0) {// 请求成功
									long createTime = 0;
									if (jobj.has("create_time")) {
										createTime = jobj.getLong("create_time");
									}
									if (createTime != 0) {
										mTask.setCreateTime(createTime);
									}

									// The fields were disabled after the first success, so the
									// text reread here matches what was submitted.
									createSuccess(mTaskTitle.getText().toString().trim(), mTaskDes
											.getText().toString().trim(), selectedList, mailID);
									markMail();// 将创建任务的邮件打上Task标记，任务flag变为true
									MailToTaskUtil.refreshMail();
								} else {
									// The server's error_msg is shown when present; otherwise the
									// generic failure string is used.
									String msg = "";
									if (jobj.has("error_msg")) {
										msg = jobj.getString("error_msg");
									}
									if (TextUtils.isEmpty(msg)) {
										changeHandlerMessage(getResources().getString(R.string.add_task_failed));
									}else{
										changeHandlerMessage(msg);
									}
								}
							} catch (JSONException e) {
								MyLogger.getLogger("all").e("", e);
								changeHandlerMessage(getResources().getString(R.string.add_task_failed));
							}
						}else{
							changeHandlerMessage(getResources().getString(R.string.network_connect_toolong));
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				MyLogger.getLogger("all").e("", e);
			}			
    	}else{
    		MyLogger.getLogger().d("createTaskAcitivty1发送邮件失败");
    		changeHandlerMessage(getResources().getString(R.string.add_task_failed));
    	}
    }
    /**
     * 处理收件箱本地mail
     */
    private void markMail(){
    	 // Reloads the original mail, sets the task flag in its state value through MailState and
    	 // writes it back, marking the mail as turned into a task.
    	 MyLogger.getLogger().d("createTaskActivity1中调用markmail");
         MailEntity mailTmp = MailProviderManager.getInstance(this).getMailById(uuid, id);
         int state = mailTmp.getMailState();
         MailState ms = new MailState(state);
         ms.setTaskFlag(true);
         mailTmp.setMailState(ms.getMailState());
         MailProviderManager.getInstance(this).updateMail(uuid, mailTmp);
    }
    
    /**
     * Values of the "source" extra: 0 plain task, 1 from a mail, 2 from a message.
     */
    private int mCreateType;
    private final int TASK_TYPE = 0;
    private final int MAIL_TYPE = 1;
    private final int MESSAGE_TYPE = 2;
	/**
	 * 	由原邮件生成发给任务成员的邮件
	 * @return 待发送的邮件
	 */
    private MailEntity generateSendMail() {
    	MyLogger.getLogger().d("createTaskAcitivty1调用generateSendMail");
        MailEntity sendMail = new MailEntity();
        MailProviderManager provider = MailProviderManager.getInstance(this);
        //原邮件
        MailEntity oldMail = provider.getMailById(uuid, id);
        if (oldMail == null) {
            return null;
        }
        //构造邮件发送配置
        mailConfig = MailConfigDO.getInstance(uuid);
        
        // The copy starts from the original mail; the remote id is cleared, the subject is
        // prefixed, and time and sender are set from now and the account configuration.
        sendMail = oldMail.deepMailCopy();
        sendMail.setMailRemoteId(null);
        sendMail.setSubject("[任务]" + oldMail.getSubject());
        sendMail.setTime((new Date()).getTime());
        sendMail.setFrom("<" + mailConfig.getMailAddress() + ">");
        String to = "";
        	// Builds a comma-separated list of name<address> for each member with an email,
        	// creator included, e.g. two members give "A<addrA>,B<addrB>"; members without an
        	// email are skipped.
        	for (int i=0; i<selectedList.size();i++) {
	        	ContactInfo contact = selectedList.get(i);
	        	if (TextUtils.isEmpty(contact.email)) {
	        		MyLogger.getLogger().d("createTaskAcitivty1调用generateSendMail用户邮箱为空");
				} else {
					if (to.length() > 0) {
		        		to += ",";
		        	}
					to += contact.name + "<" + contact.email + ">";
				}
	        }
	        sendMail.setTo(to);
	        sendMail.setCc("");
	        sendMail.setTextType(false);
	        // The outgoing mail is filed under the configured sent-folder index.
	        sendMail.setMailType(mailConfig.getSentIndex());
	        return sendMail;
    }
    /**
     * Toasts success, stores the task locally, opens its detail screen and finishes; finish does
     * not stop this method, so the message-type branch still marks the source RCS message row,
     * matched by mMsgId, with "task" in _backup1.
     */
    private void createSuccess(String title,String des,ArrayList<ContactInfo> member,String mail_id){
		MyLogger.getLogger().d("createTaskActivity1跳转到任务详情界面");
		changeHandlerMessage(getResources().getString(R.string.add_task_success));
		DaoFactory.getTaskDaoInstance(CreateTaskActivity.this).insertTaskTable(mTask,title,member,taskDeadLine,mCreateType,des,mail_id);
		Intent intent = new Intent();
		intent.setClass(CreateTaskActivity.this, TaskContentActivity.class);
		intent.putExtra("taskid", mTask.getTaskID());
		startActivity(intent);
		finish();
		if(mCreateType == MESSAGE_TYPE){
			MyLogger.getLogger().d("createTaskActivity1中消息转任务成功后将消息打标");
			ContentValues values = new ContentValues();
			values.put("_backup1", "task");
			getContentResolver().update(RcsContract.Message.CONTENT_URI, values, "_id =? ", new String[]{String.valueOf(mMsgId)});
		}
	}

	/**
	 * Hides the keyboard for the field and drops its focus before the request starts.
	 */
	private void hideSoftInput(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEditText.clearFocus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contact picker is matched by result code 110, not by request code; any other result
		// leaves the list unchanged.
		switch (resultCode) {
		case 110:{
			MyLogger.getLogger().d("createTaskActivity1选人成功后返回");
			ArrayList<ContactInfo> addList = data.getParcelableArrayListExtra("key_result_to_taskflow");
			if (addList != null && addList.size() > 0) {
				MyLogger.getLogger().d("createTaskActivity1选人后更新成员列表");
				selectedList.addAll(addList);
				mAdapter.setmContactList(selectedList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Passes the uids of the current members so the picker knows who is already chosen; 107 is
	 * both the request code and the "key_request_from" value.
	 */
	public void onSelect() {
		MyLogger.getLogger().d("createTaskActivity1跳转到选人界面");
		Intent intent = new Intent(CreateTaskActivity.this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 107);
		ArrayList<String> tele_selected = new ArrayList<String>();
		for (ContactInfo contact : selectedList) {
			tele_selected.add(contact.tele);
		}
		intent.putStringArrayListExtra("key_selected_uid_list",tele_selected);
		startActivityForResult(intent, 107);
	}
}
