/*
 * Turns phone-state broadcasts into start commands for CallerDisplayService, each carrying a phone
 * number and a state code. Outgoing-call broadcasts are forwarded only when the SIM is ready;
 * otherwise a toast is shown. Every other broadcast reads the current call state from
 * TelephonyManager. The static lastState keeps the previous state beyond a single receiver
 * instance, so an IDLE state is forwarded only after a ringing or off-hook state. Over a call,
 * ringing, off-hook and idle in turn set, check and reset the incoming number held by
 * TeleConferenceManager.
 */
package com.evrerel.chinamobile.callerdisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;

public class CallerStatusReceiver extends BroadcastReceiver {


    /**
     * Static so the value outlives any one receiver object. It starts at IDLE, so an idle
     * broadcast that comes before any call is ignored.
     */
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static final String EXTRA_PHONE_NUMBER = "incoming_number";
    /**
     * Assigned only on the outgoing path and read there only for logging.
     */
    private String phoneNum;

    @Override
    public void onReceive(final Context context, Intent intent) {
        SdkLogger.Log("phone status changed "+intent.getAction());

        //如果是去电
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//获取电话管理服务
            if (TelephonyManager.SIM_STATE_READY == telManager.getSimState()) {
                phoneNum = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");//获取电话号码
                MyLogger.getLogger().e("电话号码="+phoneNum);
                MyLogger.getLogger().e("拨打电话的电话号码是"+intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
                // Sends CALL_STATE_NEW_OUTGOING (-1) so the service can tell dialling apart from
                // the TelephonyManager states IDLE 0, RINGING 1 and OFFHOOK 2.
                context.startService(new Intent(context, CallerDisplayService.class).putExtra("phonenum", intent.getStringExtra("android.intent.extra.PHONE_NUMBER")).putExtra("phonestate", CALL_STATE_NEW_OUTGOING));
            } else {
                Toast.makeText(context, "未插入SIM卡或SIM卡不可用",Toast.LENGTH_LONG).show();
            }

        } else {

            //如果是来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from the TelephonyManager at the time of this query, not from the
            // broadcast's own state extra.
            int state = tm.getCallState();
            MyLogger.getLogger().e("call status changed "+state);
            MyLogger.getLogger().e("接收的电话的电话号码是"+intent.getStringExtra("incoming_number"));
            switch (state)
            {
                case TelephonyManager.CALL_STATE_RINGING:
                {
                    MyLogger.getLogger().e("call status changed CALL_STATE_RINGING"   );
                    MyLogger.getLogger().e("CALL_STATE_RINGING"+intent.getStringExtra("incoming_number"));
                    MyLogger.getLogger().e("lastState1="+lastState);
                    // Recording RINGING here is what lets the later IDLE case know that a call
                    // took place.
                    lastState=TelephonyManager.CALL_STATE_RINGING;
                    TeleConferenceManager.getInstance().setIncomingNumber(intent.getStringExtra("incoming_number"));
                    context.startService(new Intent(context, CallerDisplayService.class).putExtra("phonenum", intent.getStringExtra("incoming_number")).putExtra("phonestate", TelephonyManager.CALL_STATE_RINGING));
                    MyLogger.getLogger().e("lastState1="+lastState);
                    break;
                }

                case TelephonyManager.CALL_STATE_OFFHOOK:
                {
                    MyLogger.getLogger().e("lastState1="+lastState);
                    lastState=TelephonyManager.CALL_STATE_OFFHOOK;
                    MyLogger.getLogger().e("call status changed CALL_STATE_OFFHOOK"  );
                    MyLogger.getLogger().e("CALL_STATE_OFFHOOK"+intent.getStringExtra("incoming_number"));
                    // On pick-up, the number stored at ringing is checked. The off-hook
                    // broadcast's own incoming_number extra is then passed on to the service.
                    TeleConferenceManager.getInstance().checkIncomingNumber();
                    context.startService(new Intent(context, CallerDisplayService.class).putExtra("phonenum", intent.getStringExtra("incoming_number")).putExtra("phonestate", TelephonyManager.CALL_STATE_OFFHOOK));

                    MyLogger.getLogger().e("lastState2="+lastState);
                    break;
                }

                case TelephonyManager.CALL_STATE_IDLE:
                {
                    MyLogger.getLogger().e("lastState3=" + lastState);

                    MyLogger.getLogger().e("call status changed CALL_STATE_IDLE");
                    // For example, IDLE after RINGING (a missed or rejected call) or after OFFHOOK
                    // (a hang-up) is forwarded and resets lastState to IDLE. A repeated IDLE then
                    // finds IDLE and does nothing.
                    if (lastState == TelephonyManager.CALL_STATE_OFFHOOK || lastState == TelephonyManager.CALL_STATE_RINGING)

                    {
                        MyLogger.getLogger().e("CALL_STATE_IDLE" + intent.getStringExtra("incoming_number"));
                        lastState=TelephonyManager.CALL_STATE_IDLE;
                        TeleConferenceManager.getInstance().resetIncomingNumber();
                        context.startService(new Intent(context, CallerDisplayService.class).putExtra("phonenum", intent.getStringExtra("incoming_number")).putExtra("phonestate", TelephonyManager.CALL_STATE_IDLE));
                        MyLogger.getLogger().e("lastState4=" + lastState);
                    }

                    break;
                }
            }


        }

    }

    /**
     * Chosen outside the TelephonyManager call-state values so it cannot be mistaken for one of
     * them.
     */
    public final static int CALL_STATE_NEW_OUTGOING = -1;//用来标识服务正在拨打电话状态的值
}
