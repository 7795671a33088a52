/*
 * Binds each status update of a task to a list row, reusing one row layout for text, voice,
 * picture and completion entries. getView reads a TaskChangedMessage and shows its send state
 * through displayStatus. It then switches the visible section by content type, handing voice
 * playback to loadAudio, image sizing to loadBitmap and the gallery to scanPicture. A failed send
 * gets a click listener that asks for confirmation and resends through TaskFlowRequestEngine,
 * whose callback reaches doReSendResult to update the row, the in-memory list and the local
 * database. The long-press copy menu passes the pressed message to its dialog callback through the
 * mTaskChangedMessage, title and mListDialog fields.
 */
package com.evrerel.chinamobile.taskflow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskChangedMessage;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskResult;
import com.evrerel.chinamobile.taskflow.util.AudioPlayer;
import com.evrerel.chinamobile.taskflow.util.MyPlayListener;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestEngine;
import com.evrerel.chinamobile.taskflow.util.TaskFlowRequestInterface;
import com.evrerel.chinamobile.taskflow.util.TaskStatusOperation;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a list owned by the caller; the list is read directly and resend results write
 * status back into its entries, so the caller's objects see those changes.
 */
public class TaskStatusAdapter extends BaseAdapter {

    /**
     * Content type codes compared with getContentType() to pick which section of the row is
     * visible.
     */
    private final int STATUS_TEXT = 1;
    private final int STATUS_PIC = 2;
    private final int STATUS_AUDIO = 3;
    private final int STATUS_COMPLETE = 7;
    //阅读标示
    private final int READ = 0;
    /**
     * UNREAD marks a voice clip not yet played; it drives the unread dot and the read update sent
     * on first tap.
     */
    private final int UNREAD = 1;
    //发送状态标示
    private final int SENDING = 2;
    private final int SEND_SUCCESS = 0;
    /**
     * SEND_FAILED is also handed to doReSendResult as a result code when the media callback
     * returns no TaskResult, so it must differ from the success code 0.
     */
    private final int SEND_FAILED = -1;
    private Context mContext;
    private ArrayList<TaskChangedMessage> mArrayList;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Thumbnail box sizes derived once from screen width, a quarter and a third of it, e.g. 270
     * and 360 px on a 1080 px wide screen; loadBitmap lays out tall images from the quarter and
     * wide ones from the third.
     */
    public int small_img_width_4;
    public int small_img_width_3;
    private AudioPlayer mPlayer;
    /**
     * Picture messages shown together in the full-screen gallery; scanPicture looks up the tapped
     * message's index in this list.
     */
    private ArrayList<TaskMessage> picMessages;
    private Task task;
    private TaskFlowRequestEngine mEngine;
    /**
     * State shared by the long-press handler and its dialog callback: the handler stores the
     * pressed row's message and the dialog, and the callback reads the message, then dismisses and
     * clears the dialog.
     */
    private Dialog mListDialog;
    private TaskChangedMessage mTaskChangedMessage;
    private String title;

    /**
     * The context is later cast to Activity for dialogs, so it must be an Activity; thumbnail
     * widths are computed only here from the display metrics of that moment.
     */
    public TaskStatusAdapter(Task task, Context context, ArrayList<TaskChangedMessage> arrayList, ArrayList<TaskMessage> picMessages, AudioPlayer player) {
        this.task = task;
        mContext = context;
        mArrayList = arrayList;
        this.picMessages = picMessages;
        mPlayer = player;
        mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        small_img_width_4 = mDisplayMetrics.widthPixels / 4;
        small_img_width_3 = mDisplayMetrics.widthPixels / 3;
        mEngine = new TaskFlowRequestEngine();
    }

    public ArrayList<TaskMessage> getPicMessages() {
        return picMessages;
    }

    public void setPicMessages(ArrayList<TaskMessage> picMessages) {
        this.picMessages = picMessages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return (position != (mArrayList.size() + 1)) ? mArrayList.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when no recycled row is given; the ViewHolder stored as the tag spares
        // repeated view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.taskflow_status_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TaskChangedMessage mTaskStatus = mArrayList.get(position);

        final ViewHolder audioHolder = holder;
        // Cleared on every bind so a recycled row never keeps the unread dot of another voice
        // clip; the voice branch shows it again when needed.
        holder.iv_voice_unread.setVisibility(View.GONE);
        holder.rl_task_status_layout.setVisibility(View.VISIBLE);

        displayStatus(mTaskStatus.getmStatus().getStatus(), holder.pb_send, holder.iv_send_failded);
        //发送失败后重新发送
        if (mTaskStatus.getmStatus().getStatus() == SEND_FAILED) {
            // The listener captures this row's message, position and status views; clearing it
            // otherwise keeps a recycled row from resending a message that is no longer shown
            // there.
            holder.rl_send_status.setOnClickListener(new ReSendStatusClickListner(mTaskStatus.getmStatus(), position, holder.pb_send, holder.iv_send_failded));
        } else {
            holder.rl_send_status.setOnClickListener(null);
        }


        // Hidden here and shown again only in the voice branch.
        holder.rl_task_status_audio_read_layout.setVisibility(View.GONE);
        if (mTaskStatus.getmStatus().getRead() == READ) {
            holder.iv_myflag.setVisibility(View.GONE);
            holder.iv_otherflag.setVisibility(View.VISIBLE);

        } else {
            holder.iv_myflag.setVisibility(View.GONE);
            holder.iv_otherflag.setVisibility(View.VISIBLE);
        }

        // isFlagShow decides whether this row carries the sender header and time; when false both
        // are hidden.
        if (mTaskStatus.isFlagShow()) {
            holder.rl_logo_and_name.setVisibility(View.VISIBLE);
            ContactInfo contactInfo = mTaskStatus.getmContactInfo();
            if (contactInfo != null) {
                contactInfo.showAvatar(holder.iv_user_logo, mContext);
                holder.tv_user_name.setText(contactInfo.name);

                holder.iv_user_logo.setOnClickListener(new ContactInfoClickListener(mTaskStatus));
            }
            holder.tv_status_time.setVisibility(View.VISIBLE);
            holder.tv_status_time.setText(mTaskStatus.getmStatusTime());
        } else {
            holder.rl_logo_and_name.setVisibility(View.GONE);
            holder.tv_status_time.setVisibility(View.GONE);
        }
        if (mTaskStatus.getmStatus().getContentType() == STATUS_TEXT) {
            holder.rl_task_status_text.setVisibility(View.VISIBLE);
            holder.rl_task_status_audio_layout.setVisibility(View.GONE);
            holder.rl_task_status_picture_layout.setVisibility(View.GONE);
            holder.rl_complete_layout.setVisibility(View.GONE);

            // A null content shows an empty string; otherwise surrounding whitespace is trimmed
            // for display only.
            if (mTaskStatus.getmStatus().getContent() == null) {
                holder.tv_status_text.setText("");
            } else {
                holder.tv_status_text.setText(mTaskStatus.getmStatus().getContent().trim());
            }
            // Long-press opens a one-item menu whose only entry copies the text.
            holder.rl_task_status_text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Kept in a field because the dialog callback runs later and reads the message
                    // from there.
                    mTaskChangedMessage = mTaskStatus;
                    String[] charSequences = new String[1];
                    charSequences[0] = mContext.getResources().getString(R.string.menu_copy_message);

                    title = mTaskChangedMessage.getmStatus().getUser().getUserName();
                    // Falls back to the unknown-name string as dialog title when the sender has no
                    // user name.
                    if (title == null) {
                        title = mContext.getResources().getString(R.string.name_unknow);
                    }
                    // This cast requires the adapter's context to be an Activity.
                    mListDialog = DialogFactory.getListDialog((Activity) mContext, title, charSequences,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            if (mTaskChangedMessage != null) {
                                                // Copying happens only for text content; the toast
                                                // confirms it.
                                                if (mTaskChangedMessage.getmStatus().getContentType() == STATUS_TEXT) {
                                                    TaskStatusOperation.copyMessage(RCSApp.getInstance().getApplicationContext(),
                                                            mTaskChangedMessage.getmStatus().getContentType(),
                                                            mTaskChangedMessage.getmStatus().getContent());
                                                    Toast.makeText(mContext,
                                                            mContext.getResources().getString(R.string.copyed),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(mContext,
                                                        mContext.getResources().getString(R.string.cope_failed),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                    // Dismissing and clearing after any item keeps the field from
                                    // holding a closed dialog.
                                    mListDialog.dismiss();
                                    mListDialog = null;
                                }
                            });
                    mListDialog.show();
                    // Returning false leaves the long click unconsumed, as the Android long-click
                    // contract defines.
                    return false;
                }
            });
        } else if (mTaskStatus.getmStatus().getContentType() == STATUS_AUDIO) {
            holder.rl_task_status_text.setVisibility(View.GONE);
            holder.rl_task_status_picture_layout.setVisibility(View.GONE);
            holder.rl_complete_layout.setVisibility(View.GONE);
            holder.rl_task_status_audio_layout.setVisibility(View.VISIBLE);

            holder.rl_task_status_audio_context.setVisibility(View.VISIBLE);
            holder.rl_task_status_audio_context.setVisibility(View.VISIBLE);

            // The bubble width grows with clip length, computed below and applied to these layout
            // params.
            ViewGroup.LayoutParams layoutParams = holder.rl_task_status_audio_context.getLayoutParams();
            if (mTaskStatus.getmStatus().getRead() == UNREAD) {
                holder.iv_voice_unread.setVisibility(View.VISIBLE);
            } else {
                holder.iv_voice_unread.setVisibility(View.GONE);
            }
            holder.rl_task_status_audio_read_layout.setVisibility(View.VISIBLE);

            // Width scales linearly between a tenth and half of screen width: on a 1080 px screen
            // min is 108 and max 540; a 30 s clip gets 108 + 432 * 30 / 60 = 324, a 4 s clip 108
            // and a 90 s clip 540.
            int minAudialWidth = mDisplayMetrics.widthPixels / 10;
            int maxAudialWidth = mDisplayMetrics.widthPixels / 10 * 5;
            if (mTaskStatus.getmStatus().getAudioDuration() < 5) {
                layoutParams.width = minAudialWidth;
            } else if (mTaskStatus.getmStatus().getAudioDuration() > 60) {
                layoutParams.width = maxAudialWidth;
            } else {
                // Integer arithmetic multiplies before dividing by 60, so a 5 s clip gives 108 +
                // 2160 / 60 = 144 without losing the fraction early.
                layoutParams.width = minAudialWidth + (maxAudialWidth - minAudialWidth) * mTaskStatus.getmStatus().getAudioDuration() / 60;
            }
            holder.rl_task_status_audio_context.setLayoutParams(layoutParams);

            // A tap hands the clip to loadAudio and clears the unread dot at once.
            holder.rl_task_status_audio_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAudio(mTaskStatus, audioHolder.iv_voice);
                    audioHolder.iv_voice_unread.setVisibility(View.GONE);
                    //on call the interface to update the audio read(0||1) int the database
                    if (mTaskStatus.getmStatus().getRead() == UNREAD) {
                        //update the audio read in the local database
                        DaoFactory.getTaskDaoInstance(mContext).updateAudioRead(mTaskStatus.getmStatus().getMessageId());

                        //set the audio read in the server
                        String gid = ProfileDO.getInstance().getGroupCode();
                        // The group code and user id identify the reader to the server; this call
                        // happens only for clips still unread.
                        mEngine.setStatusRead(gid, ProfileDO.getInstance().getUid(),
                                mTaskStatus.getmStatus().getMessageId());

                        // Marking the in-memory message read keeps later taps and rebinds from
                        // repeating the database and server updates.
                        mTaskStatus.getmStatus().setRead(READ);
                    }
                }
            });
        } else if (mTaskStatus.getmStatus().getContentType() == STATUS_PIC) {
            holder.rl_task_status_text.setVisibility(View.GONE);
            holder.rl_task_status_picture_layout.setVisibility(View.VISIBLE);
            // Tapping the picture opens the gallery positioned at this message's picture.
            holder.rl_task_status_picture_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanPicture(mTaskStatus);
                }
            });
            holder.rl_task_status_audio_layout.setVisibility(View.GONE);
            holder.rl_complete_layout.setVisibility(View.GONE);
            // Corner radius of the rounded thumbnail, set again on every bind.
            holder.iv_task_one_pic.setRect_adius(15.0f);
            // Passing the picture layout lets loadBitmap size that frame 4 px larger than the
            // image.
            loadBitmap(mTaskStatus, holder.iv_task_one_pic, holder.rl_task_status_picture_layout);
        } else if (mTaskStatus.getmStatus().getContentType() == STATUS_COMPLETE) {
            holder.rl_task_status_text.setVisibility(View.GONE);
            holder.rl_task_status_audio_layout.setVisibility(View.GONE);
            holder.rl_task_status_picture_layout.setVisibility(View.GONE);
            // Completion rows show only their fixed completion section.
            holder.rl_complete_layout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Opens the sender's contact details when isExist() is true; otherwise shows an unknown-user
     * toast.
     */
    private class ContactInfoClickListener implements View.OnClickListener {

        TaskChangedMessage info;

        public ContactInfoClickListener(TaskChangedMessage info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {

            if (info.isExist()) {

                Intent intent = new Intent(mContext, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                // request_type 2 and the contact's tele value are the extras handed to
                // ContactsDetailActivity.
                bundle.putInt("request_type", 2);
                bundle.putString("contactId", info.getmContactInfo().tele);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.task_user_unknown), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds every row view found once per inflated layout, so getView only toggles and fills them.
     */
    private class ViewHolder {
        private RelativeLayout rl_task_status_layout;
        private RelativeLayout rl_task_bottom;
        private ImageView iv_user_logo;
        private TextView tv_user_name;
        private ImageView iv_myflag;
        private ImageView iv_otherflag;
        private TextView tv_status_time;
        private TextView tv_status_text;
        private RelativeLayout rl_logo_and_name;
        private RelativeLayout rl_task_status_audio_context;
        private RelativeLayout rl_task_status_text;
        private RelativeLayout rl_task_status_audio_layout;
        private RelativeLayout rl_task_status_picture_layout;
        private RoundImageView iv_task_one_pic;
        private ImageView iv_voice;
        private RelativeLayout rl_complete_layout;
        private ImageView iv_voice_unread;
        private ProgressBar pb_send;
        private ImageView iv_send_failded;
        private RelativeLayout rl_task_status_audio_read_layout;
        private RelativeLayout rl_send_status;

        public ViewHolder(View view) {
            rl_task_status_layout = (RelativeLayout) view.findViewById(R.id.rl_task_status_layout);
            rl_task_bottom = (RelativeLayout) view.findViewById(R.id.rl_task_bottom);
            iv_user_logo = (ImageView) view.findViewById(R.id.iv_user_logo_frame);
            tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
            iv_myflag = (ImageView) view.findViewById(R.id.iv_myflag);
            iv_otherflag = (ImageView) view.findViewById(R.id.iv_otherflag);
            tv_status_time = (TextView) view.findViewById(R.id.tv_status_time);
            tv_status_text = (TextView) view.findViewById(R.id.tv_status_text);
            rl_logo_and_name = (RelativeLayout) view.findViewById(R.id.rl_logo_and_name);
            // Looked up by the same id as rl_task_status_audio_layout below, so both fields refer
            // to one view.
            rl_task_status_audio_context = (RelativeLayout) view.findViewById(R.id.rl_task_status_audio_layout);
            rl_task_status_text = (RelativeLayout) view.findViewById(R.id.rl_task_status_text);
            rl_task_status_audio_layout = (RelativeLayout) view.findViewById(R.id.rl_task_status_audio_layout);
            rl_task_status_picture_layout = (RelativeLayout) view.findViewById(R.id.rl_task_status_picture_layout);
            iv_task_one_pic = (RoundImageView) view.findViewById(R.id.iv_task_one_pic);
            iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            rl_complete_layout = (RelativeLayout) view.findViewById(R.id.rl_complete_layout);
            iv_voice_unread = (ImageView) view.findViewById(R.id.iv_voice_unread);
            pb_send = (ProgressBar) view.findViewById(R.id.pb_send);
            iv_send_failded = (ImageView) view.findViewById(R.id.iv_send_failded);
            rl_task_status_audio_read_layout = (RelativeLayout) view.findViewById(R.id.rl_task_status_audio_read_layout);
            rl_send_status = (RelativeLayout) view.findViewById(R.id.rl_send_status);

        }
    }

    /**
     * Plays from the local file when the content path exists on disk, else from getAudioUrl(); the
     * listener receives the voice icon and the source string.
     */
    private void loadAudio(final TaskChangedMessage msg, final ImageView image) {
        if (msg.getmStatus().getContent() != null && new File(msg.getmStatus().getContent()).exists()) {
            Uri uri = Uri.parse("file://" + msg.getmStatus().getContent());
            AudioPlayer.PlayTask task = mPlayer.createPlayTask(uri, new MyPlayListener(image, msg.getmStatus().getContent()));
            // If the player already holds this task, its tasks are cleared without queuing this
            // one again; otherwise any other clip is cleared before this one is added and started.
            if(mPlayer.hasTask(task)){
                mPlayer.removeAllTask();
            }else{
                mPlayer.removeAllTask();
                mPlayer.addTask(task);
                mPlayer.start();
            }
        } else {
            // The remote branch mirrors the local one with the URL as source.
            Uri uri = Uri.parse(msg.getmStatus().getAudioUrl());
            AudioPlayer.PlayTask task = mPlayer.createPlayTask(uri, new MyPlayListener(image, msg.getmStatus().getAudioUrl()));
            if(mPlayer.hasTask(task)){
                mPlayer.removeAllTask();
            }else{
                mPlayer.removeAllTask();
                mPlayer.addTask(task);
                mPlayer.start();
            }

        }

    }

    /**
     * Builds one ImageBean per picture message and opens CheckBigPicActivity at the tapped
     * message's index; with a null or empty list nothing happens.
     */
    private void scanPicture(TaskChangedMessage mChangedMessage) {
        TaskMessage message = mChangedMessage.getmStatus();

        if (picMessages != null && picMessages.size() > 0) {

            // List.indexOf compares with equals; a message not in the list yields -1, which is
            // passed on as the start position.
            int index = picMessages.indexOf(message);

            List<ImageBean> list = new ArrayList<ImageBean>();
            for (int i = 0; i < picMessages.size(); i++) {

                ImageBean imageBean = new ImageBean();
                // When content is non-empty and not the literal string null it becomes the full
                // link; otherwise the original picture URL is the full link and the thumbnail URL
                // the small one.
                if (!TextUtils.isEmpty(picMessages.get(i).getContent()) && !"null".equals(picMessages.get(i).getContent())) {
                    imageBean.setReal_link(picMessages.get(i).getContent());

                } else {
                    imageBean.setReal_link(picMessages.get(i).getOriginalPic());
                    imageBean.setSmall_link(picMessages.get(i).getThumbnailPic());

                }
                list.add(imageBean);
            }

            Intent intent = new Intent(mContext, CheckBigPicActivity.class);
            // The list is cast for the Parcelable extra, so ImageBean must be Parcelable when the
            // extras are written.
            intent.putParcelableArrayListExtra("pic_path", (ArrayList<? extends Parcelable>) list);
            intent.putExtra("current_position", index);
            intent.putExtra("from", "task");
            mContext.startActivity(intent);
        }
    }

    /**
     * Shows the spinner while sending, the failed icon after a failure, and hides both on success
     * or any other value.
     */
    private void displayStatus(int status, ProgressBar mBar, ImageView mView) {
        switch (status) {
            case SEND_SUCCESS:
                mBar.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                break;
            case SENDING:
                mBar.setVisibility(View.VISIBLE);
                mView.setVisibility(View.GONE);
                break;
            case SEND_FAILED:
                mBar.setVisibility(View.GONE);
                mView.setVisibility(View.VISIBLE);
                break;
            default:
                mBar.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
                break;
        }
    }

    public void loadBitmap(TaskChangedMessage msg, ImageView imageView, RelativeLayout imageMask) throws OutOfMemoryError {
        // Sizes the thumbnail from the local file when it exists, else from stored dimensions for
        // the thumbnail URL, else shows a placeholder icon.
        if (msg.getmStatus().getContent() != null && new File(msg.getmStatus().getContent()).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the dimensions without allocating pixels, keeping this
            // per-row check cheap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(msg.getmStatus().getContent(), options);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            float h_w = 0.0f;
            // When the reported rotation is neither 0 nor 180, width and height swap roles in the
            // ratio, so a 4000 x 3000 file reported at 90 counts as tall with h_w = 4000 / 3000 ≈
            // 1.33.
            if ((ImageUtil.readPictureDegree(msg.getmStatus().getContent()) == 0) || (ImageUtil.readPictureDegree(msg.getmStatus().getContent()) == 180)) {
                h_w = (float) options.outHeight / (float) options.outWidth;
            } else {
                h_w = (float) options.outWidth / (float) options.outHeight;
            }

            // Tall images use the quarter width: on a 1080 px screen width is 270; h_w 1.33 gives
            // height 360, while h_w 2.5 gives 675, which exceeds 540 and is cut to 405.
            if (h_w > 1) {
                layoutParams.width = small_img_width_4;
                layoutParams.height = (int) (small_img_width_4 * h_w);
                if (layoutParams.height > small_img_width_4 * 2) {
                    layoutParams.height = (int) (small_img_width_4 * 1.5);
                }
                // The frame is 4 px larger than the image each way; its height first follows the
                // uncapped ratio and is replaced when the image was capped, e.g. 679 becomes 409.
                if (imageMask != null) {
                    imageMask.getLayoutParams().width = small_img_width_4 + 4;
                    imageMask.getLayoutParams().height = (int) (small_img_width_4 * h_w) + 4;
                    if (layoutParams.height == (int) (small_img_width_4 * 1.5)) {
                        imageMask.getLayoutParams().height = (int) (small_img_width_4 * 1.5) + 4;
                    }
                }
            } else {

                // Wide or square images use the third width: h_w 0.5 gives 360 x 180; h_w 0.3
                // gives 108, below 150 px, so the height becomes the quarter width 270 and the
                // frame 274.
                layoutParams.width = small_img_width_3;
                layoutParams.height = (int) (small_img_width_3 * h_w);
                if ((int) (small_img_width_3 * h_w) < 150) {
                    layoutParams.height = small_img_width_4;
                }
                if (imageMask != null) {
                    imageMask.getLayoutParams().width = small_img_width_3 + 4;
                    imageMask.getLayoutParams().height = (int) (small_img_width_3 * h_w) + 4;
                    if (layoutParams.height == small_img_width_4) {
                        imageMask.getLayoutParams().height = small_img_width_4 + 4;
                    }
                }
            }

            // Display goes through Universal Image Loader using a file URI of the local path.
            ImageLoader.getInstance().displayImage("file://" + msg.getmStatus().getContent(), imageView);

        } else if (msg.getmStatus().getThumbnailPic() != null && !"".equals(msg.getmStatus().getThumbnailPic())) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            float h_w = 0f;

            // Stored picture dimensions give the ratio; the same tall and wide rules as the local
            // branch apply.
            if ((msg.getmStatus().getPicHeight() != 0 && (msg.getmStatus().getPicWidth() != 0))) {
                h_w = (float) msg.getmStatus().getPicHeight() / (float) msg.getmStatus().getPicWidth();
                if (h_w > 1) {
                    layoutParams.width = small_img_width_4;
                    layoutParams.height = (int) (small_img_width_4 * h_w);
                    if (layoutParams.height > small_img_width_4 * 2) {
                        layoutParams.height = (int) (small_img_width_4 * 1.5);
                    }
                    if (imageMask != null) {
                        imageMask.getLayoutParams().width = small_img_width_4 + 4;
                        imageMask.getLayoutParams().height = (int) (small_img_width_4 * h_w) + 4;
                        if (layoutParams.height == (int) (small_img_width_4 * 1.5)) {
                            imageMask.getLayoutParams().height = (int) (small_img_width_4 * 1.5) + 4;
                        }
                    }
                } else {
                    layoutParams.width = small_img_width_3;
                    layoutParams.height = (int) (small_img_width_3 * h_w);
                    if ((int) (small_img_width_3 * h_w) < 150) {
                        layoutParams.height = small_img_width_4;
                    }
                    if (imageMask != null) {
                        imageMask.getLayoutParams().width = small_img_width_3 + 4;
                        imageMask.getLayoutParams().height = (int) (small_img_width_3 * h_w) + 4;
                        if (layoutParams.height == small_img_width_4) {
                            imageMask.getLayoutParams().height = small_img_width_4 + 4;
                        }
                    }
                }

            } else {
                // Without both dimensions the thumbnail gets a square third-width box, 360 x 360
                // on a 1080 px screen, inside a 364 px frame.
                layoutParams.width = small_img_width_3;
                layoutParams.height = small_img_width_3;
                if (imageMask != null) {
                    imageMask.getLayoutParams().width = small_img_width_3 + 4;
                    imageMask.getLayoutParams().height = small_img_width_3 + 4;
                }
            }

            ImageLoader.getInstance().displayImage(msg.getmStatus().getThumbnailPic(), imageView);

        } else {
            // Without a local file or thumbnail URL only the placeholder icon is set; layout sizes
            // keep what the row already had.
            imageView.setImageResource(R.drawable.mail_picture_attachfile_icon);
        }

    }

    //得到重新发送的结果
    private void doReSendResult(int taskResult, String result, int position, ProgressBar mProgressBar, ImageView mImageView, TaskMessage message) {
        // An empty result means failure whatever the code; otherwise 0 is success and any other
        // code, including SEND_FAILED, shows the failed icon while the stored status stays
        // unchanged.
        if (!TextUtils.isEmpty(result)) {

            if (taskResult == 0) {
                // The list entry is updated so a later rebind of this position shows success.
                mArrayList.get(position).getmStatus().setStatus(SEND_SUCCESS);
                displayStatus(SEND_SUCCESS, mProgressBar, mImageView);
                mArrayList.get(position).getmStatus().setStatus(SEND_SUCCESS);
                //更新数据库数据
                try {
                    // status_id from the server reply becomes the stored message id, defaulting to
                    // 0 when absent; e.g. {"status_id":123} stores 123 for this packet id.
                    JSONObject object = new JSONObject(result);
                    long messageid = 0;
                    if (object.has("status_id")) {
                        messageid = object.getLong("status_id");
                    }
                    DaoFactory.getTaskDaoInstance(mContext).updateMessageStatus(message.getPacketId(), messageid);
                } catch (JSONException e) {
                    // A malformed reply is only logged; the row already shows success.
                    MyLogger.getLogger("TaskStatusAdapter").e("doReSendResult", e);
                }
            } else {
                displayStatus(SEND_FAILED, mProgressBar, mImageView);
            }
        } else {
            // resent failed
            displayStatus(SEND_FAILED, mProgressBar, mImageView);
        }

    }

    //重复发送内容状态点击监听器
    private class ReSendStatusClickListner implements View.OnClickListener {

        /**
         * Captures the failed message, its list position and the row's status views at bind time;
         * the resend result is written to that position.
         */
        private TaskMessage mMessage;
        private int position;
        private ProgressBar mProgressBar;
        private ImageView mImageView;

        public ReSendStatusClickListner(TaskMessage mMessage, int position, ProgressBar mProgressBar, ImageView mImageView) {
            this.mMessage = mMessage;
            this.position = position;
            this.mProgressBar = mProgressBar;
            this.mImageView = mImageView;
        }

        @Override
        public void onClick(View v) {

            // The resend runs only after the user confirms in the dialog.
            View.OnClickListener okEvent = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shows the spinner before the request so the row reflects the pending resend.
                    displayStatus(SENDING, mProgressBar, mImageView);
                    if (mMessage.getContentType() == STATUS_TEXT) {

                        // Text resend sends packet id, user id, task id and content; the packet id
                        // returned in the callback is not used.
                        mEngine.createTextDynamic(mMessage.getPacketId(), mMessage.getUser().getUserID(), task.getTaskID(), mMessage.getContent(),
                                new TaskFlowRequestInterface.CreateTextDynamicCallback() {

                                    @Override
                                    public void createTextDynamicCallback(int resultCode, String result, String packetID) {
                                        doReSendResult(resultCode, result, position, mProgressBar, mImageView, mMessage);
                                    }
                                });

                    } else if ((mMessage.getContentType() == STATUS_AUDIO
                            || mMessage.getContentType() == STATUS_PIC) && !TextUtils.isEmpty(mMessage.getContent())) {

                        // Voice and picture resends need a non-empty local path; the file name
                        // keeps its leading slash, so /sdcard/rec/a.amr gives /a.amr.
                        int index = mMessage.getContent().lastIndexOf("/");
                        String filename = mMessage.getContent().substring(index);
                        mEngine.createMediaDynamic(mContext, mMessage.getPacketId(), mMessage.getUser().getUserID(), task.getTaskID(),
                                mMessage.getContentType(), filename, mMessage.getAudioDuration(), new File(mMessage.getContent()),
                                new TaskFlowRequestInterface.CreateMediaDynamicCallback() {

                                    @Override
                                    public void createMediaDynamicCallback(TaskResult taskResult, String result, String packetID, long messageID) {

                                        // A null TaskResult is passed on as SEND_FAILED so
                                        // doReSendResult shows the failed icon.
                                        if (taskResult == null) {
                                            doReSendResult(SEND_FAILED, result, position, mProgressBar, mImageView, mMessage);
                                        } else {
                                            doReSendResult(taskResult.getResult(), result, position, mProgressBar, mImageView, mMessage);
                                        }
                                    }

                                    @Override
                                    public void uploadProgress(int percent) {

                                    }
                                });
                    }

                }
            };

            // The confirmation dialog needs an Activity context; cancel gets no listener, only the
            // resend button does.
            DialogFactory.getConfirmDialog((Activity) mContext, R.string.dialog_title_default,
                    R.string.dialog_resend_message_prompt_content, R.string.btn_subject_cancel, R.string.chatting_resend, null,
                    okEvent).show();
        }
    }
}
