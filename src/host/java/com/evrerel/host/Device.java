package com.evrerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrerel.stub.MailPart;
import com.evrerel.stub.StubServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plain stand-in for the phone itself, which the host has none of: a mounted SD card with two pictures
 * and a document, the media store that lists the pictures, a camera app that answers IMAGE_CAPTURE, a
 * back camera that previews a plain grey room, a microphone that fills the recorder's file while it
 * records and a speaker that plays a clip for its length, the address book, incoming calls, the text
 * messages that the stand-ins send to a phone and the mails that reach a mailbox (as a mail client shows
 * them), and a messaging app that takes the texts the app asks it to send; an intent for an app that it
 * lacks is kept to be shown.
 */
public final class Device {

    /** The SD card's pictures, oldest first, and the document at its top. */
    public static final String[] PICTURES = {"DCIM/Camera/IMG_0001.jpg", "DCIM/Camera/IMG_0002.jpg"};
    public static final String DOCUMENT = "report.txt";
    /** One AMR-NB frame at 12.2 kbit/s: 20 ms of sound in 32 bytes, after the file's 6-byte header. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    private static final int AMR_FRAME = 32, FRAME_MS = 20;
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");

    /** The text messages that reached the phone and the mails that reached a mailbox, and how many of them were shown. */
    private static final List<String> inbox = new ArrayList<>();
    private static int shown;
    /** How many of the mail stand-in's mails the inbox holds or came before the phone's first start (the seed's). */
    private static int mailsRead = -1;
    /** The text messages that the phone's messaging app was asked to send for the app, not yet shown. */
    private static final List<String> outbox = new ArrayList<>();
    /** The intents that the app handed to apps that the phone lacks (a share through a chooser ...), not yet shown. */
    private static final List<String> handedOver = new ArrayList<>();
    /** The phone's messaging app, which takes a text to send (SENDTO smsto:, VIEW sms:). */
    private static final ComponentName MESSAGING = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");

    private Device() {
    }

    /** The phone as the app's process starts on it: the card is in, the gallery and address book answer. */
    static void setUp(Application app) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Color[] colours = {new Color(0x3F51B5), new Color(0x4CAF50)};
        for (int i = 0; i < PICTURES.length; i++) {
            File f = new File(card, PICTURES[i]);
            if (!f.isFile()) {
                picture(f, 640, 480, colours[i]);
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.TITLE, f.getName().replace(".jpg", ""));
            v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            v.put(MediaStore.Images.Media.DATE_ADDED, 1765850000L + i * 300);
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        File document = new File(card, DOCUMENT);
        if (!document.isFile()) {
            Files.write(document.toPath(), "季度报告\n本季度的工作按计划完成。\n".getBytes(StandardCharsets.UTF_8));
        }
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        if (mailsRead < 0) {
            mailsRead = MailPart.received().length;
        }
        if (app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0) == null) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(MESSAGING);
            IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
            sms.addAction(Intent.ACTION_VIEW);
            sms.addCategory(Intent.CATEGORY_DEFAULT);
            sms.addDataScheme("smsto");
            sms.addDataScheme("sms");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(MESSAGING, sms);
        }
        // the back camera, its sensor turned a quarter as a phone's is
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // the speaker plays an AMR clip for as long as its frames last
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File clip = new File(String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")));
            if (!clip.isFile() || clip.length() < AMR_HEADER.length) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo((int) ((clip.length() - AMR_HEADER.length) / AMR_FRAME * FRAME_MS), 0);
        });
    }

    /** A plain picture: one colour, as a JPEG file. */
    private static void picture(File file, int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
    }

    /**
     * Another app's screen that the phone has: the camera takes a picture where the app asked (EXTRA_OUTPUT)
     * and answers RESULT_OK, the messaging app takes a text to send; an app that the phone lacks gets nothing,
     * and the intent is kept to be shown.
     */
    static void answer(Activity requester, Intent intent) {
        if (MESSAGING.equals(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()))) {
            String number = intent.getData().getSchemeSpecificPart();
            outbox.add((number.isEmpty() ? "(a number to type)" : number) + ": " + intent.getStringExtra("sms_body"));
            return;
        }
        if (requester == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // a chooser offers the intent that it holds
            Intent offered = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            String text = offered.getStringExtra(Intent.EXTRA_TEXT);
            handedOver.add(offered.getAction() + (offered.getData() == null ? "" : " " + offered.getDataString()) + (text == null ? "" : ": " + text));
            return;
        }
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            picture(new File(out.getPath()), 640, 480, new Color(0xFF9800));
        } catch (IOException e) {
            throw new IllegalStateException("the camera could not write " + out, e);
        }
        shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, null);
    }

    /** A call comes in from the number: the phone rings, and after a while the user answers it. */
    public static void call(AppHost host, String number) {
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
        host.waitSeconds(2);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        host.waitSeconds(1);
    }

    /** The call ends. */
    public static void hangUp(AppHost host) {
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, caller);
        host.waitSeconds(1);
    }

    private static String caller;

    /** The phone's state as the system reports it: TelephonyManager's state and the PHONE_STATE broadcast. */
    private static void phone(int state, String extra, String number) {
        caller = number;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /**
     * The text messages that reached the phone and the mails that reached a mailbox (as the user's mail client
     * shows them) since the last call, each as "sms to NUMBER: TEXT" or "mail to ADDRESS: SUBJECT: TEXT".
     */
    public static List<String> newTexts() {
        receive();
        List<String> out = new ArrayList<>(inbox.subList(shown, inbox.size()));
        shown = inbox.size();
        return out;
    }

    /** The text messages that the phone's messaging app took since the last call, each as "NUMBER: TEXT". */
    public static List<String> sentTexts() {
        List<String> out = new ArrayList<>(outbox);
        outbox.clear();
        return out;
    }

    /** The intents handed to apps that the phone lacks since the last call, each as "ACTION DATA: TEXT". */
    public static List<String> handedOver() {
        List<String> out = new ArrayList<>(handedOver);
        handedOver.clear();
        return out;
    }

    private static void receive() {
        String[] sms;
        while ((sms = StubServer.TEXTS.poll()) != null) {
            inbox.add("sms to " + sms[0] + ": " + sms[1]);
        }
        MimeMessage[] mails = MailPart.received();
        for (; mailsRead < mails.length; mailsRead++) {
            try {
                Object text = mails[mailsRead].getContent();
                inbox.add("mail to " + InternetAddress.toString(mails[mailsRead].getAllRecipients()) + ": "
                        + mails[mailsRead].getSubject() + (text instanceof String ? ": " + ((String) text).trim() : ""));
            } catch (IOException | MessagingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The code in the last text message that reached the phone, or the last mail when that came after it. */
    public static String lastCode() {
        receive();
        for (int i = inbox.size() - 1; i >= 0; i--) {
            Matcher m = CODE.matcher(inbox.get(i).substring(inbox.get(i).indexOf(": ")));
            if (m.find()) {
                return m.group();
            }
        }
        throw new IllegalStateException("no text message or mail with a code came");
    }

    /** The windows that the app shows over every screen (the caller display), in the order they came. */
    public static List<View> overlays() {
        List<View> out = new ArrayList<>();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams && v.isAttachedToWindow()
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                out.add(v);
            }
        }
        return out;
    }

    /** Draws the overlays over a picture of the screen, where they stand. */
    static void drawOverlays(Canvas canvas) {
        for (View v : overlays()) {
            if (v.getWidth() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            canvas.save();
            canvas.translate(((WindowManager.LayoutParams) v.getLayoutParams()).x, ((WindowManager.LayoutParams) v.getLayoutParams()).y);
            v.draw(canvas);
            canvas.restore();
        }
    }

    /** The texts that the overlays show. */
    public static List<String> overlayTexts() {
        List<String> out = new ArrayList<>();
        for (View v : overlays()) {
            collect(v, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The microphone: while the recorder records, sound goes into the file the app gave it, as AMR-NB frames. */
    @Implements(MediaRecorder.class)
    public static class ShadowMicrophone extends ShadowMediaRecorder {
        /** When recording started; -1 while it does not record. */
        private long started = -1;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR_HEADER);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            if (started >= 0) {
                // each frame of the time held: a frame header (mode 7) and the quiet room's sound
                byte[] frame = new byte[AMR_FRAME];
                frame[0] = 0x3C;
                try (OutputStream out = new FileOutputStream(getOutputPath(), true)) {
                    for (long t = started; t + FRAME_MS <= SystemClock.uptimeMillis(); t += FRAME_MS) {
                        out.write(frame);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                started = -1;
            }
        }
    }

    /**
     * The back camera: while it previews, it fills a buffer that the app queued with a frame of the room
     * (a plain grey) at the top of the frame rate that the app set, and hands it to the preview callback
     * on the looper of the thread that runs the camera; with no buffer queued the frame is dropped.
     */
    @Implements(Camera.class)
    public static class ShadowBackCamera extends ShadowCamera {
        private final Deque<byte[]> buffers = new ArrayDeque<>();
        private Handler frames;

        @Override
        @Implementation
        protected void addCallbackBuffer(byte[] buffer) {
            buffers.add(buffer);
        }

        @Override
        @Implementation
        protected void startPreview() {
            super.startPreview();
            if (frames == null) {
                frames = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
                frames.post(this::frame);
            }
        }

        private void frame() {
            if (isReleased()) {
                return;
            }
            Camera.Parameters p = getParameters();
            byte[] buffer = isPreviewing() ? buffers.poll() : null;
            if (buffer != null) {
                int size = p.getPreviewSize().width * p.getPreviewSize().height * ImageFormat.getBitsPerPixel(p.getPreviewFormat()) / 8;
                Arrays.fill(buffer, 0, Math.min(size, buffer.length), (byte) 0x80);
                invokePreviewCallback(buffer);
            }
            int[] fps = new int[2];
            p.getPreviewFpsRange(fps);
            frames.postDelayed(this::frame, 1000 * 1000 / Math.max(fps[1], 1000));
        }
    }

    /** The phone's media store: the pictures on the SD card, in a table of the media provider's columns. */
    public static class Gallery extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
                    + " date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPath().startsWith("/external/images/media")) {
                return null;
            }
            // the media store answers from its own process on a phone, not at once: a screen that asks
            // while it starts is laid out before the answer comes
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("images", values, selection, args);
        }
    }

    /** The phone's address book: a few people, one of them a user of the stand-ins, in the contacts provider's tables. */
    public static class AddressBook extends ContentProvider {
        private static final String[][] PEOPLE = {{"赵磊", "13900000001"}, {"钱多多", "13600000002"}, {"王芳", "13800000003"}};
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER DEFAULT 0,"
                    + " has_phone_number INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, contact_id, contact_id AS raw_contact_id, mimetype,"
                    + " data1, display_name, photo_id FROM data JOIN contacts ON contacts._id = contact_id");
            db.execSQL("CREATE VIEW raw_contacts AS SELECT _id, _id AS contact_id, display_name FROM contacts");
            for (String[] p : PEOPLE) {
                ContentValues person = new ContentValues();
                person.put("display_name", p[0]);
                ContentValues phone = new ContentValues();
                phone.put("contact_id", db.insert("contacts", null, person));
                phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                phone.put("data1", p[1]);
                db.insert("data", null, phone);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // a kind of data (phones, emails) is the data of that MIME type
            String kind = path.equals("/data/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.equals("/data/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (kind != null) {
                selection = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
                List<String> all = new ArrayList<>(List.of(kind));
                all.addAll(args == null ? List.of() : List.of(args));
                args = all.toArray(new String[0]);
            }
            String table = path.equals("/contacts") ? "contacts" : path.equals("/raw_contacts") ? "raw_contacts"
                    : path.equals("/data") || kind != null ? "view_data" : null;
            return table == null ? null : db.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
