package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.message.adapter.ForwardGroupAdapter;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.provider.RcsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 转发消息时选择群聊：列出群会话，选中的群与已选的联系人（"select_contact"）
 * 一起以 "key_result_to_forward" 返回
 */
public class ForwardGroupListActivity extends Activity {

    private LinkedHashMap<String, ContactInfo> resultMap = new LinkedHashMap<String, ContactInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_group_list);
        List<ContactInfo> groups = new ArrayList<ContactInfo>();
        Cursor cursor = getContentResolver().query(RcsContract.Conversation.CONTENT_URI,
                Conversation.sRcsConversationColumns, "_type = ?", new String[]{"1"}, null);
        while (cursor != null && cursor.moveToNext()) {
            Conversation conversation = new Conversation(cursor);
            ContactInfo group = new ContactInfo();
            group.groupType = conversation.getType();
            group.tele = conversation.getmRecipientInfo().getAddress();
            group.name = conversation.getDisplayName();
            groups.add(group);
        }
        if (cursor != null) {
            cursor.close();
        }
        ForwardGroupAdapter adapter = new ForwardGroupAdapter(this, new java.util.HashMap<String, ContactInfo>(),
                new ForwardGroupAdapter.SelectCallBack() {
                    @Override
                    public SelectResultType onSelected(String key, ContactInfo contactInfo) {
                        resultMap.put(key, contactInfo);
                        return SelectResultType.SUCCESS;
                    }

                    @Override
                    public SelectResultType onUndoSelected(String key) {
                        resultMap.remove(key);
                        return SelectResultType.SUCCESS;
                    }

                    @Override
                    public boolean isCheckBoxEnable(String key) {
                        return true;
                    }

                    @Override
                    public void hideSearchLayout() {
                    }

                    @Override
                    public void refreshView() {
                    }
                });
        adapter.bindSearchData(groups, "");
        ((ListView) findViewById(R.id.group_list)).setAdapter(adapter);
        findViewById(R.id.contacts_ok_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactInfo> result = new ArrayList<ContactInfo>();
                ArrayList<ContactInfo> contacts = getIntent().getParcelableArrayListExtra("select_contact");
                if (contacts != null) {
                    result.addAll(contacts);
                }
                result.addAll(resultMap.values());
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("key_result_to_forward", result));
                finish();
            }
        });
    }

    public void onBack(View v) {
        finish();
    }
}
