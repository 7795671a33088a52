/*
 * Plain holder caching one list row's rank, invite count, phone and star views.
 */
package com.evrerel.chinamobile.more;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView rank;// 排名
    public TextView inviteNum;
    public TextView phone;
    public ImageView ivStar;
}
