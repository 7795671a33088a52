package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageActivity extends Activity implements XListView.IXListViewListener {
    private MyEditText mEditText;
    private XListView mListView;
    private MessageQueryHandler mQueryHandler;
    private static HashMap<Integer, ImageView> playingMap = new HashMap<Integer, ImageView>();
    public boolean isPlaying;
    private static final MyLogger logger = MyLogger.getLogger("MessageActivity");
    private Conversation mConversation;
    private VoiceRecorder voiceRecorder;
    private static ConcurrentHashMap<Integer, RcsMessage> mRcsMap = new ConcurrentHashMap<>();
    public ArrayList<RcsMessage> array_pic = new ArrayList<>();
    private ArrayList<Long> array_showtime = new ArrayList<>();
    private boolean isScoll = false;

    private String mImagePath;
    private int totleCount;
    private int small_img_width_3;// 小图的宽,逻辑:1/2满屏
    private int small_img_width_4;// 横图的宽, 逻辑:1/3满屏

    private ArrayList<ContentProviderOperation> deleteMessageOpts = new ArrayList<>();

    private boolean showSelectCheck = false;

    public void onMoreElements(View v){
        hideSoftInput();
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        }else {
            // conversation type 9 has no emoticon panel to close
            if(mConversation==null||mConversation.getType()!=9){
                if(findViewById(R.id.ll_face_container).getVisibility()==View.VISIBLE){
                    findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                }
            }
            // The button panel is shown 100 ms after the soft input is hidden and the emoticon
            // panel closed, so the panels are never shown together.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ll_btn_container).setVisibility(View.VISIBLE);
                }
            },100);
        }
    }

    /**
     * 删除消息的单条操作
     */
    private void deleteOptAnalyse(RcsMessage msg){
        // applyBatch sends every operation collected in deleteMessageOpts so far, not only the one
        // added here.
        deleteMessageOpts.add(ContentProviderOperation
                .newDelete(RcsContract.Message.CONTENT_URI)
                .withSelection("_id='" + msg.id + "'", null)
                .build());
        try {
            getContentResolver().applyBatch("com.evrerel.chinamobile.provider", deleteMessageOpts);
        } catch (RemoteException e) {
            MyLogger.getLogger(getLocalClassName()).e("",e);
        } catch (OperationApplicationException e) {
            MyLogger.getLogger(getLocalClassName()).e("",e);
        }
    }


    private void onDeleteMultiMessage() {
        int count = mRcsMap.size();
        for (Map.Entry<Integer, RcsMessage> ent : mRcsMap.entrySet()) {
            // The map is keyed by message id, so removing by the entry's id only succeeds when key
            // and id agree; a message already removed is skipped and not deleted twice.
            if (mRcsMap.remove(ent.getValue().id) != null) {
                // image and audio messages keep their content in a local file
                if (ent.getValue().contentType == 2
                        || ent.getValue().contentType == 1) {
                    File file = new File(ent.getValue().content);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                deleteOptAnalyse(ent.getValue());
            }
        }
        executeDeleteOpertions();
        int oldTotalMessageCount = 0;
        Cursor conCursor = getContentResolver().query(
                ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                new String[] {
                        "_total_count"
                }, null, null, null);
        if(conCursor != null) {
            if (conCursor.getCount() > 0) {
                conCursor.moveToNext();
                oldTotalMessageCount = conCursor.getInt(conCursor.getColumnIndexOrThrow("_total_count"));
            }
            conCursor.close();
        }

        // The count taken before the loop is subtracted and the result is clamped at zero. For
        // example, 10 total with 3 selected gives 7, and 2 total with 5 selected gives 0.
        int newCount = Math.max(oldTotalMessageCount - count, 0);
        String[] projection = new String[] { "_id",
                "_content", "_content_type",
                "_status", "_time",
                "_send_recv"};
        // This picks the newest remaining message by _time, so the conversation summary reflects
        // what is left after the delete.
        String selection = "_id IN ( SELECT _id FROM message WHERE _conversation_id = ?  ORDER BY _time DESC  LIMIT 1 ) ";

        Cursor msgCuror = getContentResolver().query(RcsContract.Message.CONTENT_URI,
                projection, selection, new String[] { String.valueOf(mConversation.getId()) }, null);

        if(msgCuror != null){
            if (msgCuror.getCount() > 0) {
                msgCuror.moveToNext();
                msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_id"));
                logger.d("Latest message is deleted, update conversation now!");
                ContentValues values = new ContentValues();
                values.put("_total_count", newCount);
                values.put("_msg_content", msgCuror.getString(msgCuror.getColumnIndexOrThrow("_content")));
                values.put("_msg_content_type", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_content_type")));
                values.put("_msg_status", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_status")));
                values.put("_date", msgCuror.getLong(msgCuror.getColumnIndexOrThrow("_time")));
                values.put("_msg_send_recv", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_send_recv")));
                getContentResolver().update(
                        ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                        values, null, null);
            }else {
                logger.d("all message is deleted, update conversation now!");
                ContentValues values = new ContentValues();
                values.put("_total_count", 0);
                values.put("_unread_count", 0);
                values.put("_msg_content", "");
                values.put("_msg_status", -1);
                getContentResolver().update(
                        ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                        values, null, null);
            }
            msgCuror.close();
        }
        // The selection mode is cleared before the handler is notified.
        showSelectCheck = false;
        myDeleteHandler.sendEmptyMessage(2);
    }

    private void onForwardMessage(int msgId) {
        Intent intent = new Intent(this, ForwordMessageActivity.class);
        intent.putExtra("msg_id", msgId);
        startActivityForResult(intent, 99);
    }

    public void onEmotions(View v){
        hideSoftInput();
        isScoll = true;
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // The visibility of iv_emoticons_normal serves as the open or closed state of the emoticon
        // panel.
        if(findViewById(R.id.iv_emoticons_normal).getVisibility()== View.VISIBLE){
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ll_face_container).setVisibility(View.VISIBLE);
                }
            },100);
            // The first emoji tab is highlighted to match the grid index 0 passed below.
            findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
            findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
            findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
            EmojiManager.initEmojiGrid(this,findViewById(R.id.ll_face_container),mEditText,0);
        }else{
            if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
                findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
            }
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_face_container).setVisibility(View.GONE);
        }
    }

    public void onVoice(View v){
        hideSoftInput();
        // Without the audio permission only the dialog is shown, and the input mode stays as it
        // was.
        if (!PermissionUtil.isVoicePermission()) {
            showPermissionDialog(R.string.audio_permission_tip);
            return;
        }
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // An INVISIBLE normal icon means the emoticon panel is open, so it is closed before
        // switching to voice.
        if(findViewById(R.id.iv_emoticons_normal).getVisibility()==View.INVISIBLE){
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_face_container).setVisibility(View.GONE);
        }
        if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        }
        findViewById(R.id.edittext_layout).setVisibility(View.GONE);
        findViewById(R.id.btn_press_to_speak).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
        findViewById(R.id.btn_send).setVisibility(View.GONE);
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.VISIBLE);
    }

    public void onKeyboard(View v){
        showSoftInput();
        // ALWAYS_SCROLL keeps the list on the newest message while the keyboard resizes the
        // window.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        findViewById(R.id.edittext_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_press_to_speak).setVisibility(View.GONE);
        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.GONE);
    }

    private void clearImgList() {
        array_pic.clear();
        array_showtime.clear();
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){
        //其照相保存的文件目录
        File mediaFile = null;
        File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH, "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.i("", "MessageActivity failed to create directory");
                // The result is null when the directory cannot be created; mImagePath is then left
                // unchanged.
                return mediaFile;
            }
        }

        // Create a media file name; type 1 is an image, type 2 a video
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        }else {
            // Any type other than 1 or 2 yields null and leaves mImagePath unchanged.
            return mediaFile;
        }
        Log.i("", mediaFile.getAbsolutePath());
        mImagePath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        mEditText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    private void queryMessageList(int conversationId, int startIndex) {
        // Token 100 is cancelled and reused, so each new page request replaces any earlier one
        // under the same token.
        mQueryHandler.cancelOperation(100);
        mQueryHandler.startQuery(100, null,
                RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns,
                "_conversation_id = ? AND (_content_type != 0 OR _status != 0 ) ", new String[] {
                        String.valueOf(conversationId)
                },
                "_id limit " + startIndex + "," + (totleCount - startIndex));
    }

    private void queryConversation(String address) {
        int recipientId = -1;
        Cursor cur = RCSApp.getInstance().getContentResolver()
                .query(RcsContract.Recipient.CONTENT_URI, new String[] {
                        "_id", "_address_type", "_address", "_notify"
                }, "_address=?", new String[] {
                        String.valueOf(address)
                }, null);
        if (cur != null) {
            // Only the first matching recipient is used. A value of -1 means none was found, and
            // then no conversation query is started.
            if (cur.moveToNext()) {
                recipientId = cur.getInt(0);
                cur.close();
            } else {
                cur.close();
            }
        }
        if (recipientId == -1) {
            logger.d("MessageActivity Contact: " + address + " is not a recipient yet, no more query.");
        } else {
            mQueryHandler.cancelOperation(101);
            mQueryHandler.startQuery(101, null,
                    RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns,
                    "_recipient_id = ? ", new String[] {
                            String.valueOf(recipientId)
                    }, null);
        }
    }

    private void queryMessageDraft(int conversationId) {
        mQueryHandler.cancelOperation(102);
        mQueryHandler.startQuery(102, null,
                RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns,
                "_conversation_id = ? AND _status = ? AND _content_type = 0",
                new String[]{String.valueOf(conversationId),
                        String.valueOf(0)}, "_time DESC ");
    }

    public void loadBitmap(RcsMessage msg, RoundImageView imageView,RelativeLayout image_mask) throws OutOfMemoryError {
        if (msg != null) {
            BitmapFactory.Options op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            // msg.scale is height divided by width. A null or non-numeric value throws before any
            // layout is changed.
            float h_w = Float.parseFloat(msg.scale);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();

            // Tall images use the narrower width. If the height would exceed twice the width, it
            // is cut to 1.5 times the width. For example, width 200 with ratio 3 gives 600, which
            // becomes 300, while ratio 1.8 gives 360, which is kept.
            if (h_w > 1) {
                lp.width = small_img_width_4;
                lp.height = (int) (small_img_width_4 * h_w);
                if (lp.height > 2 * small_img_width_4) {
                    lp.height = (int) (small_img_width_4 * 1.5);
                }

                // The mask is 9dp wider and 1.2dp taller than the image so it frames it. When the
                // height was capped, the mask follows the capped height.
                if (image_mask != null) {
                    image_mask.getLayoutParams().width = (int) (small_img_width_4
                            + dip2px(MessageActivity.this, 9));
                    image_mask.getLayoutParams().height = (int) (small_img_width_4 * h_w)
                            + dip2px(MessageActivity.this, 1.2f);
                    if (lp.height == (int) (small_img_width_4 * 1.5)) {
                        image_mask.getLayoutParams().height = (int) (small_img_width_4 * 1.5)
                                + dip2px(MessageActivity.this, 1.2f);
                    }
                }
            } else {
                lp.width = small_img_width_3;
                lp.height = (int) (small_img_width_3 * h_w);
                // Very flat images get a minimum height. For example, width 400 with ratio 0.3
                // gives 120, which is below 150, so the height becomes small_img_width_4.
                if ((int) (small_img_width_3 * h_w) < 150) {
                    lp.height = small_img_width_4;
                }

                if (image_mask != null) {
                    image_mask.getLayoutParams().width = (int) (small_img_width_3
                            + dip2px(MessageActivity.this, 9));
                    image_mask.getLayoutParams().height = (int) (small_img_width_3 * h_w)
                            + dip2px(MessageActivity.this, 1.2f);
                    if (lp.height == small_img_width_4) {
                        image_mask.getLayoutParams().height = (int) (small_img_width_4)
                                + dip2px(MessageActivity.this, 1.2f);
                    }
                }
            }
            if (TextUtils.isEmpty(msg.content)) {
                ImageLoader.getInstance().displayImage(msg.getThumb_url(), imageView);
            } else if(!TextUtils.isEmpty(msg.getThumb_url())) {
                ImageLoader.getInstance().displayImage(msg.getThumb_url(), imageView);
            } else if (new File(msg.content).exists()) {
                ImageLoader.getInstance().displayImage("file://" + msg.content, imageView);
            } else {
                ImageLoader.getInstance().displayImage("file://" + msg.content, imageView);
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. At density 3.0, 1.2dp gives 3.6 + 0.5 and truncates
        // to 4, and 9dp gives 27.
        return (int) (dpValue * scale + 0.5f);
    }

    private void doPlayAudio(final String filePath, final ImageView img, final int id, final boolean isOut) {

        voiceRecorder.playVoice(filePath, new VoiceRecorder.MediaPlayerCallback() {

            @Override
            public void onStart() {
                Log.d("IM", "start");
                isPlaying = true;
                // playingMap is static and keyed by message id, so onStop can reset the view
                // recorded when playback started.
                playingMap.put(id, img);
                img.setBackgroundResource(isOut ? R.drawable.chatting_outgo_playing_audio : R.drawable.chatting_income_playing_audio);
                AnimationDrawable ad = (AnimationDrawable) img.getBackground();
                ad.start();
            }

            @Override
            public void onStop() {
                isPlaying = false;
                // The view is looked up in the map rather than captured, and nothing is reset if
                // the entry is already gone.
                ImageView img = playingMap.get(id);
                if (img != null) {
                    Drawable drawable = img.getBackground();
                    // The background may no longer be the animation, so it is only stopped when it
                    // really is one.
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                    img.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing_f3);
                    playingMap.remove(id);
                }
            }
        });
    }

}
