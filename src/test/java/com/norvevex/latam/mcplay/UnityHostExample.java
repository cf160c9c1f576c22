/*
 * Drives both plug-ins as the game would, inside Robolectric, and prints what they report instead
 * of asserting. The camera part checks the permission, requests it, grants it as the user would,
 * then checks and requests again. The download part reads the network type, mobile-data choice and
 * URL=PATH pairs from system properties, then registers each pair. It feeds every started Intent
 * to a single service instance, then polls status and error until every URL is "done" or 30
 * seconds of real time pass. Last, it prints each target file's size. UnityPlayer.currentActivity
 * is set before either part runs.
 */
package com.norvevex.latam.mcplay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Oblanex.CameraPermissionPlugin.CameraPermissionPlugin;
import com.oblanex.download_plugin.PreloadedDownloadPlugin;
import com.oblanex.download_plugin.PreloadedDownloadService;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the Unity game's part for both plug-ins, with Robolectric as Android:
 * mvn -q test -Dtest=UnityHostExample -Ddownloads=URL=PATH,URL=PATH -Dnetwork=wifi -DmobileData=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Real-time limit on the polling loop, in milliseconds; once it passes, the loop stops and
     * reports whatever the files hold.
     */
    private static final long WAIT_MS = 30000;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A static field, so the plug-ins built below see this activity without it being passed to
        // them.
        UnityPlayer.currentActivity = activity;
        camera(activity);
        downloads(activity);
    }

    private void camera(Activity activity) {
        CameraPermissionPlugin plugin = new CameraPermissionPlugin(activity);
        System.out.println("HasCameraPermissions: " + plugin.HasCameraPermissions());
        plugin.RequestCameraPermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println(asked == null ? "asked nothing"
                : "asked " + Arrays.toString(asked.requestedPermissions) + " with request code " + asked.requestCode);
        // The user grants it in the dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.out.println("HasCameraPermissions: " + plugin.HasCameraPermissions());
        plugin.RequestCameraPermissions();
        // Robolectric keeps returning the same request object until a new request is made, so an
        // identity check tells whether the second call asked again.
        System.out.println(shadowOf(activity).getLastRequestedPermission() == asked ? "asked nothing new" : "asked again");
    }

    private void downloads(Activity activity) throws InterruptedException {
        // Any value other than "wifi" gives a mobile connection; with no property the network is
        // Wi-Fi.
        boolean wifi = System.getProperty("network", "wifi").equals("wifi");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // parseBoolean is true only for "true", ignoring case, so a missing or misspelt value
        // keeps mobile data off.
        PreloadedDownloadPlugin.setMobileDataAllowed(Boolean.parseBoolean(System.getProperty("mobileData", "false")));

        Map<String, String> paths = new LinkedHashMap<>();
        // With no property, the split yields one empty pair, so one download is added with an
        // empty URL and an empty path.
        for (String pair : System.getProperty("downloads", "").split(",")) {
            int split = pair.lastIndexOf('=');
            // With no '=', split is -1; max turns it into 0, so the URL is empty and the whole
            // pair becomes the path.
            String url = pair.substring(0, Math.max(split, 0));
            String path = pair.substring(split + 1);
            // Free space is registered for the target's folder before the download is queued.
            registerFreeSpace(new File(path).getAbsoluteFile().getParentFile());
            paths.put(url, path);
            PreloadedDownloadPlugin.addDownload(url, path);
        }

        // Android creates the service once and hands it every started Intent.
        PreloadedDownloadService service = null;
        int startId = 0;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (service == null) {
                // The service is built and created from the first Intent only. Later Intents reach
                // the same instance through onStartCommand, with start ids 1, 2, 3 and so on.
                service = Robolectric.buildService(PreloadedDownloadService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }

        Map<String, String> shown = new LinkedHashMap<>();
        long start = System.currentTimeMillis();
        long clock = start;
        while (true) {
            boolean allDone = true;
            for (String url : paths.keySet()) {
                String status = PreloadedDownloadPlugin.getStatus(url);
                String line = "status " + status + ", error " + PreloadedDownloadPlugin.getError(url);
                // Map.put returns the previous line for the URL, so a line is printed only when
                // status or error has changed since the last poll.
                if (!line.equals(shown.put(url, line))) {
                    System.out.println("'" + url + "': " + line);
                }
                // Objects.equals treats a null status as not done, so an unknown URL keeps the
                // loop going until the time limit.
                allDone &= Objects.equals(status, "done");
            }
            long now = System.currentTimeMillis();
            if (allDone || now - start > WAIT_MS) {
                break;
            }
            // Robolectric's clock follows real time, so that a failed download is retried.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - clock));
            clock = now;
            Thread.sleep(100);
        }
        for (String path : paths.values()) {
            File file = new File(path);
            System.out.println(path + ": " + (file.exists() ? file.length() + " bytes" : "no file"));
        }
    }

    /** Robolectric reports no free space; a phone reports what the folder's disk has. */
    private static void registerFreeSpace(File folder) {
        File existing = folder;
        // The walk climbs to the nearest existing ancestor, because File.getUsableSpace returns 0
        // for a path that does not exist.
        while (!existing.exists()) {
            existing = existing.getParentFile();
        }
        // Bytes are turned into blocks and capped at Integer.MAX_VALUE, since the stats take ints.
        // For example, 8 GiB of usable space at 4096-byte blocks gives 2,097,152 blocks.
        int blocks = (int) Math.min(Integer.MAX_VALUE, existing.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        // Total, free and available blocks are all set to the same count.
        ShadowStatFs.registerStats(folder, blocks, blocks, blocks);
    }
}
