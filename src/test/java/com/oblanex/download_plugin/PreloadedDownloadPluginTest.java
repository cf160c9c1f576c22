/*
 * Tests the download plug-in and its service end to end in Robolectric, against a JDK HttpServer
 * on a free local port that serves in-memory bodies. setUp clears the plug-in's static fields,
 * puts 300000 seeded random bytes at /file, and sets up Wi-Fi and 100 MiB of free space. Each test
 * queues downloads with addDownload, hands the started Intents to one service instance, and polls
 * getStatus for the expected state. With gated set, the server holds a request on a latch, so a
 * test can watch "downloading" or switch networks mid-request. honourRange chooses a 206 reply
 * from the requested offset or a full 200 reply.
 */
package com.oblanex.download_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PreloadedDownloadPluginTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[300000];
    /**
     * A concurrent map, because the server's handler threads read it while a test thread adds
     * paths such as /late.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * arrived signals that a gated request has reached the server; release lets it reply. Both
     * latches start at one and are single-use.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * These flags are written on the test thread and read on server threads, hence volatile.
     */
    private volatile boolean gated;
    private volatile boolean honourRange;
    private volatile String range;
    private HttpServer server;
    private String base;
    private Activity activity;
    private PreloadedDownloadService service;
    private int startId;

    @Before
    public void setUp() throws IOException {
        // These fields are static and outlive the test instance, so they are cleared before each
        // test.
        PreloadedDownloadPlugin.Status = null;
        PreloadedDownloadPlugin.Error = null;
        PreloadedDownloadPlugin.DownloadPath = null;
        PreloadedDownloadPlugin.MobileDataAllowed = false;
        // The fixed seed gives the same body on every run.
        new Random(7).nextBytes(body);
        files.put("/file", body);
        // Port 0 lets the system choose a free port, which is read back for base; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        network(ConnectivityManager.TYPE_WIFI);
        ShadowStatFs.registerStats(folder.getRoot(), 25600, 25600, 25600); // 100 MiB free
    }

    @After
    public void tearDown() {
        // The latch is released first, so no handler stays blocked while the server stops.
        release.countDown();
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The header is recorded before the gate, so it always reflects the latest request, even
        // one still held.
        range = exchange.getRequestHeaders().getFirst("Range");
        byte[] reply = files.get(exchange.getRequestURI().getPath());
        if (gated) {
            arrived.countDown();
            await(release);
        }
        int code = 200;
        if (reply == null) {
            code = 404;
            reply = new byte[0];
        } else if (honourRange && range != null) {
            code = 206;
            // Non-digits are stripped from the header, so "bytes=1000-" becomes 1000 and the reply
            // starts at byte 1000.
            reply = Arrays.copyOfRange(reply, Integer.parseInt(range.replaceAll("\\D", "")), reply.length);
        }
        // A length of -1 tells HttpServer that there is no body; 0 would mean chunked output of
        // unknown length.
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the handler thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void network(int type) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Android creates the service once and hands it each started Intent. */
    private void handIntentsToService() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PreloadedDownloadService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private void download(String url, String path) {
        PreloadedDownloadPlugin.addDownload(url, path);
        handIntentsToService();
    }

    private static void awaitStatus(String url, String status) throws InterruptedException {
        // Up to 200 polls, 50 ms apart, allow about ten seconds; the assert then reports the last
        // status seen.
        for (int i = 0; i < 200 && !status.equals(PreloadedDownloadPlugin.getStatus(url)); i++) {
            Thread.sleep(50);
        }
        assertEquals(status, PreloadedDownloadPlugin.getStatus(url));
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void downloadGoesWaitingDownloadingDoneIntoTheFirstPath() throws Exception {
        gated = true;
        String url = base + "/file";
        PreloadedDownloadPlugin.addDownload(url, path("first.bin"));
        // The same URL is added with a second path; the assertions below expect it to land only in
        // the first path.
        PreloadedDownloadPlugin.addDownload(url, path("second.bin"));
        assertEquals("waiting", PreloadedDownloadPlugin.getStatus(url));
        handIntentsToService();
        // Once the request is held at the server, the status must read "downloading".
        arrived.await();
        assertEquals("downloading", PreloadedDownloadPlugin.getStatus(url));
        release.countDown();
        awaitStatus(url, "done");
        assertArrayEquals(body, Files.readAllBytes(new File(path("first.bin")).toPath()));
        // The .downloading part file is gone once the status is "done".
        assertFalse(new File(path("first.bin.downloading")).exists());
        assertFalse(new File(path("second.bin")).exists());
    }

    @Test
    public void partialFileIsAppendedOnA206AndRewrittenOnA200() throws Exception {
        honourRange = true;
        Files.write(new File(path("a.bin.downloading")).toPath(), Arrays.copyOf(body, 1000));
        // The query string gives each case its own status key, while the server still serves
        // /file, since getPath drops the query.
        download(base + "/file?a", path("a.bin"));
        awaitStatus(base + "/file?a", "done");
        assertEquals("bytes=1000-", range);
        assertArrayEquals(body, Files.readAllBytes(new File(path("a.bin")).toPath()));

        honourRange = false;
        Files.write(new File(path("b.bin.downloading")).toPath(), new byte[] {1, 2, 3});
        download(base + "/file?b", path("b.bin"));
        awaitStatus(base + "/file?b", "done");
        assertEquals("bytes=3-", range);
        // The server ignored the range and sent 200, so a correct result means the 3-byte part was
        // replaced rather than appended to.
        assertArrayEquals(body, Files.readAllBytes(new File(path("b.bin")).toPath()));
    }

    @Test
    public void failuresGiveAnErrorAndAFailedRequestIsRetried() throws Exception {
        String late = base + "/late";
        // /late is not yet served, so the request gets a 404.
        download(late, path("late.bin"));
        awaitStatus(late, "failed");
        assertNotNull(PreloadedDownloadPlugin.getError(late));
        files.put("/late", body);
        // The clock is moved on by the retry delay so that the retry of the failed request runs.
        ShadowSystemClock.advanceBy(Duration.ofMillis(PreloadedDownloadService.RETRY_DELAY_MS));
        awaitStatus(late, "done");
        assertArrayEquals(body, Files.readAllBytes(new File(path("late.bin")).toPath()));

        download("", path("empty.bin"));
        awaitStatus("", "failed");
        assertEquals("Download URL has not been specified!", PreloadedDownloadPlugin.getError(""));

        ShadowStatFs.registerStats(path("full"), 256, 256, 256); // 1 MiB free, all of it kept
        download(base + "/file", path("full/file.bin"));
        awaitStatus(base + "/file", "failed");
        // The body is 300000 bytes, less than the 1 MiB registered, yet a space error is still
        // expected.
        assertTrue(PreloadedDownloadPlugin.getError(base + "/file").startsWith("Error: Not enough space."));

        // A URL that was never added has null status and null error.
        assertNull(PreloadedDownloadPlugin.getStatus(base + "/never"));
        assertNull(PreloadedDownloadPlugin.getError(base + "/never"));
    }

    @Test
    public void mobileNetworkIsRefusedUnlessAllowed() throws Exception {
        // The network is mobile while MobileDataAllowed is still false from setUp.
        network(ConnectivityManager.TYPE_MOBILE);
        download(base + "/file?refused", path("refused.bin"));
        awaitStatus(base + "/file?refused", "failed");
        assertEquals("Refusing to download from mobile network, due to permission disabled",
                PreloadedDownloadPlugin.getError(base + "/file?refused"));

        PreloadedDownloadPlugin.setMobileDataAllowed(true);
        download(base + "/file?allowed", path("allowed.bin"));
        awaitStatus(base + "/file?allowed", "done");
    }

    @Test
    public void runningDownloadStopsWhenThePhoneMovesToMobile() throws Exception {
        gated = true;
        download(base + "/file", path("moved.bin"));
        arrived.await();
        // The network turns mobile while the request is held, before the server replies.
        network(ConnectivityManager.TYPE_MOBILE);
        release.countDown();
        awaitStatus(base + "/file", "failed");
        assertEquals("Aborting download - connected to mobile data network without user permission",
                PreloadedDownloadPlugin.getError(base + "/file"));
        // No final file remains after the abort.
        assertFalse(new File(path("moved.bin")).exists());
    }
}
