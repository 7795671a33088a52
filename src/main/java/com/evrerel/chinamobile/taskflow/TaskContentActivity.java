/*
 * Shows one task's timeline of status messages and lets the user post text, voice and pictures,
 * archive the task, and edit its name, description, members and deadline. onCreate loads the task
 * row by the "taskid" extra before building any views, because most setup reads the task's archive
 * flag, type and deadline. onResume appends stored rows newer than the last shown one, and on the
 * first resume it also asks the server for newer ones. Each outgoing message is stored locally
 * with SENDING status and a random packet id, added to the list, then uploaded; the reply switches
 * the row and the list item to success or failure by the local _id. mChangedMessages and
 * mPicMessages are shared with the list adapter, and pushes arrive through a receiver that is
 * registered in onStart and unregistered in onStop.
 */
package com.evrerel.chinamobile.taskflow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.mail.activity.MailReceiveDetailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.handler.SendHandler;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.adapter.MemberAdapter;
import com.evrerel.chinamobile.taskflow.adapter.TaskStatusAdapter;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskChangedMessage;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.data.TaskResult;
import com.evrerel.chinamobile.taskflow.data.TaskUser;
import com.evrerel.chinamobile.taskflow.http.TaskFlowHttpPostTask;
import com.evrerel.chinamobile.taskflow.util.AudioPlayer;
import com.evrerel.chinamobile.taskflow.util.MailToTaskUtil;
import com.evrerel.chinamobile.taskflow.util.MyDatePickerDialog;
import com.evrerel.chinamobile.taskflow.util.MyTextWatcher;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestEngine;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestInterface;
import com.evrerel.chinamobile.taskflow.util.TaskMessageChangeUtil;
import com.evrerel.chinamobile.util.Constants;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import javax.mail.Multipart;
import javax.mail.internet.MimeMultipart;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskContentActivity extends Activity {
    private MyLogger logger = MyLogger.getLogger("TaskContentActivity");
    private static final int TOAST_MSG = 4;
    /**
     * Set to this activity in onCreate. DAO calls and toasts use it, including calls made from
     * background threads and network callbacks.
     */
    private static Context mContext;
    
    /**
     * Read from the "taskid" extra, which defaults to 0. With 0 the provider and DAO queries find
     * no row, so mTaskCircle stays null.
     */
    private long taskId;
    /**
     * The loaded task row. It is null until queryData or queryTaskInfo finds the task. Many
     * handlers check for null, and several query again before they use it.
     */
    private Task mTaskCircle;
    
    private static final String TASK_ID = "task_id";
    private static final String TASK_NAME = "task_name";
    
    private RelativeLayout backLayout;
    private TextView taskNameTv;
    private RelativeLayout mEditLayout;
    
    /**
     * The footer is inflated into the list and repeats the add and deadline controls of
     * rl_task_status_bottom. setStatusBottomVisibility and the scroll listener make sure only one
     * of the two sets is visible.
     */
    private View footerView;
    private RelativeLayout rl_deadline_layout;
    private RelativeLayout rl_no_deadline_layout;
    private TextView tv_deadline;
    private View view_deadline_underline;
    private View view_no_deadline_underline;
    private RelativeLayout rl_add_task_status_layout;
    private RelativeLayout rl_deadline_layout_bottom;
    private RelativeLayout rl_no_deadline_layout_bottom;
    /**
     * The bottom bar that sits outside the list. It holds the same add and deadline controls as
     * the footer, but with its own views and its own date picker dialog.
     */
    private RelativeLayout rl_task_status_bottom;
    private TextView tv_deadline_bottom;
    private View view_deadline_underline_bottom;
    private View view_no_deadline_underline_bottom;
    private RelativeLayout rl_add_task_status_layout_bottom;
    
    private XListView mListView;
    private TaskStatusAdapter mStatusAdapter;
    private RelativeLayout rl_edit_layout;
    private RelativeLayout rlTaskOperatorIcon;
    private RelativeLayout mEditOKBtn;
    private RelativeLayout mTaskNameLayout;
    private RelativeLayout mTaskDesLayout;
    private RelativeLayout mTitleBarLayout;
    private EditText mTaskTitle;
    private TextView mTaskMail;
    private EditText mTaskDes;
    private GridView mTaskMember;
    private View mView;
    private MemberAdapter mAdapter;
    private Button sendMessageButton;
    private EditText messageEditText;
    private VoiceRecorder voiceRecorder;
    /**
     * Appended to the task-flow host from XmppConfig. A text post goes to host + "bigdata/" +
     * "status/create.json".
     */
    private static final String SERVER_URL = "bigdata/";
    private TaskFlowRequestEngine mEngine;
    private boolean micMoveFlag;
    private View recordingContainer;
    private TextView recordingHint;
    private PowerManager.WakeLock wakeLock;
    private MailEntity mMailEntity;
    
    /**
     * Content-type codes compared with TaskMessage.getContentType and with push message types.
     * STATUS_COMPLETE marks the archive entry, which the add methods keep at the end of the list.
     */
    private final int STATUS_TEXT = 1;
    private final int STATUS_PIC = 2;
    private final int STATUS_AUDIO = 3;
    private final int STATUS_COMPLETE = 7;
    private final int STATUS_EDIT_NAME = 32;
    private final int STATUS_EDIT_DEADLINE = 8;
    private final int STATUS_EDIT_MEMBER = 16;
    
    private final int TASK_READ = 0;
    private final int TASK_UNREAD= 1;
    private String mMailId = "";
    private AudioPlayer mPlayer;
    private MyDatePickerDialog mBottomDatePickerDialog;
    private MyDatePickerDialog mFooterDatePickerDialog;
    
    /**
     * The items the adapter draws, oldest first. Each one wraps a TaskMessage and is chained to
     * the item before it through TaskMessageChangeUtil.changeTaskStatus.
     */
    private ArrayList<TaskChangedMessage> mChangedMessages;
    /**
     * Only the picture messages, in the same oldest-first order. The adapter receives this list
     * and it is updated together with mChangedMessages.
     */
    private ArrayList<TaskMessage> mPicMessages;
    /**
     * True until the first history page has been prepended. That first page is checked by packet
     * id against the first ten shown items, so messages already on screen are not shown twice.
     */
    private boolean isFirstLoadMessage = true;
    CharSequence mChars = "";
    private final int mTaskStatusAfterCount = 20;
    /**
     * Passed as the count argument to getTimeline when loading older history, and also for the
     * initial refresh when no server message id is known.
     */
    private final int mTaskStatusPriorCount = -20;
    /**
     * Anchor for refreshTaskStatus. It holds the newest stored server message id, or 0 when the
     * list is empty.
     */
    private long task_final_message_id = 0L;
    /**
     * Anchor for loadMoreStatus. It holds the smaller of the oldest stored id and the first shown
     * item's message id.
     */
    private long task_last_message_id = 0L;
    /**
     * isRefreshing and isLoading are set before the two timeline requests and cleared in their
     * callbacks. While either is set, both methods return early, so only one request runs at a
     * time.
     */
    private boolean isRefreshing = false;
    private boolean isLoading = false;
    private boolean isEditSuccess = false;
    private boolean isBottomVisible = true;
    private final int TASK_TYPE = 0;
    private final int MAIL_TYPE = 1;
    private final int MESSAGE_TYPE = 2;
    
    /**
     * Today's date, taken in initData. The date picker dialogs start on this day.
     */
    private int mYear,mMonth,mDay;
    private boolean isFirstGetWidth = true;
    /**
     * Set by sendEditInfo(des,name) and, for members, by onActivityResult. Together they decide
     * whether an update request is sent and which success toast is shown.
     */
    private boolean editTaskName = false;
    private boolean editTaskMember = false;
    private boolean editTaskDes = false;
    /**
     * Lets the pre-draw listener record the list height only once, on the first draw after layout.
     */
    private boolean isLayoutMeasured = true;
    /**
     * The list height from the first pre-draw. onScroll compares it with the current height, and a
     * shrink of 200 px or more stops the footer from being shown.
     */
    private int listviewHeight;
    private Handler mToastHandler;
    /**
     * The creator's contact, built by loadData on first need and reused by every later
     * addMembeInfo call.
     */
    private ContactInfo mCreateUserContact;
    /**
     * The creator followed by the task members, shown in the member grid. Contacts returned by the
     * contact picker are appended to it.
     */
    private ArrayList<ContactInfo> selectedList;
    /**
     * Only the contacts returned by the last contact pick. They are sent as the new member list
     * and used as mail recipients in generateSendMail.
     */
    private ArrayList<ContactInfo> newSelectedList;
    private TaskFlowRequestEngine mTaskFlowRequestEngine;
    /**
     * Makes onResume fetch from the server only once. Later resumes reload the task info from the
     * local database instead.
     */
    private boolean isFirstRefresh = true;
    /**
     * The signed-in profile as a TaskUser, attached to each message created locally.
     */
    private TaskUser user;
    /**
     * Request codes for the gallery and camera screens. onActivityResult checks them only when the
     * result is RESULT_OK.
     */
    private final int PICTRUE_CHOOSE_ACTIVITY_REQUEST_CODE = 101;
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 102;
    /**
     * The file path the camera was told to write to. onActivityResult reads it back, because the
     * capture result carries no path.
     */
    private String mImagePath;
    private int[] res = new int[]{
            R.id.task_iv_text,R.id.task_iv_audio,
            R.id.task_iv_photo,R.id.task_iv_cammer,R.id.task_iv_complete
    };
    /**
     * View ids of the operator icons in display order: four icons, or five when the user created
     * the task. The animation offsets depend on the index.
     */
    private List<Integer> resList;
    /**
     * The ImageViews for resList, filled in the same order by initAnimatorRes, so index i refers
     * to the same icon in both lists.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    private MyImgClickListener mListener;
    /**
     * The dialog currently shown by onTaskComplete. onDestroy dismisses it so it does not outlive
     * the window.
     */
    private Dialog mConfirmTaskCompleteDialog=null;
    private boolean addFlag = false;
    /**
     * Screen density, read once in initData and used by dip2px.
     */
    private float scale;
    /**
     * Message codes that VoiceRecorder sends to micImageHandler: mic level refresh, remaining-time
     * tip, and time limit reached.
     */
    public static final int VOICE_TIP = 2;
	public final int VOICE_REFRESH = 1;
    public static final int VOICE_LONG = 3;
    
	/**
	 * Length limits passed to the MyTextWatcher on the title and description inputs.
	 */
	private int MAX_NAME_LENGHT = 30;
	private int MAX_DES_LENGTH = 200;

    // 推送类型与消息发送状态
    private final int PUSH_TYPE = 0;
    /**
     * updateTaskStatusUI skips rewriting the edit inputs for PUSH_TYPE while the OK button is
     * visible, so a push does not wipe text the user is still editing.
     */
    private final int OTHER_TYPE = 1;
    /**
     * Send states stored on list items and message rows. The text task and media callbacks set
     * SEND_SUCCESS or SEND_FAILED after the upload finishes.
     */
    private final int SENDING = 2;
    private final int SEND_SUCCESS = 0;
    private final int SEND_FAILED = -1;

    /**
     * Counts the tasks that still have unread messages and broadcasts that number with type 4
     * under the notify action, for whatever receives it.
     */
    private void notifyMainTabCounter(){
		// 通知更新Tab计数
    	logger.d("notify MainTab Counter");
		Intent counterIntent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
		counterIntent.putExtra("type", 4);
		int unreadnum = DaoFactory.getTaskDaoInstance(this).getHasUnreadMsgTaskNum();
		counterIntent.putExtra("count", unreadnum);
		sendBroadcast(counterIntent);
    }
	
    /**
     * Visibilities saved by setBottomGone and restored by resetBottomVisible. isGone records that
     * a hide is in effect, so a second hide does not overwrite the saved state with GONE.
     */
    private boolean isFooterShow = false;
    private boolean isBottomShow = false;
    private boolean isGone = false;

    /**
     * queryData runs before init because initData and the view setup read the task's archive flag,
     * type and deadline. The toast handler is created on the UI thread, so changeHandlerMessage
     * can be called from any thread.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_content);
        mContext = this;
        taskId = getIntent().getLongExtra("taskid", 0);
        MyLogger.getLogger("TaskContentAcitity").d("当前taskid="+taskId);
        queryData(taskId);
        init();
        // Bound to the main looper because it is created in onCreate. Background callers such as
        // SendThread reach the toast through this handler.
        mToastHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                case TOAST_MSG:
                	toastTip(msg.obj.toString());
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    /**
     * Registers the two receivers that onStop unregisters. It also tells MessageService which task
     * is open; onStop resets that to 0.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	if( mTaskCircle != null ){
    	    // 任务消息内容读取，将taskID设定在service层
	    	MessageService.getService().setmCurrentTaskId(mTaskCircle.getTaskID());
    	}
    	// 注册登录状态及来电状态广播
        IntentFilter intentFilter = new IntentFilter();
        // This receiver does not inspect the action. It reads the current call state whenever
        // either action arrives and only reacts to ringing.
        intentFilter.addAction("Login_state_chinamobile");
        intentFilter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(login_stateBroadcastReceiver, intentFilter);
        
        IntentFilter refreshIntentFilter = new IntentFilter();
        refreshIntentFilter.addAction("refresh_task_chinamobile");
        // Delivers push messages for tasks. Its receiver either finishes the screen or merges the
        // new rows from the database.
        registerReceiver(notifyBroadCastReceiver, refreshIntentFilter);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Clearing the id means MessageService no longer treats this task as the one on screen
    	// while the activity is stopped.
    	MessageService.getService().setmCurrentTaskId(0);
    	// Both receivers are created as field initializers, so each onStop unregisters what the
    	// matching onStart registered.
    	if (login_stateBroadcastReceiver != null) {
            logger.d("TaskContentActivity注销login_stateBroadcastReceiver");
            unregisterReceiver(login_stateBroadcastReceiver);
        }
        if (null != notifyBroadCastReceiver) {
        	logger.d("TaskContentActivity注销notifyBroadCastReceiver");
            unregisterReceiver(notifyBroadCastReceiver);
        }
    }

    /**
     * Stops audio playback, releases the wake lock, and throws away any recording in progress.
     * Leaving the screen mid-recording therefore sends nothing and resets the press-to-speak
     * button.
     */
    @Override
	protected void onPause() {
		super.onPause();
		logger.d("onPause,voice is recording ? "
                + voiceRecorder.isRecording());// 正在录音，则退出
        if(mPlayer != null) {
        	logger.d("TaskContentActivity中onpause中音频播放取消");
        	mPlayer.removeAllTask();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        try{
            if (voiceRecorder.isRecording()) {
            	logger.d("TaskContentActivity中onpause中停止录音");
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
                findViewById(R.id.ll_task_press_to_speak).setBackgroundResource(
                        R.drawable.msg_bth_toolbar_talk_nm);
                ((TextView) findViewById(R.id.tv_task_voicetips))
                        .setText("按住说话");
            }
        }catch (Exception e) {
            MyLogger.getLogger(getLocalClassName()).e("onResume()中voiceRecorder", e);
        }
        
        UEProbAgent.onPause(this);
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Dismissing the dialog before the window goes away avoids leaking the dialog's window.
        hideDialog(mConfirmTaskCompleteDialog);

    	logger.d("TaskContentActivity中onDestroy中注销ContactChangeListener监听");
    	// Asks the DAO to delete stored status rows for this task.
    	DaoFactory.getTaskDaoInstance(mContext).deleteTaskStatus(taskId);
    	logger.d("TaskContentActivity删除数据库中数据，只保存30条");
    }
    
    /**
     * Stored rows newer than the last shown _id are appended first. Then either the one-time
     * server refresh runs, or the task info is reloaded, unless the edit panel with its OK button
     * is open, because a reload would overwrite unsaved input.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        UEProbAgent.onResume(this);
    	if( mChangedMessages != null ){
    		if( mChangedMessages.size() == 0 ){
    			logger.d("TaskContentActivity中onResume中首次进入任务动态详情页面");
    			addDataBaseStatus(taskId, 0);
    		}else{
    			logger.d("TaskContentActivity中onResume中屏幕黑后再次进入任务动态详情页面");
    			// since_id is the local _id of the last shown item. If the list ends at _id 57,
    			// only rows after 57 are read and appended.
    			addDataBaseStatus(taskId,mChangedMessages.get(mChangedMessages.size()-1).getmStatus().get_id());
    		}
    	}else{
    		logger.d("TaskContentActivity中onResume中mChangedMessages为空");
    	}
    	if( isFirstRefresh ){
    		logger.d("TaskContentActivity中onResume中首次进入任务动态详情页面，刷新动态");
    		refreshTaskStatus();
    		isFirstRefresh = false;
    	}else{
    		// The OK button appears only after an edit field gains focus, so this state means the
    		// user is editing.
    		if( rl_edit_layout.getVisibility() == View.VISIBLE
    				&& mEditOKBtn.getVisibility() == View.VISIBLE){ // 任务信息编辑界面显示时不更新
    			logger.d("TaskContentActivity中onResume中任务信息面板显示时不更新任务信息");
    		}else{
    			logger.d("TaskContentActivity中onResume中更新任务信息");
        		updateTaskInfo(OTHER_TYPE);
    		}
    	}
    	// 如果编辑框未显示则显示动态输入框
    	if (rl_edit_layout.getVisibility() != View.VISIBLE) {
            setStatusBottomVisibility();
        }
    	
    	// 显示新动态后，通知栏清空
    	NotificationManager manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 102.
        manager.cancel(102);
        
        // 当进入页面时，将当前任务在任务主页面置为已读
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread because it writes to the database. It marks this
                // task's push messages read and refreshes the tab counter.
                if( mTaskCircle != null ){
                	logger.d("TaskContentActivity中onResume中更新PushMessage表read字段");
                	DaoFactory.getTaskDaoInstance(mContext).updatePushMessageReadState(mTaskCircle.getTaskID());
                	Utility.notifyDisTabCounter(TaskContentActivity.this);
                }
            }
        }).start();
	}

	/**
	 * 更新任务基本信息
	 * @param type 推送触发为PUSH_TYPE，其余为OTHER_TYPE
	 */
	private void updateTaskInfo(int type) {
		// Reads the task through the DAO and replaces mTaskCircle with the result, so a null
		// result leaves the field null. The UI is only repainted when a task was found.
		mTaskCircle = DaoFactory.getTaskDaoInstance(mContext).queryTaskInfo(taskId);
    	if( mTaskCircle != null ){
    		updateTaskStatusUI(type);
    	}else{
    		logger.d("TaskContentActivity中updateTaskInfo中task为空");
    	}
	}
	
	
	/**
	 * 本方法完成从数据库添加数据操作
	 * @param taskId 任务id
	 * @param _id 从数据库获得该id之后的记录
	 */
	private void addDataBaseStatus(long taskId,int _id){
		// Reads the stored rows after _id, appends them, scrolls to the end, and decides again
		// between footer and bottom bar. An empty result leaves the list unchanged.
		ArrayList<TaskMessage> messages  =  DaoFactory.getTaskDaoInstance(mContext).queryTaskMessage(
				taskId, _id);
        if( messages != null && messages.size() > 0 ){
        	mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
    		addStatusAfter(messages);
        	mStatusAdapter.notifyDataSetChanged();
        	mListView.setSelection(mListView.getCount());
        	setStatusBottomVisibility();
        }else{
        	logger.d("TaskContentActivity中addDataBaseStatus中message为空");
        }
	}
	 /**
	  * Rebuilds selectedList in place with the creator first, then the members. It dereferences
	  * mTaskCircle, so callers must have loaded the task.
	  */
	 private void addMembeInfo(){
    	if( mCreateUserContact == null ){
	   		 mCreateUserContact = loadData();
   	 	}
    	 if( selectedList != null ){
    		 selectedList.clear();
	   	}else{
	   		selectedList = new ArrayList<ContactInfo>();
	   	}
	   	if( mCreateUserContact != null ){
	   		 selectedList.add(mCreateUserContact);
	   	}
	   	ArrayList<ContactInfo> taskMemList = new ArrayList<ContactInfo>();
	   	// When no member info string is stored, members are derived from the raw member list and
	   	// creator uid. Otherwise the parsed member list is used.
	   	if( TextUtils.isEmpty(mTaskCircle.getMemberInfo()) ){
	   		 taskMemList =TaskMessageChangeUtil.getTaskMember(mTaskCircle.getMembers(), mTaskCircle.getCreatorUid(), mContext);
	   	}else{
    		taskMemList = mTaskCircle.getMemberList();
    	}
	   	if( taskMemList != null && taskMemList.size() > 0 ){
	   		selectedList.addAll(taskMemList);
	   	}
	 }
	
	/**
	 * Builds the creator's contact in one of three ways. An empty uid gives an unknown avatar. A
	 * missing logo means the local contacts are searched by uid, falling back to an unknown avatar
	 * named after the creator. Otherwise the contact is built from the task's creator fields.
	 */
	private ContactInfo loadData(){
		ContactInfo mContact = null;
		if( mTaskCircle == null ){
			return null;
		}else{
			String uid = mTaskCircle.getCreatorUid();
			if(TextUtils.isEmpty(uid)){
				logger.d("TaskContentActivity中loadData中uid为空");
				mContact = TaskMessageChangeUtil.createUnknownAvatar(mContext, uid,"");
				return mContact;
			}
		
			String logo = mTaskCircle.getCreatorUrl();
			if(TextUtils.isEmpty(logo)){
				
				mContact = ContactsUtil.getInstance(this).getContactByPhone(uid);
				if(mContact == null){
					logger.d("TaskContentActivity中loadData中"+uid+"信息为空");
					String name = "";
					if(!TextUtils.isEmpty(mTaskCircle.getCreatorName())){
						name = mTaskCircle.getCreatorName();
					}
					mContact = TaskMessageChangeUtil.createUnknownAvatar(mContext, uid,name);
				}
			}else{
				mContact = new  ContactInfo();
				mContact.tele = uid;
				mContact.name = mTaskCircle.getCreatorName();
				mContact.imag = logo;
			}
		}
		return mContact;
	}
	
	/**
	 * 查询数据库中任务数据操作，根据任务id ，查询task信息
	 * @param taskid 
	 */
    private void queryData(long taskid) {
        // Queries the task provider by _task_id and keeps the first row only. mTaskCircle is
        // replaced only when a row is found, so an earlier object survives a failed lookup. The
        // cursor is closed in the finally block even when the query throws.
        Cursor cursor = null;
        Uri uri = RcsContract.Task.CONTENT_URI;
        try{
            cursor = getContentResolver().query(uri, Task.sRcsTaskColumns,
                    "_task_id = ?", new String[] { Long.toString(taskid) },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
            	mTaskCircle = new Task(cursor);
            }
        }catch (Exception e) {
            MyLogger.getLogger(getLocalClassName()).e("查询任务信息请求queryData()", e);
        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }
        if( mTaskCircle == null ){
        	logger.d("根据"+taskid+"查询task数据表，查询结果为空");
        }
    }


    /**
     * initData must come first because initView uses the adapter, the player, today's date and the
     * message lists that it creates.
     */
    private void init() {
    	initData();
    	initView();
    }

    /**
     * 初始化底部输入栏
     */
    private void initBottomBar() {
    	// Sets up the text box, the voice recorder and the wake lock for the input panel at the
    	// bottom.
    	logger.d("initBottomBar");
        long tickCount = System.currentTimeMillis();
        sendMessageButton = (Button) findViewById(R.id.btn_task_send_message);
        messageEditText = (EditText) findViewById(R.id.et_task_sendmessage);
        // Setting the text inside onTextChanged fires the watcher again. The second call sees text
        // equal to mChars and does nothing, so the loop ends after one pass with the cursor moved
        // to the end.
        messageEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!s.toString().equals(mChars.toString())) {
		            mChars = EmojiManager.addSmileySpans(s);
		            messageEditText.setText(mChars);
		            messageEditText.setSelection(mChars.length());
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
                    
                }
			}
        	
        });
        // Focus on the text box hides the footer and bottom bar through setBottomGone. They come
        // back through resetBottomVisible once the keyboard is dismissed.
        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setBottomGone();
				}
			}
		});
        /**
         * 语音按住说话使用的handler
         */
		voiceRecorder = new VoiceRecorder(this,micImageHandler);
		// The recorder posts progress to micImageHandler. The value set here is what getVoiceTime
		// returns, and PressToSpeakListen uses it to work out the remaining seconds.
		voiceRecorder.setVoiceTime(60);
		// Keeps the screen dimly on while recording. It is acquired on ACTION_DOWN and released on
		// up, cancel, and in onPause.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		recordingContainer = findViewById(R.id.task_talk_voice_layout);
        recordingHint = (TextView) findViewById(R.id.task_send_cancel_text);
        
        findViewById(R.id.ll_task_press_to_speak).setOnTouchListener(
                new PressToSpeakListen());
        
        // Returning true consumes every touch on the panel itself, so taps on its background stop
        // there and are not handled by the views behind it.
        findViewById(R.id.ll_task_whole_bottom).setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
    }
    
    /**
     * Creates the lists, engines, today's date, the current user, the audio player and the member
     * adapter, which the views built in initView then use.
     */
    @SuppressWarnings("deprecation")
	private void initData() {
        logger.d("initData");
        scale = getResources().getDisplayMetrics().density;
        mEngine = new TaskFlowRequestEngine();
        isFirstLoadMessage = true;
        mChangedMessages = new ArrayList<TaskChangedMessage>();
        mPicMessages = new ArrayList<TaskMessage>();
        
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        isEditSuccess = false;
        mTaskFlowRequestEngine = new TaskFlowRequestEngine();
        selectedList = new ArrayList<ContactInfo>();
        newSelectedList = new ArrayList<ContactInfo>();
        
        String name = ProfileDO.getInstance().getName();
        String url = ProfileDO.getInstance().getAvatarUrl();
        user = new TaskUser(ProfileDO.getInstance().getUid(), name, url);
        mPlayer = new AudioPlayer();
        // The member adapter learns whether the task is archived, where complete == 1. A missing
        // task counts as not archived.
        boolean isComplete = false;
        if( mTaskCircle != null && mTaskCircle.getComplete() == 1 ){
        	isComplete = true;
        }else{
        	logger.d("initData中task为空或者已归档");
        }
        mAdapter = new MemberAdapter(this,selectedList,1,isComplete);
    }
    
    /**
     * The creator, matched by a case-insensitive uid compare, also gets the archive icon. Each
     * icon found is added to imageViewList and shares one click listener.
     */
    private void initAnimatorRes(){
    	if( mTaskCircle != null ){
    		if( mTaskCircle.getCreatorUid().equalsIgnoreCase(ProfileDO.getInstance().getUid())){
    			initResListData(true);
            }else{
            	initResListData(false);
            }
    	}else{
    		initResListData(false);
    	}
		mListener = new MyImgClickListener();
    	for (int i = 0; i < resList.size(); i++) {
			ImageView imageView = (ImageView) findViewById(resList.get(i));
			imageViewList.add(imageView);
			imageView.setOnClickListener(mListener);
		}
    }
    
    /**
     * @param isOwner : true is task owner.[text,audio,picture,camera,complete]
     				  false is Not taks owner [text,audio,picture,camera]
     * @return 初始化动画的图片数据源，图片与下方图片按顺序对应
     */
    private void initResListData(boolean isOwner ) {
        resList = new ArrayList<Integer>();
        resList.add(R.id.task_iv_text);
		resList.add(R.id.task_iv_audio);
		resList.add(R.id.task_iv_photo);
		resList.add(R.id.task_iv_cammer);
		if(isOwner ){
			resList.add(R.id.task_iv_complete);
		}
    }
    
    /**
     * Saves whether the footer and bottom bar were visible, then hides both. Calls made while
     * isGone is set do nothing, so the first saved state is kept.
     */
    private void setBottomGone(){
    	if( isGone == false ){
        	if( footerView.getVisibility() == View.VISIBLE ){
            	isFooterShow = true;
            }else{
            	isFooterShow = false;
            }
            if( rl_task_status_bottom.getVisibility() == View.VISIBLE ){
            	isBottomShow = true;
            }else{
            	isBottomShow = false;
            }
            footerView.setVisibility(View.GONE);
    		rl_task_status_bottom.setVisibility(View.GONE);
    		isGone = true;
    	}	
    }
    /**
     * Restores only when both views are hidden and a hide is in effect. If something else has
     * already shown one of them, nothing changes and isGone stays set.
     */
    private void resetBottomVisible(){
    	if( footerView.getVisibility() != View.VISIBLE 
    			&& rl_task_status_bottom.getVisibility() != View.VISIBLE && isGone == true ){
    		if( isFooterShow == true ){
        		footerView.setVisibility(View.VISIBLE);
        	}
    		if( isBottomShow == true )
        	{
        		rl_task_status_bottom.setVisibility(View.VISIBLE);
        	}
    		isGone = false;
    	}
    }
    
    private void initListView(){
        mListView = (XListView) findViewById(R.id.lv_task_statuslist);
        // The adapter gets mChangedMessages and mPicMessages. The add methods change those lists
        // in place and then call notifyDataSetChanged.
        mStatusAdapter = new TaskStatusAdapter(mTaskCircle,TaskContentActivity.this,mChangedMessages,mPicMessages,mPlayer);
        
        footerView = LayoutInflater.from(this).inflate(
        		R.layout.taskflow_statuslist_footer_layout, null, false);
        initListViewFooter(footerView);
        footerView.setVisibility(View.GONE);
        mListView.addFooterView(footerView);
        mListView.setAdapter(mStatusAdapter);
        mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
        // Pulling down calls loadMoreStatus to fetch older history. The load-more callback has no
        // body.
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadMoreStatus();
            }
            @Override
            public void onLoadMore() {
                
            }
        });
        mListView.setSelection(mListView.getCount());
        // Before the first layout this height is normally 0. The pre-draw listener below replaces
        // it with the measured value.
        listviewHeight = mListView.getHeight();
        mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // A press on the list while the input panel is open either hides the keyboard and
                // restores the bars, or, if the user is not holding press-to-speak, hides the
                // panel and the recording overlay. The press is consumed in both cases.
                if( event.getAction()==MotionEvent.ACTION_DOWN &&
                		findViewById(R.id.ll_task_whole_bottom).getVisibility() == View.VISIBLE ){
				    if( isSoftKeyBoardShow(messageEditText) 
				    		&& messageEditText.isFocused() ){
				    	hideSoftInput(messageEditText);
				    	resetBottomVisible();
				    }else if( !findViewById(R.id.ll_task_press_to_speak).isPressed()){
                        findViewById(R.id.ll_task_whole_bottom).setVisibility(
                                View.GONE);
                        if (recordingContainer.getVisibility() == View.VISIBLE) {
                            recordingContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
				}
				return false;
			}
		});
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer takes over from the bottom bar when the list is within 200 px of its
				// measured height and scrolled away from the top. With 1200 measured and 1180 now,
				// 20 < 200, so the footer shows. With the keyboard open at 700, 500 is not below
				// 200, so nothing changes.
				if( (listviewHeight-view.getHeight()) < 200 && mListView.getFirstVisiblePosition() != 0 ){
					footerView.setVisibility(View.VISIBLE);
					rl_task_status_bottom.setVisibility(View.GONE);
					if( mTaskCircle != null ){
			    		// setTaskComplete paints the footer here because the footer was just made
			    		// visible, and it picks the footer branch.
			    		if( mTaskCircle.getComplete() == 1 ){
					    	setTaskComplete();
				    	}
				    }else{
				    	mTaskCircle = DaoFactory.getTaskDaoInstance(mContext).queryTaskInfo(taskId);
				    	if( mTaskCircle != null ){
				    		if( mTaskCircle.getComplete() == 1 ){
						    	setTaskComplete();
					    	}
				    	}else{
				    		MyLogger.getLogger("TaskContentAcitity").d("当前任务信息类为空");
				    	}
				    }
				}
			}
        });
        
        // Captures the real list height once, then lets every draw continue by returning true.
        ViewTreeObserver vto = mListView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                if (isLayoutMeasured)
                {
                	listviewHeight = mListView.getHeight();
                	isLayoutMeasured = false;
                }
                return true;
            }
        });
    }
	
    /**
     * setEditLayoutVisible at the end of initEditView calls resetBottomVisible, which reads
     * footerView and rl_task_status_bottom. So initStatusBottomBar and initListView must run
     * before initEditView.
     */
    private void initView() {
        logger.d("TaskContentActivity: taskId:"+taskId);
        initTitleBar();
        initStatusBottomBar();
        initListView();
        initEditView();
        initBottomBar();
        initAnimatorRes();
    }
    
    private void initTitleBar(){
        backLayout = (RelativeLayout)findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
        	
        });
        taskNameTv = (TextView) findViewById(R.id.task_tv_task);
        // Loads the task again if the earlier query found nothing, then shows its name or the
        // default-name hint.
        if( mTaskCircle == null ){
        	MyLogger.getLogger(getLocalClassName()).e("initTitleBar()中当前taskid="+taskId);
        	queryData(taskId);
        }
        if( mTaskCircle == null ){
        	taskNameTv.setText("");
        }else{
        	if (TextUtils.isEmpty(mTaskCircle.getTaskName())) {
        		taskNameTv.setText("");
        		taskNameTv.setHint(R.string.task_default_name);
        	} else {
        		taskNameTv.setText(mTaskCircle.getTaskName());
        	}
        }
        mEditLayout = (RelativeLayout) findViewById(R.id.rl_task_edit);
        mEditOKBtn = (RelativeLayout)findViewById(R.id.create_task_ok_btn_layout);
        mEditOKBtn.setVisibility(View.GONE);
        // Disables the title input, then sends the trimmed name and description. Empty inputs
        // become "".
        mEditOKBtn.setOnClickListener(new View.OnClickListener(){

        	@Override
            public void onClick(View v) {
				mTaskTitle.setEnabled(false);
				String name = "";
            	String des = "";
            	if(mTaskTitle.getText()!= null
            			&&mTaskTitle.getText().toString().trim().length()>0){
            		name = mTaskTitle.getText().toString().trim();
            	}
            	if(mTaskDes.getText()!= null
            			&&mTaskDes.getText().toString().trim().length()>0){
            		des = mTaskDes.getText().toString().trim();
            	}
                // For mail-linked tasks, sendmail first sends a mail to the newly picked members;
                // once that mail is sent it calls sendEditInfo itself.
                if(mTaskCircle.getType() == MAIL_TYPE){
                	// 关联邮件的任务先发送邮件，保存新的邮件ID后再提交修改
                	sendmail(des,name);
                }else{
                	sendEditInfo(des,name);
                }
            }
        	
        });
        // Toggles the edit panel. It first closes the operator icons and the recording overlay,
        // and it stops any audio playback.
        mEditLayout.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {
			    if( findViewById(R.id.rl_task_operator_icon).getVisibility() == View.VISIBLE){
                    closeAnim();
                }
			    if (recordingContainer.getVisibility() == View.VISIBLE) {
                    recordingContainer.setVisibility(View.INVISIBLE);
                }
		        
                if (rl_edit_layout.getVisibility() == View.VISIBLE) {
                    setEditLayoutVisible(false);
                } else {
                    setEditLayoutVisible(true);
                }
                if( mPlayer != null ){
                	mPlayer.removeAllTask();
                }
            }
        });
    }
    
    /**
     * Binds the bottom bar, hides it at first, and shows the add button only for tasks that are
     * not archived. It then shows either the deadline text or the no-deadline label.
     */
    private void initStatusBottomBar(){
    	rl_task_status_bottom = (RelativeLayout) findViewById(R.id.rl_task_status_bottom);
	    rl_task_status_bottom.setVisibility(View.GONE);
	    rl_add_task_status_layout_bottom = (RelativeLayout) findViewById(R.id.rl_add_task_status_layout_bottom);
	    rl_no_deadline_layout_bottom = (RelativeLayout) findViewById(R.id.rl_no_deadline_layout_bottom);
	    rl_deadline_layout_bottom = (RelativeLayout) findViewById(R.id.rl_deadline_layout_bottom);
	    tv_deadline_bottom = (TextView) findViewById(R.id.tv_deadline_bottom);
	    view_deadline_underline_bottom = findViewById(R.id.view_deadline_underline_bottom);
	    view_no_deadline_underline_bottom = findViewById(R.id.view_no_deadline_underline_bottom);
	    
	    if( mTaskCircle == null ){
        	MyLogger.getLogger(getLocalClassName()).e("initStatusBottomBar()中当前taskid="+taskId);
        	queryData(taskId);
        }
	    if( mTaskCircle != null && mTaskCircle.getComplete() == 1){
	        rl_add_task_status_layout_bottom.setVisibility(View.GONE);
	    }else{
	        rl_add_task_status_layout_bottom.setVisibility(View.VISIBLE);
	    }
	    rl_add_task_status_layout_bottom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onAddIconClick();
            }
        });
        // Built here with today's date. The click handlers rebuild it only if the field has been
        // set to null.
        mBottomDatePickerDialog = new MyDatePickerDialog(this, null, mYear, mMonth,
                mDay);
        initDatePickerDialog(mBottomDatePickerDialog,rl_deadline_layout_bottom,rl_no_deadline_layout_bottom,tv_deadline_bottom);
        rl_deadline_layout_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if( mPlayer != null ){
            		mPlayer.removeAllTask();
            	}
                // The date picker opens only for tasks that are not archived and only while the
                // input panel is hidden. Archived tasks just lose the underline.
                if (mTaskCircle != null && mTaskCircle.getComplete() == 0) {
                    if (mBottomDatePickerDialog == null) {
                        mBottomDatePickerDialog = new MyDatePickerDialog(TaskContentActivity.this,null,mYear, mMonth, mDay);
                        initDatePickerDialog(mBottomDatePickerDialog,rl_deadline_layout_bottom,rl_no_deadline_layout_bottom,tv_deadline_bottom);
                    }
                    if (findViewById(R.id.ll_task_whole_bottom)
                            .getVisibility() != View.VISIBLE) {
                        mBottomDatePickerDialog.show();
                        view_deadline_underline_bottom
                                .setVisibility(View.VISIBLE);
                    }
                } else {
                    view_deadline_underline_bottom.setVisibility(View.GONE);
                }

            }
        });

        rl_no_deadline_layout_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if( mPlayer != null ){
            		mPlayer.removeAllTask();
            	}
                if (mTaskCircle != null && mTaskCircle.getComplete() == 0) {
                    if (mBottomDatePickerDialog == null) {
                        mBottomDatePickerDialog = new MyDatePickerDialog(TaskContentActivity.this,null,mYear, mMonth, mDay);
                        initDatePickerDialog(mBottomDatePickerDialog,rl_deadline_layout_bottom,rl_no_deadline_layout_bottom,tv_deadline_bottom);
                    }
                    if (findViewById(R.id.ll_task_whole_bottom)
                            .getVisibility() != View.VISIBLE) {
                        mBottomDatePickerDialog.show();
                        view_no_deadline_underline_bottom
                                .setVisibility(View.VISIBLE);
                    }
                } else {
                    view_no_deadline_underline_bottom.setVisibility(View.GONE);
                }
            }
        });
        
		// Fills mTask_DeadlineString, where "" means no deadline. Every visibility choice below
		// branches on that value.
		getTaskNewDeadline();
		
	    if("".equals(mTask_DeadlineString)){
	    	rl_deadline_layout_bottom.setVisibility(View.GONE);
	    	if( mTaskCircle != null ){
	    		if( mTaskCircle.getComplete() == 0 ){
	    			view_no_deadline_underline_bottom.setVisibility(View.VISIBLE);
	    		}else{
	    			view_no_deadline_underline_bottom.setVisibility(View.GONE);
	    		}
		    }else{
		    	view_no_deadline_underline_bottom.setVisibility(View.GONE);
		    }
		    rl_no_deadline_layout_bottom.setVisibility(View.VISIBLE);
		}else{
			rl_no_deadline_layout_bottom.setVisibility(View.GONE);
			if( mTaskCircle != null ){
	    		if( mTaskCircle.getComplete() == 0){
	    			view_deadline_underline_bottom.setVisibility(View.VISIBLE);
	    		}else{
	    			view_deadline_underline_bottom.setVisibility(View.GONE);
	    		}
    		}else{
		    	view_deadline_underline_bottom.setVisibility(View.GONE);
		    }
			rl_deadline_layout_bottom.setVisibility(View.VISIBLE);
			tv_deadline_bottom.setText(mTask_DeadlineString);
		}
    }
    
    /**
     * Gives the positive button of a date dialog a handler that updates the deadline shown in the
     * given pair of layouts and text view. The same handler serves both the footer dialog and the
     * bottom-bar dialog.
     */
    private void initDatePickerDialog(final DatePickerDialog mDatePickerDialog,final RelativeLayout mDeadlineLayout,final RelativeLayout mNoDeadlineLayout,
    		final TextView mDeadline){
    	mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
			    new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
				        	// DatePicker months start at 0. Index 4 becomes 5 in the
				        	// "year/month/day" string and goes back to 4 for Calendar.set.
				        	DatePicker datePicker = mDatePickerDialog.getDatePicker();
				    		               
				    		int year = datePicker.getYear();
				    		int month = datePicker.getMonth()+1;
				    		int day = datePicker.getDayOfMonth();
				    		// 通过Calendar设置时间，注意时间格式为24小时制
				    		String newdeadline = year+"/"+month+"/"+day;
				            Calendar c = Calendar.getInstance();
				            // The deadline is the chosen day at 23:59:59 local time. Choosing
				            // today is accepted until the last second of the day, while yesterday
				            // is rejected with a toast.
				            c.set(year, month-1, day, 23, 59, 59);
				            long time = c.getTimeInMillis();
				            if(time > System.currentTimeMillis()){
                                sendEditInfo(newdeadline,time,year,month,day,mDeadlineLayout,mNoDeadlineLayout,mDeadline);
                            } else {
                                changeHandlerMessage("任务截止时间早于当前时间");
                            }
		            		
		            		MyLogger.getLogger().d("createTaskActivity1中设定截止时间为"+newdeadline);
		            		
			            }
       		 });
            // Clicking a dialog button dismisses the dialog, so this empty handler just closes the
            // picker.
            mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
			    new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            }
       		 });
    }
    
    /**
     * Binds the controls inside the list footer. They mirror the bottom bar but open their own
     * date dialog, which is created on first click.
     */
    private void initListViewFooter(View footerView){
        rl_add_task_status_layout = (RelativeLayout) footerView.findViewById(R.id.rl_add_task_status_layout);
        rl_no_deadline_layout = (RelativeLayout) footerView.findViewById(R.id.rl_no_deadline_layout);
        rl_deadline_layout = (RelativeLayout) footerView.findViewById(R.id.rl_deadline_layout);
        tv_deadline = (TextView) footerView.findViewById(R.id.tv_deadline);
        view_deadline_underline = footerView.findViewById(R.id.view_deadline_underline);
        view_no_deadline_underline = footerView.findViewById(R.id.view_no_deadline_underline);
        /**
         * 此处两个点击事件设定的日期选择框与底部栏的日期选择框相互独立，ListviewFooter中同样的任务，两遍都要设定一遍
         */
        rl_deadline_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if( mPlayer != null ){
            		mPlayer.removeAllTask();
            	}
                if (mTaskCircle != null && mTaskCircle.getComplete() == 0) {
                    if (mFooterDatePickerDialog == null) {
                        mFooterDatePickerDialog = new MyDatePickerDialog(TaskContentActivity.this,null,mYear, mMonth, mDay);
                        initDatePickerDialog(mFooterDatePickerDialog,rl_deadline_layout,rl_no_deadline_layout,tv_deadline);
                    }
                    if (findViewById(R.id.ll_task_whole_bottom)
                            .getVisibility() != View.VISIBLE) {
                        mFooterDatePickerDialog.show();
                        view_deadline_underline
                                .setVisibility(View.VISIBLE);
                    }
                } else {
                    view_deadline_underline.setVisibility(View.GONE);
                }
                    
            }
        });

        rl_no_deadline_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if( mPlayer != null ){
            		mPlayer.removeAllTask();
            	}
                if (mTaskCircle != null && mTaskCircle.getComplete() == 0) {
                    if (mFooterDatePickerDialog == null) {
                        mFooterDatePickerDialog = new MyDatePickerDialog(TaskContentActivity.this,null,mYear, mMonth, mDay);
                        initDatePickerDialog(mFooterDatePickerDialog,rl_deadline_layout,rl_no_deadline_layout,tv_deadline);
                    }
                    if (findViewById(R.id.ll_task_whole_bottom)
                            .getVisibility() != View.VISIBLE) {
                        mFooterDatePickerDialog.show();
                        view_no_deadline_underline
                                .setVisibility(View.VISIBLE);
                    }
                } else {
                    view_no_deadline_underline.setVisibility(View.GONE);
                }

            }
        });

        // The add button is hidden only for an archived task. A task that has not been loaded
        // keeps it visible.
        if (mTaskCircle != null) {
            if (mTaskCircle.getComplete() == 1) {
                rl_add_task_status_layout.setVisibility(View.GONE);
            } else {
                rl_add_task_status_layout.setVisibility(View.VISIBLE);
            }
        } else {
            rl_add_task_status_layout.setVisibility(View.VISIBLE);
        }
        rl_add_task_status_layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onAddIconClick();
            }
        });
        
		// Recomputes the deadline string because this runs separately from initStatusBottomBar,
		// then shows either the deadline or the no-deadline label.
		getTaskNewDeadline();
		
	    if("".equals(mTask_DeadlineString)){
	    	rl_no_deadline_layout.setVisibility(View.VISIBLE);
	    	rl_deadline_layout.setVisibility(View.GONE);
	    	if( mTaskCircle != null ){
	    		if( mTaskCircle.getComplete() == 0){
	    			view_no_deadline_underline.setVisibility(View.VISIBLE);
	    		}else{
	    			view_no_deadline_underline.setVisibility(View.GONE);
	    		}
	    	}else{
	    		view_no_deadline_underline.setVisibility(View.GONE);
	    	}
	    	
		}else{
			rl_no_deadline_layout.setVisibility(View.GONE);
			rl_deadline_layout.setVisibility(View.VISIBLE);
			tv_deadline.setText(mTask_DeadlineString);
			if( mTaskCircle != null ){
	    		if( mTaskCircle.getComplete() == 0 ){
	    			view_deadline_underline.setVisibility(View.VISIBLE);
	    		}else{
	    			view_deadline_underline.setVisibility(View.GONE);
	    		}
	    	}else{
	    		view_deadline_underline.setVisibility(View.GONE);
	    	}
		}
    }

    /**
     * Binds the edit panel. The mail row shows only for MAIL_TYPE tasks. Tapping a field area
     * moves focus into the field, and focus enables the field and shows the OK button. The panel
     * starts hidden.
     */
    private void initEditView() {
    	rl_edit_layout = (RelativeLayout) findViewById(R.id.rl_edit_layout);
    	rlTaskOperatorIcon = (RelativeLayout) findViewById(R.id.rl_task_operator_icon);
    	mTitleBarLayout = (RelativeLayout) findViewById(R.id.task_content_layout);
    	mTaskTitle = (EditText)findViewById(R.id.task_title_input);
    	mTaskDes = (EditText)findViewById(R.id.task_des_input);
    	mTaskMail = (TextView)findViewById(R.id.tv_mail);
    	mTaskNameLayout = (RelativeLayout)findViewById(R.id.task_title_input_layout);
    	mTaskDesLayout = (RelativeLayout)findViewById(R.id.task_des_input_layout);
    	mTaskMember = (GridView)findViewById(R.id.gv_member);
    	mView = findViewById(R.id.view3);
    	mTaskMember.setAdapter(mAdapter);
    	if(mTaskCircle != null
    			&& mTaskCircle.getType() == MAIL_TYPE ){
    		mTaskMail.setVisibility(View.VISIBLE);
    		mView.setVisibility(View.VISIBLE);
    	}else{
    		mTaskMail.setVisibility(View.GONE);
    		mView.setVisibility(View.GONE);
    	}
    	mTaskMail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoMail();
			}
    	});
    	// The watchers receive the default hint and a limit of 30 characters for the name and 200
    	// for the description.
    	mTaskTitle.addTextChangedListener(
                new MyTextWatcher(mTaskTitle,
                        getResources().getString(R.string.task_default_name),
                        MAX_NAME_LENGHT,mContext));
    	mTaskDes.addTextChangedListener(
                new MyTextWatcher(mTaskDes,getResources().getString(R.string.task_default_des),
                        MAX_DES_LENGTH,mContext));

    	mTaskNameLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getEditFoucus(mTaskTitle);
			}
    	});
    	mTaskDesLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getEditFoucus(mTaskDes);
			}
    	});
    	mTaskTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mTaskTitle.setEnabled(true);
					mEditOKBtn.setVisibility(View.VISIBLE);
				}
			}
		});
    	mTaskTitle.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
				getEditFoucus(mTaskTitle);
			}
    	});
    	mTaskDes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mTaskDes.setEnabled(true);
					mEditOKBtn.setVisibility(View.VISIBLE);
				}
			}
		});
    	mTaskDes.setOnClickListener(new View.OnClickListener(){
    		@Override
			public void onClick(View v) {
				getEditFoucus(mTaskDes);
			}
    	});
    	// A touch on the panel while the title area is visible and not focused closes the panel
    	// and stops playback. The touch is consumed only in that case.
    	rl_edit_layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logger.w("rl_edit_layout onTouch ->" + mTitleBarLayout.isFocused());
				if(!mTitleBarLayout.isFocused() && mTitleBarLayout.getVisibility() == View.VISIBLE){
					setEditLayoutVisible(false);
					if( mPlayer != null ){
		            	mPlayer.removeAllTask();
		            }
	                return true;
				}
				return false;
			}
    	});
    	// A touch first closes the input panel if it is open, otherwise it animates the operator
    	// icons away. With neither open, the touch is not consumed.
    	rlTaskOperatorIcon.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				logger.d("jinzhan back onTouch");
				if (findViewById(R.id.ll_task_whole_bottom).getVisibility() == View.VISIBLE) {
						findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
				}
				else if (findViewById(R.id.rl_task_operator_icon).getVisibility() == View.VISIBLE) {
					closeAnim();
				} else {
					return false;
				}
				return true;
			}
    	});
    	// Hides the panel. This also runs resetBottomVisible, which needs the footer and bottom
    	// bar to exist already.
    	setEditLayoutVisible( false);
    }
    
    private void gotoMail(){
    	// 获取任务关联的邮件
    	if( mMailEntity == null ){
    		logger.d("Taskcontentactivity中gotoMail的mMailEntity为空");
    		// The mail is looked up by the task's mail id. If that fails, refreshMail runs and the
    		// lookup is tried once more.
    		mMailEntity = MailProviderManager.getInstance(mContext).getTaskMailByMessageId(mTaskCircle.getMailId());
    	}
		// 仍未取到时刷新邮件后再取一次
    	if( mMailEntity == null ){
    		MailToTaskUtil.refreshMail();
    		mMailEntity = MailProviderManager.getInstance(mContext).getTaskMailByMessageId(mTaskCircle.getMailId());
    	}
    	// The detail screen is opened with the mail's remote id and uuid. Otherwise a toast asks
    	// the user to load the mailbox or ask the creator.
    	if( mMailEntity != null ){
    		Intent intent = new Intent(mContext,MailReceiveDetailActivity.class);
        	intent.putExtra("id", mMailEntity.getMailRemoteId());
        	intent.putExtra("uuid", mMailEntity.getUuid());
        	startActivity(intent);
		}else{
			logger.d("Taskcontentactivity中gotoMail的mMailEntity为空");
			changeHandlerMessage("邮件读取失败，请登录注册邮箱加载邮件或联系任务创建者获取邮件");
		}
    }
    
    /**
     * 在view上添加焦点，进行编辑
     * @param mEditText
     */
    private void getEditFoucus(EditText mEditText){
    	// Only tasks that are not archived can be edited. The field gets focus, the keyboard opens
    	// and the bars are hidden. For an archived task the field is disabled and the OK button
    	// hidden.
    	if( mTaskCircle != null && mTaskCircle.getComplete() == 0 ){
    		mEditText.setEnabled(true);
    		mEditText.setFocusableInTouchMode(true); 
    		mEditText.requestFocus();  
    		InputMethodManager inputManager =  
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
    		inputManager.showSoftInput(mEditText, 0); 
    		setBottomGone();
    	}else{
    		mEditText.setEnabled(false);
    		mEditOKBtn.setVisibility(View.GONE);
    	}
    }
    
    /**
     * A null or empty value shows the hint with no text. Other values have emoji spans applied
     * before display.
     */
    private void setTaskEditInfo(EditText mEditText,String hint,String text){
    	if(text == null || "".equals(text)){
    		mEditText.setText("");
    		mEditText.setHint(hint);
    	}else{
    		CharSequence s = EmojiManager.addSmileySpans(text);
    		mEditText.setHint("");
    		mEditText.setText(s);
    	}
    }
    /**
     * Passes the uids (tele) of the contacts already shown so the picker can mark them. The picked
     * contacts come back with result code 110.
     */
    public void onSelect(){
    	Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
        intent.putExtra("key_request_from", 107);
        // 编辑人员 ，人员只显示已存在人员
        ArrayList<String> selectedUids = new ArrayList<String>();
        for (ContactInfo contact : selectedList) {
            selectedUids.add(contact.tele);
        }
        intent.putStringArrayListExtra("key_selected_uid_list", selectedUids);
        startActivityForResult(intent, 107);
    }
    /*
     * 编辑页面显示设置
     */
    public void setEditLayoutVisible( boolean isEdit ) {
        // The OK button is hidden each time the panel opens or closes, so it reappears only once a
        // field gains focus.
        mEditOKBtn.setVisibility(View.GONE);
        if( isEdit ){
            rl_edit_layout.setVisibility(View.VISIBLE);
            // The fields start non-focusable, so a tap goes to their click handlers. getEditFoucus
            // then makes them focusable in touch mode.
            mTaskTitle.setFocusable(false);
            mTaskDes.setFocusable(false);
            resetTaskInfo();
            setBottomGone();
        } else {
            rl_edit_layout.setVisibility(View.GONE);
            hideSoftInput(mTaskTitle);
            resetBottomVisible();
        }
    }
    /*
     * 重置编辑栏接口信息
     */
    private void resetTaskInfo(){
    	// Loads the task from the provider again, so the panel shows stored values and discards
    	// any unsaved text. It returns early when the task is gone.
    	queryData(taskId);
    	if( mTaskCircle == null ){
    		MyLogger.getLogger(getLocalClassName()).e("当前task为空");
    		return;
    	}
        setTaskEditInfo(mTaskTitle,getResources().getString(R.string.task_default_name),mTaskCircle.getTaskName());
        setTaskEditInfo(mTaskDes,getResources().getString(R.string.task_default_des),mTaskCircle.getDescription());
        addMembeInfo();
    	mAdapter.setmContactList(selectedList);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * The deadline as "year/month/day" in GMT+8 without zero padding, or "" when there is none. It
     * is null until getTaskNewDeadline first runs.
     */
    private String mTask_DeadlineString;
    
	/**
	 * Changes only the deadline. Archived tasks get a toast. Otherwise the request is sent only
	 * when the chosen date string differs from the stored one, and on success the given layouts
	 * and the local task table are updated.
	 */
	public void sendEditInfo(final String newDeadline,final long time,
			final int year,final int month,final int day,
			final RelativeLayout mDeadlineLayout,final RelativeLayout mNoDeadlineLayout,
			final TextView mDeadline){
        if(mTaskCircle != null && mTaskCircle.getComplete() == 1){
        	changeHandlerMessage(getResources().getString(R.string.task_can_not_edit));
        }else{
			getTaskNewDeadline();
			// If both strings are "2024/5/9"-style values for the same day, no request is sent.
			// Any other day sends the new end-of-day timestamp.
			if( !mTask_DeadlineString.equals(newDeadline) ){
			    mTaskFlowRequestEngine.updateTaskInfo(ProfileDO.getInstance().getUid(), mTaskCircle.getTaskID(),null,null,time,null,mMailId,
			            new TaskFlowRequestInterface.UpdateTaskCallback(){
			        @Override
                    public void updateTaskCallback(int responseCode, String result) {
			        	// An empty reply is treated as a network timeout and shown as a toast.
			        	if(!TextUtils.isEmpty(result)){
			        		try{
			        			JSONObject jobj = new JSONObject(result);
				        		TaskResult taskResult = new TaskResult(jobj);
				        		if( taskResult.getResult() == 0 ){
				        			mNoDeadlineLayout.setVisibility(View.GONE);
				    				mDeadlineLayout.setVisibility(View.VISIBLE);
				    				mDeadline.setText(year+"/"+month+"/"+day);
				    				changeHandlerMessage("修改任务截止时间成功！");
				    				// The new deadline is saved locally only after the server
				    				// returns result 0.
				    				DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(mTaskCircle,time);
                                } else {
                                    changeHandlerMessage(taskResult.getErrorMsg());
                                }
			        		}catch (JSONException e) {
			                    MyLogger.getLogger(getLocalClassName()).e("发送修改截止时间请求sendEditInfo()",e);
			                }
			        	}else{
			        		changeHandlerMessage(getResources().getString(R.string.network_connect_toolong));
			        	}
                    }
			    });
			}
        }
	}

	/**
	 * @param newDes 
	 * @param newTaskName void
	 */
	public void sendEditInfo(final String newDes,final String newTaskName){
		// Loads the task from the DAO again so the comparison uses stored values rather than an
		// earlier copy.
		mTaskCircle = DaoFactory.getTaskDaoInstance(mContext).queryTaskInfo(taskId);
		if( mTaskCircle != null ){
			if(mTaskCircle != null && mTaskCircle.getComplete() == 1){
	        	changeHandlerMessage(getResources().getString(R.string.task_can_not_edit));
	        }else{
	        	// Each flag is set when its field differs from the stored value. A description of
	        	// "" against a null stored description counts as changed.
	        	if( mTaskCircle != null && mTaskCircle.getTaskName().equals(newTaskName) ){
	        		editTaskName = false;
	        	}else{
	        		editTaskName = true;
	        	}
	        	if( mTaskCircle != null && newDes.equals(mTaskCircle.getDescription()) ){
	        		editTaskDes = false;
	        	}else{
	        		editTaskDes = true;
	        	}
	        	// When name, description and members are all unchanged, only a toast is shown and
	        	// no request is sent.
	        	if( editTaskName == false && editTaskMember == false 
	        			&& editTaskDes == false){
	        		changeHandlerMessage("任务信息没有变化呀！");
	        	}else{
	        		// With new members this becomes a JSON array of their tele values. Two picked
	        		// contacts give a two-element array. Without member changes it is the string
	        		// "[]".
	        		JSONArray newSelectArray = new JSONArray();
	        		if( editTaskMember == true 
	        				&& newSelectedList != null && newSelectedList.size() > 0 ){
	        			for( int i = 0;i < newSelectedList.size();i++ ){
	        				newSelectArray.put(newSelectedList.get(i).tele);
	        			}
	        		}
	        		// Deadline 0 is passed because this request does not change it. mMailId
	        		// carries the id of the mail just sent for mail-linked tasks, or "".
	        		mTaskFlowRequestEngine.updateTaskInfo(ProfileDO.getInstance().getUid(), taskId,newTaskName,newSelectArray.toString(),0,newDes,mMailId,
				            new TaskFlowRequestInterface.UpdateTaskCallback(){
				        @Override
	                    public void updateTaskCallback(int responseCode, String result) {
				        	if(!TextUtils.isEmpty(result)){
				        		try{
				        			JSONObject jobj = new JSONObject(result);
					        		TaskResult taskResult = new TaskResult(jobj);
					        		if( taskResult.getResult() == 0 ){
					        			if( TextUtils.isEmpty(newTaskName.trim())){
					        				taskNameTv.setHint(getResources().getString(R.string.task_default_name));
						        			taskNameTv.setText("");
					        			}else{
					        				taskNameTv.setHint("");
						        			taskNameTv.setText(newTaskName.trim());
					        				
					        			}
					        			setEditLayoutVisible(false);
					        			if( mPlayer != null ){
					                    	mPlayer.removeAllTask();
					                    }
					        			// The toast depends on the flags: members only, name only,
					        			// or a general message for any other mix.
					        			if( editTaskMember == true 
					        					&& editTaskDes == false && editTaskName == false){
					        				isEditSuccess = true;
					        				changeHandlerMessage("成功添加了任务成员!");

						        		}else if( editTaskName == true 
						        				&& editTaskMember == false && editTaskDes == false){
					        				changeHandlerMessage("成功修改了任务名称!");
					        			}else{
					        				isEditSuccess = true;
					        				changeHandlerMessage("成功修改了任务信息！");
					        			}
					        			hideSoftInput(mTaskTitle);
							            resetBottomVisible();
					            		// If both the footer and the bottom bar are still hidden
					            		// after the restore, the bottom bar is shown so the add
					            		// controls stay reachable.
					            		if( footerView.getVisibility() == View.GONE 
					            				&& rl_task_status_bottom.getVisibility() == View.GONE ){
					            			rl_task_status_bottom.setVisibility(View.VISIBLE);	
					            		}
					            		// Writes the edited values to the local task row. The
					            		// flags tell the DAO which columns changed.
					            		DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(mTaskCircle, mTaskTitle.getText().toString(), 
					            				selectedList, editTaskName, editTaskMember, editTaskDes, newDes,taskId);
					        			editTaskMember = false;
					            		editTaskName = false;
                                    } else {
                                        changeHandlerMessage(taskResult.getErrorMsg());
                                    }
				        		}catch (JSONException e) {
				                    MyLogger.getLogger(getLocalClassName()).e("发送修改任务名称、添加联系人请求，sendEditInfo(newTaskName)",e);
				                }
				        	}else{
				        		changeHandlerMessage(getResources().getString(R.string.network_connect_toolong));
				        	}
	                    }
				    });
	        	}
	        }
		}
	}
	/**
	 * Users without a configured email skip the mail step. Otherwise the linked mail is found, a
	 * copy addressed to the new members is sent on a background thread, and the edit request
	 * follows from that thread. Without a mail copy the edit is sent directly.
	 */
	private void sendmail(final String des,final String name){
    	String uuid = ProfileDO.getInstance().getEmail();
    	if(TextUtils.isEmpty(uuid)){
    		 
    		logger.d("taskContentActivity用户没有配置邮箱");
    		sendEditInfo(des,name);
    	}else{
    		if(mMailEntity == null){
    			logger.d("taskContentActivity中mMailEntity为空，生成mMailEntity");
    			MailToTaskUtil.refreshMail();
    			mMailEntity = MailProviderManager.getInstance(mContext).getTaskMailByMessageId(mTaskCircle.getMailId());
	    	}
    		MailEntity newMailEntity = null;
    		if( mMailEntity != null ){
    			newMailEntity = generateSendMail();
    		}else{
    			logger.d("taskContentActivity中mMailEntity为空");
    		}
    		if(newMailEntity != null){
    			// A background-priority HandlerThread runs the send. The quit runnable is posted
    			// after it, and posts on one looper run in order, so the thread ends after the
    			// send finishes.
    			final HandlerThread mailsender = new HandlerThread("mail_list_loader", android.os.Process.THREAD_PRIORITY_BACKGROUND );// 优先级设为后台
	            mailsender.start();
	            Handler mailSendHandler = new Handler(mailsender.getLooper());
	            // SendThread is posted as a Runnable, so its run method executes on the handler
	            // thread rather than on a new thread.
	            SendThread send = new SendThread(newMailEntity,des,name);
	            mailSendHandler.post(send); // 发送异步事件
	            mailSendHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                    mailsender.quit();
	                }
	            });
    		}else{
    			logger.d("taskContentActivity中newMailEntity为空");
    			sendEditInfo(des,name);
    		}
    	}
    }
	/**
	 * Set by generateSendMail and read by SendThread, so the mail must be generated before it is
	 * sent.
	 */
	MailConfigDO mailConfig;
    /**
     * Copies the linked mail, clears its remote id, stamps the current time and sets the sender
     * from the mail config. It addresses the copy to the newly picked contacts that have an email.
     */
    private MailEntity generateSendMail()
    {
        MailEntity prepareMail = new MailEntity();
        if(mMailEntity == null){
			MailToTaskUtil.refreshMail();
			mMailEntity = MailProviderManager.getInstance(mContext).getTaskMailByMessageId(mTaskCircle.getMailId());
	    }
        mailConfig = MailConfigDO.getInstance(mMailEntity.getUuid());

        prepareMail = mMailEntity.deepMailCopy();
        
        prepareMail.setMailRemoteId(null);
        prepareMail.setSubject(mMailEntity.getSubject());
        prepareMail.setTime(new Date().getTime());
        prepareMail.setFrom("<" + mailConfig.getMailAddress() + ">");
        
        String toAddress = "";
        // Contacts without an email are skipped. For three contacts where only the second has
        // none, the result is two "name<email>" entries joined by one comma.
        int size = newSelectedList.size();
        for (int i = 0; i < size; i++)
        {
            ContactInfo contact = newSelectedList.get(i);
            if (TextUtils.isEmpty(contact.email))
            {
                continue;
            }
            if (toAddress.length() > 0)
            {
                toAddress += ",";
            }
            toAddress += contact.name + "<" + contact.email + ">";
        }
        prepareMail.setTo(toAddress);
        prepareMail.setCc("");
        prepareMail.setTextType(false);
        prepareMail.setMailType(mailConfig.getSentIndex());

        return prepareMail;
    }
    /**
     * Builds the MIME body, sends the mail through SendHandler, saves the returned id in mMailId
     * and then sends the task edit.
     */
    class SendThread extends Thread{
    	private MailEntity mail;
    	private String des;
    	private String name;

    	public SendThread(MailEntity mail,String des,String name){
    		this.mail = mail;
    		this.des = des;
    		this.name = name;
    	}
    	@Override
    	public void run() {
    		super.run();
    		SendHandler send = SendHandler.getInstance(mailConfig);
    		Multipart multipart = null;
    		try{
    			// Attachments are added from their local paths when the mail has any. Otherwise an
    			// "alternative" multipart is used. Errors while building it are logged and sending
    			// continues.
    			if( mail.isAttachmentFlag() 
    					&& mail.getAttachment() != null && mail.getAttachment().size() > 0 ){
    				multipart = new MimeMultipart();
    				for(int i = 0 ; i < mail.getAttachment().size();i++){
						send.addAttachment(mail.getAttachment().get(i).getLocalPath(), multipart);
                    }
                } else {
                    multipart = new MimeMultipart("alternative");
                }
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
            }
			// mMailId must be set before sendEditInfo, because that request reads the field to
			// link the task to the new mail.
			mMailId = send.doTaskSend(mMailEntity.getMailRemoteId(),mail, multipart);
			sendEditInfo(des,name);
    	}
    }
    private void toastTip(String str)
    {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }
    /**
     * Posts the text to mToastHandler, so any thread can ask for a toast and it is shown on the
     * main thread.
     */
    private void changeHandlerMessage(String str){
        Message msg = mToastHandler.obtainMessage();
        msg.what = TOAST_MSG;
        msg.obj = str;
        mToastHandler.sendMessage(msg);
    }
    
    /**
     * Updates whichever of the footer and bottom bar is visible. It hides the add and deadline
     * controls, shows an archived label in the no-deadline slot, disables the title input and
     * tells the member grid.
     */
    public void setTaskComplete(){
    	logger.d("TaskContentActivity中调用setTaskComplete");
    	if( footerView.getVisibility() == View.VISIBLE ){
    		rl_add_task_status_layout.setVisibility(View.GONE);
            rl_deadline_layout.setVisibility(View.GONE);
            rl_no_deadline_layout.setVisibility(View.VISIBLE);
            view_no_deadline_underline.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_no_deadline)).setText("已标记任务归档");
    	}else{
    		rl_add_task_status_layout_bottom.setVisibility(View.GONE);
            rl_deadline_layout_bottom.setVisibility(View.GONE);
            rl_no_deadline_layout_bottom.setVisibility(View.VISIBLE);
            view_no_deadline_underline_bottom.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tv_no_deadline_bottom)).setText("已标记任务归档");
    	}
        mTaskTitle.setEnabled(false);
        mAdapter.setComplete(true);
    }
    
    /**
     * Hides the keyboard for the field's window and clears its focus, so the focus listeners run
     * again the next time the field is focused.
     */
    private void hideSoftInput(EditText mEditText) {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	mEditText.clearFocus();
	}
    
    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown. Callers
     * use it only while opening the text panel.
     */
    private void showSoftInput(EditText mEditText) {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
        mEditText.requestFocus();
	}

    /**
     * InputMethodManager.isActive(view) reports whether the view is the current input target. Here
     * it is used as the sign that the keyboard belongs to that field.
     */
    private boolean isSoftKeyBoardShow(EditText et) {    
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
        return imm.isActive(et);    
    }
    
    /**
     * Fetches up to a page of history older than an anchor id and prepends it. It returns at once,
     * stopping the pull indicator, while another timeline request is running.
     */
    private void loadMoreStatus() {
        if(isLoading||isRefreshing){
            mListView.stopRefresh();
            return;
        }
        
        isLoading = true;
        long resultNet;
        long resultData = DaoFactory.getTaskDaoInstance(mContext).queryTaskFirstMessageID(taskId);
        if(mChangedMessages == null || mChangedMessages.size()==0)
        	resultNet=0;
        else
        	resultNet=mChangedMessages.get(0).getmStatus().getMessageId();
        // The anchor is the stored oldest id unless the first shown item has a smaller non-zero
        // id. Stored 120 with shown 150 gives 120, stored 200 with shown 150 gives 150, and an
        // empty list or an unsent first item gives the stored value.
        if(resultNet==0)
        {
        	task_last_message_id = resultData;
        }
        else if(resultData>resultNet)
        {
        	task_last_message_id = resultNet;
        }
        else
        	task_last_message_id = resultData;
        mEngine.getTimeline(taskId, 0, mTaskStatusPriorCount, task_last_message_id, 0,
                ProfileDO.getInstance().getUid(), new TaskFlowRequestInterface.GetTimelineCallback() {
                    @Override
                    public void getTimelineCallback(Task taskCircle, List<TaskMessage> statusList,
                            TaskResult taskResult, String result) {
                        mListView.stopRefresh();
                        if(isLoading)
                        	isLoading=false;
                        if(!TextUtils.isEmpty(result)){
                        	if( taskResult.getResult() == 0 ){
                                // An empty page means there is no older history, so
                                // pull-to-refresh is turned off.
                                if(statusList == null || statusList.size()==0)
                                {
                                	changeHandlerMessage("任务没有更多的历史动态了！");
                                	mListView.setPullRefreshEnable(false);
                                    return;
                                }
                                mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
                                addStatusBefore(statusList);
                                mStatusAdapter.notifyDataSetChanged();
                                
                                // Moving the selection forward by the number of received items
                                // keeps the previously first item near the top instead of jumping
                                // to the oldest one.
                                mListView.setSelection(statusList.size());
                                setStatusBottomVisibility();
                               
                               // The page is written to the database only when nothing was shown
                               // before it was added.
                               int num = 0;
                               if( mChangedMessages != null || mChangedMessages.size() > 0 ){
                            	   num = mChangedMessages.size();
                               }
                               if(num==0){
                               	  if( statusList.size()>0)
                               	  {
                               		  DaoFactory.getTaskDaoInstance(mContext).insertTaskMessage(statusList,taskId);
                               	  }
                               }
                            } else {
                            	// Errors whose message contains "不存在" are not shown. Other server
                            	// errors appear as a toast.
                            	if(!taskResult.getErrorMsg().contains("不存在"))
                            	{
                            		changeHandlerMessage(taskResult.getErrorMsg());
                            	}
                            }
                        }else{
                           changeHandlerMessage(getResources().getString(R.string.network_connect_toolong));
                        }
                    }
                });
    }

    /*
     * 将聊天消息转换为任务动态消息，加在已有动态之前；首次加载时与已有消息去重
     */
    public void addStatusBefore( List<TaskMessage> messages) {
        // Does nothing when there are no messages or the list is missing.
        if(mChangedMessages == null) return;
    	if( messages==null || messages.size()<1) return;
        // Only the first page is deduplicated, and only against the first ten shown items. After a
        // removal the index steps back so the next message is not skipped.
        if(messages.size()>0 && isFirstLoadMessage){
            int i = 0;
            for(i = 0;i<messages.size();i++){
                String packetID = messages.get(i).getPacketId();
                if(!TextUtils.isEmpty(packetID)) {
                    int size = mChangedMessages.size();
                    if(size > 10) size = 10;
                    for(int j = 0;j<size;j++){
                        String packetIDString = mChangedMessages.get(j).getmStatus().getPacketId();
                        if(!TextUtils.isEmpty(packetIDString) && packetID.equals(packetIDString)) {
                            messages.remove(i);
                            // 删除后下标回退，避免跳过下一条消息
                            i--;
                            break;
                        }
                    }
                }
            }
            isFirstLoadMessage = false;
        }
        // The batch is built in a separate list so it can be put in front of the shown items once
        // it is complete.
        ArrayList<TaskMessage> mTempPic = new ArrayList<TaskMessage>();
        ArrayList<TaskChangedMessage> mArrayList =  new ArrayList<TaskChangedMessage>();
        for( int i = 0;i < messages.size();i++ ){
            // The first message starts a new chain. Each later one is chained to the item before
            // it through changeTaskStatus.
            if( i == 0){
                TaskChangedMessage mChanged = new TaskChangedMessage(messages.get(i),0,true,mContext);
                mArrayList.add(mChanged);
            }else{
                // 归档动态始终放在最后
                if(mArrayList.get(mArrayList.size()-1).getmStatus().getContentType() == STATUS_COMPLETE ){  
                    // An archive entry in the last position is taken out, the new message is
                    // chained after the item before it, and the archive entry is chained after the
                    // new message. Incoming [A, C(archive), B] becomes [A, B, C].
                    TaskMessage mLastStatus = mArrayList.get(mArrayList.size()-1).getmStatus() ;
                    mArrayList.remove(mArrayList.size()-1);
                    TaskChangedMessage mChanged ;
                    if(mArrayList.size()<1) {
                        mChanged = new TaskChangedMessage(messages.get(i),0,true,mContext);
                    } else {
                        mChanged = TaskMessageChangeUtil.changeTaskStatus(mArrayList.get(mArrayList.size()-1),messages.get(i),mContext);
                    }
                    mArrayList.add(mChanged);
                    TaskChangedMessage mTemp = TaskMessageChangeUtil.changeTaskStatus(mArrayList.get(mArrayList.size()-1),mLastStatus,mContext);
                    mArrayList.add(mTemp);
                } else{
                	 TaskChangedMessage mChanged =  TaskMessageChangeUtil.changeTaskStatus(mArrayList.get(mArrayList.size()-1),messages.get(i),mContext);
                     mArrayList.add(mChanged);
                }
                    
            }
		    if(messages.get(i).getContentType() == STATUS_PIC){
		        mTempPic.add(messages.get(i));
		    }
        }
        // The existing items are appended after the batch and the shared list is refilled, so the
        // adapter keeps the same list object.
        if( mChangedMessages != null && mChangedMessages.size() > 0 ){
        	mArrayList.addAll(mChangedMessages);
            mChangedMessages.clear();
            mChangedMessages.addAll(mArrayList);
        }else{
        	mChangedMessages.addAll(mArrayList);
    	}
        // Picture messages from the batch are placed in front of the existing pictures in the same
        // way, keeping oldest-first order.
        if( mPicMessages != null && mPicMessages.size() > 0 ){
        	mTempPic.addAll(mPicMessages);
        	mPicMessages.clear();
        	mPicMessages.addAll(mTempPic);
        }else{
        	mPicMessages.addAll(mTempPic);
        }
    }
    /*
     * 将聊天消息转换为任务动态消息
     */
    public void addStatusAfter(List<TaskMessage> messages) {
    	// Appends messages in order, chaining each to the current last item. A trailing archive
    	// entry is moved back to the end, so a list ending [X, C] with new M becomes [X, M, C].
    	if( mChangedMessages == null ) {
            return;
        }
    	if( messages==null ||  messages.size()<1 ) {
            return;
        }
        for( int i = 0;i < messages.size();i++ ){
            if( mChangedMessages.size() < 1){
                TaskChangedMessage mChanged = new TaskChangedMessage(messages.get(i),0,true,mContext);
                mChangedMessages.add(mChanged);
            }else{
                if(mChangedMessages.get(mChangedMessages.size()-1).getmStatus().getContentType() == STATUS_COMPLETE ){  
                    TaskMessage mLastStatus = mChangedMessages.get(mChangedMessages.size()-1).getmStatus() ;
                    mChangedMessages.remove(mChangedMessages.size()-1);
                    TaskChangedMessage mChanged ;
                    if(mChangedMessages.size()<1) {
                        mChanged = new TaskChangedMessage(messages.get(i),0,true,mContext);
                    } else {
                        mChanged = TaskMessageChangeUtil.changeTaskStatus(mChangedMessages.get(mChangedMessages.size()-1),messages.get(i),mContext);
                    }
                    mChangedMessages.add(mChanged);
                    TaskChangedMessage mTemp = TaskMessageChangeUtil.changeTaskStatus(mChangedMessages.get(mChangedMessages.size()-1),mLastStatus,mContext);
                    mChangedMessages.add(mTemp);
                } else{
                    TaskChangedMessage mChanged = TaskMessageChangeUtil.changeTaskStatus(mChangedMessages.get(mChangedMessages.size()-1),messages.get(i),mContext);
                    mChangedMessages.add(mChanged);
                }
            }
		    // Each picture is also appended to mPicMessages, keeping the picture list in step with
		    // the main list.
		    if(messages.get(i).getContentType() == STATUS_PIC){
		        mPicMessages.add(messages.get(i));
		    }
        }
    }
    
    /**
     * Keeps the footer when it is not GONE and hides the bar. Otherwise it shows the bar. Either
     * way exactly one of the two is visible afterwards.
     */
    private void setStatusBottomVisibility(){
    	if( footerView.getVisibility() != View.GONE){
        	rl_task_status_bottom.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);	
		}else{
			rl_task_status_bottom.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
		}
    }
    
    /**
     * Reads the bar's current visibility and then sets both views to match, so exactly one of the
     * footer and bar is visible.
     */
    public void resetListFooterAndBottom() {
      if(rl_task_status_bottom.getVisibility() == View.VISIBLE){
           isBottomVisible = true;
      }else{
           isBottomVisible = false;
      }
      if (isBottomVisible) {
          rl_task_status_bottom.setVisibility(View.VISIBLE);
          footerView.setVisibility(View.GONE);
      } else {
          rl_task_status_bottom.setVisibility(View.GONE);
          footerView.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Result code 110 comes from the contact picker and is handled whatever the request code.
      // The picked contacts replace newSelectedList, are appended to the grid, and open the panel
      // with the OK button.
      if (resultCode == 110)
        {
        	ArrayList<ContactInfo> temp = data.getParcelableArrayListExtra(
                    "key_result_to_taskflow");
        	if( temp != null && temp.size()>0){
        		if( newSelectedList != null && newSelectedList.size() > 0){
        			newSelectedList.clear();
        		}
        		editTaskMember = true;
        		selectedList.addAll(temp);
        		newSelectedList.addAll(temp);
        		mAdapter.setmContactList(selectedList);
                mAdapter.notifyDataSetChanged();
                mEditOKBtn.setVisibility(View.VISIBLE);
                rl_edit_layout.setVisibility(View.VISIBLE);
        	}
        	
        }else if(resultCode == RESULT_OK){
        	if( requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
        		 
        		// The camera result gives no path, so the path saved in onTakePicture is used.
        		// Nothing happens if that file does not exist.
        		if( mImagePath != null && (new File(mImagePath)).exists() == true ){
        			if(judgeTaskComplete()) {
                        return;
                    }
                    // Five random characters, "-", then a random int that may be negative, such as
                    // "aB3xZ--42". Server echoes are matched back to the local row by this id.
                    String packetId = StringUtils.randomString(5) + "-" + new Random().nextInt();
                    Uri uri = DaoFactory.getTaskDaoInstance(mContext).insertMessage2db(user,
                            mTaskCircle.getTaskID(), STATUS_PIC, mImagePath, packetId,
                            SENDING);
                    // The local row id of the inserted message. updateSendingStatus finds the list
                    // item by this value when the upload finishes.
                    int _id = (int) ContentUris.parseId(uri);
                    notifyAdapterDataChanged(STATUS_PIC, mImagePath, _id, SENDING, packetId);
                    sendPicMessage(_id, mImagePath, packetId, STATUS_PIC);
        		}
        	}else if( requestCode == PICTRUE_CHOOSE_ACTIVITY_REQUEST_CODE){
        		if(judgeTaskComplete()) {
                    return;
                }
                Bundle bundle = data.getExtras();
                ArrayList<String> list = bundle.getStringArrayList("path_list");
        		// Only the first path returned by the picker is sent.
        		String filePath = list.get(0);
        		
                String packetId = StringUtils.randomString(5) + "-" + new Random().nextInt();
                Uri uri = DaoFactory.getTaskDaoInstance(mContext).insertMessage2db(user,
                        mTaskCircle.getTaskID(), STATUS_PIC, filePath, packetId, SENDING);
                int _id = (int) ContentUris.parseId(uri);
                Log.e("pic_id", "" + _id);
                notifyAdapterDataChanged(STATUS_PIC, filePath, _id, SENDING, packetId);
                sendPicMessage(_id, filePath, packetId, STATUS_PIC);
                
        	}
        }
    }
	
	/**
	 * 刷新任务详情页面
	 */
	public void refreshTaskStatus() {
		// Fetches messages newer than the newest stored server id. With an empty list the anchor
		// is 0 and the prior count is used, and in that case the request fills the first page.
		if (isRefreshing || isLoading) {
			return;
		}

		isRefreshing = true;
		if (mChangedMessages != null) {
			if (mChangedMessages.size() == 0) {
				task_final_message_id = 0;
			} else {
				task_final_message_id = DaoFactory.getTaskDaoInstance(mContext)
						.queryTaskFinalMessageID(taskId);
			}
		}
		// The count stays 0 when an anchor id exists. Only the empty case passes
		// mTaskStatusPriorCount.
		int count = 0;
		if (task_final_message_id == 0) {
			count = mTaskStatusPriorCount;
		}
		mEngine.getTimeline(taskId, 0, count, task_final_message_id,
				0, ProfileDO.getInstance().getUid(),
				new TaskFlowRequestInterface.GetTimelineCallback() {
					@Override
					public void getTimelineCallback(Task taskCircle,
							List<TaskMessage> statusList,
							TaskResult taskResult, String result) {
						// Clears the guard before anything else so a failed reply does not block
						// later requests.
						isRefreshing = false;
						mListView.stopLoadMore();
						if (!TextUtils.isEmpty(result)) {
							MyLogger.getLogger().e(result);
							if (taskResult.getResult() == 0) {
								if (statusList == null
										|| statusList.size() == 0) {
									return;
								}else{
								    insertDBAndUpdateUI(statusList);
								}
							} else {
							    if(!taskResult.getErrorMsg().contains("不存在"))
				            	{
							        changeHandlerMessage(taskResult.getErrorMsg());
				            	}
							}
						} else {
							changeHandlerMessage(getResources().getString(
									R.string.network_connect_toolong));
						}
					}
				});
	}
	
	/**
	 * 将从服务器上刷到的数据放到数据库，并更新TaskContentAcitity中的ui
	 * @param statusList
	 */
	private void insertDBAndUpdateUI(List<TaskMessage> statusList){
	    // Stores the fetched messages and uses the list the DAO returns to update the screen.
	    ArrayList<TaskMessage> messages =DaoFactory.getTaskDaoInstance(mContext).insertTaskMessage(statusList, taskId);
        if(messages!=null && messages.size()>0){
            mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
            // When items are already shown, each returned message first tries to match an unsent
            // local item, one with messageId 0, by packet id. A match takes the server id, success
            // status and read flag.
            if (mChangedMessages.size() != 0) {  // when msg has been load
                ArrayList<TaskMessage> temp = new ArrayList<TaskMessage>();
                int i = 0;
                for (; i < messages.size(); i++) {
                    int position = 0;
                    for (position = 0; position < mChangedMessages.size(); position++) {
                        if (mChangedMessages.get(position).getmStatus().getMessageId() == 0
                                && !TextUtils.isEmpty(messages.get(i).getPacketId())
                                && !TextUtils.isEmpty(mChangedMessages.get(position).getmStatus()
                                        .getPacketId())
                                && messages.get(i).getPacketId()
                                .equals(mChangedMessages.get(position).getmStatus().getPacketId())) {
                            mChangedMessages.get(position).getmStatus()
                                    .setMessageId(messages.get(i).getMessageId());
                            mChangedMessages.get(position).getmStatus().setStatus(SEND_SUCCESS);
                            mChangedMessages.get(position).getmStatus()
                                    .setRead(messages.get(i).getRead());
                            break;
                        }
                    }
                    // At the first message that matches nothing, it and every later message are
                    // appended. For [m1 echo, m2, m3], m1 updates its local item and m2 and m3 are
                    // added.
                    if (position == mChangedMessages.size()) {
                        for (int k = i; k < messages.size(); k++) {
                            temp.add(messages.get(k));
                        }
                        break;
                    } else {
                        // 已在原位置更新状态，不再重复添加
                    }
                }
                if (temp != null && temp.size() > 0) {
                    addStatusAfter(temp);
                    mStatusAdapter.notifyDataSetChanged();
                }
            } else {
                addStatusAfter(messages);
                mStatusAdapter.notifyDataSetChanged();
            }
            mListView.setSelection(mListView.getCount());
            setStatusBottomVisibility();
        }
        
        // The task row's latest content, type and author come from the last fetched message,
        // whatever the DAO returned.
        DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(statusList.get(statusList.size()-1).getContent(), 
        		statusList.get(statusList.size()-1).getContentType(), 
        		statusList.get(statusList.size()-1).getUser().getUserName(), 
        		taskId);
	}
	
	 /**
	  * Reads the TaskPushMessage parcelable under "pushmessage". Type 5 means the task was
	  * deleted, so the screen finishes. Every other type is merged through handlePushInfo.
	  */
	 private BroadcastReceiver notifyBroadCastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		logger.d("BroadCast OnReceive");
    		Bundle bundle= intent.getExtras();
    		TaskPushMessage pushMessage = null;
    		if(bundle !=null)
    		{
    			pushMessage = (TaskPushMessage) bundle.getParcelable("pushmessage");

    		}else{
    			logger.d("BroadCast OnReceive传来的bundle为空");
    		}
    		
    		if(pushMessage != null){
    			if(pushMessage.getContentType() == 5) { // 删除任务推送
    				logger.d("BroadCast OnReceive：删除任务推送");
    				finish();
    			}else{
    				handlePushInfo(pushMessage);
    			}
    		}
    	}
    };
	
	/**
	 * Each push reads only local rows newer than the last shown _id. Archive pushes also switch
	 * the UI to archived, and unlisted types also reload the task info as a push.
	 */
	public void handlePushInfo(TaskPushMessage pushMessage){
		int since_id = 0;
		if( mChangedMessages != null ){
			if( mChangedMessages.size() == 0 ){
	        	since_id = 0;
	        }else{
	        	since_id = mChangedMessages.get(mChangedMessages.size()-1).getmStatus().get_id();
	        }
		}
    	switch(pushMessage.getContentType()){
	        case STATUS_TEXT:
	        	logger.d("文本推送消息");
	        	addDataBaseStatus(taskId,since_id);
	            break;
	        case STATUS_PIC:
	        	logger.d("图片推送消息");
	        	addDataBaseStatus(taskId,since_id);
	            break;
	        case STATUS_AUDIO:
	        	logger.d("音频推送消息");
	        	addDataBaseStatus(taskId,since_id);
	            break;
	        case STATUS_COMPLETE:
	        	logger.d("将任务标识为归档推送");
	        	addDataBaseStatus(taskId,since_id);
            	setTaskComplete();
	            break;
	        // PUSH_TYPE makes updateTaskStatusUI leave the edit inputs alone while the user is
	        // editing.
	        default:
	        	addDataBaseStatus(taskId,since_id);
	        	updateTaskInfo(PUSH_TYPE);
	    		break;
    	}
	}
    
    /**
     * Used to start recording 200 ms after the press, so a quick tap can cancel the start before
     * it runs.
     */
    private Handler mHandler = new Handler();
    
    /**
     * On ringing while the recording overlay is visible, resets the press-to-speak button and
     * discards the recording. Other call states are ignored.
     */
    private BroadcastReceiver login_stateBroadcastReceiver = new BroadcastReceiver() {

 		@Override
 		public void onReceive(Context arg0, Intent intent) {
 			logger.d("-------------BroadCastOnReceive");
 			TelephonyManager tm = (TelephonyManager) arg0.getSystemService(Context.TELEPHONY_SERVICE);
 			switch (tm.getCallState()) {
 			case TelephonyManager.CALL_STATE_RINGING:
 				logger.d("BroadCastOnReceive中TelephonyManager.CALL_STATE_RINGING");
 				if (recordingContainer.getVisibility() == View.VISIBLE) {
                     findViewById(R.id.ll_task_press_to_speak).setBackgroundResource(
                             R.drawable.msg_bth_toolbar_talk_nm);
                     ((TextView) findViewById(R.id.tv_task_voicetips)).setText(R.string.msg_msg_voice_press_speak);
                     recordingContainer.setVisibility(View.INVISIBLE);
                     try {
                         if (voiceRecorder.isRecording()) {
                             voiceRecorder.discardRecording();
                         }
                     } catch (Exception e) {
                         MyLogger.getLogger(getLocalClassName()).e("onResume()中voiceRecorder", e);
                     }
                 }
 				break;
 			default:
 				break;
 			}
		}
	};
	
	/**
	 * Shows the name or the default hint. It refreshes the edit inputs and members unless this is
	 * a push while the OK button is visible. Then it updates the deadline and applies the archived
	 * state.
	 */
	private void updateTaskStatusUI(int type) {
		if( mTaskCircle != null ){
			if (TextUtils.isEmpty(mTaskCircle.getTaskName().trim())) {
				taskNameTv.setText("");
    			taskNameTv.setHint(R.string.task_default_name);
    		}else{
    			taskNameTv.setText(mTaskCircle.getTaskName());
    		}
    		if( type != PUSH_TYPE || mEditOKBtn.getVisibility() != View.VISIBLE ){
    			setTaskEditInfo(mTaskTitle,getResources().getString(R.string.task_default_name),mTaskCircle.getTaskName());
	    		setTaskEditInfo(mTaskDes,getResources().getString(R.string.task_default_des),mTaskCircle.getDescription());
	    		addMembeInfo();
	    		
	        	mAdapter.setmContactList(selectedList);
	            mAdapter.notifyDataSetChanged();
    		}
            updateTaskDeadline();
            if( mTaskCircle.getComplete() == 1 ){
            	setTaskComplete();
            }
    	}
	}
	/**
	 * Converts the deadline in epoch milliseconds to "year/month/day" in GMT+8, with the month
	 * shifted from 0-based. An instant at 16:30 UTC falls on the next day here, since 16:30 plus 8
	 * hours is 00:30.
	 */
	private void getTaskNewDeadline(){
		int year ,month ,day;
		if (mTaskCircle != null && mTaskCircle.getDeadLine() != 0) {
            Calendar mCalendar  = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            mCalendar.setTimeInMillis((mTaskCircle.getDeadLine()));
            year  =  mCalendar.get(Calendar.YEAR);
            month=   mCalendar.get(Calendar.MONTH)+1;//java月份是从0-11
            day  =   mCalendar.get(Calendar.DAY_OF_MONTH);         
            mTask_DeadlineString = year+"/"+month+"/"+day;
        }else{
        	mTask_DeadlineString = "";
        }
	}
	/**
	 * Updates only whichever of the footer and bottom bar is visible. The underline views are left
	 * as they were.
	 */
	private void updateTaskDeadline(){
        getTaskNewDeadline();
        if(footerView.getVisibility()==View.VISIBLE){
        	if (mTaskCircle != null && mTaskCircle.getDeadLine() != 0) {
        		rl_deadline_layout.setVisibility(View.VISIBLE);
            	rl_no_deadline_layout.setVisibility(View.GONE);
                tv_deadline.setText(mTask_DeadlineString);
            }else{
            	rl_deadline_layout.setVisibility(View.GONE);
            	rl_no_deadline_layout.setVisibility(View.VISIBLE);
            }
        }else{
        	if (mTaskCircle != null && mTaskCircle.getDeadLine() != 0) {
            	rl_deadline_layout_bottom.setVisibility(View.VISIBLE);
            	rl_no_deadline_layout_bottom.setVisibility(View.GONE);
            	tv_deadline_bottom.setText(mTask_DeadlineString);
            }else{
            	rl_deadline_layout_bottom.setVisibility(View.GONE);
            	rl_no_deadline_layout_bottom.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * Rounds to the nearest pixel. At density 1.5, 38 dp gives 57 + 0.5 = 57.5, which truncates to
	 * 57.
	 */
	public int dip2px(float dpValue) {
		return (int) (scale * dpValue + 0.5f);
	}
	
	/**
	 * Shows the icon row and slides icon i from 0 to dis + 50dp·i while fading from 0.3 to 1 over
	 * 200 ms. At density 2 the icons end at 76, 176, 276, 376 and 476 px.
	 */
	@SuppressWarnings("deprecation")
	private void startAnim() {

		int dis = dip2px(38);
		findViewById(R.id.rl_task_operator_icon).setVisibility(View.VISIBLE);
		for (int i = 0; i < imageViewList.size(); i++) {
			findViewById(resList.get(i)).setVisibility(View.VISIBLE);
			AnimatorSet set = new AnimatorSet();  

			ObjectAnimator translateAnimator =ObjectAnimator.ofFloat(imageViewList.get(i), "translationX",0f, dis+dip2px(50)*i);
			translateAnimator.setInterpolator(new AccelerateInterpolator());
			ObjectAnimator alphaAnimator =ObjectAnimator.ofFloat(imageViewList.get(i), "alpha", 0.3f,1f);
			
			set.playTogether(translateAnimator, alphaAnimator);
			set.setDuration(200);  
			set.start();
		}
		// Records whether the icon row is open. startAnim sets it and closeAnim clears it.
		addFlag = true;
		
	}
	
	/**
	 * Hides the input panel at once, then slides each icon back to 0 while fading out. When a
	 * slide ends, the row and all icons are set to GONE.
	 */
	private void closeAnim() {
		int dis = dip2px(38);
		
		findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
		findViewById(R.id.ll_task_press_to_speak).setVisibility(View.GONE);
        findViewById(R.id.rl_task_edittext_layout).setVisibility(View.GONE);
		
		for (int i = 0; i < imageViewList.size(); i++) {
			AnimatorSet set = new AnimatorSet();  
			ObjectAnimator translateAnimator =ObjectAnimator.ofFloat(imageViewList.get(i), "translationX",dis+dip2px(50)*i, 0f);
			
			ObjectAnimator alphaAnimator =ObjectAnimator.ofFloat(imageViewList.get(i), "alpha", 1f,0f);
			alphaAnimator.setInterpolator(new DecelerateInterpolator());
			
			set.playTogether(translateAnimator, alphaAnimator);
			set.setDuration(200);  
			set.start();
			translateAnimator.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator arg0) {
				}
				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
				@Override
				public void onAnimationEnd(Animator arg0) {
					findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
					for (int i = 0; i < resList.size(); i++) {
						findViewById(resList.get(i)).setVisibility(View.GONE);
					}
				}
				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		}
		addFlag = false;
	}

	/**
	 * @param v
	 */
	public void onChoosePicture(View v) {
		// The "from" extra 2 is read by the photo chooser. The chosen paths return as "path_list"
		// under the gallery request code.
		Intent intent = new Intent();
		intent.setClass(this, MailAttachmentChoosePhotoActivity.class);
		intent.putExtra("from", 2);
		startActivityForResult(intent,
				PICTRUE_CHOOSE_ACTIVITY_REQUEST_CODE);
	}
	
	public void onTakePicture(View v) {

		File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH,
				"MyCameraApp");
		// If the folder neither exists nor can be created, nothing happens and no camera is
		// opened.
		if (mediaStorageDir.exists()||mediaStorageDir.mkdirs()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is "IMG_" + yyyyMMdd_HHmmss + ".jpg", so two shots taken in the same
			// second use the same file.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			File mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
			Uri fileUri = Uri.fromFile(mediaFile);     
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// Saved because the camera result does not return the path. onActivityResult reads it
			// back.
			mImagePath = mediaFile.getAbsolutePath();
			startActivityForResult(intent,
							CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * 标识任务完成
	 * @param v
	 */
	public void onTaskComplete(View v) 
	{
		// Only the creator, matched by a case-insensitive uid compare, gets the confirm dialog.
		// Everyone else sees a notice that only the creator can do this.
		if (ProfileDO.getInstance().getUid().equalsIgnoreCase(mTaskCircle.getCreatorUid()))
		{
			mConfirmTaskCompleteDialog = DialogFactory.getTaskCompleteConfirmDialog(this,getResources().getString(R.string.task_mark_as_organized), 
	        		String.format(getResources().getString(R.string.task_confirm_mark_as_organized)),
	        		getResources().getString(R.string.cancel), getResources().getString(R.string.ok), 
	        		null,
	        		new View.OnClickListener() {
	
	        	              @Override
	        	              public void onClick(View v) {
                                  // Checks the stored archive flag again on confirm, so a task
                                  // archived in the meantime is not archived twice.
                                  if (judgeTaskComplete()) {
                                      return;
                                  }
	        	                  // A new packet id is made for the archive request. The matching
	        	                  // local row is inserted only after the server confirms.
	        	                  String packetId = StringUtils.randomString(5) + "-"
	        	                          + new Random().nextInt();
	        	                  sendTaskCompleteInfo2Server(packetId, ProfileDO.getInstance()
	        	                          .getUid(), mTaskCircle.getTaskID());
                              } });
			showConfirmTaskCompleteDialog();
		}
		else
		{
			mConfirmTaskCompleteDialog = DialogFactory.getBasicMessageDialog(this, null, 
					getResources().getString(R.string.task_only_creator_can_do_this_operator), 
					getResources().getString(R.string.ok), 
					new View.OnClickListener() {
				
	      	              @Override
	      	              public void onClick(View v) {
	      	            	mConfirmTaskCompleteDialog.dismiss();
	      	            	if (mConfirmTaskCompleteDialog != null)
	      	            	{
	      	            		mConfirmTaskCompleteDialog = null;
	      	            	}
	      	              }});
			
			showConfirmTaskCompleteDialog();
		}
	}
	
	/**
	 * 显示标识任务完成确认框
	 */
	private void showConfirmTaskCompleteDialog()
	{
		// Shows the dialog only when it exists and is not already showing, so repeated calls do
		// not stack it.
		if (mConfirmTaskCompleteDialog != null && !mConfirmTaskCompleteDialog.isShowing())
		{
			mConfirmTaskCompleteDialog.show();
		}
	}
	
    private void hideDialog(Dialog dialog) {
        if(dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
	/**
	 * Appends one message, scrolls to the end and decides again between the footer and bottom bar.
	 * An archive message also switches the UI to archived. A null message is ignored.
	 */
	public void addTaskStatus(TaskMessage mStatus){
		 ArrayList<TaskMessage> messages  =  new ArrayList<TaskMessage>();
		 if( mStatus != null ){
			messages.add(mStatus);
			mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
			addStatusAfter(messages);
	    	mStatusAdapter.notifyDataSetChanged();
	    	mListView.setSelection(mListView.getCount());
	    	setStatusBottomVisibility();
	    	if( mStatus.getContentType() == STATUS_COMPLETE ){
	    		setTaskComplete();
	    	}
		 }
	}

    /*
     * 发送文本聊天消息
     */
    public void sendTextMessage(View v) {
        // Reads the archive flag from the provider first. For an archived task the panel is closed
        // and a toast shown.
        if(judgeTaskComplete()) {
            return;
        }
        // Empty text after trimming is rejected. The list item shows the trimmed text, while the
        // stored row and the request carry the text as typed.
        String content = messageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            changeHandlerMessage("不能发送空的进展");
            return;
        }
        if (checkInput(content)) {// 检查输入值
            hideSoftInput(messageEditText);
            resetBottomVisible();
            String packetId = StringUtils.randomString(5) + "-" + new Random().nextInt();
            findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
            // The row is stored with SENDING before the request, so the message exists locally
            // even if the upload fails.
            Uri uri = DaoFactory.getTaskDaoInstance(mContext).insertMessage2db(user,
                    mTaskCircle.getTaskID(), STATUS_TEXT, messageEditText.getText().toString(),
                    packetId, SENDING);
            int _id = (int) ContentUris.parseId(uri);
            notifyAdapterDataChanged(STATUS_TEXT, content, _id, SENDING, packetId);
            sendTextMessage2Server(_id, ProfileDO.getInstance().getUid(),
                    mTaskCircle.getTaskID(), messageEditText.getText().toString(), packetId);
            // The box is cleared only after a send has been started.
            messageEditText.setText("");
        }
    }
    
    /**
     * 输入字符检查，检查长度
     * 
     * @param content
     * @return
     */
    private boolean checkInput(String content) {
        // Text longer than MAX_TEXT_LENGTH shows a toast and is not sent. 1001 characters fail and
        // 1000 pass.
        boolean valid = true;
        if (content.length() > MAX_TEXT_LENGTH) {
            Toast.makeText(
                    this,
                    getString(R.string.content_too_long, MAX_TEXT_LENGTH),
                    Toast.LENGTH_LONG).show();
            valid = false;
        }
        return valid;
    }
    
    public void sendAudio(int length) {
        logger.d("send audio" + length);
        if (judgeTaskComplete()) {
            return;
        }
        // The recorder turns the length into the recorded file's path, and the audio row stores
        // that length.
        String filePath = voiceRecorder.getVoiceFileName(length);
        String packetId = StringUtils.randomString(5) + "-" + new Random().nextInt();
        Uri uri = DaoFactory.getTaskDaoInstance(mContext).insertAudio2db(user,
                mTaskCircle.getTaskID(), STATUS_AUDIO, filePath, packetId, length);
        int _id = (int) ContentUris.parseId(uri);
        // 服务器发送音频
        sendAudioMessage(_id, filePath, packetId, STATUS_AUDIO, length);
        // The upload starts before the list item is added. Its callback arrives later and finds
        // the item by _id.
        notifyAdapterDataChanged(STATUS_AUDIO, filePath, length, _id, SENDING, packetId);
        findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
    }

    /*
     * 发送文本消息到服务器
     */
    public void sendTextMessage2Server(final int id,final String uid,long taskID,String content,final String packetId){
    	// Posts uid, task id, content, group code as org_id, and the packet id.
    	String server_url = XmppConfig.getInstance().getTaskFlowHost()+SERVER_URL;
    	String url = server_url+"status/create.json";
    	SendTextMessageTask task = new SendTextMessageTask(id,packetId,content);
        task.addNameValuePair("uid", uid);
        task.addNameValuePair("task_id", Long.toString(taskID));
        task.addNameValuePair("content", content);
		String gid = ProfileDO.getInstance().getGroupCode();
        task.addNameValuePair("org_id",gid);
		task.addNameValuePair("packetid", packetId);
		// The x-sign header is the MD5 of group code, uid and the signing constant joined in that
		// order.
		task.addHeadValuePair("x-sign",MD5.Md5(gid+uid+TASKFLOW_BIGDATA_SERVER_SECRET));
        logger.d("TaskContentActivity发送网络请求：url="+url);
        task.execute(url);
    }
    
    /**
     * Handles the reply to a text post. A non-200 code, an empty body, a non-zero result or an
     * unreadable body marks the item and row failed. Success stores the server id and create time.
     */
    private class SendTextMessageTask extends TaskFlowHttpPostTask {
		String packetId;
		String content;
		int id;

		public SendTextMessageTask(int id, String packetId, String content) {
			this.packetId = packetId;
			this.content = content;
			this.id = id;
		}

		@Override
		protected void onPostExecute(String result) {
			int responseCode = getResponseCode();
			if (responseCode != 200) {
                updateSendingStatus(id, SEND_FAILED);
                DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId, 0L,
                        false, 0L);
				return;
			}
			if (TextUtils.isEmpty(result)) {
                updateSendingStatus(id, SEND_FAILED);
                DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId, 0L,
                        false, 0L);
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				if (object.getInt("result") == 0) {
					long messageid = 0;
					long createTime = 0;
					// A missing status_id or create_time is stored as 0.
					if (object.has("status_id")) {
						messageid = object.getLong("status_id");
					}
					if (object.has("create_time")) {
						createTime = object.getLong("create_time");
					}
                    updateSendingStatus(id, SEND_SUCCESS);
                    DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId,
                            messageid, true, createTime);
					// The task row's latest content becomes this text after a successful send.
					DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(
							content, STATUS_TEXT, mTaskCircle.getTaskID());
				} else {
                    updateSendingStatus(id, SEND_FAILED);
                    DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId, 0L,
                            false, 0L);
				}
			} catch (Exception e) {
				MyLogger.getLogger(getLocalClassName()).e("SendTextMessageTask", e);
                updateSendingStatus(id, SEND_FAILED);
                DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId, 0L,
                        false, 0L);
			}
		}
    }
    
    /**
     * Searches the shown items for the local _id and sets its status. If no item has that id,
     * nothing changes and the adapter is not notified.
     */
    private void updateSendingStatus(int id, int status){
    	if(mChangedMessages != null && mChangedMessages.size()>0){
    		int j;
	    	for(j=0;j < mChangedMessages.size();j++){
				if(id == mChangedMessages.get(j).getmStatus().get_id()){
					break;
				}
			}
	    	if(j < mChangedMessages.size()){
	    		mChangedMessages.get(j).getmStatus().setStatus(status);
	    		mStatusAdapter.notifyDataSetChanged();
	    	}
    	}
    }

    /*
     * 发送音频消息
     */
    public void sendAudioMessage(final int id,String filePath,String packetId,final int contentType,final int audioDuration){
    	TaskFlowRequestEngine engine = new TaskFlowRequestEngine();
    	
    	// The name keeps its leading slash, so "/a/b/v.amr" gives "/v.amr".
    	int pos = filePath.lastIndexOf("/");
    	String filename = filePath.substring(pos);
    	engine.createMediaDynamic(this,packetId,ProfileDO.getInstance().getUid(), mTaskCircle.getTaskID(), contentType, filename, audioDuration, new File(filePath), new TaskFlowRequestInterface.CreateMediaDynamicCallback() {
			
			@Override
			public void createMediaDynamicCallback(TaskResult taskResult,
					String result, String packetID, long messageID) {
				logger.d("sendAudioMessage--result:"+result+",messageId : "+messageID);
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject object = new JSONObject(result);
						if(object.getInt("result")==0){
							long messageid = 0;
							String audioUrl ="";
							long createTime = 0;
							// Success stores the server id, audio URL and create time. Fields
							// missing from the reply fall back to 0 or "".
							if(object.has("status_id")) {
		                        messageid = object.getLong("status_id");
		                    }
		                    if(object.has("audio_url")) {
		                        audioUrl = object.getString("audio_url");
		                    }
		                    if(object.has("create_time")) {
		                    	createTime = object.getLong("create_time");
		                    }
							/* 发送成功
		                     * 1.数据库中消息发送成功，更新数据库
		                     * 2.数据库中任务表对应最后一条任务动态信息更新
		                     * 3.Layout中adapter中状态更新
		                     * */
	                        updateSendingStatus(id, SEND_SUCCESS);
	                        DaoFactory.getTaskDaoInstance(mContext).updateAudioMessage(packetID, messageid, true, audioUrl, createTime);
                            // After a successful upload the task row's latest content becomes
                            // "[语音]".
                            DaoFactory.getTaskDaoInstance(mContext).updateTaskTable("[语音]", STATUS_AUDIO, mTaskCircle.getTaskID());
							
						}else{
							/* 发送失败
		                     * 1.数据库中消息发送失败，更新数据库
		                     * 2.Layout中adapter中状态更新
		                     * */
							updateSendingStatus(id, SEND_FAILED);
							DaoFactory.getTaskDaoInstance(mContext).updateAudioMessage(packetID, 0, false, null, 0);
						}
					} catch (JSONException e) {
						MyLogger.getLogger(getLocalClassName()).e("sendAudioMessage", e);
						updateSendingStatus(id, SEND_FAILED);
						DaoFactory.getTaskDaoInstance(mContext).updateAudioMessage(packetID, 0, false, null, 0);
					}
				}else{
					/* 发送失败
                     * 1.数据库中消息发送失败，更新数据库
                     * 2.Layout中adapter中状态更新
                     * */
					updateSendingStatus(id, SEND_FAILED);
					DaoFactory.getTaskDaoInstance(mContext).updateAudioMessage(packetID, 0, false, null, 0);
				}
			}
			
			@Override
			public void uploadProgress(int progess) {
			}
		});
    }
    
    /*
     * 发送图片消息
     */
    public void sendPicMessage(final int id,String filePath,String packetId,final int contentType){
    	// Uploads a picture with duration 0. Success needs status_id plus thumbnail_pic and
    	// original_pic as JSON-array strings. If any is missing, the failure path runs.
    	TaskFlowRequestEngine engine = new TaskFlowRequestEngine();
    	int pos = filePath.lastIndexOf("/");
    	String filename = filePath.substring(pos);
    	engine.createMediaDynamic(this, packetId,ProfileDO.getInstance().getUid(), mTaskCircle.getTaskID(), contentType, filename, 0, new File(filePath), new TaskFlowRequestInterface.CreateMediaDynamicCallback() {
			
			@Override
			public void uploadProgress(int progess) {
			}
			
			@Override
			public void createMediaDynamicCallback(TaskResult taskResult,
					String result, String packetID, long messageID) {
				if(!TextUtils.isEmpty(result)){
					try {
						JSONObject object = new JSONObject(result);
						if(object.getInt("result")==0){
							long messageid = object.getLong("status_id");
							
							/* 图片返回的是一个json数组 获取数组中的第一个元素 ，作为缩略图和原图的地址*/
							String thumbnailPic = new JSONArray(object.getString("thumbnail_pic")).get(0).toString();
							// Only the first element of each array is stored, as the thumbnail and
							// original URLs.
							String originalPic = new JSONArray(object.getString("original_pic")).get(0).toString();
							
							long createTime = 0;
							if(object.has("create_time")) {
								createTime=object.getLong("create_time");
		                    }
							/* 发送成功
		                     * 1.数据库中消息发送成功，更新数据库
		                     * 2.数据库中任务表对应最后一条任务动态信息更新
		                     * 3.Layout中adapter中状态更新
		                     * */
                            updateSendingStatus(id, SEND_SUCCESS);
                            DaoFactory.getTaskDaoInstance(mContext).updatePicMessage(packetID,
                                    messageid, true, originalPic, thumbnailPic, createTime);
							DaoFactory.getTaskDaoInstance(mContext).updateTaskTable("[图片]", STATUS_PIC, mTaskCircle.getTaskID());
						}else{
							/* 发送失败
		                     * 1.数据库中消息发送失败，更新数据库
		                     * 2.Layout中adapter中状态更新
		                     * */
							updateSendingStatus(id, SEND_FAILED);
							// On failure the row keeps the message id the upload callback reported
							// and clears the URLs.
							DaoFactory.getTaskDaoInstance(mContext).updatePicMessage(packetID, messageID, false, null, null,0);
						}
					} catch (JSONException e) {
						MyLogger.getLogger(getLocalClassName()).e("sendPicMessage", e);
						updateSendingStatus(id, SEND_FAILED);
						DaoFactory.getTaskDaoInstance(mContext).updatePicMessage(packetID, messageID, false, null, null,0);
					}
				}else{
					/* 发送失败
                     * 1.数据库中消息发送失败，更新数据库
                     * 2.Layout中adapter中状态更新
                     * */
					updateSendingStatus(id, SEND_FAILED);
					DaoFactory.getTaskDaoInstance(mContext).updatePicMessage(packetID, messageID, false, null, null,0);
				}
			}
		});
    }
    
    /**
     * Posts complete_state 1 for the task, signed the same way as text posts.
     */
    public void sendTaskCompleteInfo2Server(final String packetId,String uid,long taskId)
    {
        MarkTaskAsCompleteTask task = new MarkTaskAsCompleteTask(packetId);
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
    	String url = server_url + "status/complete.json";
    	task.addNameValuePair("uid", uid);
    	task.addNameValuePair("task_id", Long.toString(taskId));
		String gid = ProfileDO.getInstance().getGroupCode();
    	task.addNameValuePair("org_id",gid);
    	task.addNameValuePair("complete_state","1");
    	task.addHeadValuePair("x-sign",MD5.Md5(gid+uid+TASKFLOW_BIGDATA_SERVER_SECRET));
    	task.execute(url);
    }
    /**
     * Handles the reply to an archive request. On result 0 it marks the task archived in memory
     * and locally, inserts an archive row with the server id, and appends it to the list.
     */
    private class MarkTaskAsCompleteTask extends TaskFlowHttpPostTask{
    	
    	private String packetId;
    	
    	public MarkTaskAsCompleteTask(String packetId)
    	{
    		this.packetId = packetId;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);
    		int responseCode = getResponseCode();
            // A non-200 code or an empty body shows a failure toast and changes nothing locally.
            if (responseCode != 200) {
            	changeHandlerMessage("标识任务归档失败");
            	return;
            }
            /*判断服务器是否收到命令*/
	        if(TextUtils.isEmpty(result))
	        {
                changeHandlerMessage("标识任务归档失败");
	            return;
	        }
            try {
                JSONObject object = new JSONObject(result);
                long messageid = 0;
                long createTime = 0;
                if (object.getInt("result") == 0) {
                    if (object.has("status_id")) {
                        messageid = object.getLong("status_id");
                    }
                    if (object.has("create_time")) {
                        createTime = object.getLong("create_time");
                    }
                    // The archive row is inserted after this update, with the same packet id and
                    // the server's message id.
                    DaoFactory.getTaskDaoInstance(mContext).updateMessageTableStatus(packetId, messageid,
                            true, createTime);
                    // 修改本地任务状态
                    mTaskCircle.setComplete(TASK_IS_COMPLETE);
                    int _id = (int) ContentUris.parseId(DaoFactory.getTaskDaoInstance(mContext)
                            .insertMessage2db(user, mTaskCircle.getTaskID(), STATUS_COMPLETE, "",
                                    packetId, messageid, TARGET_STATUS_ZERO));
                    notifyAdapterDataChanged(STATUS_COMPLETE, "", _id, TARGET_STATUS_ZERO, packetId);
                    // The task row's latest content becomes the archive text, with the archive
                    // flag and the server's create time.
                    DaoFactory.getTaskDaoInstance(mContext).updateTaskTable("将任务标记为已归档",
                            STATUS_COMPLETE, TASK_IS_COMPLETE, createTime,
                            mTaskCircle.getTaskID(),getLocalClassName());
                } else {
                	changeHandlerMessage("标识任务归档失败");
                }
            } catch (Exception e) {
                MyLogger.getLogger(getLocalClassName()).e("MarkTaskAsCompleteTASK", e);
            }
		}
    }
    /*
     * 添加一条任务动态并刷新界面
     */
    @SuppressWarnings("static-access")
    public void notifyAdapterDataChanged(final int contentType, final String content, int _id, int status, final String packetId ){
    	 
    	// The message is stamped with the current time and the signed-in user. It is appended
    	// through addTaskStatus, which also archives the UI for archive messages.
    	TaskMessage taskMessage = new TaskMessage(contentType, content, System.currentTimeMillis(), user, _id, status, packetId);
    	addTaskStatus(taskMessage);
    	if( contentType == STATUS_COMPLETE ){
    		logger.d("TaskContentActivity中标识任务归档");
    		setTaskComplete();
    	}
    }
    
    //words need to say 	time of record
    public void notifyAdapterDataChanged(final int contentType, final String content,final int audioTime, int _id, int status, final String packetId ){
    	// Same as the other overload, but the message also carries the recording length in seconds
    	// for audio items.
    	logger.d("TaskContentActivity中添加任务动态:contenttype="+contentType+",content="+content+",packetId="+packetId);
    	TaskMessage taskMessage = new TaskMessage(contentType, content, System.currentTimeMillis(), user,audioTime, _id, status, packetId);
    	addTaskStatus(taskMessage);
    }
    
    /**
     * Each icon stops audio playback and hides the icon row at once, without the closing
     * animation.
     */
    private class MyImgClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v){
			switch (v.getId()) {
	    	case R.id.task_iv_text: // 文本
	    		if (mPlayer != null) {
	            	mPlayer.removeAllTask();
	            }
	    		findViewById(R.id.ll_task_whole_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_task_press_to_speak).setVisibility(View.GONE);
				findViewById(R.id.rl_task_edittext_layout).setVisibility(View.VISIBLE);
				showSoftInput(messageEditText);
				// Always-scroll keeps the newest item in view while the keyboard resizes the list.
				mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				setBottomGone();
				findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
				break;
	    	// Shows the press-to-speak button in place of the text box.
	    	case R.id.task_iv_audio: // 语音
	    		if (mPlayer != null) {
	            	mPlayer.removeAllTask();
	            }
	    		findViewById(R.id.ll_task_whole_bottom).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_task_press_to_speak).setVisibility(View.VISIBLE);
				findViewById(R.id.rl_task_edittext_layout).setVisibility(View.GONE);
				findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
				break;
	    	// Gallery, camera and archive hand off to their own methods, which open another screen
	    	// or a dialog.
	    	case R.id.task_iv_photo: // 相册
	    		if (mPlayer != null) {
	            	mPlayer.removeAllTask();
	            }
	    		onChoosePicture(v);
	    		findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
	    		break;
	    	case R.id.task_iv_cammer: // 相机
	    		if (mPlayer != null) {
	            	mPlayer.removeAllTask();
	            }
	    		onTakePicture(v);
	    		findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
	    		break;
	    	case R.id.task_iv_complete: // 任务归档
	    		if (mPlayer != null) {
	            	mPlayer.removeAllTask();
	            }
	    		onTaskComplete(v);
	    		findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
	    		break;
	    	default:
	    		break;
	    	}
		}
    	
    }
    public void onAddIconClick(){
    	// Closes the edit panel first when the view held in mTitleBarLayout is visible.
    	if( mTitleBarLayout.getVisibility() == View.VISIBLE ){
    		setEditLayoutVisible(false);
    		if( mPlayer != null ){
            	mPlayer.removeAllTask();
            }
    	}
        if (mPlayer != null) {
        	mPlayer.removeAllTask();
        }
        // Toggles the icon row. It opens only when the input panel is hidden, and it scrolls the
        // list before the animation starts.
        if (findViewById(R.id.rl_task_operator_icon).getVisibility() == View.VISIBLE) {
            closeAnim();
        } else if (findViewById(R.id.ll_task_whole_bottom).getVisibility() != View.VISIBLE) {
            mListView.setSelection(mListView.getBottom());
            startAnim();
        }
    }
    /**
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     * 
     * 返回键依次关闭编辑页、底部输入栏、操作图标
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while any of the three is open. Only when none is open does it fall
        // through to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (findViewById(R.id.rl_edit_layout).getVisibility() == View.VISIBLE) {
                setEditLayoutVisible(false);
                if (mPlayer != null) {
                    mPlayer.removeAllTask();
                }
                return true;
            }
            if (findViewById(R.id.ll_task_whole_bottom).getVisibility() == View.VISIBLE) {
                findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
                resetBottomVisible();
                return true;
            } else if (findViewById(R.id.rl_task_operator_icon).getVisibility() == View.VISIBLE) {
                closeAnim();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// KeyEvent down, up and multiple share the values 0, 1 and 2 with these MotionEvent
    	// constants, so the MOVE branch logs multiple-key events. The event is passed on
    	// unchanged.
    	switch(event.getAction()){
	    	case MotionEvent.ACTION_DOWN:
	    		logger.e("Activity---dispatchTouchEvent---DOWN");
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		logger.e("Activity---dispatchTouchEvent---UP");
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		logger.e("Activity---dispatchTouchEvent---MOVE");
	    		break;
    	}
        return super.dispatchKeyEvent(event);
    }

    /**
     * Callers return early when this is true. By then the keyboard, input panel and icons are
     * closed and a toast is shown.
     */
    public boolean judgeTaskComplete() {
        if (isTaskComplete()) {
            hideSoftInput(messageEditText);
            resetBottomVisible();
            findViewById(R.id.ll_task_whole_bottom).setVisibility(View.GONE);
            findViewById(R.id.rl_task_operator_icon).setVisibility(View.GONE);
            changeHandlerMessage(getResources().getString(R.string.task_can_not_edit));
            return true;
        }
        return false;
    }
    
    /**
     * Reads the _complete column for the task from the provider. No row or a query error leaves
     * ret at 0, which counts as not archived.
     */
    public boolean isTaskComplete() {
        Cursor c = null;
        Uri uri = RcsContract.Task.CONTENT_URI;
        String[] sRcsTaskColumns = new String[] {
               "_task_id",
               "_complete"
            };
        int ret = 0;
        try {
            c = getContentResolver().query(uri, sRcsTaskColumns,
                    "_task_id = ?",
                    new String[] { Long.toString(mTaskCircle.getTaskID()) }, null);
            if (c != null && c.moveToFirst()) {
                ret = c.getInt(1);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // 1 means archived, matching the complete flag used elsewhere.
        return ret == TASK_IS_COMPLETE;
    }

    /**
     * Makes sure the camera folder used by onTakePicture exists. The result is not checked.
     */
    public void makePicDir() {

        File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH, "MyCameraApp");

        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

        }

    }

    private final static int ADD_AFTER = 0x0;
    private final static int ADD_BEFORE = 0x1;

    private static final int EDIT_TYPE = 0x0;
    
    /**
     * The limit for text posts, checked on the trimmed text.
     */
    private static final int MAX_TEXT_LENGTH = 1000;  

	/**
	 * Turns VoiceRecorder messages into UI changes: mic level images, the remaining-seconds tip,
	 * and, when the limit is reached, sending the clip.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case VOICE_REFRESH:
				// 正在录音
				logger.d("TaskContentActivity中micHandler中VOICE_REFRESH");
				// arg1 picks the mic image at index arg1 − 1, with a floor of 1. Both 0 and 1 show
				// image 1, and 4 shows image 3.
				if (msg.arg1 <= 1) { 
					recordingContainer.setBackgroundResource(Constants.micImages[1]);
				} else{
					recordingContainer.setBackgroundResource(Constants.micImages[msg.arg1 - 1]);
				}
				break;
			case VOICE_TIP:
				logger.d("TaskContentActivity中micHandler中VOICE_TIP");
				recordingHint.setBackgroundColor(Color.TRANSPARENT);
                recordingHint.setText("您还可以说" + msg.arg1 + "秒");
				break;
			// The recorder stopped at its limit. The button is reset, and the clip is sent when
			// arg1 reports a positive length.
			case VOICE_LONG:
				logger.d("TaskContentActivity中micHandler中VOICE_LONG");
				findViewById(R.id.ll_task_press_to_speak).setPressed(false);
                ((TextView) findViewById(R.id.tv_task_voicetips)).setText(
                		R.string.msg_msg_voice_press_speak);
                recordingContainer.setVisibility(View.INVISIBLE);
				try {
					int length = msg.arg1;
					if(length > 0){ //send recording voice
						sendAudio(length);
						changeHandlerMessage("录音时间："+length+",s");
					}else{
						changeHandlerMessage("录音时间太短");
					}
				} catch (Exception e) {
					MyLogger.getLogger(getLocalClassName()).e("micImageHandler中VOICE_LONG",e);
					changeHandlerMessage("发送失败，请检测服务器是否连接");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Down schedules recording 200 ms later and shows the overlay. Up either discards the clip
	 * when the finger slid more than 50 px above the button, or stops and sends it. Presses of 200
	 * ms or less cancel the scheduled start.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		Runnable runnable;
		long time;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				logger.d("recording action down");
				try {
					((TextView) findViewById(R.id.tv_task_voicetips)).setText(R.string.msg_msg_voice_release_send);
					runnable = new Runnable() {
						@Override
						public void run() {
							try {
								voiceRecorder.startRecording(null, getApplicationContext());
							}catch (Exception e) {
								voiceRecorder.discardRecording();
							}
						}};
					// Press time, used on release to tell a tap from a recording and to decide
					// whether to show the too-short toast.
					time = System.currentTimeMillis();
					v.setPressed(true);
					// Keeps the screen on for the whole recording. It is released on up, cancel,
					// or when setup fails.
					wakeLock.acquire();
					if (VoiceRecorder.isPlaying)
						VoiceRecorder.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.msg_msg_voice_do_cancel_send_1));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					mHandler.postDelayed(runnable, 200);
				} catch (Exception e) {
					MyLogger.getLogger(getLocalClassName()).e("PressToSpeakListen",e);
					
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					changeHandlerMessage("录音失败！");
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				logger.d("recording action up ");
				v.setPressed(false);
				((TextView) findViewById(R.id.tv_task_voicetips)).setText(
						R.string.msg_msg_voice_press_speak);
				micMoveFlag = false;
				if (wakeLock.isHeld())
					wakeLock.release();
				if (recordingContainer.getVisibility() == View.VISIBLE) {
					recordingContainer.setVisibility(View.INVISIBLE);
					if (System.currentTimeMillis() - time > 200) {
						if (wakeLock.isHeld())
							wakeLock.release();
						// The touch y is relative to the button, so a value below −50 means the
						// finger moved more than 50 px above its top edge.
						if (event.getY() < -50) {
							voiceRecorder.discardRecording();
							MyLogger.getLogger("all").d("voice discard :"
											+ voiceRecorder.voice_duration);
						} else {
							try {
								int length = voiceRecorder.stopRecoding();
								MyLogger.getLogger("all").d("voice stop :"+ 
																	length + ","
																	+ voiceRecorder.voice_duration);
								// A zero length sends nothing. The too-short toast appears only
								// when the press lasted more than 400 ms.
								if(length > 0){ //send recording voice
									sendAudio(length);
								}else if(System.currentTimeMillis() - time > 400){	
									changeHandlerMessage("录音时间太短");
								}
							} catch (Exception e) {
								MyLogger.getLogger(getLocalClassName()).e("MotionEvent.ACTION_UP",e);
								changeHandlerMessage("发送失败，请检测服务器是否连接");
							}
						}
					} else {
						// The start has not run yet, so it is removed from the queue and the
						// recorder is stopped.
						if (runnable != null)
							mHandler.removeCallbacks(runnable);
						if (voiceRecorder != null)
							voiceRecorder.stopRecoding();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				v.setPressed(true);
				// The cancel hint follows the finger only while more than 10 seconds remain. With
				// a 60 s limit and 52 s recorded, the countdown text from VOICE_TIP is left in
				// place.
				if(voiceRecorder.getVoiceTime() - voiceRecorder.voice_duration > 10){
					if (event.getY() < -50) {
						recordingHint.setText(getString(R.string.msg_msg_voice_do_cancel_send_2));
						recordingHint.setBackgroundColor(Color.rgb(147, 52, 50));
						((TextView) findViewById(R.id.tv_task_voicetips)).setText(R.string.msg_msg_voice_do_cancel_send_2);
					} else {
						((TextView) findViewById(R.id.tv_task_voicetips)).setText(R.string.msg_msg_voice_release_send);
						recordingHint.setText(getString(R.string.msg_msg_voice_do_cancel_send_1));
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
					}
		        }
				break;
			// Cancel releases the wake lock and returns false without touching the recorder.
			case MotionEvent.ACTION_CANCEL:
				if (wakeLock.isHeld())
					wakeLock.release();
				return false;
			default:
				return false;
			}
			return true;
		}
	}

    /**
     * The status stored on the archive row and list item created after the server confirms the
     * archive request.
     */
    private static final int TARGET_STATUS_ZERO = 0;
    /**
     * The value of the _complete column and of the task's complete flag that means archived.
     */
    private static final int TASK_IS_COMPLETE = 1;
    // 请求签名用的服务端密钥
    private static final String TASKFLOW_BIGDATA_SERVER_SECRET = "YOUR_TASKFLOW_SIGN_SECRET";
}
