/*
 * Runs the app under Robolectric as an interactive session. Main starts the game server with the
 * signing key read from the string resources, then runs Session through JUnit; Session launches
 * GameActivity and reads one command per line from standard input. Host keeps a stack of Screen
 * records. After each command, settle advances the main looper and calls follow, which turns the
 * activities, services, results, permission requests, toasts and notifications the app produced
 * into new screens or printed lines. Lines that are not built-in words go to Call, a small
 * reflective parser that finds a class by its longest loadable dotted prefix and then walks
 * through fields and method calls.
 */
package com.velvato.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The host example: plays the Unity engine's part and the player's. It starts the game-server
 * stand-in and the app under Robolectric (Application, then GameActivity), reads Unity calls and
 * the player's commands from standard input, and prints what comes back. Not a test: run it with
 * the README's run command.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        // The server runs beside the device, before the app starts; it checks signatures with the
        // app's signing key.
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), "UTF-8");
        // The key is the text of the first matching string resource. If none matches, group(1)
        // throws IllegalStateException and no server starts.
        java.util.regex.Matcher key = java.util.regex.Pattern.compile("name=\"com_7725_sdkProtocolToken\">([^<]*)<").matcher(strings);
        key.find();
        // The port comes from the server.port system property, or 80 when it is unset.
        new GameServer(Integer.getInteger("server.port", 80), key.group(1)).start();
        // Session needs the Robolectric runner, so it is run through JUnitCore rather than called
        // directly; each failure is printed with its stack trace.
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println("host failed: " + failure.getTrace());
        }
        // The process exits with 0 only when the session test succeeded, otherwise with 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Host host = new Host(app);
            host.launch(new Intent(app, GameActivity.class), null, -1);
            // Ready is printed only after the launch has settled for 300 ms.
            host.settle(300);
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Reads until standard input ends. Blank lines and lines starting with # are skipped,
            // and every other line is echoed after > before it runs.
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    host.command(line);
                } catch (Throwable e) {
                    // Reflective calls wrap what the app threw, so the cause is unwrapped before
                    // printing. An error is reported but never ends the session.
                    Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                    System.out.println("error: " + cause);
                }
                // Every command, failed or not, is followed by a settle, so started screens and
                // callbacks are printed before the next line is read.
                host.settle(300);
            }
        }
    }

    /** One activity on the screen, who started it and with which request code. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * The activity that was on top when this one started; it receives the result when this one
         * finishes.
         */
        Activity caller;
        /**
         * Set to -1 when no result was asked for. Follow sends a result to caller only when this
         * is 0 or more.
         */
        int requestCode;
        /**
         * The last permission request already printed. Follow compares by identity, so each
         * request object is announced once.
         */
        ShadowActivity.PermissionsRequest asked;
        boolean stopped;

        /** Pauses and stops the screen unless it is stopped already. */
        void stop() {
            // The flag keeps pause and stop from running twice, for example when home stops a
            // screen that launch already stopped.
            if (!stopped) {
                controller.pause().stop();
                stopped = true;
            }
        }
    }

    /**
     * Holds the state all commands share: the screen stack, the pending results from other apps,
     * and counters for what has already been printed.
     */
    static class Host {
        final Application app;
        /**
         * Screens in start order, with the topmost last; follow removes the finished ones.
         */
        final List<Screen> screens = new ArrayList<>();
        /**
         * Each entry holds the intent, the calling activity and the request code of another app
         * started for a result; answer takes the newest.
         */
        final List<Object[]> pendingAnswers = new ArrayList<>();
        /**
         * The number of toasts already printed, so follow prints only when the shown count has
         * grown.
         */
        int toasts;
        /** The game is in the background (home): nothing comes back until return. */
        boolean background;
        /** The notifications already printed; the manager lists them by id, not in posting order. */
        final java.util.Set<Notification> notifications = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

        Host(Application app) {
            this.app = app;
        }

        /**
         * Skips finishing screens, so a screen that has called finish but is not yet removed by
         * follow is never used as a caller or as the activity argument.
         */
        Activity top() {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (!screens.get(i).activity.isFinishing()) {
                    return screens.get(i).activity;
                }
            }
            return null;
        }

        /**
         * Dispatches on the first word: built-in words are handled here, and every other line is
         * evaluated as a call.
         */
        void command(String line) throws Exception {
            // Splitting into at most three words keeps the rest of the line, spaces included, in
            // w[2] for type, broadcast, answer, js and set.
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "screen":
                    for (View root : windows()) {
                        System.out.println("-- window " + root.getClass().getSimpleName());
                        print(root, "  ");
                    }
                    break;
                case "tap":
                    // Tap uses the whole rest of the line rather than w[1], so a label with spaces
                    // can be the key.
                    tap(find(line.substring(4).trim()));
                    break;
                case "type":
                    ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                    break;
                case "back":
                    back();
                    break;
                case "grant":
                    grant(w[1]);
                    break;
                case "install":
                    PackageInfo info = new PackageInfo();
                    info.packageName = w[1];
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = w[1];
                    shadowOf(app.getPackageManager()).installPackage(info);
                    System.out.println("installed: " + w[1]);
                    break;
                case "broadcast":
                    Intent intent = new Intent(w[1]);
                    for (String pair : w.length > 2 ? w[2].split("\\s+") : new String[0]) {
                        String[] kv = pair.split("=", 2);
                        // A value made only of digits, with an optional leading minus, becomes an
                        // int extra, and anything else stays a string. A pair without = has no
                        // kv[1], so the command throws.
                        if (kv[1].matches("-?\\d+")) {
                            intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                        } else {
                            intent.putExtra(kv[0], kv[1]);
                        }
                    }
                    // Setting the package limits delivery to the app's own receivers.
                    intent.setPackage(app.getPackageName());
                    app.sendBroadcast(intent);
                    break;
                case "alarms":
                    ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                    // The list is copied before firing, because firing an alarm can change the
                    // scheduled list while it is being walked.
                    for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                        System.out.println("alarm fires: " + alarm.operation);
                        alarms.fireAlarm(alarm);
                    }
                    break;
                case "answer":
                    answer(Integer.parseInt(w[1]), w.length > 2 ? w[2] : null);
                    break;
                case "js":
                    js(w[1], w.length > 2 ? w[2] : null);
                    break;
                case "set":
                    System.setProperty(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "wait":
                    settle(Long.parseLong(w[1]));
                    break;
                case "home":
                    background = true;
                    // Screens are stopped from the top down. Background then keeps follow from
                    // revealing anything until return.
                    for (int i = screens.size() - 1; i >= 0; i--) {
                        screens.get(i).stop();
                    }
                    break;
                case "return":
                    background = false;
                    reveal();
                    break;
                default:
                    // The value is printed unless the call ended in a void method or named only a
                    // class.
                    Object result = new Call(line, this).eval();
                    if (result != Call.VOID) {
                        System.out.println("return: " + result);
                    }
            }
        }

        /** Runs the main thread and the background threads for a while, as the device would. */
        void settle(long ms) {
            // The loop runs at least once, so even settle(0) idles the looper and follows once.
            long end = System.currentTimeMillis() + ms;
            do {
                // the main thread's clock keeps pace with the wall clock, so delayed work comes due
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                follow();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            } while (System.currentTimeMillis() < end);
        }

        /** Starts what the app started, closes what it finished, prints toasts and notifications. */
        void follow() {
            Intent started;
            // Each activity the app started takes the current top screen as its caller. That
            // caller's next for-result record supplies the request code, or -1 when there is none.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                Activity caller = top();
                ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                launch(started, caller, forResult == null ? -1 : forResult.requestCode);
            }
            Intent service;
            // Each started service is created and given one start command.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            // Walking from the top down means removing by index leaves the lower, still unchecked,
            // entries where they are.
            for (int i = screens.size() - 1; i >= 0; i--) {
                Screen s = screens.get(i);
                if (s.activity.isFinishing()) {
                    screens.remove(i);
                    ShadowActivity shadow = shadowOf(s.activity);
                    s.stop();
                    s.controller.destroy();
                    System.out.println("finished: " + s.activity.getClass().getSimpleName());
                    if (s.caller != null && s.requestCode >= 0) {
                        // The result goes to the caller only when it asked for one, with the
                        // result code and data the finished activity set.
                        shadowOf(s.caller).receiveResult(s.controller.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    // After the removal, i equals the size only if the finished screen was the top
                    // one. Then the screens beneath are revealed, unless the game is in the
                    // background or no screen is left.
                    if (i == screens.size() && !screens.isEmpty() && !background) {
                        reveal();
                    }
                }
            }
            for (Screen s : screens) {
                ShadowActivity.PermissionsRequest asked = shadowOf(s.activity).getLastRequestedPermission();
                if (asked != null && asked != s.asked) {
                    s.asked = asked;
                    System.out.println("asks for permissions: " + String.join(" ", asked.requestedPermissions));
                }
            }
            // Only the latest toast's text is printed, so if several toasts appear within one
            // pass, only the last is shown.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            for (Notification n : posted) {
                // The identity set makes each notification object print once, whatever order the
                // manager lists them in.
                if (!notifications.add(n)) {
                    continue;
                }
                CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // A custom content view is inflated, and its texts, joined with slashes, replace
                // the standard text extra.
                if (n.contentView != null) {
                    StringBuilder shown = new StringBuilder();
                    texts(n.contentView.apply(app, null), shown);
                    text = shown;
                }
                if (title != null || text != null || n.tickerText != null) {
                    // When there is no title, the ticker text is printed in its place.
                    System.out.println("notification: " + (title != null ? title : n.tickerText) + " | " + text);
                }
            }
        }

        void launch(Intent intent, Activity caller, int requestCode) {
            Class<? extends Activity> cls = null;
            // Only components of the app's own package are loaded as classes; any other intent is
            // treated as another app.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    cls = null;
                }
            }
            // Permission requests open no screen; the grant command answers them instead.
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return;
            }
            if (cls == null) {
                Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
                System.out.println("started: another app: " + intent.getAction() + " " + (intent.getData() == null ? intent.getComponent() : intent.getData())
                        + (stream == null ? "" : " stream " + stream));
                // Only requests for a result are kept, so answer can later return data to the
                // caller.
                if (requestCode >= 0) {
                    pendingAnswers.add(new Object[]{intent, caller, requestCode});
                }
                return;
            }
            System.out.println("started: " + cls.getSimpleName());
            Screen s = new Screen();
            s.caller = caller;
            s.requestCode = requestCode;
            s.controller = Robolectric.buildActivity(cls, intent);
            s.activity = s.controller.get();
            screens.add(s);
            // Setup drives the activity through create, start, resume and becoming visible.
            s.controller.setup();
            // An opaque screen stops every screen under it, while a translucent one leaves them
            // running.
            if (!translucent(s.activity)) {
                for (Screen under : screens.subList(0, screens.size() - 1)) {
                    under.stop();
                }
            }
            // Focus is given only if setup did not start another activity, because that activity
            // will become the top.
            if (shadowOf(app).peekNextStartedActivity() == null) {
                s.controller.windowFocusChanged(true);
            }
        }

        /**
         * Restarts and resumes the screens that show (the top one and those under translucent
         * ones), then gives the top one focus, as a device does when they come back.
         */
        void reveal() {
            // Going from the top down, stopped screens are restarted and resumed up to and
            // including the first opaque one, which hides everything below it.
            for (int i = screens.size() - 1; i >= 0; i--) {
                Screen s = screens.get(i);
                if (s.stopped) {
                    s.controller.restart().resume();
                    s.stopped = false;
                }
                if (!translucent(s.activity)) {
                    break;
                }
            }
            // Screens must not be empty here, otherwise get(-1) throws.
            screens.get(screens.size() - 1).controller.windowFocusChanged(true);
        }

        static boolean translucent(Activity a) {
            // Reads windowIsTranslucent from the activity's theme, false when it is unset; the
            // TypedArray is recycled after the single read.
            TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            boolean translucent = t.getBoolean(0, false);
            t.recycle();
            return translucent;
        }

        void startService(Intent intent) {
            try {
                // A missing component, an unknown class or a class that is not a Service is
                // reported as not started instead of failing the command.
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("service: " + cls.getSimpleName() + " " + (intent.getAction() == null ? "" : intent.getAction()));
                // Every service started this way gets flags 0 and start id 1.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("service not started: " + intent + " " + e);
            }
        }

        /** The back key goes down and up in the topmost window that takes keys: a screen, a dialog or a popup. */
        void back() {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                // Windows flagged as not focusable take no keys, so the search moves on to the
                // next window down.
                if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    long now = SystemClock.uptimeMillis();
                    root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    // The up event is stamped 50 ms after the down, so the two form one press.
                    root.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    return;
                }
            }
        }

        void grant(String permission) {
            // The overlay permission is a setting rather than a runtime grant, so it is switched
            // on separately.
            if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                ShadowSettings.setCanDrawOverlays(true);
            }
            shadowOf(app).grantPermissions(permission);
            System.out.println("granted: " + permission);
            for (Screen s : new ArrayList<>(screens)) {
                ShadowActivity.PermissionsRequest asked = shadowOf(s.activity).getLastRequestedPermission();
                // Every screen whose last request named this permission gets a result for the
                // whole request. Each entry is read from the current grants, so permissions not
                // yet granted report as denied.
                if (asked != null && java.util.Arrays.asList(asked.requestedPermissions).contains(permission)) {
                    int[] results = new int[asked.requestedPermissions.length];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = app.checkSelfPermission(asked.requestedPermissions[i]);
                    }
                    s.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                }
            }
        }

        /** The other app that the screen started (camera, gallery, crop tool) gives back its result. */
        void answer(int resultCode, String file) throws Exception {
            // The newest pending request is answered first; with none pending, remove(-1) throws.
            Object[] pending = pendingAnswers.remove(pendingAnswers.size() - 1);
            Intent request = (Intent) pending[0];
            Intent data = new Intent();
            if (file != null) {
                // A value containing a colon is taken as a URI and anything else as a file path;
                // for example, /tmp/a.jpg becomes a file URI.
                Uri given = file.contains(":") ? Uri.parse(file) : Uri.fromFile(new File(file));
                Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // When the request named an EXTRA_OUTPUT location and the answer is OK, the given
                // content is copied there, as a camera app would write its picture.
                if (output != null && resultCode == Activity.RESULT_OK) {
                    try (InputStream src = app.getContentResolver().openInputStream(given);
                         OutputStream dst = app.getContentResolver().openOutputStream(output)) {
                        src.transferTo(dst);
                    }
                }
                data.setData(given);
            }
            // The original request intent is passed along with the result, so the caller's result
            // handling sees the intent it sent.
            shadowOf((Activity) pending[1]).receiveResult(request, resultCode, data);
            for (Screen s : screens) {
                // The caller regains focus unless handling the result made it start another
                // activity.
                if (s.activity == pending[1] && shadowOf(app).peekNextStartedActivity() == null) {
                    s.controller.windowFocusChanged(true);
                }
            }
        }

        void js(String method, String argument) throws Exception {
            WebView web = null;
            // Windows come bottom first and each later find replaces the earlier one, so the
            // topmost WebView is used. With none on screen, web stays null and the command fails.
            for (View root : windows()) {
                WebView found = findWebView(root);
                web = found != null ? found : web;
            }
            Object bridge = shadowOf(web).getJavascriptInterface("android");
            for (Method m : bridge.getClass().getMethods()) {
                // as a WebView does, only the methods marked as JavaScript interfaces are exposed
                if (m.getName().equals(method) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    // Bridge methods take either no argument or one, the given string, which is
                    // null when the line had none.
                    Object[] args = m.getParameterCount() == 0 ? new Object[0] : new Object[]{argument};
                    // The call runs on a thread named JavaBridge, off the main thread, and is
                    // joined at once, so the command still waits for it to finish.
                    Thread thread = new Thread(() -> {
                        try {
                            m.setAccessible(true);
                            Object r = m.invoke(bridge, args);
                            if (r != null) {
                                System.out.println("return: " + r);
                            }
                        } catch (Exception e) {
                            // Invocation failures print the exception thrown inside the bridge
                            // method.
                            System.out.println("error: " + e.getCause());
                        }
                    }, "JavaBridge");
                    thread.start();
                    thread.join();
                    return;
                }
            }
            System.out.println("error: no method " + method);
        }

        static void texts(View v, StringBuilder into) {
            if (v instanceof TextView) {
                // Texts are gathered depth first and separated by slashes.
                into.append(into.length() > 0 ? " / " : "").append(((TextView) v).getText());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }

        /**
         * Depth-first search that returns the first WebView in child order, or null.
         */
        static WebView findWebView(View v) {
            if (v instanceof WebView) {
                return (WebView) v;
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                    if (w != null) {
                        return w;
                    }
                }
            }
            return null;
        }

        /** The windows on the screen, the lowest first: activities, dialogs, popups, overlays. */
        List<View> windows() {
            // Only roots that are shown are kept, in the order the window manager names them.
            List<View> roots = new ArrayList<>();
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View root = WindowManagerGlobal.getInstance().getRootView(name);
                if (root != null && root.isShown()) {
                    roots.add(root);
                }
            }
            return roots;
        }

        void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // Views with no id, or with an id that has no resource name, print - in its place.
            String id = v.getId() > 0 ? entryName(v.getId()) : null;
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (v instanceof WebView) {
                text = "page " + ((WebView) v).getUrl();
            }
            // A view gets a line only if it has a name, some text or a click listener, but its
            // children are always walked; an invisible view hides its whole subtree.
            if (id != null || (text != null && text.length() > 0) || v.hasOnClickListeners()) {
                System.out.println(indent + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
                        + (text == null ? "" : " \"" + text + "\"")
                        + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : ""));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i), indent + "  ");
                }
            }
        }

        String entryName(int id) {
            try {
                // getResourceEntryName throws for ids with no resource entry, so null is returned
                // for them.
                return app.getResources().getResourceEntryName(id);
            } catch (Exception e) {
                return null;
            }
        }

        /** A visible view by its id name, its text or its class, in the topmost window that has one. */
        View find(String key) {
            List<View> roots = windows();
            // Windows are searched from the top, so a dialog's button is found before a same-named
            // view on the screen behind it.
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = find(roots.get(i), key);
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalArgumentException("nothing on the screen is called " + key);
        }

        View find(View v, String key) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            // A view matches by resource entry name, by simple class name, or by exactly equal
            // text.
            if ((v.getId() > 0 && key.equals(entryName(v.getId()))) || key.equals(v.getClass().getSimpleName())
                    || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
                return v;
            }
            if (v instanceof ViewGroup) {
                // Children are searched from last to first, so among siblings the one drawn on top
                // is found first.
                for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                    View found = find(((ViewGroup) v).getChildAt(i), key);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** A finger goes down on the view and up again. */
        static void tap(View v) {
            // List rows go through performItemClick with their position, because the item click
            // listener is set on the list, not on the row.
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            // Views with a click listener and checkable views are clicked directly; any other view
            // gets a touch down and up.
            if (v.hasOnClickListeners() || v instanceof Checkable) {
                v.performClick();
                return;
            }
            long now = SystemClock.uptimeMillis();
            // The touch lands at the centre of the laid-out size, so a view of size 0 is touched
            // at 0,0.
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            v.dispatchTouchEvent(down);
            v.dispatchTouchEvent(up);
        }
    }

    /**
     * One Unity call: a class, then fields and method calls, as in
     * com.velvato.game.push.KJPushManager.create().startWork(activity, Some.Class.class, "a", 1), or
     * new Some.Class(activity, null).method().
     */
    static class Call {
        /**
         * A marker distinct from null, so a void call is not confused with a method that returned
         * null.
         */
        static final Object VOID = new Object();
        final String s;
        final Host host;
        /**
         * Index of the next unread character; eval, chain and the argument readers all advance it.
         */
        int pos;

        Call(String s, Host host) {
            this.s = s;
            this.host = host;
        }

        Object eval() throws Exception {
            if (s.startsWith("new ")) {
                // For new, the class name runs up to the first parenthesis. The first public
                // constructor with the right argument count is used, whatever its parameter types.
                pos = s.indexOf('(');
                Class<?> made = Class.forName(s.substring(4, pos).trim());
                pos++;
                List<Object> args = arguments();
                for (java.lang.reflect.Constructor<?> c : made.getConstructors()) {
                    if (c.getParameterCount() == args.size()) {
                        return chain(made, c.newInstance(args.toArray()));
                    }
                }
                throw new IllegalArgumentException("no constructor with " + args.size() + " arguments in " + made.getName());
            }
            // Dotted names are dropped from the right until a class loads. For example,
            // com.velvato.game.GameActivity.getSDKType fails as a whole, then loads without
            // getSDKType.
            String[] parts = s.split("\\(", 2)[0].split("\\.");
            Class<?> cls = null;
            int used = 0;
            for (int n = parts.length; n > 0 && cls == null; n--) {
                try {
                    cls = Class.forName(String.join(".", java.util.Arrays.copyOf(parts, n)));
                    used = n;
                } catch (ClassNotFoundException e) {
                    // a shorter prefix names the class
                }
            }
            if (cls == null) {
                throw new IllegalArgumentException("no class in " + s);
            }
            // pos lands just past the class name, on the dot that starts the chain.
            pos = String.join(".", java.util.Arrays.copyOf(parts, used)).length();
            return chain(cls, VOID);
        }

        /** The fields read and methods called after the class or the new object. */
        Object chain(Class<?> cls, Object value) throws Exception {
            // A bare class has no target, so only static members can start the chain; a new object
            // is the first target.
            Object target = value == VOID ? null : value;
            while (pos < s.length() && s.charAt(pos) == '.') {
                pos++;
                int start = pos;
                while (pos < s.length() && Character.isJavaIdentifierPart(s.charAt(pos))) {
                    pos++;
                }
                String name = s.substring(start, pos);
                if (pos < s.length() && s.charAt(pos) == '(') {
                    pos++;
                    List<Object> args = arguments();
                    Method m = method(cls, name, args);
                    // Static methods are invoked without a target, so a chain may mix static and
                    // instance calls.
                    value = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args.toArray());
                    if (m.getReturnType() == void.class) {
                        value = VOID;
                    }
                } else {
                    Field f = cls.getField(name);
                    value = f.get(target);
                }
                target = value;
                // The next name is looked up on the value's runtime class. After null or void, the
                // previous class is kept.
                cls = value == null || value == VOID ? cls : value.getClass();
            }
            return value;
        }

        List<Object> arguments() throws Exception {
            List<Object> args = new ArrayList<>();
            skipSpaces();
            // An empty argument list is recognised right after the opening parenthesis.
            if (s.charAt(pos) == ')') {
                pos++;
                return args;
            }
            while (true) {
                skipSpaces();
                args.add(argument());
                skipSpaces();
                // Any character other than ) after an argument, normally a comma, is consumed and
                // the next argument is read.
                char c = s.charAt(pos++);
                if (c == ')') {
                    return args;
                }
            }
        }

        Object argument() throws Exception {
            // Quoted strings keep their spaces and commas, and a backslash makes the next
            // character literal.
            if (s.charAt(pos) == '"') {
                StringBuilder b = new StringBuilder();
                pos++;
                while (s.charAt(pos) != '"') {
                    if (s.charAt(pos) == '\\') {
                        pos++;
                    }
                    b.append(s.charAt(pos++));
                }
                pos++;
                return b.toString();
            }
            int start = pos;
            // An unquoted word runs to the next comma or closing parenthesis and is trimmed.
            while (pos < s.length() && ",)".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            String word = s.substring(start, pos).trim();
            if (word.equals("null")) {
                return null;
            } else if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            } else if (word.equals("activity")) {
                // The word activity is replaced by the topmost unfinished screen's activity, or
                // null when there is none.
                return host.top();
            } else if (word.endsWith(".class")) {
                // A word ending in .class loads the class named before the suffix.
                return Class.forName(word.substring(0, word.length() - 6));
            } else if (word.matches("-?\\d+")) {
                return Integer.valueOf(word);
            }
            // Anything else must parse as a double, such as 1.5; any other word throws
            // NumberFormatException.
            return Double.valueOf(word);
        }

        void skipSpaces() {
            // Reading past the end throws StringIndexOutOfBoundsException, so an argument list
            // that is never closed fails the command.
            while (s.charAt(pos) == ' ') {
                pos++;
            }
        }

        static Method method(Class<?> cls, String name, List<Object> args) {
            // The first public method with this name and argument count is used, so argument types
            // are not compared before invoke.
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                    return m;
                }
            }
            throw new IllegalArgumentException("no method " + name + " with " + args.size() + " arguments in " + cls.getName());
        }
    }
}
