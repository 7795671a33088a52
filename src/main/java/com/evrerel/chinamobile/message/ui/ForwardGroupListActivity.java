/*
 * Lets the user add groups to a forward selection. Contacts already chosen arrive in
 * select_contact and seed mResultMap, keyed by their tele. ForwardGroupAdapter shows the groups
 * that have not been quit and reports ticks through onSelected and onUndoSelected, which edit that
 * same map. OK returns the map's values as key_result_to_forward with RESULT_OK; the back button
 * finishes with no result.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.message.adapter.ForwardGroupAdapter;
import com.evrerel.chinamobile.provider.RcsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 转发时选择群：列出未退出的群，勾选后连同已选的联系人一起以 key_result_to_forward 返回
 */
public class ForwardGroupListActivity extends Activity implements ForwardGroupAdapter.SelectCallBack {

    /**
     * The map keeps insertion order, so the returned list holds the preselected contacts first and
     * then the groups in the order they were ticked. Each key appears at most once.
     */
    private final LinkedHashMap<String, ContactInfo> mResultMap = new LinkedHashMap<String, ContactInfo>();
    private ForwardGroupAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_group_list);
        ArrayList<ContactInfo> selected = getIntent().getParcelableArrayListExtra("select_contact");
        if (selected != null) {
            for (ContactInfo info : selected) {
                // Entries are keyed by tele, which for groups holds the contribution id, so
                // contacts and groups share one key space.
                mResultMap.put(info.tele, info);
            }
        }
        mAdapter = new ForwardGroupAdapter(this, mResultMap, this);
        // Groups are queried once, in onCreate on the main thread, and passed with an empty search
        // string; the list is not queried again later.
        mAdapter.bindSearchData(queryGroups(), "");
        ListView listView = (ListView) findViewById(R.id.forward_group_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.onItemClick(parent, view, position);
            }
        });
        findViewById(R.id.forward_group_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // A new list is built from the values, so changes made to the map afterwards do
                // not alter the result.
                data.putParcelableArrayListExtra("key_result_to_forward", new ArrayList<ContactInfo>(mResultMap.values()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.forward_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });
    }

    private List<ContactInfo> queryGroups() {
        List<ContactInfo> groups = new ArrayList<ContactInfo>();
        // The column indexes 0, 1 and 2 used below follow this projection order, so a change to
        // one needs the same change to the other.
        Cursor cursor = getContentResolver().query(RcsContract.Group.CONTENT_URI,
                new String[] { RcsContract.Group._CONTRIBUTION_ID, RcsContract.Group._SUBJECT, RcsContract.Group._IMG },
                RcsContract.Group._QUIT + " = ? ", new String[] { String.valueOf(RcsContract.Group.NOT_QUIT) }, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfo group = new ContactInfo();
                // groupType 1 sets these entries apart from the contacts held in the same map.
                group.groupType = 1;
                group.tele = cursor.getString(0);
                group.name = cursor.getString(1);
                group.imag = cursor.getString(2);
                groups.add(group);
            }
            cursor.close();
        }
        return groups;
    }

    @Override
    public SelectResultType onSelected(String key, ContactInfo contactInfo) {
        // A key already present, such as a preselected group, returns CONTAIN, and the stored
        // entry is kept rather than replaced.
        if (mResultMap.containsKey(key)) {
            return SelectResultType.CONTAIN;
        }
        mResultMap.put(key, contactInfo);
        return SelectResultType.SUCCESS;
    }

    @Override
    public SelectResultType onUndoSelected(String key) {
        // Removing a key that was never ticked returns NOT_CONTAIN instead of failing.
        return mResultMap.remove(key) != null ? SelectResultType.SUCCESS : SelectResultType.NOT_CONTAIN;
    }

    @Override
    public boolean isCheckBoxEnable(String key) {
        // Every row may be ticked; nothing here caps the count or locks an entry.
        return true;
    }

    @Override
    public void hideSearchLayout() {
    }

    @Override
    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }
}
