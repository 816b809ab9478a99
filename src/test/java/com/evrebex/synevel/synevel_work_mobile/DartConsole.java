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
            case "consent":
                consent(dart, w[1].trim().equals("grant"));
                break;
            case "png":
                png(dart.top(), w[1].trim());
                System.out.println("png " + w[1].trim());
                break;
            // area sdk: the sign-in server and remote participants of the video meeting
            case "passport":
            case "meeting":
                com.synevel.cowork.video_meeting.MeetingHost.run(dart, line);
                break;
            // end area sdk
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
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

    /** Draws the activity's window into a PNG file. */
    static void png(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
