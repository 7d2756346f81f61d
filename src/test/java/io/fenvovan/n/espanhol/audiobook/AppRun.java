package io.fenvovan.n.espanhol.audiobook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches MainActivity (and with it MyApplication) under Robolectric, then plays the
 * web layer with the calls in the file named by -Dcalls, one a line: PluginId methodName {json}.
 * Run it with: mvn -q test -Dtest=AppRun -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebLayer webLayer = new WebLayer(activity);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 3);
            System.out.println("> " + line.trim());
            JSONObject reply = webLayer.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
            System.out.println(reply == null ? "  no reply within two seconds" : "  " + reply);

            Intent started;
            while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("  started activity: action " + started.getAction() + ", type "
                        + started.getType() + ", text: " + started.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }
}
