/*
 * Static bridge that the Unity side calls to queue file downloads and to poll their progress.
 * Three synchronized maps, keyed by URL and created on first use, hold the status string, the
 * destination path and the last error text. The service reads and writes these same maps from its
 * worker thread. addDownload records the path, marks the URL waiting and starts the service with
 * the URL as an extra. getStatus and getError then report what the service has written.
 */
package com.oblanex.download_plugin;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PreloadedDownloadPlugin {

    public static Map Status;
    public static Map DownloadPath;
    public static Map Error;
    /**
     * Read by the service before and during each download; while it is false, the service refuses
     * to start or aborts a transfer on a mobile network.
     */
    public static boolean MobileDataAllowed = false;

    public static String getStatus(String URL) {
        if (Status != null && Status.containsKey(URL)) {
            return (String) Status.get(URL);
        }
        // null here means the URL was never queued, or the maps have not been created yet.
        return null;
    }

    public static void addDownload(String URL, String Path) {
        if (Status == null) {
            Status = Collections.synchronizedMap(new HashMap());
        }
        if (Error == null) {
            Error = Collections.synchronizedMap(new HashMap());
        }
        if (DownloadPath == null) {
            DownloadPath = Collections.synchronizedMap(new HashMap());
        }
        // The first path given for a URL wins, so a later call with a different path still
        // downloads to the original location.
        if (!DownloadPath.containsKey(URL)) {
            DownloadPath.put(URL, Path);
        }

        Intent intent = new Intent(UnityPlayer.currentActivity, PreloadedDownloadService.class);
        if (intent != null) {
            // Marking the URL "waiting" before the service starts lets the handler accept it,
            // because the handler only runs downloads in the waiting, failed or null states. A URL
            // that is already done stays done, so the handler skips it.
            if (!"done".equals(Status.get(URL))) {
                Status.put(URL, "waiting");
            }
            intent.setPackage("com.oblanex.download_plugin");
            intent.putExtra(PreloadedDownloadService.INTENT_URL_KEY, URL);
            UnityPlayer.currentActivity.startService(intent);
        } else {
            Status.put(URL, "failed");
            Error.put(URL, "Failed creating intent!");
        }
    }

    public static void setMobileDataAllowed(boolean allowed) {
        MobileDataAllowed = allowed;
    }

    public static String getError(String URL) {
        if (Error != null && Error.containsKey(URL)) {
            return (String) Error.get(URL);
        }
        return null;
    }
}
