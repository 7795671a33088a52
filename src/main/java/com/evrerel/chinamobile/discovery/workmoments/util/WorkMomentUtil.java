/*
 * Fetches one moment by id from the work-moment service and broadcasts the outcome to workmoment
 * observers through MessageManager. getSingleTimeline builds the URL and installs a MomentParser
 * in the momentParser field. It then runs the request directly with the stored token or, when none
 * is stored, through getTokenAndRequest, which reads that same field. tryTimes belongs to the
 * instance and is shared across calls; it counts token retries and resets on success or when
 * retrying stops.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IWorkMomentRequstObserver;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.util.MyLogger;

public class WorkMomentUtil {
    private Context context;
    MomentParser momentParser;
    private int tryTimes = 0;

    public WorkMomentUtil(Context context) {
        this.context = context;
    }

    public void getSingleTimeline(final String momentId) {
        final String url = UrlUtil.getSingleTimeline(momentId);

        // Replaced on every call; getTokenAndRequest reads this field, so it must be assigned
        // before that method runs.
        momentParser = new MomentParser() {
            @Override
            public void onFinish(Object object) {
                if (object != null && object instanceof MomentBean) {
                    tryTimes = 0;
                    final MomentBean moment = (MomentBean) object;
                    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_WORKMOMENT, new MessageManager.Caller<IWorkMomentRequstObserver>() {
                        @Override
                        public void call() {
                            ob.IWorkMomentRequstObserver_LoadWorkMomentFinish(moment, RequestResult.SUCCESS);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Object object) {
                MyLogger.getLogger("WorkMomentMainActivity").e("update single row failed!");
                // Only Integer failure codes get special handling: a deleted moment notifies
                // observers with the id and FAILED, and other codes are only logged before
                // tryTimes resets.
                if (object instanceof Integer) {
                    int result = (int) object;
                    if (result == ErrorCode.CODE_MOMENT_DELETE) {
                        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_WORKMOMENT, new MessageManager.Caller<IWorkMomentRequstObserver>() {
                            @Override
                            public void call() {
                                ob.IWorkMomentRequstObserver_LoadWorkMomentFinish(momentId, RequestResult.FAILED);
                            }
                        });
                    } else if (result == 1002) {
                        // token 失效时重新获取 token，最多重试两次
                        if (tryTimes < 2) {
                            // Trace: the first 1002 sets tryTimes to 1 and retries, and the second
                            // sets it to 2 and retries. A third falls through, resets it to 0 and
                            // notifies no observer.
                            tryTimes++;
                            getTokenAndRequest(url);
                            return;
                        }
                    }
                }
                tryTimes = 0;
            }
        };

        String token = RCSSharedPreferences.getString("https_token", "");
        // 根据url拉取相应的数据,如果token为空先去获取token
        if (TextUtils.isEmpty(token)) {
            getTokenAndRequest(url);
        } else {
            MomentRequestGetTask task = new MomentRequestGetTask(token,
                    MomentRequestType.single_timeline, context, momentParser);
            task.execute(url);
        }
    }

    /**
     * Runs MomentTask against the OAuth token endpoint, passing it the target url and the current
     * momentParser.
     */
    private void getTokenAndRequest(String url) {
        MomentTask task = new MomentTask(MomentRequestType.single_timeline, context, momentParser, url);
        task.execute(UrlUtil.OAUTH_TOKEN);
    }
}
