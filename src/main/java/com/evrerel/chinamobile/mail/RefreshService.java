/*
 * Runs a background loop that logs in to every configured mail account at the set interval,
 * refreshes its inbox, and passes the new mail to the UI and the notification bar. onStartCommand
 * loads the settings, makes sure the shared unread map exists and starts one refresh thread. On
 * each pass the thread sleeps for the configured number of minutes and then handles each account
 * that logs in: it calls the receive handler and posts the result to MailBaseMoreActivity's static
 * handler if one is set. When that screen is not active and notifications are on, it also records
 * new mails in MailGlobal.listNoRead and rebuilds the notification. The loop ends when no accounts
 * exist, refreshing is switched off, or onDestroy interrupts the thread.
 */
package com.evrerel.chinamobile.mail;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import com.evrerel.chinamobile.contact.asyncTask.MailContactsTask;
import com.evrerel.chinamobile.mail.activity.MailBaseMoreActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailState;
import com.evrerel.chinamobile.mail.handler.ReceiveHandler;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 邮件后台服务
 *
 */
public class RefreshService extends Service {

    /**
     * INTERNET is sent as the what code and REFRESH as arg2 of the message posted to the UI
     * handler after a refresh that returned mail.
     */
    private final int INTERNET = 15;
    private final int NATIVE = 14;
    private final int REFRESH = 18;
    private MailContactsTask mailContactsTask;
    private MyLogger logger = MyLogger.getLogger(this.getClass().toString());
    /**
     * Last batch returned by doRefresh; the field is reused across accounts and passes, and this
     * same reference is posted to the UI handler as the message object.
     */
    private List<MailEntity> list;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is driven only through
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        MyLogger.getLogger("all").d("---------------------start");
    }

    private Thread refreshThread = null;

    private Runnable refreshRunnable = new Runnable() {

         @Override
         public void run() {
              MyLogger.getLogger("all").d("RefreshService is run");
              // Re-checked before every pass, so the loop ends once onDestroy interrupts the
              // thread or MailSetting.isRefresh becomes false; the field read here is the thread
              // started in onStartCommand.
              while (refreshThread != null && !refreshThread.isInterrupted() && MailSetting.isRefresh) {
                   MailConfigDO[] mailConfigs = MailConfigDO.getAllInstance();
                   // With no accounts the thread ends for good; a later onStartCommand finds it
                   // not alive and starts a new one.
                   if (mailConfigs == null || mailConfigs.length == 0) {
                       break;
                   }
                   try {
                        int oldRefreshRate = MailSetting.refreshRate;
                        // Waits refreshRate minutes in 100 ms steps: a rate of 5 gives 5*60*10 =
                        // 3000 steps, i.e. 300 s. Re-reading MailSetting.refreshRate on each step
                        // lets a changed rate end the wait at once, and a rate of 0 skips it.
                        for (int i = 0; i < oldRefreshRate * 60 * 10
                             && oldRefreshRate == MailSetting.refreshRate; i++) {
                             Thread.sleep(100); // 按刷新频率等待，频率被修改时提前结束
                        }
                        for (int i = 0; i < mailConfigs.length; i++) {
                             // Only a login result of 0 leads to a refresh; any other result skips
                             // the account until the next pass.
                             int result = MailGlobal.mailLogin(mailConfigs[i]);
                             if (result == 0) {
                                  int inboxIndex = mailConfigs[i].getInboxIndex();
                                  ReceiveHandler receiveHandler = ReceiveHandler
                                           .getInstance(mailConfigs[i].getUuid(), null);
                                  logger.i("service refresh");
                                  list = receiveHandler.doRefresh(
                                           mailConfigs[i], false, inboxIndex);
                                  if (list != null && list.size() > 0) {

                                       // The handler is static and may be null; the post is then
                                       // skipped while the notification step below still runs.
                                       if ( MailBaseMoreActivity.mailUIUpdateHandler != null) {
                                       Message toLoadMsg = MailBaseMoreActivity.mailUIUpdateHandler
                                                    .obtainMessage();
                                            toLoadMsg.what = INTERNET;
                                            toLoadMsg.obj = list;
                                            toLoadMsg.arg1 = inboxIndex;
                                            toLoadMsg.arg2 = REFRESH;
                                            MailBaseMoreActivity.mailUIUpdateHandler.sendMessage(toLoadMsg);
                                       }

                                       // Notifications are raised only when the mail screen is not
                                       // active and the user setting allows them, and only for
                                       // non-null entries whose state carries the new flag.
                                       if (!MailBaseMoreActivity.isActive && MailSetting.isNotify) {
                                            List<MailEntity> listNotify = new ArrayList<MailEntity>();
                                            MailEntity me = null;
                                            for (int n = 0; n < list.size(); n++) {
                                                 me = list.get(n);
                                                 if (me != null) {
                                                      MailState ms = new MailState(
                                                               me.getMailState());
                                                      if (ms.isNewFlag()) {
                                                           listNotify
                                                                    .add(me);
                                                      }
                                                 }
                                            }
                                            if (listNotify != null
                                                     && listNotify.size() > 0) {
                                                 // Re-checks the address because the account may have
                                                 // been removed after mailConfigs was read at the top
                                                 // of this pass.
                                                 if (MailConfigDO.isMailExists(mailConfigs[i].getMailAddress())) {
                                                      notifyMessage(
                                                              mailConfigs[i],
                                                              listNotify);
                                                 }
                                            }
                                       }
                                  }
                             }
                        }
                        // Runs once per pass after all accounts, even when nothing new arrived.
                        MailGlobal.notifyMainTabCounter(true);
                   } catch(InterruptedException e) {
                       MyLogger.getLogger("all").e("", e);
                       // 恢复中断标记，使循环在服务停止后退出
                       Thread.currentThread().interrupt();
                   } catch (Exception ex) {
                       logger.e("", ex);
                   }
              }
         }
    };

    /**
     * 获取通知栏内容
     *
     * @return
     */
    private String getNotifyContent() {
        // Used only as a set of names already written, so each sender name appears once.
        HashMap<String, String> hashmap = new HashMap<String, String>();
        boolean isFirst = true;
        String strName = "来自";
        int count = 0;
        String uid = null;
        String name = null;
        // Walks listNoRead in insertion order; the only caller holds the map's lock. For values A,
        // B, A the result is 来自A、B等2人.
        for (Iterator<String> iter = MailGlobal.listNoRead.keySet().iterator(); iter.hasNext();) {
            uid = iter.next();
            name = MailGlobal.listNoRead.get(uid);
            if (!hashmap.containsKey(name)) {
                hashmap.put(name, name);
                if (isFirst) {
                    strName += name;
                } else {
                    strName += "、" + name;
                }
                count++;
                isFirst = false;
            }
        }
        strName += "等" + count + "人";
        return strName;
    }

    /**
     * 通知栏消息提示
     *
     * @param list
     */
    private void notifyMessage(MailConfigDO mailConfig, List<MailEntity> list) {
        if (list != null) {
            // Guards against a null map in the same way onStartCommand does.
            if (MailGlobal.listNoRead == null) {
                MailGlobal.listNoRead = new LinkedHashMap<String, String>();
            }
            // The lock covers both adding entries and building the text, so the sender list and
            // the count come from the same map contents.
            synchronized (MailGlobal.listNoRead) {
                for (int i = 0; i < list.size(); i++) {
                    MailEntity me = list.get(i);
                    String strAddr = me.getFromAddr();
                    String name = me.getFromName();
                    name = MailGlobal.getMyName(mailConfig, strAddr, name);
                    // Keyed by remote id, so a mail reported again overwrites its entry and is not
                    // counted twice in the title.
                    MailGlobal.listNoRead.put(me.getMailRemoteId(), name);
                }
                String strContent = getNotifyContent();
                // The count covers every unread entry in the shared map, including those from
                // earlier batches and other accounts, not just this list.
                String strTitle = MailGlobal.listNoRead.size() + "封新邮件";
                MailNotification.getInstance().SetNotification(strTitle,
                        strTitle, strContent, false, true, mailConfig.getUuid());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MailSetting.getInstance().Init();
        if (MailGlobal.listNoRead == null) {
            MailGlobal.listNoRead = new LinkedHashMap<String, String>();
        }
        // Starts a thread only when none is running, so repeated start commands do not create
        // parallel refresh loops.
        if (refreshThread == null || !refreshThread.isAlive()) {
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        MyLogger.getLogger("all").d("mail service stop");
        // Interrupting wakes the thread from Thread.sleep; the catch in run restores the flag, and
        // the loop then exits.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
        }
    }

}
