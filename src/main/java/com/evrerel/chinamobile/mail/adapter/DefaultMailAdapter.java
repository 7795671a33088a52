/*
 * Renders mail entities as plain list rows. Each bind decodes the state bits through MailState to
 * set the new/reply, importance, task and forward icons, then fills the name line, the time, the
 * attachment icon, the subject and a summary cut to 50 characters. Mail whose type equals the
 * account's sent or draft index shows its recipients; other mail shows the sender name from
 * MailGlobal. Unlike the batch adapter there is no checkbox, and the count and item lookups accept
 * a null or empty list.
 */
package com.evrerel.chinamobile.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DefaultMailAdapter extends BaseAdapter {
	private List<MailEntity> list;
	private LayoutInflater mInflater;
	private int type;
	private Context context;
	/**
	 * Reference for today, captured once, so rows are compared against the day the adapter was
	 * built.
	 */
	private Date date;
	private MailConfigDO mailConfig;
	
	public DefaultMailAdapter(List<MailEntity> list, int type, String uuid) {
		this.list = list;
		this.type = type;
		context = RCSApp.getInstance();
		mInflater = LayoutInflater.from(context);
		date = new Date();
		mailConfig = MailConfigDO.getInstance(uuid);
	}
	
	/**
	 * Only stores the value; row rendering reads each entity's own mail type.
	 */
	public void setMailType(int type){
		this.type = type;
	}
	
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		if (list == null || list.size() == 0){
			return 0;
		}
		return list.size();
	}

	public Object getItem(int position) {
		if (list == null || list.size() == 0){
			// Returns null for a null or empty list; other out-of-range positions still reach
			// list.get.
			return null;
		}
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder{
		ImageView itemImg1;
		TextView fromTxt;
		TextView timeTxt;
		ImageView attachImg;
		ImageView itemImg2;
		TextView subjectTxt;
		TextView bodyTxt;
		ImageView itemImg3 ;
		ImageView taskImg;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created and tagged only on inflation; the bind below reads it back from
		// the tag, so every row view must have been built in this branch.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mail_list_item_default, null);
			holder.itemImg1 = (ImageView)convertView.findViewById(R.id.mail_list_item_img1);
			holder.fromTxt = (TextView)convertView.findViewById(R.id.mail_list_item_from);
			holder.timeTxt = (TextView)convertView.findViewById(R.id.mail_list_item_time);
			holder.attachImg = (ImageView)convertView.findViewById(R.id.mail_list_item_attach);
			holder.itemImg2 = (ImageView)convertView.findViewById(R.id.mail_list_item_img2);
			holder.subjectTxt = (TextView)convertView.findViewById(R.id.mail_list_item_subject);
			holder.bodyTxt = (TextView)convertView.findViewById(R.id.mail_list_item_bodySummary);
			holder.itemImg3 = (ImageView)convertView.findViewById(R.id.mail_list_img_forward);  
			holder.taskImg = (ImageView)convertView.findViewById(R.id.mail_list_img_task);
			
			convertView.setTag(holder);
		}

		// A freshly inflated row is returned blank here, and a recycled one keeps whatever it
		// showed before.
		if (list == null || position >= list.size()) {
			return convertView;
		}

		MailEntity m = list.get(position);
		if (m == null) {
			return convertView;
		}

		ViewHolder holder = (ViewHolder)convertView.getTag();
		//1。旗标(遵循手机模板)
		int state = m.getMailState();
		MailState s = new MailState(state);
		// The new flag takes priority over the reply flag, so a mail with both shows only the new
		// icon.
		if (s.isNewFlag()) {
			holder.itemImg1.setImageDrawable(context.getResources().getDrawable(R.drawable.public_circle_btn_alarm_number));
			holder.itemImg1.setVisibility(View.VISIBLE);
		} else if (s.isReplyFlag()) {
			holder.itemImg1.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_reply));
			holder.itemImg1.setVisibility(View.VISIBLE);
		} else {
			holder.itemImg1.setVisibility(View.INVISIBLE);
		}
		//2。重要程度(遵循手机模板)
		if (s.isImportantFlag()) {
			holder.itemImg2.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_content_sma));
			holder.itemImg2.setVisibility(View.VISIBLE);
		} else {
			holder.itemImg2.setVisibility(View.INVISIBLE);
		}

		//6。是否转为代办
		if (s.isTaskFlag()) {
			holder.taskImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_task));
			
			holder.taskImg.setVisibility(View.VISIBLE);
		} else {
			holder.taskImg.setVisibility(View.INVISIBLE);
		}
		
		//3。邮件发件人
		int index = m.getMailType();
		
		// Sent and draft mail list their recipients joined with commas, e.g. A and B become "A,B";
		// with no recipients a placeholder is shown.
		if (index == mailConfig.getSentIndex() || (index == mailConfig.getDraftIndex())) {
		    String[] mailTos = MailEntity.getSplitNames(m.getTo());
            if (mailTos != null && mailTos.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mailTos.length; i++) {
                    sb.append(mailTos[i]);
                    if (i < mailTos.length - 1) {
                        sb.append(",");
                    }
                }
                holder.fromTxt.setText(sb.toString());
            } else {
                holder.fromTxt.setText("(无收件人)");
            }
		} else {
		    if (mailConfig != null) {
                holder.fromTxt.setText(MailGlobal.getMyName(mailConfig, m.getFromAddr(), m.getFromName()));
            }
		}
		//4。邮件时间（非当天显示日期，当天显示时间）
		holder.timeTxt.setText(handleTime(m));
		
		//5。是否存在附件
		if (m.isAttachmentFlag()) {
			holder.attachImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_attachment_nm));
			holder.attachImg.setVisibility(View.VISIBLE);
		} else {
			holder.attachImg.setVisibility(View.INVISIBLE);
		}
		//6。邮件标题
		String strSubject = m.getSubject();
		// Blank or whitespace-only subjects get a placeholder.
		if (strSubject == null || strSubject.trim().equals("")){
			strSubject = "(无主题)";
		}
		holder.subjectTxt.setText(strSubject);
		//7。邮件概要
		String bodySummary = m.getBodySummary();
		if (bodySummary != null) {
			// Keeps at most 50 characters, e.g. a 120-character summary shows its first 50 and a
			// 30-character one shows whole.
			bodySummary = bodySummary.substring(0, bodySummary.length()>50?50:bodySummary.length());
		}
		holder.bodyTxt.setText(bodySummary);
		//6。是否转发
		if (s.isForwardFlag()) {
			holder.itemImg3.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_forward));
			holder.itemImg3.setVisibility(View.VISIBLE);
		} else {
			holder.itemImg3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Equal yy-MM-dd strings of the mail time and the reference date use the entity's default
	 * format (null). Differing strings with an equal getYear give MM-dd, and any other year gives
	 * yy-MM-dd.
	 */
	private String handleTime(MailEntity m){
		StringBuilder timeSb = new StringBuilder();
		Date maildate = new Date(m.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		String ds1 = sdf.format(maildate);
		String ds2 = sdf.format(date);
		if (!ds1.equals(ds2)) {
			if (maildate.getYear() != date.getYear()) {
				timeSb.append(m.getTimeFormat("yy-MM-dd"));
			} else {
				timeSb.append(m.getTimeFormat("MM-dd"));
			}
		} else {
			timeSb.append(m.getTimeFormat(null));
		}
		return timeSb.toString();
	}

	/**
	 * Returns the list this adapter reads, not a copy.
	 */
	public List<MailEntity> getList() {
		return list;
	}
	
}
