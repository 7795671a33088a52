/*
 * JUnit test that repeatedly pages through the message table through the app's ContentResolver,
 * logging each cursor and its row count. setUp selects the provider user from a fixed number
 * joined to the stored group id. testQuery then runs the paging pass 100 times. No assertions are
 * made, so the test fails only on an exception.
 */
package com.evrerel.chinamobile.provider;

import android.database.Cursor;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.util.MyLogger;

import junit.framework.TestCase;

public class RcsProviderTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        RcsProvider.setupUser("13900000000-"+ RCSSharedPreferences.getString("group_id",""));
    }

    public void testQuery() throws Exception {
        for (int i = 0; i < 100 ; i++ ) {
            queryMessage();
        }
    }

    private int getTotalCount() {
        // Stays -1 when the query returns null, which makes the paging loop run zero times.
        int Count = -1;
        Cursor qCursor = RCSApp.getInstance()
                .getContentResolver()
                .query(RcsContract.Message.CONTENT_URI, null, null, null, null);

        if (qCursor != null) {
            Count = qCursor.getCount();
            qCursor.close();
        }

        return Count;

    }



    private void queryMessage() {
        int start = 0;
        int totleCount = getTotalCount();

        while (start<totleCount){
            // The sort argument carries a SQL "limit offset,count" with count equal to the rows
            // remaining. Start advances by 10, so each window runs to the end of the table: for 25
            // rows, offsets 0, 10 and 20 fetch 25, 15 and 5 rows.
            Cursor cur = RCSApp.getInstance().getContentResolver().query(RcsContract.Message.CONTENT_URI, null, null, null, "_id limit " + start + ","+(totleCount-start));
            MyLogger.getLogger().i(""+cur+""+cur.getCount());
            cur.close();
            start+=10;
        }
    }

}
