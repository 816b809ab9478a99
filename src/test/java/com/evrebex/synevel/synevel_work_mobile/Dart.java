/*
 * Stands in for the Flutter side of the app in Robolectric tests. The constructor builds
 * MainActivity and hooks a DartSide into its engine before the activity starts, so every plugin
 * call to Dart is recorded in calls and answered from answers. Tests drive the plugins with call,
 * which blocks until a reply arrives, or post, which does not. All waiting goes through until,
 * which keeps running pump: pump idles the main looper and turns the app's queued activity and
 * service starts into Robolectric instances kept in activities and services, while foreign
 * activity intents go to started.
 */
package com.evrebex.synevel.synevel_work_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Plays the Dart side of the app under Robolectric: launches MainActivity (which creates the engine
 * and registers the plugins), calls the plugins' channels, answers and records their calls to Dart,
 * and acts as the system for the app's own activities and services that the app starts.
 */
public class Dart {
    /**
     * Measured on the real clock, not on the looper's clock.
     */
    private static final long TIMEOUT_MS = 30_000;

    /** One reply to a call from Dart. */
    public static final class Reply {
        public final String kind;
        public final Object value;

        Reply(String kind, Object value) {
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            // e.g. "success 0", "error code: message", or plain "notImplemented".
            return kind + (kind.equals("notImplemented") ? "" : " " + toJson(value));
        }
    }

    public final ActivityController<MainActivity> main;
    public final List<Activity> activities = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** Activities of other apps (the system's) that the app started. */
    public final List<Intent> started = new ArrayList<>();
    /** Every call the plugins made to Dart, as "channel method json". */
    public final List<String> calls = new ArrayList<>();
    /**
     * Keyed "channel method"; a null stored here is still answered, as success with null.
     */
    private final Map<String, Object> answers = new HashMap<>();
    /**
     * May be null; print then drops its lines.
     */
    private final Consumer<String> out;

    public Dart(Consumer<String> out) {
        this.out = out;
        // the device has NFC, switched on
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // NfcAdapter needs the NFC feature set just above, or getDefaultAdapter finds no adapter.
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class);
        // create runs before setDartSide because the engine exists only after onCreate; the side
        // is set before start and resume so that calls plugins make in those steps are already
        // recorded.
        main.create();
        main.get().getFlutterEngine().getDartExecutor().setDartSide(new DartExecutor.DartSide() {
            @Override
            public void onMethodCall(String channel, MethodCall call, MethodChannel.Result reply) {
                String line = channel + " " + call.method + " " + toJson(call.arguments);
                // Guarded by the same lock that awaitCall takes, so a reader never walks the list
                // while a line is added.
                synchronized (calls) {
                    calls.add(line);
                }
                print("dart " + line);
                String key = channel + " " + call.method;
                // containsKey rather than a null check, so an answer of null still counts as
                // success.
                if (answers.containsKey(key)) {
                    reply.success(answers.get(key));
                } else {
                    reply.notImplemented();
                }
            }
        });
        main.start().postCreate(null).resume().visible();
        // main sits at index 0 and pump never removes it, so activities is never empty.
        activities.add(main.get());
    }

    public Dart() {
        this(null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    void print(String line) {
        if (out != null) {
            out.accept(line);
        }
    }

    /** What Dart replies when a plugin calls this method on this channel. */
    public void answer(String channel, String method, Object reply) {
        answers.put(channel + " " + method, reply);
    }

    /** Calls a method as Dart does and runs the main looper until the reply arrives. */
    public Reply call(String channel, String method, Object arguments) {
        // One-element array, because the anonymous Result cannot assign a local variable.
        Reply[] box = new Reply[1];
        main.get().getFlutterEngine().getDartExecutor().executeMethodCall(channel, method, arguments,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        box[0] = new Reply("success", result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        box[0] = new Reply("error", code + ": " + message);
                    }

                    @Override
                    public void notImplemented() {
                        box[0] = new Reply("notImplemented", null);
                    }
                });
        // If no reply arrives within 30 s, until throws an AssertionError naming "reply to channel
        // method".
        until(() -> box[0] != null, "reply to " + channel + " " + method);
        return box[0];
    }

    // methods whose work goes on after their reply (init, set_is_force_use_new_ap_config)
    /** Calls a method as Dart does without waiting for a reply; runs what is due on the main looper. */
    public void post(String channel, String method, Object arguments) {
        main.get().getFlutterEngine().getDartExecutor().executeMethodCall(channel, method, arguments,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        print("reply " + channel + " " + method + ": success " + toJson(result));
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        print("reply " + channel + " " + method + ": error " + code + ": " + message);
                    }

                    @Override
                    public void notImplemented() {
                        print("reply " + channel + " " + method + ": notImplemented");
                    }
                });
        // A single pump runs only what is due now; delayed work waits for the next until or
        // waitFor.
        pump();
    }

    /** Runs until a call to Dart that starts with "channel method" has come; returns its line. */
    public String awaitCall(String channelAndMethod) {
        String[] found = new String[1];
        until(() -> {
            synchronized (calls) {
                for (String line : calls) {
                    // The trailing space keeps a prefix from matching a longer method name, e.g.
                    // "send_log" against "send_logs"; the first match in order is returned.
                    if (line.startsWith(channelAndMethod + " ")) {
                        found[0] = line;
                        return true;
                    }
                }
            }
            return false;
        }, channelAndMethod);
        return found[0];
    }

    /** Runs the main looper (and the clock) until the condition holds. */
    public void until(java.util.function.BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Each round pumps and then checks the condition before the deadline, so a condition
            // that already holds returns even at the deadline.
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            // Each round moves the looper's clock 10 ms and then sleeps at least 5 ms for real, so
            // looper time can pass at up to twice real time: 30 s of real waiting can run up to 60
            // s of delayed main-thread work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the time pass, with background threads running. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Ends on real time; the looper's clock can run ahead of millis by the same factor as in
        // until.
        until(() -> System.currentTimeMillis() >= end, "wait");
    }

    /** Runs what is due on the main looper, and starts the app's activities and services as the system would. */
    public void pump() {
        // Idling first lets posted work run; that work may start activities or services, which the
        // loops below then take up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(app());
        Intent intent;
        while ((intent = app.getNextStartedActivity()) != null) {
            launch(intent);
        }
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            stopService(intent.getComponent());
        }
        // Loops over a copy, because launch adds to activities.
        for (Activity activity : new ArrayList<>(activities)) {
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                launch(started);
            }
        }
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next();
            // Finishing activities drop out, except main, so top() falls back to what is
            // underneath.
            if (activity.isFinishing() && activity != main.get()) {
                it.remove();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        // Intents that are implicit or point outside the app yield null and are only recorded.
        Class<? extends Activity> cls = appClass(intent, Activity.class);
        if (cls == null) {
            started.add(intent);
            print("started " + intent);
            return;
        }
        if (cls == MainActivity.class) {
            // MainActivity is handed the intent instead of getting a second instance.
            main.newIntent(intent);
            return;
        }
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        activities.add(activity);
        print("opened " + cls.getSimpleName());
    }

    private void startService(Intent intent) {
        Class<? extends Service> cls = appClass(intent, Service.class);
        if (cls == null) {
            print("started service " + intent);
            return;
        }
        // At most one instance of each service class exists; a repeated start delivers
        // onStartCommand again, always with startId 1.
        for (Service service : services) {
            if (service.getClass() == cls) {
                service.onStartCommand(intent, 0, 1);
                return;
            }
        }
        Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        services.add(service);
    }

    private void stopService(ComponentName component) {
        for (Iterator<Service> it = services.iterator(); it.hasNext(); ) {
            Service service = it.next();
            // Matched by class name; a stop without a component matches nothing.
            if (component != null && service.getClass().getName().equals(component.getClassName())) {
                service.onDestroy();
                it.remove();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> appClass(Intent intent, Class<T> type) {
        ComponentName component = intent.getComponent();
        // Only an explicit component in the app's own package counts; a missing class or one of
        // the wrong type also gives null.
        if (component == null || !component.getPackageName().equals(app().getPackageName())) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(component.getClassName());
            return type.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The activity on top. */
    public Activity top() {
        return activities.get(activities.size() - 1);
    }

    /** Ends the app: MainActivity is destroyed, which cleans up the engine and detaches the plugins. */
    public void destroy() {
        main.pause().stop().destroy();
        pump();
    }

    public static Object fromJson(String json) {
        try {
            // nextValue also accepts a bare scalar, so "0" gives Integer 0 and "\"a\"" gives "a".
            return fromJsonValue(new org.json.JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad JSON: " + json, e);
        }
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJsonValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null, so maps and lists built here hold plain null.
        return value == JSONObject.NULL ? null : value;
    }

    public static String toJson(Object value) {
        if (value instanceof byte[]) {
            // Bytes are written unsigned: {-1, 2} gives "[255,2]".
            return new JSONArray(toList((byte[]) value)).toString();
        }
        Object wrapped = JSONObject.wrap(value);
        // wrap gives null for a type it cannot wrap, which then falls back to String.valueOf; null
        // input wraps to NULL and prints "null"; strings come back quoted, e.g. a gives "a" with
        // quotes around it.
        return wrapped == null ? String.valueOf(value) : wrapped == JSONObject.NULL ? "null"
                : wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    private static List<Integer> toList(byte[] bytes) {
        List<Integer> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(b & 0xFF);
        }
        return list;
    }
}
