/*
 * Shows the profile's departments, each paired with a duty, as a list. onCreate reads the shared
 * ProfileDO instance once and turns each department entry into a two-key map. A SimpleAdapter then
 * binds those maps to row views, and the back control only finishes the activity.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DutyAndDepartmentActivity extends Activity{

	private MyLogger logger = MyLogger.getLogger("DutyAndDepartmentActivity");

    private ListView duytListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_depratment);
		this.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DutyAndDepartmentActivity.this.finish();
			}
		});

        ProfileDO myProfile = ProfileDO.getInstance();


        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

        // The rows follow the department array. If that array is null or empty, the list gets no
        // entries and the screen shows no rows.
        if (myProfile.getDepartmentName() != null && myProfile.getDepartmentName().length > 0) {
            for (int i = 0; i < myProfile.getDepartmentName().length; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("depratment", myProfile.getDepartmentName()[i]);
                // The duty is taken from the same index as the department. A missing duty array or
                // a null entry becomes an empty string, so every row map carries both keys.
                if (myProfile.getDuty() != null && myProfile.getDuty()[i] != null) {
                    map.put("duty", myProfile.getDuty()[i]);
                } else {
                    map.put("duty", "");
                }
                list.add(map);
            }
        }
        duytListView = (ListView) findViewById(R.id.duty_derartment_listView);
        // The key array and the view-id array pair by position: "depratment" fills item_department
        // and "duty" fills item_duty. The key spellings must match the ones used when the maps
        // were filled.
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.duty_department_item,
                new String[] {"depratment", "duty"}, new int[] {R.id.item_department, R.id.item_duty});

        duytListView.setAdapter(adapter);
    }

}
