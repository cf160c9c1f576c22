/*
 * Android service that downloads queued URLs one at a time on a background HandlerThread and
 * reports progress through PreloadedDownloadPlugin's shared maps. onStartCommand turns each start
 * intent into a message for the handler. handleMessage acts only on URLs whose status is waiting,
 * failed or null: it sets downloading, calls downloadFile, then records done or failed, and
 * re-queues a failed URL after RETRY_DELAY_MS. downloadFile writes to the target path plus
 * .downloading and resumes that partial file with an HTTP Range request when the server answers
 * 206. It renames the file to the final path only after the whole body is read. Mobile data is
 * refused unless MobileDataAllowed is set.
 */
package com.oblanex.download_plugin;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PreloadedDownloadService extends Service {
    
    /**
     * Intent extra key under which addDownload passes the URL to onStartCommand.
     */
    public static final String INTENT_URL_KEY = "com.oblanex.download_plugin.intent_url";
    /**
     * Delay before a failed URL is handled again; retries keep coming for as long as each attempt
     * fails.
     */
    public static final long RETRY_DELAY_MS = 5000;

    private String targetDir;
    private ConnectivityManager mConnectivityManager;
    private PreloadedDownloadServiceHandler mHandler;

    /**
     * Partial data goes to a sibling file, so the final path appears only once a download is
     * complete; for example, a.bundle is written as a.bundle.downloading first.
     */
    private String getTempFilename(String URL) {
        return getFinalFilename(URL) + ".downloading";
    }

    /**
     * Looks up the destination path that addDownload recorded for this URL.
     */
    private String getFinalFilename(String URL) {
        return (String) PreloadedDownloadPlugin.DownloadPath.get(URL);
    }

    /**
     * Fetches the ConnectivityManager here if onCreate could not get one because no Unity activity
     * was current. Without a manager it reports not-mobile, so the mobile-data guard does not
     * block the download.
     */
    private boolean isConnectedToMobileDataNetwork() {
        if (mConnectivityManager == null) {
            mConnectivityManager = getConnectivityManager();
            if (mConnectivityManager == null) {
                return false;
            }
        }
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Uses the Unity activity's application context rather than the service itself, and returns
     * null when no activity is current.
     */
    private android.content.Context getUnityContext() {
        android.app.Activity activity = UnityPlayer.currentActivity;
        if(activity == null) {
            return null;
        }
        return activity.getApplicationContext();
    }

    private ConnectivityManager getConnectivityManager() {
        android.content.Context context = getUnityContext();
        return context == null ? null : (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Wraps the URL in a QUEUE_DOWNLOAD_ID message; used both for new requests and for delayed
     * retries.
     */
    public android.os.Message CreateMessage(String URL) {
        return mHandler.obtainMessage(PreloadedDownloadServiceHandler.QUEUE_DOWNLOAD_ID, URL);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mConnectivityManager = getConnectivityManager();

        // A single background thread means downloads run one after another in arrival order, and
        // network and file I/O stay off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper serviceLooper = thread.getLooper();
        mHandler = new PreloadedDownloadServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        super.onStartCommand(intent, flags, startID);

        // A START_STICKY restart can deliver a null intent, which is ignored here.
        if(intent != null) {
            if(intent.hasExtra(INTENT_URL_KEY)) {
                String downloadURL = intent.getStringExtra(INTENT_URL_KEY);
                android.os.Message msg = CreateMessage(downloadURL);
                mHandler.sendMessage(msg);
            }
        }

        // Asks the system to recreate the service if it is killed while started.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the service only through startService.
        return null;
    }


    private final class PreloadedDownloadServiceHandler extends Handler {

        /**
         * The only message type handled; the switch ignores any other what value.
         */
        public static final int QUEUE_DOWNLOAD_ID = 0;
        
        public PreloadedDownloadServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg == null) {
                return;
            }

            switch(msg.what) {
                case QUEUE_DOWNLOAD_ID:

                    // A payload that is not a String URL is dropped without touching the status
                    // maps.
                    if(msg.obj == null || !(msg.obj instanceof String)) {
                        return;
                    }

                    String downloadURL = (String) msg.obj;

                    String currentStatus = null;
                    if(PreloadedDownloadPlugin.Status.containsKey(downloadURL)) {
                        currentStatus = (String) PreloadedDownloadPlugin.Status.get(downloadURL);
                    }

                    // A message for a URL already marked done or downloading is dropped; because
                    // one thread handles messages in order, a duplicate request is checked only
                    // after the earlier attempt has set done or failed.
                    if (currentStatus == null ||
                        currentStatus.equals("waiting") || currentStatus.equals("failed")) {

                        // An empty URL is recorded as failed and not retried, because break skips
                        // the retry branch below.
                        if (downloadURL == null || downloadURL.length() == 0) {
                            PreloadedDownloadPlugin.Status.put(downloadURL, "failed");
                            PreloadedDownloadPlugin.Error.put(downloadURL, "Download URL has not been specified!");
                            break;
                        }

                        // Set before the blocking download so that getStatus reports it to the
                        // Unity side while this thread works.
                        PreloadedDownloadPlugin.Status.put(downloadURL, "downloading");
                        boolean isSuccess = downloadFile(downloadURL);

                        if (isSuccess) {
                            PreloadedDownloadPlugin.Status.put(downloadURL, "done");
                        } else {
                            PreloadedDownloadPlugin.Status.put(downloadURL, "failed");

                            // If the download failed, retry after some delay
                            android.os.Message delayedMessage = CreateMessage(downloadURL);
                            // The retry carries the same URL; because its status is now failed,
                            // this handler accepts it again.
                            sendMessageDelayed(delayedMessage, RETRY_DELAY_MS);
                        }
                    }
                    break;
            }

        }

        /**
         * Returns true only when the whole body was written and renamed into place. Every failure
         * path stores a message in PreloadedDownloadPlugin.Error and returns false, which the
         * caller turns into a failed status and a retry.
         */
        private boolean downloadFile(String URL) {
            if (isConnectedToMobileDataNetwork() && PreloadedDownloadPlugin.MobileDataAllowed == false) {
                String errString = "Refusing to download from mobile network, due to permission disabled";
                PreloadedDownloadPlugin.Error.put(URL, errString);
                return false;
            }

            String Filename = getTempFilename(URL);
            // The directory is everything before the last slash of the temp path; for example,
            // /a/b/c.bin.downloading gives /a/b.
            String targetDir = Filename.substring(0, Filename.lastIndexOf("/"));

            // Make the localPath
            File directory = new File(targetDir);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Check how much available space we have
            StatFs stat_fs = new StatFs(targetDir);
            long avail_space = 0;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // getAvailableBytes is not available pre 18, but this gives more or less the same results
                avail_space = (long) stat_fs.getAvailableBlocks() * stat_fs.getBlockSize();
            } else {
                avail_space = stat_fs.getAvailableBytes();
            }

            // Leave 1MB empty, just to be safe
            long minLeftoverSpace = 1048576;
            avail_space -= minLeftoverSpace;
            // Whole megabytes, rounded down, used only in the error text: 5,500,000 free bytes
            // minus 1,048,576 leaves 4,451,424, reported as 4 MB.
            long MB_Available = avail_space / 1048576;

            try {

                URL url = new URL(URL);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");

                // Override the Host header for asset host URLs
                if (URL.contains("brand-cdn.example")) {
                    c.setRequestProperty("Host", "assets.brand-cdn.example");
                }

                File outputFile = new File(Filename);

                if (outputFile == null) {
                    String errString = String.format("Error: Could not create a temporary file.");
                    PreloadedDownloadPlugin.Error.put(URL, errString);
                    return false;
                }

                int existingFileSize = 0;
                // Resume: a non-empty temp file triggers a Range request starting at its length.
                // If the server does not answer 206 Partial Content, the download restarts from
                // zero and overwrites the file. Any exception while probing also falls back to a
                // full download.
                try {

                    if (outputFile != null && outputFile.exists()) {
                        existingFileSize = (int) outputFile.length();

                        if (existingFileSize > 0) {
                            c.setRequestProperty("Range", "bytes=" + (existingFileSize) + "-");
                            int responsecode = c.getResponseCode();
                            if (responsecode != HttpURLConnection.HTTP_PARTIAL) {
                                existingFileSize = 0;
                            }
                        }
                    } else {
                        existingFileSize = 0;
                    }

                } catch (Exception e) {
                    existingFileSize = 0;
                }

                // Appending only after a 206 reply keeps the bytes aligned; with 300,000 bytes on
                // disk, writing continues at offset 300,000.
                boolean append = (existingFileSize > 0);

                // Connect to the internet
                c.connect();

                // After a 206 reply this counts only the remaining bytes. It is -1 when the server
                // sends no length, which the check below lets through unless free space is already
                // under the reserve.
                int fileSize = c.getContentLength();
                int MB_Required = fileSize / 1048576;

                // Ensure that we have the space for that
                if (avail_space < fileSize) {
                    c.disconnect();
                    String errString = String.format(
                            "Error: Not enough space. Required space: %d mb. Available space: %d mb", MB_Required,
                            MB_Available);
                    PreloadedDownloadPlugin.Error.put(URL, errString);
                    return false;
                }

                FileOutputStream fos = new FileOutputStream(outputFile, append);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                // Starting at zero forces a network check on the first chunk; after that the check
                // repeats every 100 reads.
                int permissionCheckCountdown = 0;
                while ((len1 = is.read(buffer)) > 0) {
                    permissionCheckCountdown--;
                    if (permissionCheckCountdown <= 0) {
                        // Catches a switch from Wi-Fi to mobile data mid-download; the temp file
                        // keeps what was written, so the retry can resume it with a Range request.
                        if (PreloadedDownloadPlugin.MobileDataAllowed == false && isConnectedToMobileDataNetwork()) {
                            String errString = "Aborting download - connected to mobile data network without user permission";
                            PreloadedDownloadPlugin.Error.put(URL, errString);
                            fos.close();
                            is.close();
                            return false;
                        } else {
                            permissionCheckCountdown = 100; // Wait for 100 write operations before rechecking permissions
                        }
                    }

                    fos.write(buffer, 0, len1);
                }

                fos.close();
                is.close();

                // Rename the file
                File actualFile = new File(getFinalFilename(URL));
                if (actualFile.exists()) {
                    actualFile.delete();
                }

                if (!outputFile.renameTo(actualFile)) {
                    String errString = String.format("Error: could not rename downloaded file.");
                    PreloadedDownloadPlugin.Error.put(URL, errString);
                    return false;
                }

            } catch (Exception e) {
                String errString = String.format("Download failed with error code: %s, Retrying", e.getMessage());
                PreloadedDownloadPlugin.Error.put(URL, errString);
                return false;
            }
            return true;
        }
    }
}
