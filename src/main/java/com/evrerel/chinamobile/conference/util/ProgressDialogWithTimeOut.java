/*
 * Progress dialog that tells a listener when it has stayed visible longer than a set time. show
 * starts a background task that sleeps for the limit and then, back on the main thread, passes the
 * stored mark to the listener if the dialog is still showing. Dismissing cancels that task and
 * resets the limit to Long.MAX_VALUE, so setTimeOut must be called again before each show that
 * should time out.
 */
package com.evrerel.chinamobile.conference.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class ProgressDialogWithTimeOut extends ProgressDialog
{

    private long timeLimit = Long.MAX_VALUE;

    private int mark = -93;

    private LoadTimeOutCheck timeCheck;

    public interface ProcessDialogTimeOutListener
    {
        public void onProcessDialogTimeOut(int mark);
    }

    private DialogInterface.OnDismissListener dismissListener;
    private ProcessDialogTimeOutListener timeOutListener;

    public ProgressDialogWithTimeOut(Context context, int theme)
    {
        super(context, theme);
        setCanceledOnTouchOutside(false);

        timeCheck = new LoadTimeOutCheck();

        // The dialog's own dismiss slot is taken here, so setOnDismissListener below only stores
        // the caller's listener for this handler to forward to.
        super.setOnDismissListener(new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // A cancelled AsyncTask skips onPostExecute, so a dismissed dialog does not report
                // a timeout even if the sleep finishes.
                timeCheck.cancel(true);
                timeCheck = null;
                timeLimit = Long.MAX_VALUE;
                if (dismissListener != null)
                {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

    }

    public ProgressDialogWithTimeOut(Context context)
    {
        this(context, 0);
    }

    public void setTimeOut(long milliseconds)
    {
        setTimeOut(milliseconds, -93);
    }

    public void setTimeOut(long milliseconds, int mark)
    {
        this.timeLimit = milliseconds;
        this.mark = mark;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        this.dismissListener = listener;
    }

    @Override
    public void show()
    {
        // A task left over from an earlier show is cancelled first, so only the newest one can
        // fire.
        if (timeCheck != null)
        {
            timeCheck.cancel(true);
            timeCheck = null;
        }
        timeCheck = new LoadTimeOutCheck();
        timeCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeLimit);

        super.show();
    }

    public void setOnProcessDialogTimeOutListener(ProcessDialogTimeOutListener timeOutListener)
    {
        this.timeOutListener = timeOutListener;
    }

    private class LoadTimeOutCheck extends AsyncTask<Long, Integer, String>
    {

        @Override
        protected String doInBackground(Long... params)
        {
            long timeLimit = params[0];

            try
            {
                Thread.sleep(timeLimit);
            } catch (InterruptedException e)
            {
            }

            return "succ";
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (isShowing() && timeOutListener != null)
            {
                timeOutListener.onProcessDialogTimeOut(mark);
            }
        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

    }
    
}
