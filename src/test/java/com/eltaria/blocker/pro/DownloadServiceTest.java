/*
 * Tests DownloadService against a local HTTP server that serves a fixed 100,000-byte body at
 * /map.bin and logs every request's Range header. download() starts the service with a URL and
 * file name, then polls until the target file is complete and its ".download" temp file is gone.
 * It returns the posted notifications, and tests also check which ranges were requested. A partial
 * temp file or a finished target is created beforehand to steer the service into resuming or
 * skipping.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.eltaria.blocker.pro.preferences.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final byte[] content = new byte[100_000];
    /**
     * The server's handler thread adds entries while the test thread reads them, hence a
     * copy-on-write list; String.valueOf records a missing header as "null".
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File target;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // Bytes vary with position, so data written at the wrong offset fails the array
            // comparison.
            content[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/map.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Stripping non-digits reads the start of an open-ended range: "bytes=40000-" gives
            // 40000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            }
            // A request without Range gets 200 and the whole body; with Range it gets 206 and the
            // rest, so from 40000 the length is 60000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, content.length - from);
            }
        });
        server.start();
        // Registers stats for external storage, so StatFs queries on that path answer with these
        // figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        // This is the path the service is expected to write map.bin to.
        target = AppUtils.getDownloadFile(url(), "map.bin");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + (server == null ? 0 : server.getAddress().getPort()) + "/map.bin";
    }

    private List<Notification> download() throws Exception {
        Intent intent = new Intent("download.action.callblocker").putExtra("url", url()).putExtra("filename", "map.bin");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        File temp = new File(target + ".download");
        // Polls for up to 500 rounds of 10 ms. The ranges check keeps the loop going when the
        // target is already complete and no temp file exists, so the service still gets to make
        // its request before the asserts.
        for (int i = 0; i < 500 && (target.length() != content.length || temp.exists() || ranges.isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last pause and idle let posts from the service's final steps reach the main looper.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(temp.exists());
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void downloadsWholeFileWithProgressNotification() throws Exception {
        List<Notification> posted = download();
        // Expects exactly one request, sent without Range, and a single notification at progress
        // 100.
        assertEquals(Arrays.asList("null"), ranges);
        assertEquals(1, posted.size());
        assertEquals(100, posted.get(0).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("map.bin", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void twoRequestsArrivingTogetherEachGetTheirFile() throws Exception {
        // The service is created but never started, so only the two direct onHandleIntent calls
        // below queue work.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        List<Looper> serviceLoopers = new ArrayList<>();
        // Pauses the loopers of live threads named DownloadService, which holds back anything
        // posted to them until both calls have been made.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("DownloadService") && looper.getThread().isAlive()) {
                shadowOf(looper).pause();
                serviceLoopers.add(looper);
            }
        }
        File other = AppUtils.getDownloadFile(url(), "other.bin");
        service.onHandleIntent(new Intent("download.action.callblocker").putExtra("url", url()).putExtra("filename", "map.bin"));
        service.onHandleIntent(new Intent("download.action.callblocker").putExtra("url", url()).putExtra("filename", "other.bin"));
        for (Looper looper : serviceLoopers) {
            shadowOf(looper).unPause();
        }
        for (int i = 0; i < 500 && (target.length() != content.length || other.length() != content.length); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertArrayEquals(content, Files.readAllBytes(other.toPath()));
    }

    @Test
    public void completesHalfPresentFileWithRangeRequest() throws Exception {
        try (FileOutputStream out = new FileOutputStream(target + ".download")) {
            out.write(content, 0, 40_000);
        }
        download();
        // The 40,000 bytes already in the temp file lead to a second request starting there, and
        // the served tail completes the file.
        assertEquals(Arrays.asList("null", "bytes=40000-"), ranges);
    }

    @Test
    public void completeFileIsNotDownloadedAgain() throws Exception {
        Files.write(target.toPath(), content);
        // A complete target gets no notification, yet one plain request is still made.
        assertTrue(download().isEmpty());
        assertEquals(Arrays.asList("null"), ranges);
    }
}
