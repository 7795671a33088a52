/*
 * Shows the field work screen: it sets the layout and binds the layout's list to an AffairsAdapter
 * built with this activity as its context.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.evrerel.chinamobile.R;

/**
 * Description: 此类用于显示外勤工作的界面
 */
public class OutdoorAffairsActivity extends Activity {
    
    ListView lvMenu;
    
    AffairsAdapter menuAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_affairs);
        initView();
    }
    
    private void initView() {
        lvMenu = (ListView) findViewById(R.id.affairs_lv);
        
        menuAdapter = new AffairsAdapter(this);
        lvMenu.setAdapter(menuAdapter);
    }
}
