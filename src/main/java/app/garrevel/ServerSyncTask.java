/*
 * Sends recorded session data, config requests and the app icon to the upload and API servers over
 * HttpURLConnection. uploadPendingData is the entry point for stream data: it lists the stream
 * folders, deletes any older than seven days, and then retries uploadStreams. uploadStreams splits
 * each folder into a meta file and a screens file, sends the metas in one request and the screens
 * in size-capped batches, all through uploadSession. It deletes the folders once the upload
 * succeeds. downloadConfigs stores the server's settings in ConfigStore and then starts or stops
 * the running RecordingSession to match.
 */
package app.garrevel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.DrawableBitmaps;
import com.bumptech.glide.FileHelpers;
import com.google.android.gms.internal.measurement.Check;
import com.google.crypto.tink.internal.TriggerMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import config.ConfigStore;
import core.Logger;
import device.DeviceInfo;
import pro.userx.SdkContext;
import pro.userx.server.model.request.UploadAppIconRequest;
import pro.userx.server.model.response.BaseApiResponse;
import pro.userx.server.model.response.ClientConfigApiResponse;
import pro.userx.server.model.response.ErrorCode;
import pro.userx.server.model.response.Status;
import pro.userx.server.model.response.UploadMetaApiResponse;
import timer.DelayedCallback;
import upload.StreamsGroups;
import util.StreamFolderComparator;

/**
 * The context, the two SSL contexts and applySsl used below all come from SslContexts.
 */
public final class ServerSyncTask extends SslContexts {

    public ServerSyncTask(Context context) {
        super(context);
    }

    /**
     * Returns -1 on any failure (non-200 code, non-OK status or exception), 2 when needZip is set
     * and the server reply says video may not be uploaded, and 0 otherwise; the files are deleted
     * only when the status is OK, so results 0 and 2.
     */
    public int uploadSession(String streamName, String urlStr, List<String> streamPaths, boolean needZip) {
        String message = "Unable to upload data!";
        Exception error;

        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Uploads go through the cloud SSL context, while config and icon requests use the
            // console one.
            applySsl(connection, apiCloudSslContext);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Api-Key", ConfigStore.getApiKey());
            connection.setRequestProperty("StreamName", streamName);
            connection.setRequestProperty("AppPackage", SdkContext.getAppPackage());
            connection.setRequestProperty("OSName", "ANDROID");

            // The platform ANDROID_ID and the second device id are both sent, so the server gets
            // two identifiers per device.
            String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            connection.setRequestProperty("DeviceId", androidId);
            connection.setRequestProperty("DeviceIdV2", DeviceInfo.getDeviceIdV2());
            // The same fixed Sdk-Version value is sent by all three requests in this class.
            connection.setRequestProperty("Sdk-Version", String.valueOf(258));
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Close");
            connection.setDoInput(true);
            connection.connect();

            OutputStream outputStream = connection.getOutputStream();

            // Both streams are closed on a failure as well.
            try {
                // Every file is streamed into one request body back to back, in list order, with
                // no separators, so the server receives their plain concatenation.
                for (String path: streamPaths) {
                    InputStream inputStream = new FileInputStream(path);

                    try {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        // Copies in 8 KB chunks so that no file is loaded into memory whole.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        inputStream.close();
                    }
                }

                outputStream.flush();
            } finally {
                // The output must be flushed and closed before getResponseCode, which waits for
                // the server's reply.
                outputStream.close();
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.logError("Upload error " + responseCode);
                // Returns before reading the body, so the local files stay on disk for a later
                // retry.
                return -1;
            }

            JSONObject response = Check.readJson(connection.getInputStream());
            BaseApiResponse body = Check.readUploadReply(response);

            int result = 0;

            if (body.getStatus() == Status.OK) {
                // Check if video allowed
                if (needZip) {
                    // A missing data object counts as permission, so 2 is returned only when data
                    // is present and explicitly forbids video.
                    if (body.getData() != null
                            && !((UploadMetaApiResponse) body.getData()).isCanUploadVideo()
                    ) {
                        result = 2;
                    }
                }

                // Delete uploaded files
                for (String path: streamPaths) {
                    // Runs for result 2 as well, since the data itself was accepted.
                    FileHelpers.deleteRecursively(path);
                }
            } else {
                Logger.logWarningTagged("UploadSessionTask", "Upload status != OK, response: " + response.toString());
                result = -1;
            }

            return result;
        } catch (SSLException e) {
            error = e;
            message = "SSLException!";
        } catch (Exception e) {
            error = e;
        }

        // Reached only through an exception; message is still the default text unless the error
        // was SSL.
        Logger.logErrorWithCause("UploadSessionTask", message, error);
        return -1;
    }

    /**
     * Returns -1 when the folders could not be grouped or any upload failed, 2 when the meta
     * upload reported that video is not allowed, and 0 otherwise. It deletes the stream folders on
     * 0 or 2. With needZip set, meta files are skipped and only screens are sent.
     */
    public int uploadStreams(ArrayList<StreamFolder> streamFolders, boolean needZip) {
        StreamsGroups streamsData;
        try {
            ArrayList<String> metaFilePaths = new ArrayList<>();
            ArrayList<ChunkGroup> screenGroups = new ArrayList<>();
            ArrayList<String> dataStreams = new ArrayList<>();
            ArrayList<String> imageStreams = new ArrayList<>();
            long metaBytes = 0L;
            long imagesBytes = 0L;

            for (StreamFolder streamFolder: streamFolders) {
                String streamName = streamFolder.name;

                // Each stream folder may hold a meta.stream file, a screens.bin file, both or
                // neither; a folder with neither is left out of every list.
                String metaPath = StreamingService.getStreamDirectory() + "/" + streamName + "/meta.stream";
                File metaFile = new File(metaPath);
                boolean hasData;
                if (metaFile.exists()) {
                    metaFilePaths.add(metaPath);
                    metaBytes += FileHelpers.sizeOf(metaFile);
                    hasData = true;
                } else {
                    hasData = false;
                }

                String screensPath = StreamingService.getStreamDirectory() + "/" + streamName + "/screens.bin";
                File screensFile = new File(screensPath);
                if (screensFile.exists()) {
                    imageStreams.add(streamName);
                    long screensBytes = FileHelpers.sizeOf(screensFile);
                    imagesBytes += screensBytes;

                    // Screens go into the last group until it passes 3 MB, then a new group starts
                    if (screenGroups.isEmpty()) {
                        screenGroups.add(new ChunkGroup(new ArrayList<>(Arrays.asList(new String[]{screensPath})), screensBytes));
                    } else {
                        ChunkGroup lastGroup = screenGroups.get(screenGroups.size() - 1);
                        // 3145728 is 3 × 1024 × 1024 bytes.
                        if (lastGroup.bytes <= 3145728L) {
                            lastGroup.paths.add(screensPath);
                            lastGroup.bytes += screensBytes;
                        } else {
                            screenGroups.add(new ChunkGroup(new ArrayList<>(Arrays.asList(new String[]{screensPath})), screensBytes));
                        }
                    }
                    hasData = true;
                }

                // Only folders with some data are deleted after a successful upload.
                if (hasData) {
                    dataStreams.add(streamName);
                }
            }

            streamsData = new StreamsGroups();
            streamsData.streamNames = dataStreams;
            streamsData.imageStreamNames = imageStreams;
            streamsData.metaPaths = metaFilePaths;
            streamsData.imageGroups = screenGroups;
            streamsData.metaBytes = metaBytes;
            streamsData.imagesBytes = imagesBytes;
        } catch (Exception e) {
            Logger.logErrorWithCause("FileUtils", "getStreamsGroups err!", e);
            streamsData = null;
        }
        if (streamsData == null) return -1;

        ArrayList<String> imageStreamNames = (ArrayList<String>) streamsData.imageStreamNames;
        // The header lists only streams that have screens and goes with the meta request and every
        // image request alike.
        String streamNamesHeader = TextUtils.join(",", imageStreamNames);

        Logger.logInfoTagged("UploadSessionTask", "data to upload: " + imageStreamNames + " streams with images, meta bytes: " + streamsData.metaBytes +
                ", images bytes: " + streamsData.imagesBytes);

        int result = 0;

        // Upload data
        ArrayList<String> metaPaths = (ArrayList<String>) streamsData.metaPaths;
        // With needZip set, or with no meta files, this step is skipped and result stays 0, so the
        // image groups still go out.
        if (!needZip && !metaPaths.isEmpty()) {
            String url = SdkContext.getUploadServerUrl() + "api/uploadSessionV2";
            // Passing true lets the reply's video permission turn the result into 2.
            result = uploadSession(streamNamesHeader, url, metaPaths, true);
        }

        // Screens are sent only after the meta step has succeeded or been skipped; a result of 2
        // or -1 skips them all.
        if (result == 0) {
            ArrayList<ChunkGroup> imageGroups = (ArrayList<ChunkGroup>) streamsData.imageGroups;
            if (!imageGroups.isEmpty()) {
                for (ChunkGroup group: imageGroups) {
                    String url = SdkContext.getUploadServerUrl() + "api/uploadVideo";
                    // Passing false means an image upload returns only 0 or -1.
                    result = uploadSession(streamNamesHeader, url, group.paths, false);

                    // Stops at the first failed group; groups already sent have had their files
                    // removed by uploadSession.
                    if (result != 0) break;
                }
            }
        }

        // Delete streams data
        if (result == 0 || result == 2) {
            ArrayList<String> dataStreamNames = (ArrayList<String>) streamsData.streamNames;
            for (String streamName: dataStreamNames) {
                FileHelpers.deleteRecursively(StreamingService.getStreamPath(streamName));
            }
        }

        return result;
    }

    /**
     * POSTs the given JSON to the config endpoint and saves the reply's settings in ConfigStore.
     * On a non-200 code or any caught error it returns before touching the recording session.
     * Otherwise it brings the session in line with the recording and trigger-mode checks.
     */
    public void downloadConfigs(String recordRuleJson) {
        long currentTs = System.currentTimeMillis();
        // The request time is saved before the request is made, so a failed attempt also counts as
        // the last request.
        ConfigStore.storage.preferences.edit().putLong("LAST_CONFIGS_REQUEST_STAMP", currentTs).apply();
        Logger.logInfo("Download configs");

        try {
            URL url = new URL(SdkContext.getApiServerUrl() + "api/getConfigs");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            applySsl(connection, apiConsoleSslContext);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Api-Key", ConfigStore.getApiKey());
            connection.setRequestProperty("Sdk-Version", String.valueOf(258));
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Close");
            connection.setDoInput(true);
            connection.connect();

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            // The caller's JSON is sent as the raw UTF-8 body, unchanged.
            os.write(recordRuleJson.getBytes("UTF-8"));
            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();
            // A non-200 code is logged both locally and as a stream log event, and leaves every
            // stored setting unchanged.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.logInfoTagged("RequestConfigsTask", "Download configs err, code: " + responseCode);
                StreamingService.pushLogEvent("DownloadConfigs: err, code: " + responseCode);
                return;
            }

            JSONObject response = Check.readJson(connection.getInputStream());
            ClientConfigApiResponse body = Check.readConfigsReply(response);
            String message;

            final Context context = this.context;

            // A blocked account with status OK stores the blocking duration, the current time as
            // the start of the block, and the app's version code. None of the other settings are
            // stored in this case.
            if (body.getStatus() == Status.OK && body.data.isBlocked()) {
                Log.e("UserX", response.toString());

                long inactiveTime = body.data.getBlockingDuration();
                ConfigStore.storage.preferences.edit().putLong("ACCOUNT_INACTIVE_TIME", inactiveTime).apply();

                // time stamp now
                long inactiveStartTime = System.currentTimeMillis();
                ConfigStore.storage.preferences.edit().putLong("ACCOUNT_INACTIVE_START_TIME", inactiveStartTime).apply();

                long versionCode = DeviceInfo.getVersionCode(context);
                ConfigStore.storage.preferences.edit().putLong("VERSION_CODE", versionCode).apply();

                message = "Download configs err, code: ACCOUNT_INACTIVE";
                Logger.logInfoTagged("RequestConfigsTask", message);
            } else if (body.getStatus() == Status.OK) {
                // Set account is active
                boolean allowSaveVideo = body.data.allowSaveVideo;
                // Every setting from the reply is written here, one preference edit per key.
                ConfigStore.storage.preferences.edit().putBoolean("ALLOW_SAVE_VIDEO", allowSaveVideo).apply();
                ConfigStore.setFps(body.data.fps);
                ConfigStore.setSendingMethod(body.data.sendingMethod);
                ConfigStore.setCrashlyticsEnabled(body.data.crashlyticsEnabled);
                ConfigStore.setGoogleAnalyticsEnabled(body.data.googleAnalyticsEnabled);
                ConfigStore.setNeedToUploadAppIcon(body.data.needToUploadAppIcon);

                boolean allowRecordSession = body.data.allowRecordSession;
                ConfigStore.storage.preferences.edit().putBoolean("ALLOW_RECORD_SESSION", allowRecordSession).apply();
                boolean manualVideoRecordEnabled = body.data.manualVideoRecordEnabled;
                ConfigStore.storage.preferences.edit().putBoolean("MANUAL_VIDEO_RECORD_ENABLED", manualVideoRecordEnabled).apply();

                ConfigStore.setDebug(body.data.debug);
                ConfigStore.setScreensCompareDisabled(body.data.screensCompareDisabled);
                // Clearing the inactive time to 0 marks the account as active again after an
                // earlier block.
                ConfigStore.storage.preferences.edit().putLong("ACCOUNT_INACTIVE_TIME", 0L).apply();
                ConfigStore.setAllowTriggerMode(body.data.isAllowTriggerMode());

                message = "Download configs success, status: OK";
                Logger.logInfoTagged("RequestConfigsTask", message);
            } else {
                ErrorCode errorCode = body.errorCode;
                // Error status ACCOUNT_INACTIVE stores the same three values as the blocked branch
                // and reads body.data even though the status is not OK.
                if (errorCode == ErrorCode.ACCOUNT_INACTIVE) {
                    Log.e("UserX", response.toString());

                    long inactiveTime = body.data.getBlockingDuration();
                    ConfigStore.storage.preferences.edit().putLong("ACCOUNT_INACTIVE_TIME", inactiveTime).apply();

                    // time stamp now
                    long inactiveStartTime = System.currentTimeMillis();
                    ConfigStore.storage.preferences.edit().putLong("ACCOUNT_INACTIVE_START_TIME", inactiveStartTime).apply();

                    long versionCode = DeviceInfo.getVersionCode(context);
                    ConfigStore.storage.preferences.edit().putLong("VERSION_CODE", versionCode).apply();

                    message = "Download configs err, code: ACCOUNT_INACTIVE";

                    Logger.logInfoTagged("RequestConfigsTask", message);
                } else if (errorCode == ErrorCode.OTHER_ERROR) {
                    // Any other error code falls through both checks with nothing stored or
                    // logged.
                    Log.e("UserX", response.toString());

                    message = "Download configs err, code: OTHER_ERROR";
                    Logger.logInfoTagged("RequestConfigsTask", message);
                }
            }

            // Logged for every branch above, the blocked and error cases included, because only an
            // exception or a non-200 code returns early.
            Logger.logInfo("Download configs success");
            StreamingService.pushLogEvent("DownloadConfigs: success");
        } catch (SSLException e) {
            Logger.logErrorWithCause("RequestConfigsTask", "SSLException!", e);
            return;
        } catch (Exception e) {
            String message = "DownloadConfigs: err, Failed to parse response! Msg:" + e.getMessage();
            Logger.logErrorWithCause("RequestConfigsTask", "Failed to parse response!", e);
            StreamingService.pushLogEvent(message);
            return;
        } catch (OutOfMemoryError e) {
            Logger.logErrorWithCause("RequestConfigsTask", "OutOfMemoryError!", e);
            StreamingService.pushLogEvent("DownloadConfigs: err, OutOfMemoryError!");
            return;
        }

        // The session is adjusted only when it has already been started; otherwise nothing here
        // runs.
        if (RecordingSession.started.get()) {
            RecordingSession session = RecordingSession.instance;
            if (RecordingSession.isRecordingAllowed()) {
                // Starting the session and the tracking only when the tracker is not running
                // avoids a second start of a live session; startSession must run before
                // startTracking.
                if (!((AtomicBoolean) session.tracker.running).get()) {
                    Logger.logInfoTagged("RequestConfigsTask", "initialized session tracking from GetConfigs response");
                    session.startSession();
                    session.startTracking();
                }
            } else {
                // When recording is not allowed, the session is marked stopped and the stream
                // being written is deleted.
                RecordingSession.setStopped(true);
                StreamingService.deleteCurrentStream();
            }

            if (!TriggerMode.isAllowed()) {
                // Cancels the scheduled task and clears the pending value, so a trigger callback
                // queued earlier no longer fires.
                DelayedCallback callback = session.delayedCallback;
                callback.getTask().cancel();
                callback.pending = null;
            }
        }
    }

    /**
     * Uploads saved stream folders in sorted order, up to and including the one named
     * excludeStream, or all of them when none matches. It stops early whenever the
     * ApiJobSender.enabled flag is null or false.
     */
    public void uploadPendingData(final String excludeStream, final boolean needZip) {
        AtomicBoolean shouldContinue = ApiJobSender.enabled;
        // A null flag is treated the same as a false one, so nothing is scanned or sent.
        if (shouldContinue == null || !shouldContinue.get()) {
            Logger.logInfoTagged("UploadSessionTask", "stop data uploading (immediately after doWork), reason: shouldContinue = false");
            return;
        }

        if (needZip) {
            Logger.logInfoTagged("UploadSessionTask", "upload video only");
        }

        final String streamsDir = StreamingService.getStreamDirectory();
        final File streamsFolder = new File(streamsDir);

        List<StreamFolder> files;

        if (streamsFolder.exists()) {
            files = new LinkedList<>();
            File[] contents = streamsFolder.listFiles();

            if (contents != null) {
                for (File item : contents) {
                    String name = item.getName();

                    FileHelpers.sizeOf(item);

                    // Each entry name is expected to be a decimal number; any other name makes
                    // Long.parseLong throw, and that exception leaves this method.
                    files.add(new StreamFolder(name, Long.parseLong(name)));
                }
            }

            // The sort order set by the comparator decides which folders come before excludeStream
            // and so get uploaded.
            Collections.sort(files, new StreamFolderComparator(8));
        } else {
            files = new ArrayList<>();
        }

        // filter files older then 7 days
        ArrayList<StreamFolder> recentStreams = new ArrayList<>();

        for (StreamFolder streamFolder: files) {
            String streamName = streamFolder.name;
            File file;
            boolean folderOld;

            try {
                String path = StreamingService.getStreamPath(streamName);
                // 604800000 ms is 7 × 24 × 3600 × 1000, seven days measured from the folder's
                // last-modified time.
                folderOld = ((file = new File(path)).exists() && System.currentTimeMillis() - file.lastModified() > 604800000L);
            } catch (Exception ex) {
                // If the age check fails, the folder is kept rather than deleted.
                folderOld = false;
                Logger.logWarningTagged("FileUtils", "Error in isOldStreamFolder! Msg: " + ex.getMessage());
            }

            if (folderOld) {
                FileHelpers.deleteRecursively(StreamingService.getStreamPath(streamName));
                Logger.logInfo("old stream removed");
            } else {
                recentStreams.add(streamFolder);
            }
        }

        files = recentStreams;

        ArrayList<StreamFolder> streamsToUpload = new ArrayList<>();

        // The folder matching excludeStream is still added before the loop breaks, and later
        // folders are left for a future call. With folders 1, 2, 3 and excludeStream "2", folders
        // 1 and 2 are sent.
        for (StreamFolder folder: files) {
            streamsToUpload.add(folder);

            if (folder.name.equals(excludeStream)) {
                break;
            }
        }

        if (streamsToUpload.isEmpty()) {
            Logger.logInfo("No data to upload");
            return;
        }

        Logger.logInfo("Streams to upload: " + streamsToUpload.size());

        // Starts at 1, not 0, so the loop runs at least once.
        int result = 1;

        // upload
        int repeatCount = 5;
        int repeatIndex = 0;

        // Up to five attempts, and only a -1 result uses one up; a result of 2 calls uploadStreams
        // again without counting an attempt. The flag is checked again before every call.
        while (result != 0 && repeatIndex < repeatCount) {
            if (shouldContinue.get()) {
                try {
                    Logger.logInfo("trying to upload data. attempts: " + repeatIndex);
                    result = uploadStreams(streamsToUpload, needZip);
                } catch (Exception e) {
                    Logger.logError("Unable to upload data! Msg: " + e.getMessage());
                    // An exception from uploadStreams ends the method at once and does not count
                    // as a retry.
                    return;
                }

                if (result == -1) {
                    repeatIndex++;
                } else {
                    Logger.logInfo("stream successfully uploaded");
                }
            } else {
                Logger.logInfoTagged("UploadSessionTask", "stop data uploading, reason: shouldContinue = false");
                break;
            }
        }
    }

    /**
     * Sends the app icon as a PNG in Base64 inside a JSON body. Reading the response code sends
     * the request; a non-200 code is logged as an error.
     */
    public void uploadAppIcon() {
        Context context = this.context;
        Logger.logInfo("Upload icon");

        try {
            final PackageManager pm = context.getPackageManager();

            // Icon
            Drawable icon = pm.getApplicationIcon(context.getPackageName());

            // Icon base64
            Bitmap iconBitmap = DrawableBitmaps.toBitmap(icon);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect here.
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            byte[] iconByteArr = bytes.toByteArray();
            // Flag 0 is Base64.DEFAULT, which inserts line breaks in the encoded text.
            String encodedIcon = Base64.encodeToString(iconByteArr, 0);

            // Request
            UploadAppIconRequest reqBody = new UploadAppIconRequest(context, encodedIcon);

            // Send request
            URL url = new URL(SdkContext.getApiServerUrl() + "api/uploadAppIcon");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The icon goes to the API server through the console SSL context, as the config
            // request does.
            applySsl(connection, apiConsoleSslContext);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Api-Key", ConfigStore.getApiKey());
            connection.setRequestProperty("Sdk-Version", String.valueOf(258));
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Close");
            connection.setDoInput(true);
            connection.connect();

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            // The request object is turned into JSON text and sent as the UTF-8 body.
            os.write(Check.toJson(reqBody).getBytes("UTF-8"));
            os.flush();
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.logError("Upload icon error " + responseCode);
                return;
            }

            Logger.logInfo("Upload icon success");
        } catch (SSLException e) {
            Logger.logErrorWithCause("UploadIconTask", "SSLException!", e);
        } catch (Exception | OutOfMemoryError e) {
            Logger.logThrowable("UploadIconTask", e);
        }
    }
}
