package com.evrebex.synevel.synevel_work_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The start: launches the app under Robolectric and plays the Dart side from the script file named by
 * -Dscript, printing every reply and every call the plugins make to Dart. See README.md for the lines.
 * Not a test: surefire runs it only when named (-Dtest=DartConsole).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DartConsole {

    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("Name the script with -Dscript=FILE");
        }
        List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
        Dart dart = new Dart(line -> System.out.println(line));
        System.out.println("launched MainActivity");
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            run(dart, line);
            dart.pump();
        }
        dart.destroy();
        System.out.println("ended");
    }

    private static String[] words(String line, int count) {
        return line.split("\\s+", count);
    }

    @SuppressWarnings("unchecked")
    static void run(Dart dart, String line) throws Exception {
        String[] w = words(line, 2);
        switch (w[0]) {
            case "call": {
                String[] a = words(line, 4);
                Object args = a.length > 3 ? Dart.fromJson(a[3]) : null;
                System.out.println("reply " + a[1] + " " + a[2] + ": " + dart.call(a[1], a[2], args));
                break;
            }
            case "answer": {
                String[] a = words(line, 4);
                dart.answer(a[1], a[2], Dart.fromJson(a[3]));
                break;
            }
            case "broadcast": {
                String[] a = words(line, 3);
                Intent intent = new Intent(a[1]);
                if (a.length > 2) {
                    putExtras(intent, (Map<String, Object>) Dart.fromJson(a[2]));
                }
                Dart.app().sendBroadcast(intent);
                break;
            }
            case "intent": {
                String[] a = words(line, 3);
                Intent intent = new Intent(a[1]);
                if (a.length > 2) {
                    putExtras(intent, (Map<String, Object>) Dart.fromJson(a[2]));
                }
                dart.main.newIntent(intent);
                break;
            }
            case "wait":
                dart.waitFor(Long.parseLong(w[1].trim()));
                break;
            case "back":
                dart.top().onBackPressed();
                break;
            case "tap":
                tap(dart, w[1].trim());
                break;
            case "consent":
                consent(dart, w[1].trim().equals("grant"));
                break;
            case "permission": {
                String[] a = words(line, 3);
                permission(dart, a[1].equals("grant"), a[2].trim());
                break;
            }
            case "tag":
                tag(dart, w.length > 1 ? w[1].trim() : null);
                break;
            case "png":
                png(dart.top(), w[1].trim());
                System.out.println("png " + w[1].trim());
                break;
            // other users of the IM server: im user <id> online|offline, im send <from> <to> <text>, im received <id>
            case "im": {
                String[] a = words(line, 5);
                if (a[1].equals("user")) {
                    if (a[3].equals("online")) com.renvivex.rtmq.shadows.ImServer.online(a[2]);
                    else com.renvivex.rtmq.shadows.ImServer.offline(a[2]);
                } else if (a[1].equals("send")) {
                    System.out.println("im send: code " + com.renvivex.rtmq.shadows.ImServer.send(a[2], a[3], a[4]));
                } else {
                    System.out.println("im " + a[2] + " received " + com.renvivex.rtmq.shadows.ImServer.received(a[2]));
                }
                break;
            }
            // remote participants on the meeting server, the meeting platform view
            case "remote":
            case "view":
                MeetingHost.run(dart, line);
                break;
            // calls not waited for, and receiver devices
            case "post": {
                String[] a = words(line, 4);
                dart.post(a[1], a[2], a.length > 3 ? Dart.fromJson(a[3]) : null);
                break;
            }
            case "receiver":
                System.out.println(ReceiverConsole.run(words(w[1].trim(), 4)));
                break;
            // the screen share's cloud path (AirHost)
            case "air":
                AirHost.run(dart, line);
                break;
            // the sign-in server of the video meeting
            case "passport":
                com.synevel.cowork.video_meeting.PassportHost.run(dart, line);
                break;
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    // `tag [json]` holds an NFC tag to the phone. json: [records] (a formatted tag, 868 bytes, writable), or
    // {"records":[...],"capacity":868,"writable":true} (no "records": a blank tag); a record is {"uri":".."},
    // {"aar":"package"} or {"text":".."}. No json: the last tag again, as it is now.
    private static com.welrinor.nfclib.shadows.NfcTag lastTag;

    @SuppressWarnings("unchecked")
    static void tag(Dart dart, String json) throws Exception {
        if (json != null) {
            Object value = Dart.fromJson(json);
            Map<String, Object> spec = value instanceof Map ? (Map<String, Object>) value : Map.of("records", value);
            List<Map<String, Object>> list = (List<Map<String, Object>>) spec.get("records");
            android.nfc.NdefRecord[] records = list == null ? null : new android.nfc.NdefRecord[list.size()];
            for (int i = 0; records != null && i < records.length; i++) {
                Map<String, Object> r = list.get(i);
                records[i] = r.containsKey("uri") ? android.nfc.NdefRecord.createUri((String) r.get("uri"))
                        : r.containsKey("aar") ? android.nfc.NdefRecord.createApplicationRecord((String) r.get("aar"))
                        : android.nfc.NdefRecord.createTextRecord("en", (String) r.get("text"));
            }
            lastTag = new com.welrinor.nfclib.shadows.NfcTag((Integer) spec.getOrDefault("capacity", 868),
                    !Boolean.FALSE.equals(spec.get("writable")), records);
        }
        dart.main.newIntent(lastTag.discover());
        dart.waitFor(300); // the library reads and writes the tag on its own threads
    }

    private static void putExtras(Intent intent, Map<String, Object> extras) {
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) v);
            } else {
                intent.putExtra(e.getKey(), String.valueOf(v));
            }
        }
    }

    private static ShadowActivity.PermissionsRequest answeredRequest;

    /**
     * The user answers the system's permission prompt: the app holds the permission or not from now on, and the top
     * activity's pending request for it, if any, gets its result.
     */
    static void permission(Dart dart, boolean granted, String name) {
        if (granted) {
            shadowOf(Dart.app()).grantPermissions(name);
        } else {
            shadowOf(Dart.app()).denyPermissions(name);
        }
        Activity top = dart.top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answeredRequest && java.util.Arrays.asList(request.requestedPermissions).contains(name)) {
            answeredRequest = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = top.checkSelfPermission(request.requestedPermissions[i]);
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Answers the newest activity's pending request for a result (screen-capture consent). */
    static void consent(Dart dart, boolean granted) {
        for (int i = dart.activities.size() - 1; i >= 0; i--) {
            Activity activity = dart.activities.get(i);
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            if (request != null) {
                shadow.receiveResult(request.intent, granted ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        granted ? new Intent("consent") : null);
                System.out.println((granted ? "granted " : "refused ") + request.intent);
                return;
            }
        }
        throw new IllegalStateException("No activity asks for a result");
    }

    /** Taps the shown view whose text is {@code text} (its nearest clickable one), in the open dialog or else the top activity. */
    static void tap(Dart dart, String text) {
        android.app.Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : dart.top().getWindow().getDecorView();
        View found = find(root, text);
        while (found != null && !found.isClickable()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        if (found == null) {
            throw new IllegalStateException("Nothing to tap shows " + text);
        }
        found.performClick();
        System.out.println("tapped " + text);
    }

    /** The dialog open over the screens, or null. */
    private static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window, and an open dialog's window over it, into a PNG file. */
    static void png(Activity activity, String file) throws Exception {
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        android.app.Dialog dialog = shownDialog();
        for (View root : dialog != null
                ? new View[] {activity.getWindow().getDecorView(), dialog.getWindow().getDecorView()}
                : new View[] {activity.getWindow().getDecorView()}) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            root.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
