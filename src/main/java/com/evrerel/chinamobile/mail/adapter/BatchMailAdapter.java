/*
 * Renders mail entities as list rows for batch selection, where every row shows a checkbox whose
 * state comes from a Boolean list read at the same position. Each bind decodes the entity's state
 * bits through MailState to show or hide the new/reply, importance, forward and task icons. It
 * then fills the name line, the time, the attachment icon, the subject and a summary cut to 50
 * characters. For mail whose type equals the account's sent or draft index, the name line lists
 * recipients instead of the sender. Resources come from the application instance, and account
 * settings come from the config looked up by uuid.
 */
package com.evrerel.chinamobile.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatchMailAdapter extends BaseAdapter {
	private List<MailEntity> list;
	private LayoutInflater mInflater;
	private int type;
	private Context context;
	/**
	 * Reference for today, captured once in the constructor, so rows are compared against the day
	 * the adapter was created.
	 */
	private Date date;
	/**
	 * Parallel to list by position and read on every bind, so it must be at least as long as list.
	 */
	private ArrayList<Boolean> selectedlist;
	private MailConfigDO mailConfig;
    private String uuid;
	public BatchMailAdapter(List<MailEntity> list, int type,ArrayList<Boolean> selectedlist,String uuid) {
		this.list = list;
		this.type = type;
		context = RCSApp.getInstance();
		mInflater = LayoutInflater.from(context);
		date = new Date();
		this.selectedlist=selectedlist;
		this.uuid = uuid;
		mailConfig = MailConfigDO.getInstance(uuid);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public static class ViewHolder{
		ImageView itemImg1;
		TextView fromTxt;
		TextView timeTxt;
		ImageView attachImg;
		ImageView itemImg2;
		TextView subjectTxt;
		TextView bodyTxt;
		ImageView itemImg3 ;
		CheckBox itemCheckBox;
		ImageView taskImg;
		/**
		 * Lets code holding a row's tag reach that row's checkbox.
		 */
		public CheckBox getCB(){
			return itemCheckBox;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.mail_list_item_default, null);
			holder.itemImg1 = (ImageView)convertView.findViewById(R.id.mail_list_item_img1);
			holder.fromTxt = (TextView)convertView.findViewById(R.id.mail_list_item_from);
			holder.timeTxt = (TextView)convertView.findViewById(R.id.mail_list_item_time);
			holder.attachImg = (ImageView)convertView.findViewById(R.id.mail_list_item_attach);
			holder.itemImg2 = (ImageView)convertView.findViewById(R.id.mail_list_item_img2);
			holder.subjectTxt = (TextView)convertView.findViewById(R.id.mail_list_item_subject);
			holder.bodyTxt = (TextView)convertView.findViewById(R.id.mail_list_item_bodySummary);
			holder.itemCheckBox = (CheckBox)convertView.findViewById(R.id.mail_select_other);  
			holder.itemImg3 = (ImageView)convertView.findViewById(R.id.mail_list_img_forward);  
			holder.taskImg = (ImageView)convertView.findViewById(R.id.mail_list_img_task);
			// Set only when the row is inflated; recycled rows keep it visible.
			holder.itemCheckBox.setVisibility(View.VISIBLE);
			
			convertView.setTag(holder);
		} else {
            holder = (BatchMailAdapter.ViewHolder) convertView.getTag();
        }

		// For an out-of-range position or a null entry, the row is returned without rebinding.
		if (list != null && position < list.size()) {
            MailEntity m = list.get(position);
			if (m != null) {
				//1。旗标(遵循手机模板)
				int state = m.getMailState();
				MailState s = new MailState(state);
				// The new flag takes priority: a mail flagged both new and replied shows only the
				// new icon.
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
				//6。是否转发
				if (s.isForwardFlag()) {
					holder.itemImg3.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_forward));
					holder.itemImg3.setVisibility(View.VISIBLE);
				} else {
					holder.itemImg3.setVisibility(View.INVISIBLE);
				}
				//7。是否转为代办
				if (s.isTaskFlag()) {
					holder.taskImg.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_icon_task));
					
					holder.taskImg.setVisibility(View.VISIBLE);
				} else {
					holder.taskImg.setVisibility(View.INVISIBLE);
				}
				
				//3。邮件发件人
				int index = m.getMailType();
				
				// Sent and draft mail show their recipients joined with commas, e.g. split names A
				// and B become "A,B"; with no recipients a placeholder is shown.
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
					// Keeps at most 50 characters: a 120-character summary shows its first 50 and
					// a 30-character one shows whole; null is passed to setText as it is.
					bodySummary = bodySummary.substring(0, bodySummary.length()>50?50:bodySummary.length());
				}
				holder.bodyTxt.setText(bodySummary);
				// Set on every bind so a recycled row never keeps another mail's check state.
				holder.itemCheckBox.setChecked(selectedlist.get(position).booleanValue());
			}
		}
		return convertView;
	}
	
	/**
	 * Compares the mail's day with the stored reference day as yy-MM-dd strings in the default
	 * time zone. The same day uses the entity's default format (null), another day in the same
	 * year gives MM-dd, and any other year gives yy-MM-dd.
	 */
	private String handleTime(MailEntity m){
		StringBuilder timeSb = new StringBuilder();
		Date maildate = new Date(m.getTime());
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		String ds1 = sdf.format(maildate);
		String ds2 = sdf.format(date);
		if (!ds1.equals(ds2)) {
			// getYear returns the year minus 1900, which is enough for an equality test.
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

	public List<MailEntity> getList() {
		return list;
	}

	/**
	 * Replaces the mails only; selectedlist is left as it is and must still cover every new
	 * position.
	 */
	public void setList(List<MailEntity> list) {
		this.list = list;
	}
	
}
