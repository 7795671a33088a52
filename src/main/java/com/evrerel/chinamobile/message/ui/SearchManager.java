/*
 * Runs a search over contacts, multi-party chats, groups and message text, and swaps the host
 * ListView between its original adapter and a results adapter. start attaches a text watcher whose
 * edits feed a shared countdown timer. The timer's task posts doSearch to a Handler made on the
 * constructing thread, and doSearch runs DataManager.loadData on an AsyncTask before building the
 * merged result list on the UI thread. DataManager holds contact, multi-chat and group hits in one
 * list with title rows, and keeps message hits per conversation id in a map that getDataList
 * merges as one row per conversation. Clicking a summary row sends its conversation id through the
 * Handler to list that conversation's hits, while other rows open a chat.
 */
package com.evrerel.chinamobile.message.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.RCSCountDownTimer;
import com.evrerel.chinamobile.view.PortraitView;
import com.evrerel.chinamobile.view.TextViewSnippet;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchManager {
    private Context mContext;
    /**
     * Latest text from the search box, set by the watcher; read by the background load and passed
     * to the snippet views as the highlight string.
     */
    private String mSearchString;
    private TextWatcher mTextWatcher;
    private MySearchAdapter mAdapter;
    private EditText mSearchEditText;
    /**
     * Shows a fixed no-results message when the result list is empty, and is hidden otherwise.
     */
    private TextView mTextView;
    private ListView mListView;
    /**
     * Optional; while it is null, showSearchPanel does nothing.
     */
    private View mSearchPanelView;


    private LayoutInflater inflater;

    MyLogger mLogger = MyLogger.getLogger(this.getClass().getName());

    /**
     * Adapter the list held when this manager was built; stop, resetUI and an empty search put it
     * back.
     */
    private ListAdapter mOldAdapter;

    /**
     * Defaults to false, so isSearchMode reports true even before start is first called; only
     * start and stop change it.
     */
    private boolean isStop; // current is stop search mode.
    /**
     * Only the most recently started load; doSearch cancels it while it is running before starting
     * another.
     */
    private AsyncTask<Integer, Integer, String> mSearchAsyncTask = null;
    /**
     * Replaced on each start, so results from an earlier search session are dropped.
     */
    private DataManager mDataManager;
    boolean isFromBackKey;

    public SearchManager(Context context, ListView listView, EditText searchEditText, TextView panorTextView) {
        mContext = context;
        mListView = listView;
        mSearchEditText = searchEditText;
        mTextView = panorTextView;

        // Captured once here, so whatever adapter the list holds at this moment is what stop and
        // resetUI restore.
        mOldAdapter = mListView.getAdapter();
        inflater = LayoutInflater.from(context);

        // A no-argument Handler binds to the looper of the thread running this constructor, so
        // posted searches and click messages run there, where the list views may be touched. A
        // message's what field is a conversation id, and the list shown is that conversation's
        // stored message hits from DataManager.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int conversationId = msg.what;
                refreshListView(mDataManager.getDataList(conversationId));
            }
        };

    }

    public void setSearchPanel(View panel) {
        mSearchPanelView = panel;
    }

    public boolean isSearchMode() {
        return !isStop;
    }

    /**
     * Clearing the text while the watcher is attached also schedules a search with an empty
     * string, which restores the original adapter again.
     */
    public void resetUI() {
        mSearchEditText.setText("");
        mListView.setAdapter(mOldAdapter);
        showSearchPanel(true);
        mSearchEditText.requestFocus();
    }

    public void start() {
        isStop = false;
        isFromBackKey = false;
        mDataManager = new DataManager();
        showSearchPanel(true);
        // The watcher, and the timer it creates, are built once and reused across start/stop
        // cycles; start adds the watcher on every call and only stop removes it, so the two calls
        // are meant to alternate.
        if (mTextWatcher == null) {
            mTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit overwrites the search string and calls countDown on the single
                    // shared timer, which is built with 200 and a task on first use.
                    mSearchString = s.toString();
                    if (rcsCountDownTimer == null) {
                        rcsCountDownTimer = new RCSCountDownTimer(200, new RCSCountDownTimer.TodoTask() {
                            @Override
                            public boolean doTask() {
                                // The task hands the search to the Handler's thread and checks
                                // isStop there, so a stop that happens before the post runs makes
                                // it skip the search.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isStop) {
                                            doSearch();
                                        }
                                    }
                                });
                                return false;
                            }
                        });
                    }
                    rcsCountDownTimer.countDown();
                }
            };
        }
        mSearchEditText.addTextChangedListener(mTextWatcher);
    }

    private void showSearchPanel(boolean b) {
        if (mSearchPanelView != null) {
            mSearchPanelView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    private RCSCountDownTimer rcsCountDownTimer = null;
    private Handler mHandler;

    /**
     * An empty or null search string shows the original adapter and the search panel instead of
     * loading anything.
     */
    public void doSearch() {
        if (TextUtils.isEmpty(mSearchString)) {
            mListView.setAdapter(mOldAdapter);
            showSearchPanel(true);
        } else {
            // cancel(true) may interrupt the old background thread and keeps the old task's
            // onPostExecute from running, so only the newest task refreshes the list.
            if (mSearchAsyncTask != null && mSearchAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mSearchAsyncTask.cancel(true);
            }
            mSearchAsyncTask = null;
            // loadData reads mSearchString when the background work starts, not when the task is
            // created.
            mSearchAsyncTask = new AsyncTask<Integer, Integer, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    // load search data
                    mDataManager.loadData(mSearchString);
                    return "OK";
                }

                @Override
                protected void onPostExecute(String result) {
                    // As long as no message hits are stored under -1, getDataList takes its merged
                    // branch and returns the contact, multi-chat and group rows followed by one
                    // row per conversation with message hits.
                    ArrayList<SearchDataItem> list = mDataManager.getDataList(-1);
                    refreshListView(list);
                    showSearchPanel(false);
                }
            };
            mSearchAsyncTask.execute(0);
        }
    }

    /**
     * Sets a portrait for a multi-member item. With type 2 the portrait is always rebuilt from
     * memberRows. Otherwise MessageService.mPortraitCountMap records how many members each uid's
     * cached image was made from, and PanoDiskCache holds that image. The disk copy is used only
     * when the file exists and the recorded count is missing or equals memberRows.length;
     * otherwise the portrait is rebuilt and written back. For example, a recorded count of 3 with
     * five member rows forces a rebuild, which then records 5.
     */
    public void loadBitmap(RoundImageView imageView, String uid, String[] memberRows, boolean isAddCache2, int type) {


        if (type == 2) {

            Bitmap bitmap = getGroupPortrait(uid, memberRows, isAddCache2);
            imageView.setImageBitmap(bitmap);
        } else {

            if (memberRows != null) {
                if (MessageService.mPortraitCountMap.get(uid) == null) {
                    if (PanoDiskCache.getInstance().getBitmapFromDisk(uid) == null) {
                        Bitmap bitmap = getGroupPortrait(uid, memberRows, true);
                        PanoDiskCache.getInstance().addBitmapToCache(bitmap, uid);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        MessageService.mPortraitCountMap.put(uid, memberRows.length);
                        Bitmap bitmap = PanoDiskCache.getInstance().getBitmapFromDisk(uid);
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // The map value is an Integer that gets unboxed for the comparison; it is
                    // non-null here because of the check above.
                    if (MessageService.mPortraitCountMap.get(uid) != memberRows.length) {
                        Bitmap bitmap = getGroupPortrait(uid, memberRows, true);
                        PanoDiskCache.getInstance().addBitmapToCache(bitmap, uid);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        if(PanoDiskCache.getInstance().getBitmapFromDisk(uid)==null){
                            Bitmap bitmap = getGroupPortrait(uid, memberRows, true);
                            PanoDiskCache.getInstance().addBitmapToCache(bitmap, uid);
                            imageView.setImageBitmap(bitmap);
                        }else {
                            MessageService.mPortraitCountMap.put(uid, memberRows.length);
                            Bitmap bitmap = PanoDiskCache.getInstance().getBitmapFromDisk(uid);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }

            } else {
                // Without member rows a fixed group drawable is shown with radius 90.
                imageView.setRect_adius(90);
                imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.public_avatar_s_group));
            }
        }
    }

    /**
     * The member count is recorded even when composing the portrait fails; in that case the
     * generic avatar resource is returned instead.
     */
    private Bitmap getGroupPortrait(String uid, String[] memberRows, boolean isAddCache) {
        Bitmap groupPortrait = null;
        groupPortrait = PortraitView.createGroupPortrait(memberRows, mContext, isAddCache);
        MessageService.mPortraitCountMap.put(uid, memberRows.length);
        if (groupPortrait == null) {
            groupPortrait = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.public_avatar_s);
        }
        return groupPortrait;
    }


    /**
     * An empty list shows the no-results text but still installs the results adapter, so the list
     * appears empty. The adapter is created once and re-attached on every refresh, because stop,
     * resetUI and empty searches swap the original adapter back in.
     */
    private void refreshListView(ArrayList<SearchDataItem> list) {
        if (list.size() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText("很抱歉，没有搜索结果");
        } else {
            mTextView.setVisibility(View.GONE);
        }

        if (mAdapter == null) {
            mAdapter = new MySearchAdapter(list);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.setAdapter(mAdapter);
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the conversation type is 1 and a GroupBean exists for uid. A non-empty image
     * URL is loaded through ImageLoader; otherwise a default drawable, chosen by the bean's own
     * type, is set.
     */
    private void setGroupAvatar(Conversation c, String uid, RoundImageView ivPortrait, boolean isAddCache) {
        if (c.getType() == 1) {
            GroupBean bean = MsgUtil.getGroupBeanById(uid);
            if (bean != null) {
                if (bean.getType() == 1) {
                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                        ImageLoader.getInstance().displayImage(bean.getImgUrl(), ivPortrait);
                    } else {
                        ivPortrait.setImageResource(R.drawable.pic_morentouxiang1);
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                        ImageLoader.getInstance().displayImage(bean.getImgUrl(), ivPortrait);
                    } else {
                        ivPortrait.setImageResource(R.drawable.group_img_detail);
                    }
                }
            }
        }
    }

    /**
     * 计算该SearchDataItem在列表中的position
     */
    private int calculatePosition(SearchDataItem sdi) {
        // Counts the messages in other conversations whose _id is smaller than the hit's rowID,
        // and subtracts that count from rowID. For example, rowID 50 with 30 such messages gives
        // position 20. Both ids are concatenated into the SQL text as integers. The result stays
        // -1 when the cursor is null or empty.
        String sql = "select count(_conversation_id) as counts from message where _conversation_id <> " + sdi.conversationID
                + " and _id < " + sdi.rowID;
        Cursor cursor = RcsProvider.rawQuery(sql);
        int position = -1;
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            position = sdi.rowID - count;
        }
        if (cursor != null) {
            cursor.close();
        }
        return position;
    }

    private Conversation getConversation(int id) {
        // Ids below 1 give null without a lookup; contact rows keep conversationID 0 and so
        // resolve to null here.
        if (id < 1) return null;
        return MsgUtil.getConversationById(id);
    }

    public void stop() {
        // The watcher is removed before the text is cleared, so clearing does not schedule another
        // search; isStop also makes any search that is already posted skip itself.
        isStop = true;
        if (mSearchAsyncTask != null) {
            mSearchAsyncTask.cancel(true);
        }
        if (mTextWatcher != null) {
            mSearchEditText.removeTextChangedListener(mTextWatcher);
        }
        mSearchEditText.setText("");
        showSearchPanel(false);
        mListView.setAdapter(mOldAdapter);
        mSearchEditText.clearFocus();
    }

    /**
     * Data manager for search
     */
    class DataManager {
        /**
         * Ordered results for contacts, multi-party chats and groups, each block led by a title
         * row; getDataList also appends message rows onto this same list.
         */
        ArrayList<SearchDataItem> mContactList;
        /**
         * Joins each conversation to its recipient and to the group whose _contribution_id equals
         * the recipient address. It selects id, members and subject in that order, which
         * loadDataFromGroupsTest reads by index 0 to 2.
         */
        String SQLTEST = "select c._id as id,g._members as members , g._subject as subject from conversation c, groups g, recipient r where c._recipient_id = r._id and r._address = g._contribution_id ";

        String SQL = "select c._id as id from conversation c, groups g, recipient r where c._recipient_id = r._id and r._address = g._contribution_id ";
        /**
         * Each ? is replaced by plain text substitution inside a LIKE pattern rather than bound as
         * a parameter; String.replace changes every ?, so both conditions get the same value.
         */
        String SQL1 = SQL + "and (g._members like '%?%' or g._subject like '%?%')";
        String SQL2 = SQL + "and g._subject like '%?%'";


        /**
         * Message hits keyed by conversation id, each list in the order the words query returned
         * it; cleared at the start of each load.
         */
        HashMap<Integer, ArrayList<SearchDataItem>> mData = new HashMap<Integer, ArrayList<SearchDataItem>>();

        // try to load from database.
        void loadData(String contains) {
            // Runs in this order because loadDataFromContacts clears mContactList and puts its
            // title at index 0, while the later steps append their blocks after it; message hits
            // go into mData instead.
            mData.clear();
            mLogger.d(">>> begin load data");
            mContactList = new ArrayList<SearchDataItem>();
            loadDataFromContacts(contains);
            //得到多个联系人
            loadDataFromMultircs(contains);
            loadDataFromGroupsTest(contains);
            // load words
            loadDataFromWords(contains);
            mLogger.d(">>> end load data");
        }

        /**
         * 加载群搜索数据
         */
        private void loadDataFromGroupsTest(String key) {
            // Keyed by conversation id, so a conversation matched on several joined rows yields
            // one item; the values come out in HashMap order, not query order.
            HashMap<Integer, SearchDataItem> map = new HashMap<Integer, SearchDataItem>();
            // The key is not put into this query; every joined group is read and matched in Java.
            String sql = SQLTEST;
            Cursor cr = null;
            try {
                cr = RcsProvider.rawQuery(sql);
                if (cr != null && cr.moveToFirst()) {
                    do {
                        SearchDataItem item;
                        int conversationId = cr.getInt(0);
                        String members = cr.getString(1);
                        String subject = cr.getString(2);

                        String nameString = "";
                        boolean flag = false;
                        if (members != null && !members.trim().equals("")) {
                            // Members are separated by ';'. Each one is looked up as a contact
                            // account; with no contact, a member containing a space uses the token
                            // after the first space as its name, so "x y" gives "y", and a member
                            // with no space adds no name.
                            String[] member = members.split(";");
                            if (member != null && member.length > 0) {
                                for (int i = 0; i < member.length; i++) {
                                    ContactInfo c = ContactsUtil.getInstance(mContext).getContactByImacct(member[i]);
                                    String name = "";
                                    if (c != null) {
                                        name = c.name;
                                    } else {
                                        if (member[i].contains(" ")) {
                                            name = member[i].split(" ", -1)[1];
                                        }
                                    }
                                    if (!name.equals("")) {
                                        // Names are joined with commas, with no comma placed
                                        // before the first member's name.
                                        if (i == 0) {
                                            nameString += name;
                                        } else {
                                            nameString += "," + name;
                                        }
                                    }
                                    item = map.get(conversationId);
                                    // Matching is a case-sensitive substring test against any
                                    // member name or against the subject.
                                    if (name.contains(key)) {
                                        flag = true;
                                    }
                                }
                            }
                        }
                        if (subject != null && subject.contains(key)) {
                            flag = true;
                        }
                        if (flag) {
                            item = map.get(conversationId);
                            if (item == null) {
                                item = new SearchDataItem();
                                item.type = SearchDataItem.TYPE_GROUP;
                                item.conversationID = conversationId;
                                // When no member name was resolved, text stays null.
                                if (!TextUtils.isEmpty(nameString)) {
                                    item.text = mContext.getResources().getString(R.string.msg_msg_search_group_member) + nameString;
                                }
                                map.put(conversationId, item);
                            }
                        }
                    } while (cr.moveToNext());
                }
            } catch (Exception e) {
                // Any exception is logged and ends the scan; items collected so far are still
                // added below.
                MyLogger.getLogger("Exception").e("", e);
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            if (!map.isEmpty()) {
                mContactList.add(newTitleItem(SearchDataItem.TYPE_GROUP));
                mContactList.addAll(map.values());
            }
        }

        /**
         * 加载群搜索数据
         */
        private void loadDataFromGroups(String key) {
            // Builds group rows from the contacts already in mContactList. Each contact with an
            // address is searched in group members or subjects, and a group matched by several
            // contacts gets each of their names appended once. Groups whose subject contains the
            // key are then added without text if they are not already present.
            HashMap<Integer, SearchDataItem> map = new HashMap<Integer, SearchDataItem>();
            String sql;
            if (mContactList != null) {
                for (SearchDataItem sdi : mContactList) {
                    String name = sdi.text;
                    String addr = sdi.address;
                    // Title rows have no address, so this check skips them.
                    if (!TextUtils.isEmpty(addr)) {
                        // quotes are doubled so the value stays inside the SQL string literal
                        sql = SQL1.replace("?", addr.replace("'", "''"));
                        mLogger.d(">>> loadDataFromGroups:" + sql);
                        Cursor cr = RcsProvider.rawQuery(sql);
                        if (cr != null && cr.moveToFirst()) {
                            do {
                                int id = cr.getInt(0);
                                SearchDataItem item = map.get(id);
                                if (item != null) {
                                    // contains on the joined text skips a name that is already
                                    // listed.
                                    if (!item.text.contains(name)) {
                                        item.text += "," + name;
                                    }
                                } else {
                                    item = new SearchDataItem();
                                    item.type = SearchDataItem.TYPE_GROUP;
                                    item.conversationID = id;
                                    item.text = mContext.getResources().getString(R.string.msg_msg_search_group_member) + name;

                                    map.put(id, item);
                                }
                            } while (cr.moveToNext());
                        }
                        if (cr != null) {
                            cr.close();
                        }
                    }
                }
            }
            // The key is trimmed only for the emptiness check; the untrimmed key goes into the
            // pattern with its quotes doubled.
            if (!TextUtils.isEmpty(key.trim())) {
                sql = SQL2.replace("?", key.replace("'", "''"));
                Cursor cr = RcsProvider.rawQuery(sql);
                if (cr != null && cr.moveToFirst()) {
                    do {
                        int id = cr.getInt(0);
                        SearchDataItem item = map.get(id);
                        if (item == null) {
                            item = new SearchDataItem();
                            item.type = SearchDataItem.TYPE_GROUP;
                            item.conversationID = id;
                            map.put(id, item);
                        }
                    } while (cr.moveToNext());
                }
                if (cr != null) {
                    cr.close();
                }
            }

            if (!map.isEmpty()) {
                mContactList.add(newTitleItem(SearchDataItem.TYPE_GROUP));
                mContactList.addAll(map.values());
            }
        }

        /**
         * Title rows carry TYPE_TITLE and a localized heading for the section type given; any
         * other type leaves text null.
         */
        private SearchDataItem newTitleItem(int type) {
            SearchDataItem sdi = new SearchDataItem();
            sdi.type = SearchDataItem.TYPE_TITLE;
            switch (type) {
                case SearchDataItem.TYPE_GROUP:
                    sdi.text = mContext.getResources().getString(R.string.search_groups);
                    break;
                case SearchDataItem.TYPE_CONTACT:
                    sdi.text = mContext.getResources().getString(R.string.search_contacts);
                    break;
                case SearchDataItem.TYPE_MESSAGE:
                    sdi.text = mContext.getResources().getString(R.string.search_message);
                    break;
                case SearchDataItem.TYPE_MULTI_RCS:
                    sdi.text = mContext.getResources().getString(R.string.search_multi);
                    break;
            }
            return sdi;
        }

        /**
         * Searches conversations whose _type is 0, ordered by _top then _date descending. It adds
         * a contact row for each one whose recipient address maps to a contact whose name contains
         * the key.
         */
        private void loadDataFromContacts(String key) {
            Cursor cr = null;
            try {
                if (mContactList == null) {
                    mContactList = new ArrayList<SearchDataItem>();
                } else {
                    mContactList.clear();
                }
                if (key != null && key.length() > 0) {
                    Conversation c;
                    String name, number, uid, pinyin, lookupKey;
                    String imag;
                    int lookupType;
                    ContentResolver resolver = mContext.getContentResolver();
                    cr = resolver.query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns, new String("_type=?"), new String[]{String.valueOf(0)}, "_top DESC , _date DESC ");
                    if (cr != null && cr.moveToFirst()) {
                        do {
                            int id = cr.getInt(0);
                            c = MsgUtil.getConversationById(id);
                            if (c != null) {
                                ContactInfo cb = ContactsUtil.getInstance(mContext).getContactByImacct(c.getmRecipientInfo().getAddress());
                                if (cb != null) {
                                    name = cb.name;
                                    if (name.contains(key)) {
                                        imag = cb.imag;
                                        name = cb.name;
                                        number = cb.imacct;
                                        uid = cb.uid;
                                        pinyin = cb.pinyin;
                                        lookupKey = cb.lookupKey;
                                        lookupType = cb.lookupType;
                                        SearchDataItem sdi = new SearchDataItem();
                                        sdi.type = SearchDataItem.TYPE_CONTACT;
                                        // A number that does not already start with +86 gets that
                                        // prefix, so 12345 becomes +8612345; the click handler
                                        // later passes it through ContactsUtil.formatPhoneNumber.
                                        if (!number.startsWith("+86")) {
                                            number = "+86" + number;
                                        }

                                        sdi.address = number;
                                        sdi.text = name;

                                        mContactList.add(sdi);
                                    }
                                }
                            }
                        } while (cr.moveToNext() && mContactList.size() < 100);
                    }
                }
                if (mContactList.size() > 0) {
                    // The section title is inserted at index 0 only when at least one contact
                    // matched, which keeps this block at the front of the list.
                    mContactList.add(0, newTitleItem(SearchDataItem.TYPE_CONTACT));
                }
            } catch (Exception e) {
                // Failures are logged and swallowed; rows added before the failure remain, but
                // they get no title because the insert above is skipped.
                mLogger.e(">>>" + e.getMessage());
                MyLogger.getLogger("Exception").e("", e);
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        }

        /**
         * Searches conversations whose _type is 2 by participant name. Column 1 of each row holds
         * recipient ids separated by commas; each id is resolved to an address with a raw query
         * and then to a contact name. The names are joined with ';' and tested for the key, and a
         * match adds one row per conversation whose text is column 3 of the conversation row.
         */
        private void loadDataFromMultircs(String key) {
            HashMap<Integer, SearchDataItem> map = new HashMap<Integer, SearchDataItem>();
            Cursor cr = null;
            try {
                if (mContactList == null) {
                    mContactList = new ArrayList<SearchDataItem>();
                }
                if (key != null && key.length() > 0) {
                    Conversation c;
                    ContentResolver resolver = mContext.getContentResolver();
                    cr = resolver.query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns, new String("_type=?"), new String[]{String.valueOf(2)}, "_top DESC , _date DESC ");
                    if (cr != null && cr.moveToFirst()) {
                        do {
                            int id = cr.getInt(0);
                            c = MsgUtil.getConversationById(id);

                            // 匹配参与者的名字
                            int conversationId = cr.getInt(0);
                            String memberId = cr.getString(1);
                            String nameString = "";
                            if (memberId != null && !memberId.trim().equals("")) {
                                String[] array = memberId.split(",");
                                if (array != null && array.length > 0) {
                                    Cursor cursor = null;
                                    // One cursor is reused for the per-member queries and closed
                                    // before each new query; the recipient id goes into the SQL
                                    // text exactly as it appears in the column.
                                    for (int i = 0; i < array.length; i++) {
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                        cursor = RcsProvider.rawQuery("select _address from recipient where _id=" + array[i]);
                                        if (cursor != null && cursor.moveToNext()) {
                                            ContactInfo cb = ContactsUtil.getInstance(mContext).getContactByImacct(cursor.getString(0));
                                            String member = "";
                                            if (cb != null) {
                                                member = cb.name;
                                            }
                                            // Only members found as contacts add a name; addresses
                                            // with no contact add nothing to the match text.
                                            if (!member.equals("")) {
                                                if (i == 0) {
                                                    nameString += member;
                                                } else {
                                                    nameString += ";" + member;
                                                }
                                            }
                                        }
                                    }
                                    SearchDataItem item = map.get(conversationId);
                                    if (item == null) {
                                        if (nameString.contains(key)) {
                                            item = new SearchDataItem();
                                            item.type = SearchDataItem.TYPE_MULTI_RCS;
                                            item.conversationID = conversationId;
                                            item.text = cr.getString(3);
                                            map.put(conversationId, item);
                                        }

                                    }
                                    cursor.close();
                                }
                            }
                        } while (cr.moveToNext());
                    }
                }
            } catch (Exception e) {
                // An exception stops the scan; conversations matched so far are still added under
                // a title below.
                MyLogger.getLogger("Exception").e("", e);
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
            if (!map.isEmpty()) {
                mContactList.add(newTitleItem(SearchDataItem.TYPE_MULTI_RCS));
                mContactList.addAll(map.values());
            }
        }

        public void loadDataFromWords(String pattern) {
            // The pattern goes to the words provider as a query parameter. Each returned row is
            // kept only if its _content contains the pattern as a case-sensitive substring, and is
            // then filed under its conversation id in mData.
            Uri uri = RcsContract.Words.CONTENT_URI.buildUpon().appendQueryParameter("pattern", pattern).build();
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SearchDataItem sdi = new SearchDataItem();
                    // rowID keeps the message _id so that a click can compute the chat position.
                    sdi.rowID = cursor.getInt(cursor.getColumnIndex("_id"));
                    sdi.conversationID = cursor.getInt(cursor.getColumnIndex("_conversation_id"));
                    sdi.address = cursor.getString(cursor.getColumnIndex("_address"));
                    sdi.text = cursor.getString(cursor.getColumnIndex("_content"));
                    sdi.time = cursor.getLong(cursor.getColumnIndex("_time"));

                    if (sdi.text.indexOf(pattern) != -1) {
                        ArrayList<SearchDataItem> list = mData.get(sdi.conversationID);
                        if (list == null) {
                            list = new ArrayList<SearchDataItem>();
                            mData.put(sdi.conversationID, list);
                        }
                        if (!list.contains(sdi)) {
                            list.add(sdi);
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        /**
         * For a conversation id with stored hits, it returns that conversation's hit list itself.
         * Otherwise it appends a message title and one row per conversation in mData onto
         * mContactList, or onto a new list when none exists, and returns that list. Because
         * mContactList is appended to directly, the returned list is that same object.
         */
        ArrayList<SearchDataItem> getDataList(int conversationId) {
            ArrayList<SearchDataItem> list = mData.get(conversationId);
            if (list == null) {
                if (mContactList != null) {
                    list = mContactList;
                    mLogger.d(">>> has contacts. size:" + list.size());
                } else {
                    list = new ArrayList<SearchDataItem>();
                }
                if (mData.size() > 0) {
                    list.add(newTitleItem(SearchDataItem.TYPE_MESSAGE));
                }

                // add
                Iterator<Map.Entry<Integer, ArrayList<SearchDataItem>>> entries = mData.entrySet().iterator();
                SearchDataItem sdi = null;
                while (entries.hasNext()) {
                    Map.Entry<Integer, ArrayList<SearchDataItem>> entry = entries.next();
                    int c = entry.getValue().size();
                    // A conversation with several hits becomes one summary row. The row copies the
                    // first hit's conversation, address and time, and its text is the count
                    // followed by a resource string, so 3 hits give "3" plus that string. isList
                    // makes a click open the individual hits; a single hit is shown as the hit
                    // itself.
                    if (c > 1) {
                        sdi = new SearchDataItem();
                        SearchDataItem obj = entry.getValue().get(0);
                        sdi.conversationID = obj.conversationID;
                        sdi.address = obj.address;
                        sdi.time = obj.time;

                        sdi.text = c + mContext.getString(R.string.search_match_text);
                        sdi.isList = true;
                    } else {
                        sdi = entry.getValue().get(0);
                    }
                    list.add(sdi);
                }
            }
            return list;
        }
    }

    /**
     * type selects how a row is drawn and clicked, and TYPE_TITLE rows are headings only. isList
     * marks a summary of several message hits in one conversation. Contact rows set only text and
     * address, so their conversationID stays 0.
     */
    class SearchDataItem {
        static final int TYPE_CONTACT = 101;
        static final int TYPE_GROUP = 102;
        static final int TYPE_MESSAGE = 103;
        static final int TYPE_TITLE = 104;
        static final int TYPE_MULTI_RCS = 105;

        int type = TYPE_MESSAGE;
        boolean isList;
        int rowID; // message id
        int conversationID; // conversation id
        String text; // item data
        String address; // phone number
        long time; // message time
    }

    /**
     * Renders the mixed result list with one row layout, switching views on and off by row kind.
     */
    class MySearchAdapter extends BaseAdapter {
        ArrayList<SearchDataItem> list;

        public MySearchAdapter(ArrayList<SearchDataItem> list) {
            this.list = list;
        }

        public ArrayList<SearchDataItem> getList() {
            return list;
        }

        public void setList(ArrayList<SearchDataItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is built on each call but is replaced by the tagged one when the view
            // is recycled.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.conversation_search_item, null, false);
                holder.ivPortrait = (RoundImageView) convertView.findViewById(R.id.conv_portrait);
                holder.title = (TextViewSnippet) convertView.findViewById(R.id.conv_name);
                holder.snippet = (TextViewSnippet) convertView.findViewById(R.id.conv_note);
                holder.tip = (TextView) convertView.findViewById(R.id.conv_note_tip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Because rows are recycled, visibility, radius and colours are set again on every
            // bind rather than left to the inflated defaults.
            holder.ivPortrait.setRect_adius(90);
            holder.snippet.setColor(mContext.getResources().getColor(R.color.cor4));
            holder.title.setColor(mContext.getResources().getColor(R.color.cor4));

            View countView = convertView.findViewById(R.id.conv_count);
            countView.setVisibility(View.GONE);

            SearchDataItem sdi = (SearchDataItem) getItem(position);

            if (sdi.type == SearchDataItem.TYPE_TITLE) {
                // title item
                ((View) (holder.ivPortrait.getParent())).setVisibility(View.GONE);
                holder.title.setVisibility(View.INVISIBLE);
                holder.snippet.setVisibility(View.GONE);
                holder.tip.setVisibility(View.VISIBLE);
                holder.tip.setText(sdi.text);

            } else {
                ((View) (holder.ivPortrait.getParent())).setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                // message item
                if (sdi.isList) {
                    holder.snippet.setVisibility(View.GONE);
                    holder.tip.setVisibility(View.VISIBLE);
                    holder.tip.setText(sdi.text);
                } else {
                    holder.snippet.setVisibility(View.VISIBLE);
                    holder.tip.setVisibility(View.GONE);
                    holder.snippet.setText(sdi.text, mSearchString);
                }

                int conversationId = sdi.conversationID;
                Conversation c = getConversation(conversationId);
                // Contact rows leave the condition by short-circuit, since their conversation
                // resolves to null. Other rows whose conversation type is not 0 get group or
                // type-9 styling, and all remaining rows are shown as a person.
                if (sdi.type != SearchDataItem.TYPE_CONTACT && c.getType() != 0) {

                    if (c.getType() == 1) {
                        setGroupAvatar(c, c.getmRecipientInfo().getAddress(), holder.ivPortrait, true);
                        // Group subjects are cached in ConversationListActivity.mGroupMap by
                        // recipient address. A miss queries the group provider by contribution id
                        // and stores the subject; with no group row, the title keeps whatever text
                        // the view already had.
                        if (ConversationListActivity.mGroupMap.containsKey(c.getmRecipientInfo().getAddress())) {
                            holder.title.setText(ConversationListActivity.mGroupMap.get(c.getmRecipientInfo().getAddress()), mSearchString);
                        } else {
                            Cursor cur = mContext.getContentResolver().query(RcsContract.Group.CONTENT_URI,
                                    new String[]{"_subject"},
                                    "_contribution_id = ?",
                                    new String[]{c.getmRecipientInfo().getAddress()}, null);
                            if (cur != null && cur.moveToNext()) {
                                ConversationListActivity.mGroupMap.put(c.getmRecipientInfo().getAddress(), cur.getString(0));
                                holder.title.setText(ConversationListActivity.mGroupMap.get(c.getmRecipientInfo().getAddress()), mSearchString);
                            }
                            if (cur != null)
                                cur.close();
                        }
                    } else if (c.getType() == 9) {
                        holder.ivPortrait.setImageResource(R.drawable.msg_icon_team);
                        holder.title.setText(R.string.yiqisecretar);
                    }
                } else {
                    // The avatar comes from the contact matched by the row's address, or from the
                    // conversation's URL and name when no contact matches.
                    ContactInfo cb = ContactsUtil.getInstance(mContext).getContactByImacct(sdi.address);
                    if (cb != null) {
                        cb.showAvatar(holder.ivPortrait, mContext);
                    } else {
                        MsgUtil.getAvatarBitmap(holder.ivPortrait, c.getUrl(), c.getName());
                    }
                    // Contact rows clear the snippet and highlight the search string in the name.
                    // Message rows are titled with the contact name, or with the conversation
                    // name, which is empty when it is null.
                    switch (sdi.type) {
                        case SearchDataItem.TYPE_CONTACT:
                            holder.snippet.setText("", "");
                            holder.title.setText(sdi.text, mSearchString);
                            break;
                        default:

                            if (cb != null) {
                                holder.title.setText(cb.name);
                            } else {
                                holder.title.setText(c.getName() == null ? "" : c.getName());
                            }
                            break;
                    }
                }
                // The listener captures this row's item and holder, so each rebind replaces it.
                convertView.setOnClickListener(new MyConverViewListener(conversationId, sdi, holder));
            }

            return convertView;
        }
    }

    private class ViewHolder {
        RoundImageView ivPortrait;
        TextViewSnippet title;
        TextViewSnippet snippet;
        TextView tip;
    }

    private class MyConverViewListener implements View.OnClickListener {
        int conversationId;
        ViewHolder holder;
        SearchDataItem sdi;

        public MyConverViewListener(int conversationId, SearchDataItem sdi, ViewHolder holder) {
            this.conversationId = conversationId;
            this.holder = holder;
            this.sdi = sdi;
        }

        @Override
        public void onClick(View v) {
            // A summary row sends its conversation id as the Handler message's what, and the
            // Handler replaces the list with that conversation's hits. A contact row calls
            // MessageActivity.startFromContact1V1 with the formatted number and name. Other rows
            // open the conversation at the position from calculatePosition, using the title shown
            // on the row, and nothing happens when the conversation is not found.
            Conversation c = getConversation(conversationId);
            if (sdi.isList) {
                // list items
                mHandler.sendEmptyMessage(conversationId);
            } else {
                if (sdi.type == SearchDataItem.TYPE_CONTACT) {
                    MessageActivity.startFromContact1V1(mContext, ContactsUtil.formatPhoneNumber(sdi.address), sdi.text, "", false, "");
                } else {
                    if (c != null) {
                        int position = calculatePosition(sdi);
                        MessageActivity.startFromConversationList(mContext, c, position, holder.title.getText().toString());
                    }
                }
            }

        }

    }


}
