/*
 * Records an outgoing media message as a row in the message content provider, uploads the local
 * file, writes the returned links back into that row, then builds an XMPP message and sends it on
 * a thread pool. The row's status ends as 2 on success or 3 on failure. preSendFile inserts the
 * row and returns its URI, which every later step uses to update the same row. doUploadFileAndSend
 * uploads first, while doForwardFile reuses links already held in a FileUploadInfo and skips the
 * upload. start must run before any send because it creates the executor, and stop shuts it down,
 * so later sends are marked failed.
 */
package com.evrerel.chinamobile.message;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.OldUploadFileTask;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smack.GroupTeamExtension;
import com.evrerel.chinamobile.smack.packet.FileMessageExtention;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smckx.extension.LetterExtension;
import com.evrerel.chinamobile.smckx.extension.MessageAggregationExtension;
import com.evrerel.chinamobile.util.FileUploadInfo;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.UploadFileTask;
import com.evrerel.chinamobile.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.DeliveryReceiptFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class FileSender {
    private MyLogger logger = MyLogger.getLogger("fileSender");
    /**
     * Cache of app keys per address, filled lazily by getAppKeysByAddress and emptied by both
     * start and stop.
     */
    private HashMap<String, String> mAppKeysMap = new HashMap<String, String>();
    /**
     * Null until start runs; doSendFileMsg submits every send here.
     */
    private ExecutorService mExecutorService;
    /**
     * Time of the last progress write; one value for the whole sender, so concurrent uploads share
     * a single 300 ms throttle window.
     */
    private long preSendTime;
    private Context mContext;

    FileSender(Context context) {
        mContext = context;
    }

    /**
     * Resetting preSendTime to 0 makes the first progress callback after start always pass the
     * throttle check.
     */
    public void start() {
        preSendTime = 0;
        mExecutorService = Executors
                .newScheduledThreadPool(10);
        mAppKeysMap.clear();
    }

    public void stop() {
        mAppKeysMap.clear();
        // shutdown lets queued sends finish but rejects new ones; doSendFileMsg turns that
        // rejection into a failed status.
        mExecutorService.shutdown();
    }

    /**
     * Returns the URI of the new message row, or null when no conversation id can be found; in
     * that case nothing is inserted.
     */
    Uri preSendFile(String address, int convType, String localFilePath,
                    int msgContentType, boolean stateChange) {
        int con_id = MsgUtil.getConversationId(convType,
                address, convType);
        if (-1 == con_id) {
            logger.e("fSender<doSendFile> can not get conversation id, that's bad!");
            return null;
        }

        ContentValues cv = new ContentValues();
        // _content holds the local file path, not the uploaded link.
        cv.put("_content", localFilePath);
        // Only content types 1, 2, 6, 10 and 15 set _content_type; any other value leaves the
        // column unset.
        switch (msgContentType) {
            case 2: {
                cv.put("_content_type", 2);
                break;
            }
            case 6: {
                cv.put("_content_type", 6);
                break;
            }
            case 1: {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding reads the image size without loading pixel data.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localFilePath, options);
                float aspect_ratio;
                int rotate_angle = ImageUtil.readPictureDegree(localFilePath);
                // Any rotation other than 0 or 180 uses width over height, otherwise height over
                // width. Example: a 4000x3000 file at 0 degrees gives 0.75; the same file tagged
                // 90 degrees gives 1.333, height over width as displayed.
                if (rotate_angle != 0 && rotate_angle != 180) {
                    aspect_ratio = (float) options.outWidth
                            / (float) options.outHeight;
                } else {
                    aspect_ratio = (float) options.outHeight
                            / (float) options.outWidth;
                }
                cv.put("_content_type", 1);
                cv.put("_scale", aspect_ratio);
                break;
            }
            case 10: {
                cv.put("_content_type", 10);
                // _backup3 is shared: onUpdateMessageProgress later overwrites it with the upload
                // percentage.
                cv.put("_backup3", "isLetter");
                break;
            }
            case 15: {
                cv.put("_content_type", 15);
                break;
            }
        }

        cv.put("_conversation_id", con_id);
        cv.put("_read", 0);
        cv.put("_send_recv", 0);
        cv.put("_address", address);
        // Forwarded sends pass stateChange true and start at status 2, the value doSendFileMsgOK
        // writes; new uploads start at 1.
        cv.put("_status", stateChange ? 2 : 1);
        cv.put("_time", MsgUtil.getCurrentTime());
        return mContext.getContentResolver().insert(
                RcsContract.Message.CONTENT_URI, cv);

    }

    /**
     * Uploads the file behind uri and, once the upload returns a result, stores the links in the
     * row and sends the message. An empty or null result marks the row failed and informs
     * fileTransferListener. fileTransferListener is not passed on to the send.
     */
    void doUploadFileAndSend(final String localFilePath, final int fileType, final Uri uri,
                             final MessageService.FileTransferListener fileTransferListener,
                             String address, final int msgContentType, final int convType) {
        boolean isAMR = false;

        // Files ending in .amr use OldUploadFileTask, which yields a String response. Other files
        // use Utility.doUploadFile, whose result may be an ImageBean or a String.
        if (!TextUtils.isEmpty(localFilePath)
                && localFilePath.endsWith(".amr")) {
            isAMR = true;
        }

        // Captured as finals so the anonymous listeners below can use them after this method
        // returns.
        final String phone_num = address;
        final Uri msg_uri = uri;
        if (isAMR) {
            new OldUploadFileTask(new OldUploadFileTask.UploadListener() {

                @Override
                public void onFinish(String response) {
                    if (TextUtils.isEmpty(response)) {
                        doSendFileMsgFail(msg_uri, fileTransferListener);
                    } else {
                        FileUploadInfo fileUploadInfo = getFileUploadInfo(fileType, localFilePath, response);
                        // The row gets its links before the send starts, so it holds them even if
                        // the send later fails.
                        onDoneMediaUrl(msg_uri, fileUploadInfo.getMiddleUrl(), fileUploadInfo.getOrgUrl(), fileUploadInfo.getName(), fileUploadInfo.getFileLength());
                        doSendFileMsg(fileUploadInfo, msg_uri, phone_num,
                                msgContentType, convType);
                    }

                }

                @Override
                public void onProcess(int percentage) {
                    onUpdateMessageProgress(msg_uri, percentage);
                }
            }).execute(new File(localFilePath));
        } else {
            Utility.doUploadFile(localFilePath, fileType, new UploadFileTask.UploadFileListenr() {

                @Override
                public void onProgress(int percentage) {
                    onUpdateMessageProgress(msg_uri, percentage);
                }

                @Override
                public void onFinish(Object o) {
                    if (o == null) {
                        doSendFileMsgFail(msg_uri, fileTransferListener);
                    } else {
                        FileUploadInfo fileUploadInfo = getFileUploadInfo(fileType, localFilePath, o);
                        onDoneMediaUrl(msg_uri, fileUploadInfo.getMiddleUrl(), fileUploadInfo.getOrgUrl(), fileUploadInfo.getName(), fileUploadInfo.getFileLength());
                        doSendFileMsg(fileUploadInfo, msg_uri, phone_num,
                                msgContentType, convType);
                    }

                }

            });
        }
    }

    /**
     * Takes name, length and path from the local file. Middle and original links come from an
     * ImageBean only for types 1 and 4. A String result becomes the original link only. Example:
     * an .amr upload returning a link string sets OrgUrl and leaves MiddleUrl unset. The first
     * parameter receives doUploadFileAndSend's fileType.
     */
    private FileUploadInfo getFileUploadInfo(int msgContentType, String localFilePath, Object o) {
        FileUploadInfo fileUploadInfo = new FileUploadInfo();
        File file = new File(localFilePath);
        fileUploadInfo.setFile(file);
        // File.length returns 0 when the file does not exist, so a missing file is recorded with
        // length 0.
        fileUploadInfo.setFileLength(file.length());
        fileUploadInfo.setName(file.getName());
        fileUploadInfo.setFlieType(msgContentType);
        fileUploadInfo.setFilePath(localFilePath);
        if (msgContentType == 1
                && o instanceof ImageBean) {

            ImageBean imgBean = (ImageBean) o;
            fileUploadInfo.setMiddleUrl(imgBean.getMiddle_link());
            fileUploadInfo.setOrgUrl(imgBean.getReal_link());
        }

        if (msgContentType == 4
                && o instanceof ImageBean) {

            ImageBean imgBean = (ImageBean) o;
            fileUploadInfo.setMiddleUrl(imgBean.getMiddle_link());
            fileUploadInfo.setOrgUrl(imgBean.getReal_link());
        }

        if (o instanceof String)
            fileUploadInfo.setOrgUrl((String) o);
        return fileUploadInfo;
    }

    /**
     * Inserts a new row and sends at once with the links already in fileUploadInfo; no upload or
     * progress updates happen.
     */
    void doForwardFile(final FileUploadInfo fileUploadInfo, String address, int msgContentType, int convType) {
        Uri uri = preSendFile(address, convType, fileUploadInfo.getFilePath(), msgContentType, true);
        doSendFileMsg(fileUploadInfo, uri, address, msgContentType, convType);
    }

    /**
     * convType 1 goes to a multi-user room as groupchat; every other convType goes to a one-to-one
     * chat. The send itself runs on the executor with no listener, so only the row status reports
     * the outcome.
     */
    private void doSendFileMsg(FileUploadInfo fileUploadInfo, Uri msgUri, String address, int msgContentType, int convType) {
        MultiUserChat muc = null;
        Chat chat = null;
        Message msg = null;
        if (convType == 1) {
            muc = MessageService.getService().getMuc(address);
            msg = new Message(muc.getRoom(), Message.Type.groupchat);
        } else {
            chat = MessageService.getService().getChat(address, convType);
            msg = new Message(chat.getParticipant(), Message.Type.chat);

            // App keys are added only on the one-to-one branch, never to room messages.
            String appKeys = getAppKeysByAddress(address);
            if (!TextUtils.isEmpty(appKeys)) {
                MessageAggregationExtension extension = new MessageAggregationExtension(appKeys);
                msg.addExtension(extension);
            }
        }
        // 接入群队：协同办公的图片的节点处理
        if (convType == 9) {
            // The group-team extension comes before the file extension, so both are present on a
            // convType 9 message.
            msg = addGroupTeamExtention(fileUploadInfo, msg);
        }
        // 简易信件节点处理
        if (msgContentType == 10) {
            // Uses msgUri.toString() as the row key, so a type 10 send needs a non-null row URI.
            FeatherLetterManager.getInstance(RCSApp.getInstance()).updateVoiceId(msgUri.toString(), msg, address);
            LetterExtension letterEx = new LetterExtension();
            letterEx.setCorporation(ProfileDO.getInstance().getCompanyName());
            msg.addExtension(letterEx);
        }
        // The file extension is chosen by fileUploadInfo's file type, not by msgContentType.
        msg = addFileExtention(fileUploadInfo, msg);
        msg.addExtension(new MessageProfileInfo(ProfileDO.getInstance().getName(), ProfileDO.getInstance().getAvatarUrl()));

        try {
            if (muc != null) {
                // The last argument selects the branch in MessageSendRunable.run: 1 for a room, 0
                // for a chat.
                mExecutorService.execute(new MessageSendRunable(msg, null, muc, msgUri, null, 1));
            } else {
                mExecutorService.execute(new MessageSendRunable(msg, chat, null, msgUri, null, 0));
            }
        } catch (RejectedExecutionException e) {
            // Reached after stop has shut the pool down; the row is marked failed with no listener
            // call.
            doSendFileMsgFail(msgUri, null);
        }
    }

    /**
     * 添加文件节点
     */
    private Message addFileExtention(FileUploadInfo fileUploadInfo, Message msg) {
        // Builds the file extension from the stored name, links and length. Any file type outside
        // 1 to 4 adds no file extension and sets no body.
        String fileName = fileUploadInfo.getName();
        String original_link = fileUploadInfo.getOrgUrl();
        String middle_link = fileUploadInfo.getMiddleUrl();
        switch (fileUploadInfo.getFlieType()) {
            case 1:
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileUploadInfo.getFilePath(), options);
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                int degree = ImageUtil.readPictureDegree(fileUploadInfo.getFilePath());
                // For 90 or 270 degree photos width and height are swapped to give displayed
                // dimensions. Example: a 4000x3000 file at 90 degrees is sent as 3000x4000.
                if (degree == 90 || degree == 270) {
                    imgWidth = options.outHeight;
                    imgHeight = options.outWidth;
                }
                msg.setBody("图片消息");
                msg.addExtension(new FileMessageExtention(
                        fileName, 1, fileUploadInfo.getFileLength(), original_link,
                        middle_link, imgWidth, imgHeight));
                break;
            // Example: a name such as "rec_12.amr" gives the text between the first '_' and the
            // first '.', "12", so the duration is 12. Text there that is not a number makes
            // parseInt throw NumberFormatException out of doSendFileMsg.
            case 2:
                // voice duration is encoded in the file name between '_' and '.'
                msg.addExtension(new FileMessageExtention(
                        fileName, 2, 0, original_link,
                        middle_link, Integer.parseInt(fileName
                        .substring(fileName.indexOf("_") + 1,
                                fileName.indexOf(".")))));
                break;
            // Type 3 is sent with extension type 6, matching the _content_type value 6 used in
            // preSendFile.
            case 3:
                msg.addExtension(new FileMessageExtention(
                        fileName, 6, fileUploadInfo.getFileLength(),
                        original_link, middle_link, 0));
                break;
            case 4:
                // The body is a fallback text for receivers that cannot show short videos; the
                // real data is in the extension.
                msg.setBody("该版本不支持小视频功能，请升级新版本查看");
                msg.addExtension(new FileMessageExtention(
                        fileName, 4, fileUploadInfo.getFileLength(),
                        original_link, middle_link, 0));
                break;
        }

        return msg;
    }

    /**
     * 添加群队节点
     */
    private Message addGroupTeamExtention(FileUploadInfo fileUploadInfo, Message msg) {
        // Only the original link is used. The extension carries the sender uid, the literal "2", a
        // timestamp, the group code and the image size, swapped for 90 or 270 degree rotation as
        // in addFileExtention.
        String original_link = fileUploadInfo.getOrgUrl();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileUploadInfo.getFilePath(), options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        int degree = ImageUtil.readPictureDegree(fileUploadInfo.getFilePath());
        if (degree == 90 || degree == 270) {
            imgWidth = options.outHeight;
            imgHeight = options.outWidth;
        }
        GroupTeamExtension groupEx = new GroupTeamExtension();
        Date curDate = new Date(MsgUtil.getCurrentTime());
        // Formats the current message time as yyyy-MM-dd HH:mm:ss with Locale.CHINA; the formatter
        // is local, so no instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        GroupTeamExtension.MsgContent mx = new GroupTeamExtension.MsgContent(ProfileDO.getInstance().getUid(), "2",
                formatter.format(curDate), ProfileDO.getInstance().getGroupCode());
        mx.setImg(original_link);
        String imgs_measure = "";
        // Example: a 3000x4000 displayed image gives "real_3000_4000|".
        imgs_measure += "real_" + imgWidth + "_" + imgHeight + "|";
        mx.setImgMeasure(imgs_measure);
        groupEx.setMsgContent(mx);
        // The message id field is set from the profile's getImacct value, not from the packet id.
        groupEx.setMsgId(ProfileDO.getInstance().getImacct());
        groupEx.setSendVersion("1");
        msg.addExtension(groupEx);
        return msg;
    }

    /**
     * A missing or empty cache entry triggers a recipient lookup. When no recipient is found,
     * nothing is cached and the result is null or empty, so later calls repeat the lookup. An
     * empty key set that is cached is looked up again each time, because isEmpty treats it as
     * missing.
     */
    private String getAppKeysByAddress(String address) {
        String appkeys = mAppKeysMap.get(address);
        if (TextUtils.isEmpty(appkeys)) {
            RecipientInfo recipientInfo = MsgUtil.getRecipient(address);
            if (recipientInfo != null) {
                appkeys = recipientInfo.getAppKeys();
                mAppKeysMap.put(address, appkeys);
            }
        }
        return appkeys;
    }

    /**
     * Maps the middle link to _thumb_url, the original link to _trsfId, the file name to _backup1
     * and the length to _backup2; a null URI skips the update.
     */
    private void onDoneMediaUrl(Uri msgUri, String middle, String original, String fileName, long fileLength) {
        if (null != msgUri) {
            ContentValues cv = new ContentValues();
            cv.put("_thumb_url", middle);
            cv.put("_trsfId", original);
            cv.put("_backup1", fileName);
            cv.put("_backup2", fileLength);
            mContext.getContentResolver().update(msgUri, cv, null, null);
        }
    }

    private void onUpdateMessageProgress(Uri msgUri, int progress) {
        long curTime = System.currentTimeMillis();
        // Writes only if more than 300 ms have passed since the last write. Example: callbacks at
        // 0, 100 and 350 ms write at 0 and 350 only. A final 100% arriving within the window is
        // dropped, and the later status update marks completion instead.
        if (null != msgUri && (curTime - preSendTime) > 300) {
            preSendTime = curTime;
            ContentValues cv = new ContentValues();
            cv.put("_backup3", progress);
            mContext.getContentResolver().update(msgUri, cv, null, null);
        }

    }

    /**
     * A null URI, as from a failed preSendFile, skips the update silently.
     */
    private void updateMessageStatus(Uri msgUri, int status) {
        if (null != msgUri) {
            ContentValues cv = new ContentValues();
            cv.put("_status", status);
            mContext.getContentResolver().update(msgUri, cv, null, null);
        }
    }

    private void doSendFileMsgOK(Uri msgUri,
                                 final MessageService.FileTransferListener fileTransferListener) {
        if (null != fileTransferListener) {
            // The listener is called before the row status changes to 2.
            fileTransferListener.onFileTransferCompleted(true, msgUri.toString());
        }
        updateMessageStatus(msgUri, 2);
    }

    private void doSendFileMsgFail(Uri msgUri,
                                   final MessageService.FileTransferListener fileTransferListener) {
        if (null != fileTransferListener) {
            // The listener is called before the row status changes to 3.
            fileTransferListener.onFileTransferCompleted(false, msgUri.toString());
        }
        updateMessageStatus(msgUri, 3);
    }

    /**
     * Performs one send on the executor thread: type 0 sends through a chat and waits for a
     * delivery receipt, type 1 sends to a room and waits for the room's echo. Other types do
     * nothing.
     */
    private class MessageSendRunable implements Runnable {
        Message message;
        MultiUserChat muc;
        Chat chat;
        Uri msgUri;
        MessageService.FileTransferListener fileTransferListener;
        int type;

        MessageSendRunable(Message message, Chat chat, MultiUserChat muc,
                           Uri msgUri,
                           MessageService.FileTransferListener fileTransferListener,
                           int mSeesionType) {
            this.message = message;
            this.chat = chat;
            this.muc = muc;
            this.msgUri = msgUri;
            this.type = mSeesionType;
            this.fileTransferListener = fileTransferListener;
        }

        @Override
        public void run() {
            PacketCollector packetCollector = null;
            try {
                XMPPConnection connection = null;
                Packet packet = null;
                switch (type) {
                    case 0:
                        connection = XmppConnectionManager.getInstance().getConnection();
                        // Without a connected, authenticated connection the row is marked failed
                        // at once and nothing is sent.
                        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                            // Matches a receipt element carrying this message's packet id; the
                            // collector is created before sending, so a fast receipt cannot be
                            // missed.
                            PacketFilter deliveryReceiptsFilter = new AndFilter(
                                    new DeliveryReceiptFilter("received", "urn:xmpp:receipts", message
                                            .getPacketID()),
                                    new PacketTypeFilter(Message.class)
                            );
                            packetCollector = connection.createPacketCollector(deliveryReceiptsFilter);
                            // Asks the receiver to return the receipt this filter waits for.
                            DeliveryReceiptManager.addDeliveryReceiptRequest(message);

                            chat.sendMessage(message);
                            // Waits up to 10 seconds; in Smack a timeout throws, and the catch
                            // below marks the row failed.
                            packet = packetCollector.nextResultOrThrow(10 * 1000);
                            if ((packet != null && (packet instanceof Message))) {
                                Message msg = (Message) packet;
                                // A receipt carrying an aggregation extension updates the row's
                                // logo and shows a guide; the send counts as successful either
                                // way.
                                MessageAggregationExtension appKeyExte = (MessageAggregationExtension) msg.getExtension("x",
                                        "jabber:x:messageAggregation");
                                if (appKeyExte != null) {
                                    Log.e("smack", "appkey:" + appKeyExte.getAppKey());
                                    MsgUtil.updateMessageLogo(msgUri, appKeyExte.getAppIcon());
                                    MsgUtil.showMessageGuide(appKeyExte.getAppName());
                                }
                            }
                            doSendFileMsgOK(msgUri, fileTransferListener);
                        } else {
                            doSendFileMsgFail(msgUri, fileTransferListener);
                        }
                        break;
                    case 1:
                        connection = XmppConnectionManager.getInstance().getConnection();
                        if (connection != null && connection.isConnected()
                                && connection.isAuthenticated()) {
                            // Matches the room's copy of this message by packet id, which confirms
                            // the room received it.
                            PacketFilter filter = new AndFilter(
                                    new PacketIDFilter(message.getPacketID()),
                                    new PacketTypeFilter(Message.class));
                            packetCollector = XmppConnectionManager.getInstance()
                                    .getConnection()
                                    .createPacketCollector(filter);
                            muc.sendMessage(message);
                            packet = packetCollector.nextResultOrThrow(10 * 1000);
                            // The returned packet is not inspected; its arrival within the timeout
                            // is enough for success.
                            doSendFileMsgOK(msgUri, fileTransferListener);
                        } else {
                            doSendFileMsgFail(msgUri, fileTransferListener);
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Every exception, including a timeout or a send error, ends as a failed row.
                doSendFileMsgFail(msgUri, fileTransferListener);
            } finally {
                if (packetCollector != null) {
                    // Cancelling removes the collector from the connection on every path,
                    // successful or not.
                    packetCollector.cancel();
                }
            }
        }
    }
}
