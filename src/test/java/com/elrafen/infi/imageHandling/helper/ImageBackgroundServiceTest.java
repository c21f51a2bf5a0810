/*
 * Tests ImageBackgroundService against the test server's media store. The download test first
 * stores bytes with an HTTP PUT, then starts the service with a key, a target file and an
 * operation name. It waits for the completed state in the service's log and compares the file with
 * the stored bytes. The upload test sends two start commands to one service instance, each with
 * its own Messenger, so each list collects only the states for its own transfer. A final start
 * with a null intent must make the service stop itself.
 */
package com.elrafen.infi.imageHandling.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import support.AppTestCase;

public class ImageBackgroundServiceTest extends AppTestCase {

    @Test
    public void downloadsTheKeyIntoTheFileAndLogsItsStates() throws Exception {
        byte[] picture = "a stored picture".getBytes(StandardCharsets.UTF_8);
        HttpURLConnection put = (HttpURLConnection) new URL(server.getBaseUrl() + "/infi-media/album/1.jpg").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(picture);
        }
        // Reading the response code sends the PUT and waits for it, so the object exists before
        // the service asks for it.
        put.getResponseCode();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBackgroundService.class)
                .putExtra("key", "album/1.jpg")
                .putExtra("file", file)
                .putExtra("transferOperation", "download");
        // The arguments are flags 0 and start id 1; startCommand also lets the service begin the
        // transfer.
        Robolectric.buildService(ImageBackgroundService.class, intent).create().startCommand(0, 1);

        // ShadowLog keeps every message logged under the service's tag; the test polls them until
        // one reports COMPLETED.
        waitUntil(() -> ShadowLog.getLogsForTag(ImageBackgroundService.logTag).stream()
                .anyMatch(log -> log.msg.endsWith(", COMPLETED")));
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void eachUploadReportsToItsOwnClientAndARestartWithoutIntentStops() throws Exception {
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        // Both uploads go to this one instance, so their transfers run at the same time within one
        // service.
        ImageBackgroundService service = Robolectric.buildService(ImageBackgroundService.class).create().get();
        service.onStartCommand(upload("first.jpg", first), 0, 1);
        service.onStartCommand(upload("second.jpg", second), 0, 2);
        waitUntil(() -> first.contains("COMPLETED") && second.contains("COMPLETED"));

        // A restart with no intent has nothing to transfer, and start id 3 is the latest, so the
        // service is expected to call stopSelf.
        service.onStartCommand(null, 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A start intent as S3Uploader sends it, whose messenger adds each state to the list. */
    private static Intent upload(String key, List<String> states) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), key);
        // Each file holds its own key as content, so the upload has a non-empty body.
        Files.write(file.toPath(), key.getBytes(StandardCharsets.UTF_8));
        return new Intent(RuntimeEnvironment.getApplication(), ImageBackgroundService.class)
                .putExtra("key", key).putExtra("file", file).putExtra("transferOperation", "upload")
                .putExtra("Messenger", new Messenger(new Handler(Looper.getMainLooper(), msg -> states.add(msg.getData().getString("STATE")))));
    }
}
