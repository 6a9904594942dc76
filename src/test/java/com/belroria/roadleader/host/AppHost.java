/*
 * Runs the app interactively under Robolectric as one JUnit test started from main. run finds the
 * manifest's launcher activity and launches it onto a stack of activity controllers, then reads
 * commands from stdin; each command acts on views found in the top window. settle then moves the
 * paused main looper in 50 ms steps, and on each step hostDuties starts the activities and
 * services asked for, answers implicit intents through HostPhoneApps, and removes finished
 * activities, passing their results down. frame draws a changed window. After every line show
 * prints the visible views, any dialog, new toasts and map markers, and saves a PNG.
 */
package com.belroria.roadleader.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here: boots the app from its manifest under Robolectric (the Application, then the
 * launcher activity), does what Android does for it (starts the activities and services it asks for,
 * hands back results, finishes), and relays a person's input read from stdin, one command a line:
 * click ID|TEXT [N], hold ID|TEXT SECONDS, swipe ID|TEXT left|right, type ID TEXT, item ID [K] N, back, wait SECONDS, start ACTIVITY [key=value...],
 * marker TEXT|N, link URI, push JSON, quit.
 * A view is named by its id, its text or, lacking both, its class (e.g. ViewPager); item on a pager
 * turns to page N as a swipe does, and a click on a pager taps its page in view. Activities start
 * as their launch mode says; the map's renderer part is HostAMap's.
 * After each line it prints the screen and saves a PNG of it under target/screens/.
 * Run through the README's start command, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = {HostContextImpl.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHost {

    // Activity controllers in launch order, the last on top; launch pushes onto it, and both
    // launch and hostDuties take finished or replaced ones off it.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // One service instance per class name, made on the first start or bind by service(Intent) and
    // kept for the whole run.
    private final java.util.Map<String, Service> services = new java.util.HashMap<>();
    // Set in run before the launcher activity starts, so other classes in the package can reach
    // the running host.
    static AppHost host;
    // The directory can be changed through the host.screens system property.
    private final File screens = new File(System.getProperty("host.screens", "target/screens"));
    // Numbers the saved PNGs 000, 001 and so on, in the order show saves them.
    private int shot;
    // How many of the app's shown toasts have been printed already; show prints only the ones
    // after that count.
    private int toasts;
    // Kept between frames while the window's size stays the same; frame makes a new one when the
    // size changes.
    private Bitmap frame;

    // Runs this class's one test through JUnitCore, so RobolectricTestRunner sets up the Android
    // environment; failures are printed and the process always exits with 0.
    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(AppHost.class).getFailures()) {
            System.out.println("HOST FAILED: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // When several activities take the launcher intent, the first one found is launched.
        main.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        host = this;
        // an installed app is signed; the host's install is signed with a key of its own
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("3082013a30")};
        // Registered so that onSubscriberException receives the failure events EventBus posts;
        // nothing here unregisters it.
        EventBus.getDefault().register(this);
        // the display's frames come as time passes, one each frame interval; a frame asked for does not move the clock on
        ShadowChoreographer.setPaused(true);
        launch(main);
        // A second of device time lets the launcher's start-up work, and whatever it starts, run
        // before the first screen is printed.
        settle(1);
        show("start");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // Blank lines and lines starting with # are skipped; quit or the end of input ends the
        // run.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            try {
                // A failing command is printed and not rethrown, so the session goes on and the
                // screen is still shown after it.
                command(line);
            } catch (Throwable t) {
                fail("", t);
            }
            show(line);
        }
    }

    // where is printed as a prefix before the throwable; only stack frames whose class name starts
    // with com. are listed.
    private static void fail(String where, Throwable t) {
        System.out.println("! " + where + t);
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getClassName().startsWith("com.")) { System.out.println("!   at " + e); }
        }
    }

    /** A failure inside an EventBus subscriber (EventBus catches it and posts this event). */
    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent e) {
        fail(e.causingSubscriber.getClass().getSimpleName() + " on " + e.causingEvent.getClass().getSimpleName() + ": ", e.throwable);
    }

    private void command(String line) throws Exception {
        // Split into at most three words, so for type and start the third word keeps the rest of
        // the line, spaces included.
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "click": {
                // substring(6) drops the word click and its space, so what may hold spaces, such
                // as a two-word button text.
                String what = line.substring(6).trim();
                // The whole rest is tried as a name first, and only when nothing matches is a
                // trailing number read as N. For example, click Page 2 first looks for the text
                // Page 2 and, failing that, for the second view named Page.
                View v = find(what, 1);
                // click ID N: the Nth visible view of that id or text
                if (v == null && what.matches(".+\\s\\d+")) {
                    v = find(what.replaceAll("\\s+\\d+$", ""), Integer.parseInt(what.replaceAll(".*\\s", "")));
                }
                if (v == null) { System.out.println("! no view " + what); return; }
                // A pager is not clicked itself; the page in view takes the click.
                if (v instanceof ViewPager) v = pageInView((ViewPager) v);
                clickUp(v);
                break;
            }
            case "hold": {
                // hold ID|TEXT SECONDS: a finger pressed on the view for that long, then lifted
                String what = line.substring(5).replaceAll("\\s+\\S+$", "").trim();
                View v = find(what);
                if (v == null) { System.out.println("! no view " + what); return; }
                long t = SystemClock.uptimeMillis();
                touch(v, MotionEvent.ACTION_DOWN, t);
                // The press lasts as long as settle lets pass; the up carries the same down time,
                // so it ends the same gesture.
                settle(Double.parseDouble(line.replaceAll(".*\\s", "")));
                touch(v, MotionEvent.ACTION_UP, t);
                break;
            }
            case "swipe": {
                // swipe ID|TEXT left|right: a finger drawn across the view that way, then lifted
                String what = line.substring(6).replaceAll("\\s+\\S+$", "").trim();
                View v = find(what);
                if (v == null) { System.out.println("! no view " + what); return; }
                // The direction is read from the end of the line, the same word that was cut off
                // the name above.
                if (!line.endsWith(" left") && !line.endsWith(" right")) { System.out.println("! swipe ID left|right"); return; }
                swipe(v, line.endsWith(" left"));
                break;
            }
            case "type": {
                // w[1] names the field and w[2], the rest of the line, is the text; without it the
                // field is emptied.
                View v = find(w[1]);
                if (!(v instanceof TextView)) { System.out.println("! no text field " + w[1]); return; }
                // a tap focuses the field and the text is typed; the field keeps its focus, as a phone's does while rows are
                // tapped under it, but a NumberPicker's field is left by the keyboard's done key, which sets the typed number;
                // a field that takes no focus gets no keyboard
                if (!v.requestFocus()) { System.out.println("! " + w[1] + " takes no focus: nothing typed"); return; }
                ((TextView) v).setText(w.length > 2 ? w[2] : "");
                // The done action on a picker's inner field makes the picker take the typed value.
                if (v.getParent() instanceof NumberPicker) ((TextView) v).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            }
            case "item": {
                // item ID [K] N: on the Kth view of that id or text (from 1)
                String[] a = line.split("\\s+");
                // With four or more words the middle one is K, and with three K is 1; for example,
                // item list 2 5 picks the second list and row 5.
                View v = find(a[1], a.length > 3 ? Integer.parseInt(a[2]) : 1);
                int n = Integer.parseInt(a[a.length - 1]);
                if (v instanceof ViewPager) {
                    ((ViewPager) v).setCurrentItem(n, false);
                } else if (v instanceof NumberPicker) {
                    // a swipe on the wheel that stops at N tells the picker's listener
                    ReflectionHelpers.callInstanceMethod(v, "setValueInternal", ReflectionHelpers.ClassParameter.from(int.class, n),
                            ReflectionHelpers.ClassParameter.from(boolean.class, true));
                } else if (v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // getChildAt counts only the rows laid out, so N is shifted by the first
                    // visible position. For example, with the first visible position 3, row 5 is
                    // child 2; a row not laid out gives null.
                    View row = list.getChildAt(n - list.getFirstVisiblePosition());
                    list.performItemClick(row, n, list.getAdapter().getItemId(n));
                } else if (v instanceof RecyclerView) {
                    // Only a bound holder can be touched; a row that is not bound gives null and
                    // is reported.
                    RecyclerView.ViewHolder h = ((RecyclerView) v).findViewHolderForAdapterPosition(n);
                    if (h == null) { System.out.println("! no row " + n); return; }
                    long t = SystemClock.uptimeMillis();
                    // Down and up at the row's centre with the same time, so the list's own touch
                    // handling decides what the tap does.
                    touch(h.itemView, MotionEvent.ACTION_DOWN, t);
                    touch(h.itemView, MotionEvent.ACTION_UP, t);
                } else {
                    System.out.println("! no list " + a[1]);
                }
                break;
            }
            case "back": {
                // the back key, down and up, through the window that has it (an open dialog's first), as the phone sends it
                View root = topWindow();
                long now = SystemClock.uptimeMillis();
                if (root != null) {
                    // Both events carry the same times, as one press of the key.
                    root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                }
                break;
            }
            case "wait":
                // wait returns here, skipping the half-second settle the other commands end with.
                settle(Double.parseDouble(w[1]));
                return;
            case "start": {
                Application app = RuntimeEnvironment.getApplication();
                // A name with a dot is taken as a full class name; otherwise it is looked up among
                // the manifest's activities by simple name.
                String name = w[1].contains(".") ? w[1] : resolve(w[1]);
                Intent intent = new Intent().setComponent(new ComponentName(app, name));
                if (w.length > 2) {
                    for (String kv : w[2].split("\\s+")) {
                        int eq = kv.indexOf('=');
                        // Each word must be key=value; a word without = or starting with = is
                        // skipped, and every value stays a string.
                        if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                    }
                }
                launch(intent);
                break;
            }
            case "marker": {
                String what = line.substring(6).trim();
                if (!tapMarker(what)) System.out.println("! no marker " + what);
                break;
            }
            case "link": {
                // a link opened elsewhere: Android starts the activity whose filter takes it
                Application app = RuntimeEnvironment.getApplication();
                // Only activities whose filters take a BROWSABLE view intent for this URI match;
                // the first match is started with FLAG_ACTIVITY_NEW_TASK.
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).addCategory(Intent.CATEGORY_BROWSABLE);
                List<ResolveInfo> to = app.getPackageManager().queryIntentActivities(view, 0);
                if (to.isEmpty()) { System.out.println("! no activity takes " + w[1]); return; }
                launch(view.setComponent(new ComponentName(app, to.get(0).activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "push": {
                // a tapped push notification: the push service's broadcast to the receiver the manifest names
                Application app = RuntimeEnvironment.getApplication();
                // The category and package are the app's own, and the JPush extra carries the JSON
                // exactly as typed after push.
                Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                        .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", line.substring(5).trim());
                List<ResolveInfo> to = app.getPackageManager().queryBroadcastReceivers(opened, 0);
                if (to.isEmpty()) { System.out.println("! no push receiver in the manifest"); return; }
                ((BroadcastReceiver) Class.forName(to.get(0).activityInfo.name).newInstance()).onReceive(app, opened);
                break;
            }
            default:
                System.out.println("! commands: click ID|TEXT [N], hold ID|TEXT SECONDS, swipe ID|TEXT left|right, type ID TEXT, item ID [K] N, back, wait SECONDS, start ACTIVITY [k=v...], marker TEXT|N, link URI, push JSON, quit");
                return;
        }
        // Every other handled command ends with half a second of device time, so its effects are
        // there when the screen is printed.
        settle(0.5);
    }

    /** A click goes to the view, or to the nearest parent that takes clicks (as a touch would); a switch takes its own; a disabled one does nothing. */
    private void clickUp(View v) {
        View c = v;
        while (c != null && !c.hasOnClickListeners() && !(c instanceof CompoundButton) && c.getParent() instanceof View) c = (View) c.getParent();
        c = c != null && c.hasOnClickListeners() ? c : v;
        // a field that takes focus on a touch takes it on the first tap, and that tap is no click
        if (v.isEnabled() && v.isFocusableInTouchMode() && !v.isFocused() && v.requestFocus()) return;
        if (c.isEnabled()) c.performClick();
    }

    /** The display's frame: the top window is drawn when it is attached and its views have changed, so what goes on as it is drawn (a picture fading in) goes on. */
    private void frame() {
        View root = topWindow();
        // Nothing is drawn unless the window is attached, changed since the last draw and has a
        // size.
        if (root == null || !root.isAttachedToWindow() || !root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) return;
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            // ARGB_8888 at the window's own size, so every pixel of the window is drawn into it.
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        draw(root, frame);
    }

    /**
     * Draws the window at the frame's time, as Android's ViewRootImpl does: a view's animation (View.startAnimation) takes
     * its step from that time as it is drawn. Robolectric leaves it at 0, so an animation drawn before its first step stood still.
     */
    public static void draw(View root, Bitmap into) {
        // mAttachInfo exists only for an attached view, and frame and show draw only roots that
        // are attached.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(new Canvas(into));
    }

    /** A finger's touch at the view's centre, pressed at downTime: it goes to the view's window root, as Android delivers it, so whatever is under the finger gets it. */
    private static void touch(View v, int action, long downTime) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The window position plus half the size gives the centre; for example, a 100 by 40 view
        // at 20,300 is touched at 70,320.
        touch(v.getRootView(), action, downTime, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    private static void touch(View root, int action, long downTime, float x, float y) {
        // The event time is the current time while the down time stays fixed, so an up after a
        // settle shows how long the finger stayed down.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        // The event is handed back to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    /** A finger put down near one side of the view and drawn across its middle to near the other side in 0.3 s of the device's clock, then lifted, as a person swipes. */
    private void swipe(View v, boolean left) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A swipe to the left runs from 80% of the width to 20%, and a swipe to the right the
        // other way; for example, a 360-pixel-wide view at x 0 swiped left goes from 288 to 72.
        float from = at[0] + v.getWidth() * (left ? 0.8f : 0.2f), to = at[0] + v.getWidth() * (left ? 0.2f : 0.8f), y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(v.getRootView(), MotionEvent.ACTION_DOWN, t, from, y);
        // Ten 30 ms steps make the 0.3 s, with a frame drawn between steps; steps 1 to 9 are moves
        // and step 10 is the lift at the end point.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            frame();
            touch(v.getRootView(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, t, from + (to - from) * i / 10, y);
        }
    }

    private static View pageInView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset; if
            // no child matches, the pager itself is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return pager;
    }

    private String resolve(String simple) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ActivityInfo a : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // The first activity whose name ends in a dot and the simple name wins; for example,
            // MainActivity matches com.belroria.roadleader.activity.MainActivity.
            if (a.name.endsWith("." + simple)) return a.name;
        }
        throw new IllegalArgumentException("no activity " + simple + " in the manifest");
    }

    private Activity top() {
        // Fails on an empty stack, so callers check for that first.
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // The search goes down from the top for a live instance of the same class, skipping any
        // that are finishing.
        int at = stack.size() - 1;
        while (at >= 0 && (stack.get(at).get().getClass() != cls || stack.get(at).get().isFinishing())) at--;
        // singleTask: the instance is reused and what is above it finishes; singleTop: the one on top is reused
        if (at >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && at == stack.size() - 1)) {
            ActivityController<? extends Activity> c = stack.get(at);
            boolean onTop = at == stack.size() - 1;
            // The current top is paused and stopped only when the reused instance lies below it.
            if (!onTop) stack.get(stack.size() - 1).pause().stop();
            while (stack.size() > at + 1) {
                // Everything above the reused instance is finished and destroyed, top first.
                ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                above.get().finish();
                above.destroy();
            }
            // A reused instance from below is restarted, then given the intent, then resumed; one
            // already on top only receives newIntent.
            if (!onTop) c.restart();
            c.newIntent(intent);
            if (!onTop) c.resume();
            return;
        }
        // The current top is paused and stopped before the new activity is created.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.create().start().postCreate(null).resume();
        // the window's first frame comes before the looper runs on to answers the app waits for (a reply), as on a phone
        Activity a = c.get();
        // The window type, mDecor and makeVisible attach the decor view to a window root, and
        // doTraversal then lays it out and draws it at once, without waiting for the paused
        // Choreographer.
        a.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(Activity.class, a, "mDecor", a.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "makeVisible");
        ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getParent(), "doTraversal");
        // Marks the activity visible and top-resumed on its controller.
        c.visible().topActivityResumed(true);
    }

    /** Lets the given time pass on the device's clock (and as long at least for the network), doing on the way what Android would: starts what the app asked for. */
    private void settle(double seconds) throws Exception {
        // Twenty 50 ms steps per second, with at least one step; for example, 0.5 s gives 10 steps
        // and 0 gives 1. Each step also sleeps 50 ms of real time, so network threads get as long
        // as the device clock moves.
        for (int step = 0; step == 0 || step < seconds * 20; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hostDuties();
            frame();
        }
        // A last idle runs what is already due without moving the clock, and the duties run once
        // more after it.
        shadowOf(Looper.getMainLooper()).idle();
        hostDuties();
    }

    @SuppressWarnings("unchecked")
    private void hostDuties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 20 rounds, each handling what the round before caused; a round that does nothing
        // ends it early, and the limit bounds activities that keep starting each other.
        for (int guard = 0; guard < 20; guard++) {
            boolean did = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                String requester = stack.isEmpty() ? null : top().getClass().getName();
                System.out.println("  [host] start " + next.getComponent().getShortClassName() + (requester != null ? " from " + requester : ""));
                launch(next);
                did = true;
            } else if (next != null) {
                // an implicit intent: a phone's own app answers it (its result to the one that asked), or the host names it
                boolean answered = HostPhoneApps.answers(next);
                System.out.println("  [host] " + (answered ? "answered " : "not answered: ") + next);
                if (answered) {
                    // The answer goes to the top activity as RESULT_OK; it is paused and stopped
                    // first and brought back afterwards.
                    ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
                    c.pause().stop();
                    shadowOf(c.get()).receiveResult(next, Activity.RESULT_OK, HostPhoneApps.answer(app, next));
                    c.restart().resume();
                }
                did = true;
            }
            did |= startServices();
            // finished activities leave the stack; the one below comes back with its result
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    stack.remove(i);
                    Activity gone = c.get();
                    c.pause().stop().destroy();
                    // Only when the finished activity was the top, so that its index now equals
                    // the size, does the one below get its result and resume. For example, with
                    // three on the stack, the top at index 2 finishes, the size becomes 2 and
                    // index 1 resumes.
                    if (i > 0 && i == stack.size()) {
                        Activity under = stack.get(i - 1).get();
                        int code = shadowOf(gone).getResultCode();
                        Intent data = shadowOf(gone).getResultIntent();
                        // The for-result starts recorded on the activity below are drained until
                        // one aimed at the finished class is found; that one receives the code and
                        // data, and any drained before it are dropped.
                        for (org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(under).getNextStartedActivityForResult();
                             r != null; r = shadowOf(under).getNextStartedActivityForResult()) {
                            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(gone.getClass().getName())) {
                                shadowOf(under).receiveResult(r.intent, code, data);
                                break;
                            }
                        }
                        stack.get(i - 1).restart().resume();
                    }
                    did = true;
                }
            }
            if (!did) break;
            // Runs what this round's lifecycle calls posted before looking for more work.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the app's task as Android reports it: its first and its top activity
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        // Set on every call, so ActivityManager always reports the current stack; an empty stack
        // reports no task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** Delivers the services the app started, in the order it asked; true if there were any. */
    boolean startServices() {
        boolean any = false;
        Application app = RuntimeEnvironment.getApplication();
        // Drained in the order they were started; intents without a component or not declared in
        // the manifest are dropped.
        for (Intent svc = shadowOf(app).getNextStartedService(); svc != null; svc = shadowOf(app).getNextStartedService()) {
            if (svc.getComponent() == null || !declared(svc)) continue;
            any = true;
            System.out.println("  [host] service " + svc.getComponent().getShortClassName());
            try {
                // Flags are 0 and the start id is always 1; a service that throws is reported and
                // the rest still start.
                service(svc).onStartCommand(svc, 0, 1);
            } catch (Exception e) {
                System.out.println("! service " + svc.getComponent().getShortClassName() + " failed: " + e);
            }
        }
        return any;
    }

    /** Whether the app's manifest declares the service: on Android one it doesn't resolves to nothing, so starting it does nothing and binding it fails. */
    boolean declared(Intent service) {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0) != null;
    }

    /** One instance a service, made when first started or bound, as Android does. */
    @SuppressWarnings("unchecked")
    Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service s = services.get(name);
        if (s == null) {
            // Created once and reused by later starts and binds, so onCreate runs once per class
            // for the whole run.
            s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            services.put(name, s);
        }
        return s;
    }

    /** The map views laid out under v. */
    private static List<View> mapViews(View v, List<View> out) {
        // A hidden subtree is skipped whole, and a map view counts only once it has been laid out
        // with a width.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (map(v) != null && v.getWidth() > 0) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mapViews(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static AMap map(View v) {
        return v instanceof TextureMapView ? ((TextureMapView) v).getMap() : v instanceof MapView ? ((MapView) v).getMap() : null;
    }

    /** Taps the first marker in view whose title or snippet holds what, or the Nth (from 1). */
    private boolean tapMarker(String what) {
        // A bare number picks by position, counting from 1 across all maps in view; any other text
        // matches a marker's title or snippet.
        int n = what.matches("\\d+") ? Integer.parseInt(what) : 0;
        for (View v : mapViews(top().getWindow().getDecorView(), new ArrayList<View>())) {
            HostAMap map = Shadow.extract(map(v));
            for (Marker m : map.markers()) {
                // --n == 0 counts down to the Nth marker; for example, marker 3 passes two markers
                // and taps the third, even if they lie on different maps.
                if (n > 0 ? --n == 0 : (m.getTitle() != null && m.getTitle().contains(what)) || (m.getSnippet() != null && m.getSnippet().contains(what))) {
                    // Only the map's click listener is called; a map without one still counts the
                    // marker as tapped.
                    if (map.markerListener != null) map.markerListener.onMarkerClick(m);
                    return true;
                }
            }
        }
        return false;
    }

    private View find(String what) {
        return find(what, 1);
    }

    /** The nth visible view (from 1) named so in the top window: an open dialog's, else the top activity's. */
    private View find(String what, int n) {
        View root = topWindow();
        List<View> found = new ArrayList<>();
        if (root != null) find(root, what, found);
        // of views named alike, those a person sees come first (a card swiped aside still holds its views)
        found.sort((a, b) -> Boolean.compare(!inSight(a), !inSight(b)));
        // n counts from 1; fewer matches than n gives null.
        return found.size() >= n ? found.get(n - 1) : null;
    }

    /** The root of the window that takes touches: an open dialog's, else the top activity's; null with no activity. */
    private View topWindow() {
        if (stack.isEmpty()) return null;
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * The dialog open over the top activity, the last shown first; a dialog of an activity below lies under the top one.
     * A dialog shown is on screen once its window is attached (at the next frame), as on a phone; one dismissed is not.
     */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the last shown back to the first; the empty-stack check keeps top() from
        // failing.
        for (int i = shown.size() - 1; i >= 0 && !stack.isEmpty(); i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            // A dialog counts only while it is showing, its window is attached, and its activity
            // is the top one.
            if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView().isAttachedToWindow() && c == top()) return d;
        }
        return null;
    }

    /** Whether the view's middle is on screen, not scrolled or swiped out of its window. */
    private static boolean inSight(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view needs a visible rectangle with its centre inside it; a view clipped so that its
        // centre falls outside counts as out of sight.
        return v.getGlobalVisibleRect(r) && r.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    private void find(View v, String what, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        // A view matches by its id's entry name, by exactly equal text, or by its simple class
        // name, and several views may match the same name.
        if (what.equals(idName(v)) || v instanceof TextView && what.contentEquals(((TextView) v).getText())
                || v.getClass().getSimpleName().equals(what)) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // a pager's pages out of view can't be touched
            View page = g instanceof ViewPager ? pageInView((ViewPager) g) : g;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (page == g || g.getChildAt(i) == page) find(g.getChildAt(i), what, found);
            }
        }
    }

    private static String idName(View v) {
        // A view without an id, or with an id the resources cannot name, gives null.
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void show(String after) throws Exception {
        StringBuilder out = new StringBuilder();
        if (stack.isEmpty()) {
            out.append("== no activity: the app has closed\n");
        } else {
            Activity a = top();
            out.append("== ").append(a.getClass().getSimpleName()).append('\n');
            dump(a.getWindow().getDecorView(), 1, out);
        }
        Dialog d = dialog();
        if (d != null) {
            out.append("== dialog ").append(d.getClass().getSimpleName()).append('\n');
            dump(d.getWindow().getDecorView(), 1, out);
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last printout are printed, and toasts then moves to the
        // current count.
        for (Toast t : shown.subList(toasts, shown.size())) {
            // The text is read from a private field of the toast's shadow, and toasts without text
            // are skipped.
            String toast = ReflectionHelpers.getField(shadowOf(t), "text");
            if (toast != null) out.append("== toast: ").append(toast).append('\n');
        }
        toasts = shown.size();
        if (!stack.isEmpty()) {
            View root = topWindow();
            // shot moves on even when the screen cannot be drawn, so the file numbers can skip.
            File png = new File(screens, String.format("%03d.png", shot++));
            if (root.isAttachedToWindow() && root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                draw(root, bmp);
                try (FileOutputStream f = new FileOutputStream(png)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
                }
                out.append("== screen saved: ").append(png.getPath()).append('\n');
            } else {
                out.append("== screen not drawn: its window is not attached or has no size\n");
            }
        }
        System.out.print(out);
        System.out.flush();
    }

    private void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        CharSequence text = null;
        if (v instanceof EditText) {
            // An empty EditText is printed with its hint, prefixed hint:.
            text = ((EditText) v).getText().length() > 0 ? ((EditText) v).getText() : "hint: " + ((EditText) v).getHint();
        } else if (v instanceof TextView) {
            text = ((TextView) v).getText();
        }
        boolean list = v instanceof AdapterView || v instanceof RecyclerView || v instanceof ViewPager;
        AMap map = v.getWidth() > 0 ? map(v) : null;
        // A view is printed only if it has an id, has text, is a list or pager, or holds a map;
        // its children are visited either way.
        if (id != null || (text != null && text.length() > 0) || list || map != null) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName());
            if (id != null) out.append(" #").append(id);
            if (text != null && text.length() > 0) out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            if (list) {
                // The row count comes from the adapter and is 0 when there is none; a pager also
                // prints the page it is at.
                int n = v instanceof ViewPager ? (((ViewPager) v).getAdapter() == null ? 0 : ((ViewPager) v).getAdapter().getCount())
                        : v instanceof AdapterView ? (((AdapterView<?>) v).getAdapter() == null ? 0 : ((AdapterView<?>) v).getAdapter().getCount())
                        : (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount());
                out.append(" [").append(n).append(v instanceof ViewPager ? " pages, at " + ((ViewPager) v).getCurrentItem() : " rows").append(']');
            }
            if (v.hasOnClickListeners()) out.append(" (clickable)");
            out.append('\n');
        }
        if (map != null) {
            int n = 0;
            for (Marker m : ((HostAMap) Shadow.extract(map)).markers()) {
                // Markers are indented one level below their map and numbered from 1, the same
                // numbers the marker command takes.
                for (int i = 0; i <= depth; i++) out.append("  ");
                out.append("marker ").append(++n);
                if (m.getTitle() != null) out.append(" \"").append(m.getTitle()).append('"');
                if (m.getSnippet() != null) out.append(" \"").append(m.getSnippet()).append('"');
                out.append(m.getPosition() == null ? " (no position yet)\n"
                        : String.format(" at %.4f,%.4f%n", m.getPosition().latitude, m.getPosition().longitude));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed one level deeper, and a hidden child is skipped with everything
            // under it.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
