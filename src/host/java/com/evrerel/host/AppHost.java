package com.evrerel.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSONObject;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.util.http.HotPotHttpClient;
import com.evrerel.smackx.XMPPLoginConfig;
import com.evrerel.stub.LoginPart;
import com.evrerel.stub.StubServer;
import com.talterex.pay.sdk.util.GlobalParamsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays Android's part for the app under Robolectric: starts the stand-ins, points the app's server
 * setting at them, starts activities and services as the system would when the app asks for them,
 * and plays a user's steps (tap, type, back, menu, wait).
 */
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The screens on the stack that were started for a result, with the intents that started them. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /** Of those, the ones that a group's current screen (a tab) started, with their request codes: the result goes to that tab. */
    private final Map<Activity, Integer> forTab = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The screen whose window has focus. */
    private ActivityController<? extends Activity> focused;
    private int toastsSeen;
    /** The host of the app's last start in this JVM: its screens and services end when the app starts again. */
    private static AppHost last;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the stand-ins once and sets the server address as the login screen's menu would. */
    public static StubServer standIns() {
        try {
            StubServer server = StubServer.start();
            // frames come as the host's clock moves on, about 60 a second as on a device; otherwise each
            // frame of an endless animation would move the clock and run the next one at once
            ShadowChoreographer.setPaused(true);
            ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
            // a device launches the tabs' activities (LocalActivityManager) without the SDK sandbox's check,
            // which needs a system context that Robolectric's ActivityThread does not have
            FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
            flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
            Context app = RuntimeEnvironment.getApplication();
            XMPPLoginConfig config = XMPPLoginConfig.getInstance();
            config.setEasHost(server.host());
            config.saveConfig(app.getSharedPreferences("rcs_preferences", Context.MODE_PRIVATE));
            // Android creates the app's content providers as its process starts, Robolectric at their first use
            for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(p.authority.split(";")[0]).close();
            }
            Device.setUp((Application) app);
            // the pay SDK's server root, kept in its own settings
            GlobalParamsUtil.setUrlPayRoot(app, "http://" + server.host());
            return server;
        } catch (IOException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app as the launcher starts it: its launcher activity, then whatever it starts. */
    public static AppHost launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, "com.evrerel.chinamobile.desktop.SplashActivity");
        }
        return start(intent);
    }

    /** One screen started by an intent, as a notification or another app would start it. */
    public static AppHost start(Intent intent) {
        standIns();
        end();
        AppHost host = last = new AppHost();
        host.open(intent);
        host.settle();
        return host;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public AppHost tap(String idName) {
        View touched = view(idName), v = touched;
        if (!v.isShown()) {
            return settle(); // a hidden view is not there to touch
        }
        // a touch on a view that takes no clicks goes to the nearest one around it that does, or to the list's row that holds it
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            return settle(); // a disabled view takes no tap
        }
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            itemClick(v, touched);
        } else if (!v.performClick()) {
            v.callOnClick();
        }
        return settle();
    }

    /**
     * A touch on a row of a list or grid where the touched view shows: a clickable view of the row under that point
     * takes it (a picture under its title), else the list hears the row clicked, with its position.
     */
    private static void itemClick(View row, View touched) {
        Rect point = new Rect();
        touched.getGlobalVisibleRect(point);
        View under = row instanceof ViewGroup ? clickableAt((ViewGroup) row, point.centerX(), point.centerY()) : null;
        if (under != null) {
            under.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getItemIdAtPosition(at));
    }

    /** The clickable view in the group under the point (in the window) that a touch reaches first, the topmost drawn; null when none. */
    private static View clickableAt(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            Rect r = new Rect();
            if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(r) && r.contains(x, y)) {
                View under = child instanceof ViewGroup ? clickableAt((ViewGroup) child, x, y) : null;
                if (under != null) {
                    return under;
                }
                if (child.isClickable()) {
                    return child;
                }
            }
        }
        return null;
    }

    /** Taps what shows this text: the nearest clickable view around it, or in a list's row a clickable view under it, else the row. */
    public AppHost press(String text) {
        View touched = shown(text);
        for (View v = touched; v.getParent() instanceof View; v = (View) v.getParent()) {
            // a row with its own click listener takes the touch itself
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                itemClick(v, touched);
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        return settle();
    }

    /** What shows this text: on top, else on the screen, else in a row that a list scrolls to. */
    private View shown(String text) {
        View v = onTop() != null ? find(onTop(), text) : null;
        // a tip bubble on top leaves the screen under it to touch
        if (v == null) {
            v = find(current().getWindow().getDecorView(), text);
        }
        if (v == null) {
            v = scrollTo(text);
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing shows " + text + " on " + current());
        }
        return v;
    }

    /** Scrolls the screen's lists a row at a time, as a user's finger would, until a row shows this text. */
    private View scrollTo(String text) {
        View root = current().getWindow().getDecorView();
        for (View list : lists(root, new ArrayList<>())) {
            for (int i = 0; list instanceof AdapterView && i < ((AdapterView<?>) list).getCount(); i++) {
                ((AdapterView<?>) list).setSelection(i);
                settle();
                View v = find(root, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The lists and scrolling views that show on the screen, outermost first. */
    private static List<View> lists(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof AdapterView || v instanceof ScrollView) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** A long press on what shows this text: the finger stays a second, so a long-click listener or the list's hears it. */
    public AppHost longPress(String text) {
        return touch(shown(text), 1);
    }

    /** Holds a finger on the view with this id for the given seconds, then lifts it. */
    public AppHost hold(String idName, double seconds) {
        View v = view(idName);
        return v.isShown() ? touch(v, seconds) : settle(); // a hidden view is not there to touch
    }

    /** A finger down on the middle of the view, through its window as a touch comes, and up after the given seconds. */
    private AppHost touch(View v, double seconds) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        waitSeconds(seconds);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Swipes a finger over the screen's list, up (to see more) or down (to pull it to refresh). */
    public AppHost swipe(boolean up) {
        List<View> lists = lists(current().getWindow().getDecorView(), new ArrayList<>());
        if (lists.isEmpty()) {
            throw new IllegalArgumentException("no list on " + current());
        }
        View list = lists.get(0);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, top = at[1] + list.getHeight() * 0.2f, bottom = at[1] + list.getHeight() * 0.8f;
        float from = up ? bottom : top, to = up ? top : bottom;
        View root = list.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        return settle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public AppHost type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return settle();
    }

    public AppHost back() {
        Dialog d = ShadowDialog.getLatestDialog();
        PopupWindow p = popUp();
        if (d != null && d.isShowing()) {
            backKey(d);
        } else if (p != null) {
            p.dismiss();
        } else if (current() != null) {
            backKey(current());
        }
        return settle();
    }

    /** The back key as a device sends it, down then up, to the window's callback: its onKeyDown and onKeyUp decide. */
    private static void backKey(Window.Callback window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public AppHost menu(int itemId) {
        shadowOf(current()).clickMenuItem(itemId);
        return settle();
    }

    /** The user logged in here logs in on another device: the chat server ends this phone's session, as it would. */
    public AppHost elsewhere() {
        JSONObject user = LoginPart.findUser(StubServer.get(), ProfileDO.getInstance().getUid());
        if (user != null) {
            StubServer.get().xmpp().conflict(user);
        }
        return waitSeconds(1);
    }

    /** Lets the given seconds pass: background threads run, and the main looper's clock moves on. */
    public AppHost waitSeconds(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
        }
        return settle();
    }

    /** Waits (up to the given seconds) until the screen on top is of the given class. */
    public AppHost waitFor(Class<? extends Activity> screen, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
            waitSeconds(0.1);
        }
        return this;
    }

    /** The Nth (from 1) shown view with this id, in the order the screen holds them. */
    private View nth(String idName, int n) {
        int id = view(idName).getId();
        List<View> all = new ArrayList<>();
        withId(onTop() != null && onTop().findViewById(id) != null ? onTop() : current().getWindow().getDecorView(), id, all);
        if (n < 1 || n > all.size()) {
            throw new IllegalArgumentException(all.size() + " views " + idName + " show on " + current());
        }
        return all.get(n - 1);
    }

    private static void withId(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() == id) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            withId(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** The root of what shows over the screen: a dialog, else a pop-up window; null when neither shows. */
    private View onTop() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        PopupWindow p = popUp();
        return p != null ? p.getContentView() : null;
    }

    /** The last pop-up window shown, while it shows over the screen on top; one of a covered screen waits under it. */
    private PopupWindow popUp() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && current() != null
                && p.getContentView().getApplicationWindowToken() == current().getWindow().getDecorView().getWindowToken() ? p : null;
    }

    /** The view with this id name in the dialog or pop-up on top, else in the screen on top; ID#N is the Nth shown of several. */
    public View view(String idName) {
        if (idName.contains("#")) {
            return nth(idName.substring(0, idName.indexOf('#')), Integer.parseInt(idName.substring(idName.indexOf('#') + 1)));
        }
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id named " + idName);
        }
        View v = onTop() != null ? onTop().findViewById(id) : null;
        // a group's child activity (a tab, a mailbox) has a window of its own, which the group's lookup skips
        for (Activity a = current(); v == null && a != null; a = a instanceof ActivityGroup ? ((ActivityGroup) a).getCurrentActivity() : null) {
            v = a.findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current());
        }
        return v;
    }

    /** The texts a person sees: the dialog on top, or the screen with its pop-up, and the toasts shown since the last step. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            collect(d.getWindow().getDecorView(), out);
        } else if (current() != null) {
            collect(current().getWindow().getDecorView(), out);
            if (onTop() != null) {
                collect(onTop(), out); // a pop-up shows over part of the screen
            }
        }
        List<?> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toasts = shownToasts.size();
        for (int i = toastsSeen; i < toasts; i++) {
            out.add("toast: " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(i)), "text"));
        }
        toastsSeen = toasts;
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the screen (or the dialog on top). */
    public File shot(File file) throws IOException {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() && d.getWindow() != null ? d.getWindow().getDecorView()
                : current().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // drawn at the clock's time, as a frame is, so that a view's animation shows where it has got to
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(b));
        if (root == current().getWindow().getDecorView()) {
            drawPopUps(new Canvas(b), root);
        }
        Device.drawOverlays(new Canvas(b));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the pop-up windows that show over the screen, each where the window manager places it (its gravity, x and y). */
    private static void drawPopUps(Canvas canvas, View screen) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams && v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
                if (p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                        && p.token == screen.getWindowToken()) {
                    Rect at = new Rect();
                    Gravity.apply(p.gravity, v.getWidth(), v.getHeight(), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), p.x, p.y, at);
                    canvas.save();
                    canvas.translate(at.left, at.top);
                    v.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /** Runs what is due on the main looper and follows the app's own starts and finishes. */
    public AppHost settle() {
        for (int i = 0; i < 20; i++) {
            // one frame's time, so that what changed is laid out and drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            if (!follow()) {
                break;
            }
        }
        return this;
    }

    /**
     * Ends the screens and services of the app's last start, as Android does when it ends the app's process;
     * tests that start the app more than once call it after each test, while the test's application lives.
     */
    public static void end() {
        if (last != null && last.app == RuntimeEnvironment.getApplication()) {
            last.endAll();
        }
        last = null;
    }

    private void endAll() {
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        while (!stack.isEmpty()) {
            stack.pop().destroy();
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        settle();
        // the process's shared HTTP client goes with it: its pooled connections would outlive the app
        HotPotHttpClient.closeHttpConnection();
    }

    private boolean follow() {
        boolean moved = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> s = services.remove(service.getComponent().getClassName());
            if (s != null) {
                s.destroy();
            }
            moved = true;
        }
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
            moved = true;
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            open(next);
            moved = true;
        }
        // a screen that finished under the one it started ends as on a device, and hears no more broadcasts
        for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != stack.peek() && c.get().isFinishing()) {
                it.remove();
                c.destroy();
                moved = true;
            }
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            Activity done = stack.pop().pause().stop().destroy().get();
            if (!stack.isEmpty()) {
                Intent request = forResult.remove(done);
                Integer tabRequest = forTab.remove(done);
                if (tabRequest != null) {
                    // as the group's dispatchActivityResult does for its screen that asked
                    ReflectionHelpers.callInstanceMethod(((ActivityGroup) stack.peek().get()).getCurrentActivity(), "onActivityResult",
                            ReflectionHelpers.ClassParameter.from(int.class, tabRequest),
                            ReflectionHelpers.ClassParameter.from(int.class, shadowOf(done).getResultCode()),
                            ReflectionHelpers.ClassParameter.from(Intent.class, parcelled(shadowOf(done).getResultIntent())));
                } else if (request != null) {
                    shadowOf(stack.peek().get()).receiveResult(request, shadowOf(done).getResultCode(), parcelled(shadowOf(done).getResultIntent()));
                }
                stack.peek().restart().resume();
            }
            moved = true;
        }
        return focus() || moved;
    }

    /**
     * The screen on top gains window focus once it is shown (its window laid out), and the screen that it
     * covers loses it, as the window manager tells them; true when the focus moved.
     */
    private boolean focus() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == null || top == focused || top.get().isFinishing() || top.get().getWindow().getDecorView().getViewRootImpl() == null) {
            return false;
        }
        if (focused != null && stack.contains(focused) && !focused.get().isFinishing()) {
            focused.windowFocusChanged(false);
        }
        focused = top.windowFocusChanged(true);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName c = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (c == null) {
            c = intent.getComponent();
        }
        if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            // another app's screen: the phone's camera and messaging app answer, others (WeChat ...) are handed over, not played here
            Device.answer(current(), intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                clearTask();
            }
            if (reuse(cls, intent)) {
                return;
            }
            boolean result = false;
            int requestCode = -1;
            Activity from = stack.isEmpty() ? null : stack.peek().get();
            if (from != null) {
                ShadowActivity.IntentForResult r;
                while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
                    if (r.intent.filterEquals(intent)) {
                        // a plain startActivity (request code below 0) asks for no result, and Android delivers none
                        result = r.requestCode >= 0;
                        requestCode = r.requestCode;
                    }
                }
                stack.peek().pause().stop();
            }
            stack.push(Robolectric.buildActivity(cls, parcelled(intent)).setup());
            if (result) {
                forResult.put(stack.peek().get(), intent);
                // Robolectric records no child for a start from a group's screen; on a device its result goes to that screen
                if (requestCode >= 0 && from instanceof ActivityGroup && ((ActivityGroup) from).getCurrentActivity() != null) {
                    forTab.put(stack.peek().get(), requestCode);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no screen " + c, e);
        }
    }

    /** FLAG_ACTIVITY_CLEAR_TASK: the task's screens end before the new one starts, and their dialogs go with their windows. */
    private void clearTask() {
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        List<IBinder> windows = new ArrayList<>();
        while (!stack.isEmpty()) {
            windows.add(stack.peek().get().getWindow().getAttributes().token);
            stack.pop().destroy();
        }
        forResult.clear();
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && windows.contains(d.getWindow().getAttributes().token)) {
                d.dismiss();
            }
        }
    }

    /**
     * A screen of this class already on the stack gets the intent through onNewIntent, as Android does
     * for CLEAR_TOP with SINGLE_TOP (the screens above it close) and for a singleTop screen on top.
     */
    private boolean reuse(Class<? extends Activity> cls, Intent intent) {
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: a new screen
        }
        for (ActivityController<? extends Activity> a : stack) {
            if (cls.isInstance(a.get()) && !a.get().isFinishing() && singleTop && (clearTop || a == stack.peek())) {
                if (a == stack.peek()) {
                    a.pause().newIntent(parcelled(intent)).resume();
                    return true;
                }
                stack.pop().pause().stop().destroy();
                while (stack.peek() != a) {
                    stack.pop().destroy();
                }
                a.newIntent(parcelled(intent)).restart().resume();
                return true;
            }
            if (!clearTop) {
                return false;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), parcelled(intent)).create();
                services.put(name, s);
            }
            s.withIntent(parcelled(intent)).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + intent.getComponent(), e);
        }
    }

    /** The intent as the system hands it on: parcelled, so the screen or service gets copies of the extras, not the caller's objects. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
