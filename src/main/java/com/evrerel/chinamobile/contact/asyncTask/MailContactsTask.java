/*
 * Posts a request for the user's most frequent mail contacts and writes each returned entry into
 * local mail storage through MailProviderManager. When the status is 1, the data field is parsed
 * as a list of MailContactEntity objects, which are passed one by one to updateMailContact in
 * reply order. Nothing is reported back to the caller: an empty reply, another status, or an
 * exception is only logged or ignored.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.mail.db.MailContactEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import java.util.HashSet;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 邮件模块﹣﹣获取本人的最常联系人排名
 */
public class MailContactsTask extends HttpPostTask {

    private HashSet<String> hash;
    private Context context;

    /**
     * The context is kept to obtain the MailProviderManager instance when the reply arrives.
     */
    public MailContactsTask(HashSet<String> hash, Context context) {
        this.hash = hash;
        this.context = context;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                MyLogger.getLogger(GetOrganazationTask.class.getName()).e("Result is empty !");
            } else {
                JSONObject resultObject = JSON.parseObject(result);
                // Only status 1 writes anything. A missing status reads as 0 and leaves storage
                // untouched.
                if (resultObject.getIntValue("status") == 1) {
                    MailProviderManager manager = MailProviderManager.getInstance(context);
                    List<MailContactEntity> mailContactEntities = JSON.parseArray(resultObject.getString("data"), MailContactEntity.class);

                    // If an update throws partway through, entries already written stay written.
                    // The remaining ones are skipped, and the exception is logged by the catch
                    // below.
                    for (MailContactEntity mailContactEntity : mailContactEntities) {
                        manager.updateMailContact(mailContactEntity);
                    }
                }
            }
        } catch (JSONException e) {
            MyLogger.getLogger(MailContactsTask.class.getName()).e("", e);
        } catch (Exception e) {
            MyLogger.getLogger(MailContactsTask.class.getName()).e("", e);
        }
    }
}
