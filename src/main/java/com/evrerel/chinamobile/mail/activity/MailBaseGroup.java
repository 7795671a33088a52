/*
 * Hosts one child activity as its content, chosen on each resume. AddMailActivity is shown when no
 * mail account exists, and MailBaseMoreActivity when one does. onCreate stores this object in the
 * static instance that the switch methods and other callers use. The field now records which child
 * is shown, so repeated resumes do not restart it, and key presses are passed only to the mail
 * child.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.util.MyLogger;

public class MailBaseGroup extends ActivityGroup{
    
    private static MailBaseGroup instance;
    private final int CONFIG = 1;
    private final int BASE = 2;
    /**
     * -1 until the first switch, so the first resume always loads a child.
     */
    private int now = -1;
    
    public static int fromBase = 1;
      
    
    /**
     * Returns the group stored by onCreate; before that, it makes a new object that Android has
     * not started.
     */
    public static MailBaseGroup getInstance(){

        if(instance == null){
            instance = new MailBaseGroup();
        }
        return instance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

    }
    
    @Override
    protected void onResume() {
        
        boolean isMailAccountExist = MailProviderManager.getInstance(RCSApp.getInstance().getApplicationContext()).isMailAccountExist(null);
        if(!isMailAccountExist){
        	// The tab counter is cleared before switching to account setup.
        	MailGlobal.notifyMainTabCounter(false);
            gotoConfigActivity();
        }else{
            gotoMailBaseActivity();
        }
    
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys reach the child only when it is MailBaseMoreActivity; with the setup child, false
        // lets the key go on to default handling.
        if(getCurrentActivity().getClass() == MailBaseMoreActivity.class)
            return getCurrentActivity().onKeyDown(keyCode, event);
        else
            return false;
    }    
    
  
    /**
     * 进入邮箱设置主界面
     */
    public void gotoConfigActivity() {
        if(now != CONFIG){
            now = CONFIG;
            
            Intent intent = new Intent(this, AddMailActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // fromBase is passed as the "type" extra, so AddMailActivity knows it was opened from
            // this group.
            intent.putExtra("type", fromBase);
            // Uses the static instance, so onCreate must have run before this.
            Window w = instance.getLocalActivityManager().startActivity(
                    "AddMailActivity", intent);
            View view = w.getDecorView();
            instance.setContentView(view);
        }
    }
    
    
    /**
     * 进入邮箱界面
     */
    public void gotoMailBaseActivity() {

        if(now != BASE){
            try{
                now = BASE;
                Intent intent = new Intent(this, MailBaseMoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Window w = getInstance().getLocalActivityManager().startActivity("MailBaseMoreActivity", intent);
               View view = w.getDecorView();
               getInstance().setContentView(view);
            }catch(Exception e){
                // A failed start is logged and skipped, but now is already BASE, so later calls
                // will not retry.
                MyLogger.getLogger(MailBaseGroup.class.getName()).e("", e);
            }
        }
    }
    
    

}
