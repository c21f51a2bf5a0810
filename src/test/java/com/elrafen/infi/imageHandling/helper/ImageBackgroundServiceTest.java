package com.elrafen.infi.imageHandling.helper;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;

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
        put.getResponseCode();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBackgroundService.class)
                .putExtra("key", "album/1.jpg")
                .putExtra("file", file)
                .putExtra("transferOperation", "download");
        Robolectric.buildService(ImageBackgroundService.class, intent).create().startCommand(0, 1);

        waitUntil(() -> ShadowLog.getLogsForTag(ImageBackgroundService.logTag).stream()
                .anyMatch(log -> log.msg.endsWith(", COMPLETED")));
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
    }
}
