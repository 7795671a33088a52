/*
 * Tracks the one current teleconference: its Conference model, a coarse ConferenceStatus,
 * registered listeners, phone-state numbers and a per-second duration timer. Push messages enter
 * through sendNotification, which sets the status from the current user's participant record,
 * updates participants, requests missing contact data and notifies listeners. The contact observer
 * registered in the constructor finishes that work by storing the loaded contacts and, when a push
 * has flagged it, starting the timer, notification and conference screen. Member changes go out as
 * asynchronous join or kick tasks whose callbacks reach listeners as ADD, KICK or RECALL events.
 * Phone-state calls come as setIncomingNumber, checkIncomingNumber and resetIncomingNumber, the
 * last tearing the conference down.
 */
package com.evrerel.chinamobile.teleconference;

import android.content.Intent;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.teleconference.activity.TeleConferenceActivity;
import com.evrerel.chinamobile.teleconference.asynctask.JoinConfTask;
import com.evrerel.chinamobile.teleconference.asynctask.KickTask;
import com.evrerel.chinamobile.teleconference.bean.Conference;
import com.evrerel.chinamobile.teleconference.bean.ConferencePushMessage;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.teleconference.bean.ParticipantInfo;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程会议管理器
 * */
public class TeleConferenceManager
{
	public final static String TAG="TeleConferenceManager";
	/**
	 * 1000*60*5 = 300000 ms, five minutes; a push whose participant begin time is older than this
	 * does not open the conference screen.
	 */
	public static final long expiredTime=1000*60*5;
	private static TeleConferenceManager instance = null;
	/**
	 * Read once at construction; its uid picks the current user's record out of each push message.
	 */
	private  ProfileDO profile=ProfileDO.getInstance();
	
	private Conference conference = null;
	private List<IConferenceListener> conferenceListenerList = null;
	/**
	 * Within this class it changes only through setStatus, which logs each change.
	 */
	public  ConferenceStatus status=ConferenceStatus.NULL;
	
	//区分回拨和接听
	private String incoming_number="";     
	private String calling_number="";
	
	/**
	 * Set by sendNotification for a fresh conference joined by push, and consumed once by the
	 * contact observer.
	 */
	private boolean isStartActivity;
	/**
	 * @return Instance Of TeleConferenceManager
	 */
	public static TeleConferenceManager getInstance()
	{
		if (instance == null)
		{
			instance = new TeleConferenceManager();
		}
		return instance;
	}

	private TeleConferenceManager()
	{
		// Registers the contact-load observer; the observer reads conference, which is assigned on
		// the next line.
		init();
		conference = new Conference();
		conferenceListenerList = new CopyOnWriteArrayList<IConferenceListener>();
		setStatus(ConferenceStatus.NULL);
	}

	private void init()
	{
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	@SuppressWarnings("unused")
	private void release()
	{
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	/**
	 * Shared by addParticipant and kickParticipant. The creation result is ignored, and a null
	 * status is dropped because notifyAllListener needs a non-null param for ADD and KICK.
	 */
	private ITeleConferenceCallBack callback = new ITeleConferenceCallBack()
	{

        @Override
        public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo creatConfInfo)
        {
          
        }

        @Override
        public void onAddMeetingMembers(ConferenceRequestStatus status)
        {
            notifyAllListener(ConferenceListenerResult.ADD, status);
        }

        @Override
        public void onKickMembers(ConferenceRequestStatus status)
        {
            notifyAllListener(ConferenceListenerResult.KICK, status);
        }
    };
    
	/**
	 * the observer of receiving contact load result
	 */
	private ContactRequestObserver observer = new ContactRequestObserver()
	{
	    @Override
	    public void IContactRequstObserver_LoadContactFinish(IContactTaskModel model, RequestResult result)
	    {
	    	// The cast means this observer expects a ContactInfoModel for every load result.
	    	ContactInfoModel resultModel = (ContactInfoModel) model;
	    	conference.setContactDataModel(resultModel.contactList);
	    	// Only the first load after a qualifying push opens the UI: timer, notification, then
	    	// screen, with the flag cleared so later loads only refresh listeners.
	    	if (isStartActivity) {
	    		startTimer();
	        ConferenceNotificationMgr.getInstance().showConferenceNotification();
	        startConferenceActivity();
	        isStartActivity = false;
	    	}
	        // NOTIFY fires after every load, whether or not the UI was opened.
	        notifyAllListener(ConferenceListenerResult.NOTIFY, null);
	    }
	};

	  /**
     * Load contactinfo data from server
     * 
     * @param tele list
     */
    private void loadContact(String[] tele)
    {
		// Loading runs asynchronously; results arrive in the observer above.
		ContactsUtil.getInstance(RCSApp.getInstance()).loadContactFromServer(tele);
    }
    
	/**
	 * @return true, 在远程会议中, false, 不在远程会议中
	 * */
	public boolean isInConference()
	{
		// WAITING, CALLING and OFF_HOOK all count as being in a conference.
		return status != ConferenceStatus.NULL && status != ConferenceStatus.RELEASE;
	}
	
	private void setStatus(ConferenceStatus status)
	{
		this.status = status;
		MyLogger.getLogger(TAG).i("set status : " + status);
	}
	
	public ConferenceStatus getStatus()
	{
		return status;
	}
	
	/**
	 * 初始化会议信息,主动建立
	 * 
	 * @param info
	 *            创建会议相关信息
	 * @param hostPhone
	 *            主持人号码
	 * @param data
	 *            当前选中的列表信息 初始化会议信息
	 */
	public void createConference(CreatConfInfo info, String hostPhone, List<ContactInfo> data)
	{
		MyLogger.getLogger(TAG).i("Init Conference By Self.");
		MyLogger.getLogger(TAG).i("Create conference info : " + info.toString());
		MyLogger.getLogger(TAG).i("Create conference info, the host phone is : " + hostPhone);
		// Built only for the log line; info and data must be non-null because both are
		// dereferenced here.
		String phones = "";
		for (ContactInfo contact : data)
		{
			phones = phones + contact.tele + " ";
		}
		MyLogger.getLogger(TAG).i("Create conference info, the contact phone are : " + phones);
		if (conference != null)
		{
			// The conference id, conference phone and host phone stored here are sent with every
			// later join, kick and recall request.
			conference.initConferenceBySelf(data, hostPhone, info.getPhone(), info.getConferenceId());
			setStatus(ConferenceStatus.WAITING);
		}
	}
	
	/**
	 * 添加会议人员
	 * 
	 * @param ArrayList
	 *            <ContactInfo> temp 列表信息
	 */
	public void addParticipant(ArrayList<ContactInfo> temp)
	{
		if (temp != null)
		{
			// An empty list gives "", so no request is sent; contacts with tele "138" and "139"
			// give "138;139".
			String callee = getCallee(temp);
			if(!callee.equals("")){
			JoinConfTask task = new JoinConfTask(callback);
			task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, callee);
			// The result comes back through callback.onAddMeetingMembers and reaches listeners as
			// ADD.
			task.execute(URLHandler.getReqeust("joinConf"));
			}
		}
	}

	/**
	 * 删除会议人员人员
	 * 
	 * @param String uid
	 */
	public void kickParticipant(String uid)
	{
		// An empty or null uid sends nothing; the result reaches listeners as KICK.
		if(!TextUtils.isEmpty(uid)){
			KickTask task = new KickTask(callback);
			task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, uid);
			task.execute(URLHandler.getReqeust("delPartners"));
		}
	}
	
	/**
	 * Sends the same joinConf request as addParticipant for a single uid, but with its own
	 * callback, so listeners receive RECALL instead of ADD.
	 */
	public void reCall(String uid){
		if(!TextUtils.isEmpty(uid)){
			JoinConfTask task = new JoinConfTask(new ITeleConferenceCallBack() {
	            @Override
	            public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo creatConfInfo) {
	            }
	            
	            @Override
	            public void onAddMeetingMembers(ConferenceRequestStatus status) {
	                notifyAllListener(ConferenceListenerResult.RECALL, status);
	            }
	            
	            @Override
	            public void onKickMembers(ConferenceRequestStatus status) {
	            }
	        });
			task.setData(conference.conferenceId, conference.conferencePhone, conference.hostPhone, uid);
			task.execute(URLHandler.getReqeust("joinConf"));
		}
	}

	/**
	 * 
	 * 清除会议对象的内部数据
	 */
	public void clearConference()
	{
		MyLogger.getLogger(TAG).i("clear conference");
		// Stopping the timer also resets the duration to zero. No listener is notified and the
		// notification stays, so callers that end the conference do those steps themselves.
		stopTimer();
		conference.clear();
		setStatus(ConferenceStatus.NULL);
	}

	/**
	 * 注册会议监听
	 * 
	 * @param IConferenceListener
	 *            listener 会议监听的事件回调
	 */
	public void registerListener(IConferenceListener listener)
	{
		// Null and already-registered listeners are ignored; contains compares with equals.
		if (conferenceListenerList != null && listener != null)
		{
			if (!conferenceListenerList.contains(listener))
			{
				conferenceListenerList.add(listener);
			}
		}
	}

	/**
	 * 注销会议监听
	 * 
	 * @param IConferenceListener
	 *            listener 会议监听的事件回调
	 */
	public void unRegisterListener(IConferenceListener listener)
	{
		// Removing a listener that is not registered does nothing.
		if (conferenceListenerList != null && conferenceListenerList.size() > 0)
		{
			if (conferenceListenerList.contains(listener))
			{
				conferenceListenerList.remove(listener);
			}
		}
	}

	/**
	 * 判断是否监听列表为空
	 */
	private boolean isListenerListEmpty()
	{
		return conferenceListenerList == null || conferenceListenerList.size() <= 0;
	}

	/**
	 * 通知所有注册对象 会议监听的事件
	 * 
	 * @param ConferenceListenerResult
	 *            result 会议监听事件回调类型
	 * @param Object
	 *            param 会议监听事件回调参数
	 */
	private void notifyAllListener(ConferenceListenerResult result, Object param)
	{
		// With no listeners, events are dropped, not queued.
		if (!isListenerListEmpty())
		{
			MyLogger.getLogger(TAG).i("Notify all listener : " + result);
			// The loop walks a snapshot of the list, so changes from other threads do not disturb it.
			for (IConferenceListener temp : conferenceListenerList)
			{
				// ADD, KICK and RECALL are delivered only with a non-null param, and TIME_UPDATE
				// casts param to String, for example "00:05" from the timer.
				if (result == ConferenceListenerResult.ADD && param != null)
				{
					temp.onAdd((ConferenceRequestStatus)param);
				}
				else if (result == ConferenceListenerResult.KICK && param != null)
				{
					temp.onKick((ConferenceRequestStatus)param);
				}
				else if (result == ConferenceListenerResult.NOTIFY)
				{
					temp.onNotify();
				}
				else if (result == ConferenceListenerResult.RECALL && param != null)
				{
					temp.onReCall((ConferenceRequestStatus)param);
				}
				else if (result == ConferenceListenerResult.RELEASE)
				{
					temp.onRelease();
				}
				else if(result == ConferenceListenerResult.TIME_UPDATE)
				{
					temp.onTimeUpdate((String)param);
				}
				else if(result == ConferenceListenerResult.VIEW_CHANGE)
				{
					temp.onViewChange();
				}
			}
		}
	}
	
	/**
	 * 接到远程会议消息时调用
	 * 
	 * @param ConferencePushMessage 推送会议数据
	 * */
	public void sendNotification(ConferencePushMessage message)
	{
		MyLogger.getLogger(TAG).i("Notify conference message");
		for(ParticipantInfo p : message.participantList)
		{
			MyLogger.getLogger(TAG).i(p.toString());
		}
		// If the current user is not in the participant list, the whole message is ignored.
		ParticipantInfo info = message.getParticipantByUid(profile.getUid());
		if(info != null)
		{
			if (info.getStatus().equals(ConfConstant.WAITING)||info.getStatus().equals(ConfConstant.INVITING)) {
				setStatus(ConferenceStatus.WAITING);
			}
			else if(info.getStatus().equals(ConfConstant.CALLING))
			{
				// Example: status WAITING, pushed code "2", the user is not the caller and no
				// listener is registered, so the conference is rebuilt from the push and the UI is
				// flagged to open if begin is under five minutes old.
				if(status == ConferenceStatus.WAITING && !info.isIscaller() && isListenerListEmpty())
				{
					// clearConference sets the status to NULL, but the status is set to CALLING
					// just after this block.
					clearConference();
					MyLogger.getLogger(TAG).i("Init Conference By Push.");
					conference.initConferenceByPush(message.participantList);
						// isPushMessageExpired returns false when begin cannot be parsed, so such
						// a push counts as fresh.
						if (!isPushMessageExpired(info)) {
							isStartActivity = true;			
						}
						else
						{
							MyLogger.getLogger(TAG).i("Push message has been expired !");
						}
				}
				setStatus(ConferenceStatus.CALLING);
			}		
			else
			{
				// Any other code ends the conference: clear the data, remove the notification,
				// send RELEASE, and return before the participant update.
				clearConference();
				ConferenceNotificationMgr.getInstance().cancelNotification();
				notifyAllListener(ConferenceListenerResult.RELEASE, null); 
				return;
			}
			
			// Participants are updated first. Contacts without data are then loaded, so listeners
			// get NOTIFY now and again when the observer receives the loaded contacts.
			conference.updateParticipantInfo(message.participantList);
			String[] teles = conference.getNullDataTeles(message.participantList);
			loadContact(teles);
			notifyAllListener(ConferenceListenerResult.NOTIFY, null);
		}
	}
	
	private void startConferenceActivity(){
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not an activity. If the main activity is not initialised, MainTabActivity is launched
		// with the same extras as the notification.
		if(RCSApp.getInstance().isMainAcitivityInit())
		{
			MyLogger.getLogger(TAG).i("Start activity for new task.");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(RCSApp.getInstance(), TeleConferenceActivity.class);
			RCSApp.getInstance().startActivity(intent);
		}
		else
		{
			MyLogger.getLogger(TAG).i("Start activity fom maintab.");
			Intent notificationIntent = new Intent(RCSApp.getInstance(), MainTabActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.putExtra("notification_type", 0);
			RCSApp.getInstance().startActivity(notificationIntent);
		}
	}
	
	/**
	 * @return conference主持人
	 */
	public ContactInfo getHost(){
		return conference.getHost();
	}
	
	/**
	 * @return true，当前人员是会议的主持人，false，当前人员不是会议的主持人
	 */
	public boolean isHost(){
		return conference.isHost();
	}
	/**
	 * @return conference对应的participants
	 */
	public List<ContactInfo> getParticipantList(){
		return conference.getParticipantList();
	}
	
	public ParticipantInfo getParicipantInfoByUid(String uid){
		return conference.getParticipantInfoByUid(uid);
	}
	
	 /**
     * 得到list的字符串形式，中间用“；”隔开
     * 
     * @return String callee 字符串
     */
	public String getCallee(List<ContactInfo> list){
		// Phones are joined with ";" and no trailing separator; an empty list returns "".
		String callee="";
		for(int i=0;i<list.size();i++){
			if(i==list.size()-1){
				callee+=list.get(i).tele;
			}else
				callee+=list.get(i).tele+";";
		}
		return callee;
	}
	
	/**
	 * 判断incomingNumber是否是群发短信号码
	 */
	public boolean isGroupCallTele(final String incomingNumber)
	{
		// Exact-match check against a fixed list of 33 numbers; a null number, or one written
		// differently, returns false.
		String[] tarrays = new String[] {"95013733712","95013733713","95013733714","95013733715","95013733716","95013733717",
                "95013733718","95013733719","95013733720","95013733722","95013733723","95013733724","95013733725",
                "95013733726","95013733727","95013733728","95013733729","95013733730","95013733731","95013733732",
                "95013733733","95013733734","95013733735","95013733736","95013733738","95013733739","95013733740",
                "95013733741","95013733742","95013733743","95013733635","95013733245","95013733018"};
		
		for(String tele : tarrays)
		{
			if(TextUtils.equals(tele, incomingNumber))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断通话状态是回拨还是接听，主叫方处理
	 */
	public void checkIncomingNumber(){
		MyLogger.getLogger(TAG).i("Off hook");
		MyLogger.getLogger(TAG).i("calling_number is " + calling_number);
		MyLogger.getLogger(TAG).i("incoming_number is " + incoming_number);
		// Only a matching ringing number counts. The host then moves to CALLING and gets the
		// screen and notification, and every matching party starts the timer.
		if (isGroupCallTele(incoming_number)) {  //群发短信号
			if (conference.isHost()) {
	            setStatus(ConferenceStatus.CALLING);
				startConferenceActivity();
	            ConferenceNotificationMgr.getInstance().showConferenceNotification();
			}
			calling_number=incoming_number;
			// startTimer does nothing if the timer is already running, so a repeated off-hook does
			// not double the count.
			startTimer();
		}
	}
	
	/**
	 * 记录来电号码
	 */
	public void setIncomingNumber(String phone){
		MyLogger.getLogger(TAG).i("Ringing " + phone);
		incoming_number=phone;
	}
	
	/**
	 * 获取来电号码
	 */
	public String getIncomingNumber(){
		return incoming_number;
	}
	
	/**
	 * 会议结束，重置号码，清除之前保存的消息
	 */
	public void resetIncomingNumber(){
		MyLogger.getLogger(TAG).i("Idle");
		MyLogger.getLogger(TAG).i("calling_number is " + calling_number);
		MyLogger.getLogger(TAG).i("incoming_number is " + incoming_number);
		// Order: remove the notification, clear the conference (timer stopped, status NULL), send
		// RELEASE, then clear both numbers.
		ConferenceNotificationMgr.getInstance().cancelNotification();
		clearConference();
		notifyAllListener(ConferenceListenerResult.RELEASE, null); 
		calling_number="";
		incoming_number="";
	}
	
	private boolean isPushMessageExpired(ParticipantInfo info)
	{
		boolean isexpired = false;
        // begin must match this pattern and is read in the device's default time zone.
        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Example: begin 10:00:00 and now 10:06:00 gives 360000 ms, more than 300000, so the
			// push is expired.
			long starttime = sDate.parse(info.getBegin()).getTime();
			//时间差超过5*60*1000毫秒，作废
			if (System.currentTimeMillis() - starttime > expiredTime) {
				isexpired = true;
			}
		} catch (ParseException e) {
			MyLogger.getLogger("all").e("", e);
		}
		return isexpired;
	}
	
	/**
	 * timer runs the ticks, hasStartTimer guards against a second start, and recTime counts
	 * elapsed seconds.
	 */
	private Timer timer = null;
	private boolean hasStartTimer = false;
	private int recTime = 0;
	
	/**
	 * @return 当前会议持续时间
	 * */
	public String getCurrentTime()
	{
		return getTimeCount(recTime);
	}
	
	/**
	 * 开启会议计时器，每秒刷新一次
	 * */
	public void startTimer()
	{
		if(!hasStartTimer)
		{
			timer = new Timer();
			// The first tick comes after one second and then every second after that, on the
			// Timer's own thread, so onTimeUpdate runs on that thread.
			timer.schedule(new TimerTask() 
			{   
			    @Override  
			    public void run()
			    {
			        recTime++;
			        notifyAllListener(ConferenceListenerResult.TIME_UPDATE, getTimeCount(recTime));
			    }   
			}, 1000, 1000);
			hasStartTimer = true;
		}
	}
	
	/**
	 * 停止会议计时器，持续时间清零
	 * */
	public void stopTimer()
	{
		if(hasStartTimer)
		{
    		if(timer != null)
    		{
    		    timer.cancel();
    		    // After cancel, recTime is reset so the next startTimer counts from zero.
    		    timer.purge();
    		}
    		recTime = 0;
    		hasStartTimer = false;
		}
	}
	
	/**
	 * 获取当前会议持续时间，单位：秒
	 * 
	 * @return 当前会议持续时间字符串
	 * */
    private String getTimeCount(int time) 
    {
        String timeCount = "";

        // 3600*100 = 360000 seconds, which is 100 hours; from there on the text is fixed at
        // "00:00:00".
        if (time >= 3600 * 100)
        {
            timeCount = "00:00:00";
        } else
        {
            int hour = time / 3600;
            String temphour = "0" + hour;
            // Keeping the last two characters pads to two digits: hour 5 gives "05", and hour 12
            // gives "012", which becomes "12".
            temphour = temphour.substring(temphour.length() - 2,temphour.length());

            int minute = (time - hour * 3600) / 60;
            String tempminute = "0" + minute;
            tempminute = tempminute.substring(tempminute.length() - 2,tempminute.length());

            int second = time - hour * 3600 - minute * 60;
            String tempsecond = "0" + second;
            tempsecond = tempsecond.substring(tempsecond.length() - 2,tempsecond.length());

            // Under an hour the hours are dropped: 75 s gives "01:15", while 3725 s gives
            // "01:02:05".
            if (temphour.equals("00"))
            {
                timeCount = tempminute + ":" + tempsecond;
            } 
            else 
            {
                timeCount = temphour + ":" + tempminute + ":" + tempsecond;
            }
        }
        return timeCount;

    }
    
}
