package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.message.ui.explorer.ExplorerActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * Chat screen for one conversation or recipient, paged through XListView.
 */
public class MessageActivity extends Activity implements XListView.IXListViewListener{

    public String title = "";
    private PackageManager pManager;
    /**
     * Maps each inserted mention to one or more accounts, separated by ';'.
     */
    private HashMap<String,String> remindHash = new HashMap<String, String>();
    private Conversation mConversation;
    private String mCurrentRecipient;
    private MyEditText mEditText;
    private Dialog mListDialog;
    private XListView mListView;
    private int startIndex;
    private int totleCount;
    public ArrayList<RcsMessage> array_pic = new ArrayList<RcsMessage>();
    /**
     * Message times that get a visible time label in their row.
     */
    private ArrayList<Long> array_showtime = new ArrayList<Long>();

    /**
     * Static, so the set of selected messages is shared by every instance of this activity and
     * outlives any one of them. It is keyed by message id, and only MyViewListener adds or removes
     * entries.
     */
    private static ConcurrentHashMap<Integer,RcsMessage> mRcsMap = new ConcurrentHashMap<Integer,RcsMessage>();
     private class MessageAdapter extends CursorAdapter {

        /**
         * Lowercasing with a fixed locale keeps the suffix checks independent of the device
         * language. The checks match plain suffixes without a dot. If nothing matches, the icon is
         * left as it was.
         */
        private void setFileDrawable(String str,ViewHolder holder,int data){
            str = str.toLowerCase(Locale.ENGLISH);
            if(str.endsWith("apk")){
                // data of 1 shows the generic package icon. Any other value reads the icon and
                // label from the file itself, and falls back to the generic icon if that fails.
                if(1==data)
                    holder.ivRound.setImageResource(R.drawable.msg_icon_content_apk);
                else{
                    ApplicationInfo appInfo = ExplorerActivity.getApplicationInfo(MessageActivity.this,str);
                    if(appInfo!=null){
                        holder.ivRound.setImageDrawable(pManager.getApplicationIcon(appInfo));
                        holder.tvMessage.setText(pManager.getApplicationLabel(appInfo));
                    }
                    else
                        holder.ivRound.setImageResource(R.drawable.msg_icon_content_apk);
                }
            }else if(str.endsWith("txt"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_text);
            else if(str.endsWith("xls") || str.endsWith("xlsx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_excel);
            else if(str.endsWith("doc") || str.endsWith("docx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_word);
            else if(str.endsWith("ppt") || str.endsWith("pptx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_ppt);
            else if(str.endsWith("jpeg") || str.endsWith("png") || str.endsWith("jpg")){
                // only a full path can be loaded as a local image
                if(!str.contains("/"))
                    holder.ivRound.setImageResource(R.drawable.mail_picture_attachfile_icon);
                else{
                    ImageLoader.getInstance().displayImage("file://"+str,holder.ivRound);
                }
            }
            else if(str.endsWith("mp3") || str.endsWith("amr")||str.endsWith("m4a")||str.endsWith("wma")||str.endsWith("aac"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_music);
            else if(str.endsWith("rmvb") || str.endsWith("3gp")||str.endsWith("rm")||str.endsWith("asf")||str.endsWith("mp4")||str.endsWith("avi"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_video);
            else if(str.endsWith("pdf"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_pdf);

        }
        /**
         * A missing view is tolerated. An empty logo hides the view so a recycled row shows no old
         * logo.
         */
        private void setMsgLogo(String msglogo, ImageView ivMsgLogo) {
            if(!TextUtils.isEmpty(msglogo)&&(ivMsgLogo != null)){
                ivMsgLogo.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(msglogo,ivMsgLogo);
            }else if(ivMsgLogo != null){
                ivMsgLogo.setVisibility(View.GONE);
            }
        }


        /**
         * Column 5 is treated as the message time. It is shown only for times listed in
         * array_showtime and hidden otherwise.
         */
        private void setDateElement(Cursor cursor, TextView tvTime) {
            long current_time = cursor.getLong(5);
            if(array_showtime.contains(current_time)){
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(Utility.getDetailFormattedTime(MessageActivity.this, current_time));
            }else{
                tvTime.setVisibility(View.GONE);
            }
        }
         /**
          * With a conversation, refresh the count and reload from the current startIndex. Without
          * one, the conversation is created first and queried only if a positive id comes back.
          */
         @Override
        protected void onContentChanged() {
            if (mConversation != null) {
                totleCount = getNewCount();
                queryMessageList(mConversation.getId(), startIndex);
            } else {
                int id = MessageService.getService().ensureConversationExists(0,
                        mCurrentRecipient, null, 0);
                if (id > 0)
                    queryConversation(mCurrentRecipient);
            }
        }

        /**
         * Caches a row's views together with the message bound to it. Listeners read rcsMessage
         * when clicked, not when created.
         */
        private class ViewHolder{
            GifImageView ivExrpession;
            ImageView ivError;
            RoundImageView ivRound;
            ImageView ivImg;
            RelativeLayout rlVoice;
            ImageView ivPlay;
            TextView tvVoiceTime;
            TextView tvWishing1;
            TextView tvWishing2;
            TextView tvMessage;
            TextView tvOutgoing;
            ProgressBar pbOutgoing;
            TextView tvTitle;
            TextView tvOther;
            RcsMessage rcsMessage;
            TextView tvTime;
            TextView tvCreateTime;
            TextView ivLetterRead;
            ImageView ivTip;
            ImageView ivMsgLogo;
            CheckBox cbSelect_me;
            CheckBox cbSelect_other;
        }

         private class MyFileClickListener implements View.OnClickListener {

            private ViewHolder holder;
            public MyFileClickListener(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // A ';' in the content sends the click down the download path. Any other content
                // is opened as a local file path.
                if(holder.rcsMessage.content.contains(";")){
                    // A hidden progress bar means no transfer is shown for this row. A visible one
                    // offers cancelling instead.
                    if(holder.pbOutgoing.getVisibility() == View.GONE){
                        View.OnClickListener okEvent = new View.OnClickListener() {
                             @Override
                             public void onClick(View arg0) {
                                 // NORMAL only scrolls to the bottom if the list is already there.
                                 // This stops the row update from pulling the user away from the
                                 // message being read.
                                 mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                                 ContentValues values = new ContentValues();

                                 values.put("_status", Integer.valueOf(0));

                                 // Writing the status on the message row is the only action taken
                                 // here. No download call is made in this listener.
                                 getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
                             }
                         };
                        Dialog dialog = DialogFactory.getConfirmDialog(MessageActivity.this, R.string.dialog_title_default, R.string.dialog_download_message_file_content, R.string.btn_subject_cancel, R.string.chatting_download, null, okEvent);
                        dialog.show();
                    }else{
                        mListDialog=DialogFactory.getListDialog(MessageActivity.this, title, new String[]{"取消下载"}, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                // Position 0 is the only item in this dialog.
                                switch (arg2) {
                                    case 0:
                                        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                                        // This expects a task registered under this message id. If
                                        // there is none, get returns null and this line throws
                                        // before the status is written.
                                        MessageService.mTaskDownMap.get(holder.rcsMessage.id).isRunning = false;
                                        ContentValues values = new ContentValues();

                                        values.put("_status", Integer.valueOf(6));

                                        getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
                                        break;
                                }
                                mListDialog.dismiss();
                            }

                        });
                    }
                } else{
                    if(holder.pbOutgoing.getVisibility() == View.GONE){
                        File file = new File(holder.rcsMessage.content);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        String type = FileUtil.getFileType(file.getAbsolutePath());
                        intent.setDataAndType(Uri.fromFile(file), type);
                        startActivity(intent);
                    }
                }

            }

        }

         private class MyViewListener implements View.OnClickListener {

            private ViewHolder holder;

            public MyViewListener(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // 1 drives the left-side checkbox and 0 the right-side one. Any other value
                // changes nothing. A second click on the same row deselects it.
                if (holder.rcsMessage.sendOrRecv == 1) {
                    if (mRcsMap.get(holder.rcsMessage.id) != null) {
                        mRcsMap.remove(holder.rcsMessage.id);
                        holder.cbSelect_other.setChecked(false);
                    }else{
                        holder.cbSelect_other.setChecked(true);
                        mRcsMap.put(holder.rcsMessage.id, holder.rcsMessage);
                    }
                }else if(holder.rcsMessage.sendOrRecv == 0){
                    if (mRcsMap.get(holder.rcsMessage.id) != null) {
                        mRcsMap.remove(holder.rcsMessage.id);
                        holder.cbSelect_me.setChecked(false);
                    } else {
                        mRcsMap.put(holder.rcsMessage.id, holder.rcsMessage);
                        holder.cbSelect_me.setChecked(true);
                    }
                }
            }

        }

        private class MyPortraitClickListener implements View.OnClickListener {

            String tel;
            ContactInfo cb;

            public MyPortraitClickListener(String tel) {
                this.tel = tel;
            }

            public MyPortraitClickListener(ContactInfo cb) {
                this.cb = cb;
            }

            @Override
            public void onClick(View v) {

                // Each constructor sets only one of tel and cb. If that one is null, the click
                // only shows a toast.
                if(tel == null&&cb == null){
                    Toast.makeText(MessageActivity.this,
                            MessageActivity.this.getResources().getString(R.string.name_detail_unknow),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tel != null){
                    tel = MsgUtil.formatPhoneNum(tel);
                    Intent intent = new Intent(MessageActivity.this, ContactsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Request type 2 passes the formatted phone number as contactId. Type 1 below
                    // passes the whole ContactInfo instead.
                    bundle.putInt("request_type", 2);
                    bundle.putString("contactId", tel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                if (cb != null){
                    Intent intent = new Intent(MessageActivity.this,
                            ContactsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contactInfo", cb);
                    bundle.putInt("request_type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        }

         private class MyPortraitLongClickListener implements View.OnLongClickListener {

             private String tel;
             private String name;

             public MyPortraitLongClickListener(String tel,String name) {
                 this.tel=tel;
                 this.name=name;
             }

             @Override
             public boolean onLongClick(View v) {
                 // A long press on a portrait inserts a mention such as "@name" ending in a form
                 // feed. The same key, with the form feed, indexes remindHash, so the two must be
                 // built the same way.
                 String es = "@"+name+"\f";
                 Editable editable = mEditText.getEditableText();
                 // append changes the editable in place. Setting the resulting text back and
                 // selecting its length puts the cursor after the new mention.
                 es = editable.append(es).toString();
                 mEditText.setText(es);
                 mEditText.setSelection(es.length());

                 String imacct=remindHash.get("@"+name+"\f");
                 String string="+86"+tel+"_"+ProfileDO.getInstance().getGroupCode();
                 // Worked example: tel "123" with group code "G" stores "+86123_G". A second
                 // person also shown as "name", with tel "456", makes the value
                 // "+86123_G;+86456_G". Pressing the same person again leaves the value unchanged.
                 if(TextUtils.isEmpty(imacct)||imacct.equals(string))
                     remindHash.put("@"+name+"\f", string);
                 else
                     remindHash.put("@"+name+"\f", imacct+";"+string);
                 return true;
             }
         }

        private class MyImageClickListener implements View.OnClickListener {
            /**图片的传入位置**/
            int img_position;
            String  name;
            public MyImageClickListener(int img_positon,int from_type,String name){
                img_position=img_positon;
                this.name=name;
            }

            @Override
            public void onClick(View v) {
                // An out-of-range position opens nothing.
                if(array_pic.size()>0 && img_position<array_pic.size()){
                    // The loop works on a copy, so changes to array_pic during the loop do not
                    // affect it.
                    ArrayList<RcsMessage>messages= new ArrayList<RcsMessage>(array_pic);
                    List<ImageBean> list = new ArrayList<ImageBean>();
                    if(messages!=null&&messages.size()>0){
                        for(int i=0;i<messages.size();i++){
                            ImageBean mImageBean = new ImageBean();
                            // The content is used as the link unless it is empty or a small
                            // thumbnail. In that case the trsf value is used, and an entry with
                            // neither is left out.
                            if(!TextUtils.isEmpty(messages.get(i).getContent())&&!messages.get(i).getContent().contains("Thumbnail_Small"))
                                mImageBean.setReal_link(messages.get(i).getContent());
                            else{
                                if(TextUtils.isEmpty(messages.get(i).getTrsf())){
                                    MyLogger.getLogger().e("该图片地址为空!");
                                    continue;
                                }
                                mImageBean.setReal_link(messages.get(i).getTrsf());
                            }
                            list.add(mImageBean);
                        }
                        Intent intent = new Intent(MessageActivity.this, CheckBigPicActivity.class);
                        intent.putParcelableArrayListExtra("pic_path", (ArrayList<ImageBean>) list);
                        intent.putExtra("current_position", img_position);
                        intent.putExtra("from", "msg");
                        startActivity(intent);
                    }
                }

            }
        }




    }

}
