/*
 * Footer Button that can carry a list of sub-menu items. Built with a non-empty list, it creates a
 * vertical LinearLayout with one TextView per item, each wired to jumpToDetail with that item's
 * URL, and wraps the layout in a PopupWindow. The one-argument constructor skips this setup, so no
 * click listener is registered and hasSubList stays false.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.chinamobile.more.data.CmccAffairsMenuItem;

import java.util.List;

/**
 * 底部菜单按钮View
 */
public class FooterMenuView extends Button implements View.OnClickListener{
    Context context;
    private List<CmccAffairsMenuItem> subList;

    LinearLayout popupWindow;
    PopupWindow subListWindow;

    TextView mFirstMenu = null;
    TextView mSecondMenu = null;
    TextView mThirdMenu = null;
    TextView mFourceMenu = null;
    TextView mFifthMenu = null;
    private boolean hasSubList;

    public FooterMenuView(Context context) {
        super(context);
        this.context = context;
    }
    public FooterMenuView(Context context,List<CmccAffairsMenuItem> subList){
        super(context);
        this.context = context;
        this.subList = subList;
        initView();
    }

    private void initView(){
        // A null or empty list leaves popupWindow and subListWindow null.
        if(subList!=null && subList.size()>0){
            hasSubList = true;
            initPopupWindow(subList);

        }else{
            hasSubList = false;
        }
        this.setOnClickListener(this);
    }

    private void initPopupWindow(List<CmccAffairsMenuItem> subList){

        int size = subList.size();
        int width = this.getWidth();

        // 100 pixels per item, so three items give a 300-pixel-tall window. The width is the
        // button's width at the moment this runs.
        int height = 100 * size;
        popupWindow = new LinearLayout(context);
        popupWindow.setOrientation(LinearLayout.VERTICAL);

        for(int i=0;i<size;i++){
            // Held in a final local on each iteration, so every listener keeps its own item's URL.
            final String url = subList.get(i).getUrl();
            TextView tvName = new TextView(context);
            tvName.setText(subList.get(i).getName());
            tvName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToDetail(url);
                }
            });
            popupWindow.addView(tvName);
        }
        subListWindow = new PopupWindow(popupWindow,width,height);
    }

    private void jumpToDetail(String url){

    }

    @Override
    public void onClick(View v) {

    }
}
