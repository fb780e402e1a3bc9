/*
 * Checks the recording SDK's core under Robolectric against a local RecordingServer stub that
 * accepts only one API key. The tests cover session start, config download, upload tasks sent as
 * jobs or alarms, stream upload and cleanup, SNTP time sync, stream event lines and crash
 * handling. setUp points the stored API and upload URLs at the stub and marks the session as not
 * started, stopped and with no open stream. Background work runs on Scheduler's shared executor,
 * and drain waits for an empty task queued behind it before results are checked. Jobs are
 * identified by 2147483147 minus the task action.
 */
package app.garrevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.PersistableBundle;
import android.util.Base64;

import androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobService;

import config.ConfigStore;
import core.Scheduler;
import pro.userx.Bounds;
import pro.userx.SdkContext;
import pro.userx.server.job.ApiJobService;
import pro.userx.server.alarm.ApiAlarmService;
import pro.userx.streaming.events.SystemEventStreamEvent;
import pro.userx.stub.RecordingServer;
import sntp.SyncState;
import tasks.TaskActions;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingCoreTest {
    /** Keeps the id of each job that a service finishes. */
    @Implements(JobService.class)
    public static class FinishedJobs extends ShadowJobService {
        /**
         * Static so that ids from any service instance land in it. It is never cleared, so only
         * the test that installs this shadow reads it.
         */
        static final List<Integer> ids = new CopyOnWriteArrayList<>();

        @Implementation
        protected void jobFinished(JobParameters params, boolean wantsReschedule) {
            // Replaces the shadow's usual bookkeeping with recording the id, so the test can tell
            // which job each call finished.
            ids.add(params.getJobId());
        }
    }

    /**
     * The key the stub accepts. A request carrying any other key gets 403, as the upload test
     * shows.
     */
    private static final String KEY = "test-key";
    private Application app;
    private RecordingServer server;
    private String url;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Gives the package an icon, so the icon upload has an image to encode.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.RED));
        // Port 0 lets the stub pick a free port, which port() then reports.
        server = new RecordingServer(0, KEY);
        server.start();
        url = "http://127.0.0.1:" + server.port();
        ConfigStore.load(app);
        SdkContext.init(app);
        // commit writes synchronously, so the SDK sees the key and URLs as soon as it starts.
        ConfigStore.storage.preferences.edit().putString("API_KEY", KEY).putString("API_SERVER_URL", url)
                .putString("UPLOAD_SERVER_URL", url).commit();
        // Every test begins with no session started, recording stopped and no stream name.
        RecordingSession.started.set(false);
        RecordingSession.setStopped(true);
        StreamingService.name = null;
    }

    @After
    public void tearDown() {
        // Puts back a 30 s SNTP timeout after a test that shortens it to 100 ms.
        NtpTimeSync.timeoutMillis = 30000;
        server.stop();
    }

    private static void drain() throws Exception {
        // Waits up to 20 s for an empty task submitted behind the work under test.
        Scheduler.instance.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Runs the pending job of id through ApiJobService and waits for its task. */
    private ApiJobService runJob(int id) throws Exception {
        // Reuses the pending job's extras, so the service sees the action the sender stored there.
        JobInfo job = jobs().getPendingJob(id);
        ApiJobService service = Robolectric.buildService(ApiJobService.class).create().get();
        // Parameters are built directly from the id and extras, and the other arguments are left
        // null, 0 or false.
        service.onStartJob(new JobParameters(null, null, id, job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The job's work runs on the executor, so results are only checked after drain.
        drain();
        return service;
    }

    /**
     * Lays out a stream directory with a meta.stream text file and, optionally, a screens.bin
     * file.
     */
    private static File stream(String name, String meta, String screens) throws IOException {
        File dir = new File(StreamingService.getStreamPath(name));
        dir.mkdirs();
        Files.write(new File(dir, "meta.stream").toPath(), meta.getBytes(StandardCharsets.UTF_8));
        if (screens != null) {
            Files.write(new File(dir, "screens.bin").toPath(), screens.getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /**
     * Lines written so far to a stream's meta.stream file.
     */
    private static List<String> lines(String stream) throws IOException {
        return Files.readAllLines(new File(StreamingService.getStreamPath(stream), "meta.stream").toPath());
    }

    /** An SNTP responder on 127.0.0.1:123 whose clock runs offsetMs ahead; each reply gets the (offset, byte) pairs of patch. */
    private static DatagramSocket sntp(long offsetMs, AtomicReference<int[]> patch) throws IOException {
        // Binds the standard SNTP port on loopback; the SDK is pointed at 127.0.0.1.
        DatagramSocket socket = new DatagramSocket(123, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    // Each request and reply is a 48-byte packet.
                    byte[] request = new byte[48];
                    DatagramPacket packet = new DatagramPacket(request, 48);
                    socket.receive(packet);
                    byte[] reply = new byte[48];
                    reply[0] = 0x1C;
                    reply[1] = 1;
                    // Echoes the request's bytes 40-47 at offset 24, then writes the shifted clock
                    // with writeTimestamp. It copies bytes 40-47 of the reply to offset 32, so
                    // those two fields hold the same value.
                    System.arraycopy(request, 40, reply, 24, 8);
                    SyncState.writeTimestamp(System.currentTimeMillis() + offsetMs, reply);
                    System.arraycopy(reply, 40, reply, 32, 8);
                    int[] p = patch.get();
                    // Patch pairs are applied last and override anything set above. An empty array
                    // leaves the reply unchanged.
                    for (int i = 0; i < p.length; i += 2) {
                        reply[p[i]] = (byte) p[i + 1];
                    }
                    socket.send(new DatagramPacket(reply, 48, packet.getSocketAddress()));
                } catch (IOException closed) {
                    // receive throws once try-with-resources closes the socket, which ends the
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread, so a blocked receive cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    @Test
    public void startRequestsConfigsStartsSessionAndSyncsTime() throws Exception {
        // The stub's config answer allows recording and asks for the app icon.
        server.configs.put("allowRecordSession", true).put("needToUploadAppIcon", true);
        ((AtomicBoolean) NtpTimeSync.syncState.synced).set(false);
        // Time is marked unsynced and the SDK is pointed at the local responder, so start performs
        // a real sync.
        NtpTimeSync.instance.ntpHost = "127.0.0.1";
        // The responder stays open only while start runs and drain waits for the queued work.
        try (DatagramSocket ignored = sntp(0, new AtomicReference<>(new int[0]))) {
            RecordingSession.start(app, KEY, url, url + "/");
            drain();
        }
        // Start installs the crash handler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertSame(app, RecordingSession.getContext());
        assertEquals(1, server.received("/api/getConfigs", 200).size());
        assertTrue(RecordingSession.isRecording());
        assertTrue(new File(StreamingService.getStreamPath(StreamingService.name)).isDirectory());
        assertTrue(NtpTimeSync.isInitialized());
        // The icon upload was scheduled as the job with id 2147483147 minus UPLOAD_APP_ICON, and
        // running it sends the icon.
        runJob(2147483147 - TaskActions.UPLOAD_APP_ICON);
        assertEquals(1, server.received("/api/uploadAppIcon", 200).size());
    }

    @Test
    public void startAsksNoIconWhenConfigsDoNotWantIt() throws Exception {
        server.configs.put("needToUploadAppIcon", false);
        // No responder runs in this test, so a 100 ms timeout keeps the sync attempt short.
        NtpTimeSync.timeoutMillis = 100;
        RecordingSession.start(app, KEY, url, url + "/");
        drain();
        assertEquals(1, server.received("/api/getConfigs", 200).size());
        // No icon job is pending when the configs say no icon is needed.
        assertNull(jobs().getPendingJob(2147483147 - TaskActions.UPLOAD_APP_ICON));
    }

    @Test
    public void refusedJobGoesByAlarmToAlarmServiceThatUploadsIcon() throws Exception {
        Robolectric.buildService(ApiAlarmService.class, new Intent()).create().startCommand(0, 1);
        // The JobScheduler shadow refuses this job id, so the sender has to fall back to an alarm.
        shadowOf(jobs()).failOnJob(2147483147 - TaskActions.UPLOAD_APP_ICON);
        ApiJobSender.send(app, TaskActions.UPLOAD_APP_ICON, new PersistableBundle());
        // The alarm's PendingIntent targets ApiAlarmService.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ApiAlarmService.class.getName(), alarm.getComponent().getClassName());
        // Delivers the saved intent with startId 2. After its task, the service stops itself with
        // that same id.
        ApiAlarmService service = Robolectric.buildService(ApiAlarmService.class, alarm).create().startCommand(0, 2).get();
        drain();
        assertEquals(2, shadowOf(service).getStopSelfId());
        List<RecordingServer.Received> icons = server.received("/api/uploadAppIcon", 200);
        assertEquals(1, icons.size());
        // The upload body is JSON holding the package name and a Base64 icon that decodes to some
        // bytes.
        JSONObject body = new JSONObject(new String(icons.get(0).body, StandardCharsets.UTF_8));
        assertEquals(app.getPackageName(), body.getString("appPackage"));
        assertTrue(Base64.decode(body.getString("icon"), Base64.DEFAULT).length > 0);
    }

    @Test
    public void jobSenderSchedulesAndJobServiceUploadsThenFinishes() throws Exception {
        // A stream with one meta line and no screens file.
        File dir = stream("1700000000000", "{\"a\":1}\n", null);
        ApiJobSender.send(app, TaskActions.UPLOAD_SESSION, new PersistableBundle());
        // UPLOAD_SESSION is scheduled as job 2147483147 with its action name in the extras. No
        // alarm is set because the job was accepted.
        assertEquals("UPLOAD_SESSION", jobs().getPendingJob(2147483147).getExtras().getString("ACTION"));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        // The service reports the job finished, the meta file is uploaded byte for byte, and the
        // stream directory is deleted.
        assertTrue(shadowOf(runJob(2147483147)).getIsJobFinished());
        assertEquals("{\"a\":1}\n", new String(server.received("/api/uploadSessionV2", 200).get(0).body, StandardCharsets.UTF_8));
        assertFalse(dir.exists());
    }

    @Test
    @Config(shadows = FinishedJobs.class)
    public void jobsRunningAtOnceEachFinishTheirOwn() throws Exception {
        // A single service instance handles both jobs, so each must be finished with its own
        // parameters.
        ApiJobService service = Robolectric.buildService(ApiJobService.class).create().get();
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies the executor with a task held on the latch while both jobs are started.
        Scheduler.instance.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (int action : new int[] {TaskActions.UPLOAD_SESSION, TaskActions.REQUEST_CONFIGS}) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("ACTION", TaskActions.nameOf(action));
            // Job id is 2147483147 minus the action, and the expected ids show these two as
            // 2147483147 and 2147483146.
            service.onStartJob(new JobParameters(null, null, 2147483147 - action, extras, null, null, 0, false, false, false, null, null, null));
        }
        hold.countDown();
        drain();
        // Each job is finished under its own id, in the order the jobs were started.
        assertEquals(Arrays.asList(2147483147, 2147483146), FinishedJobs.ids);
    }

    @Test
    public void uploadStreamsSendsMetaThenVideoDropsOldAndRetries() throws Exception {
        File first = stream("1700000000000", "m1\n", "s1");
        File second = stream("1700000000001", "m2\n", null);
        File old = stream("1600000000000", "old\n", "old");
        // Backdates the third stream's directory by 8 days.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        ServerSyncTask task = new ServerSyncTask(app);
        // Expected outcome: both current meta files go in one upload, in name order, with the
        // first stream's name as the StreamName header. Next comes the first stream's screens file
        // as a video upload. The 8-day-old stream is deleted unsent, since only two requests reach
        // the server.
        task.uploadPendingData(null, false);
        RecordingServer.Received meta = server.received("/api/uploadSessionV2", 200).get(0);
        assertEquals("m1\nm2\n", new String(meta.body, StandardCharsets.UTF_8));
        assertEquals("1700000000000", meta.headers.getFirst("StreamName"));
        assertEquals("258", meta.headers.getFirst("Sdk-Version"));
        assertEquals("ANDROID", meta.headers.getFirst("OSName"));
        assertNotNull(meta.headers.getFirst("DeviceIdV2"));
        assertArrayEquals("s1".getBytes(StandardCharsets.UTF_8), server.received("/api/uploadVideo", 200).get(0).body);
        assertFalse(first.exists() || second.exists() || old.exists());
        assertEquals(2, server.requests.size());

        // When the stub refuses video, no further successful meta or video upload is recorded, yet
        // the stream is still deleted.
        server.canUploadVideo = false;
        File refused = stream("1700000000002", "m3\n", "s3");
        task.uploadPendingData(null, false);
        assertEquals(2, server.received("/api/uploadSessionV2", 200).size());
        assertEquals(1, server.received("/api/uploadVideo", 200).size());
        assertFalse(refused.exists());

        // A wrong key gets 403: five meta attempts are recorded and the stream is kept for a later
        // run. setUp restores the key for the next test.
        ConfigStore.storage.preferences.edit().putString("API_KEY", "wrong").commit();
        File kept = stream("1700000000003", "m4\n", null);
        task.uploadPendingData(null, false);
        assertEquals(5, server.received("/api/uploadSessionV2", 403).size());
        assertTrue(kept.exists());
    }

    @Test
    public void downloadConfigsStoresSettingsAndStartsOrStopsSession() throws Exception {
        // Configs allowing recording at 3 fps with debug on. started is set so that the download
        // can begin recording.
        server.configs.put("allowRecordSession", true).put("fps", 3).put("debug", true);
        RecordingSession.started.set(true);
        // The session held by CrashHandlerInstaller, whose tracker should be running after the
        // download.
        RecordingSession session = CrashHandlerInstaller.instance;
        ServerSyncTask task = new ServerSyncTask(app);
        // Each config value is stored in preferences together with the time of the request.
        task.downloadConfigs("{}");
        SharedPreferences prefs = ConfigStore.storage.preferences;
        assertTrue(prefs.getBoolean("ALLOW_RECORD_SESSION", false));
        assertEquals(3, prefs.getInt("FPS", 0));
        assertTrue(prefs.getBoolean("DEBUG", false));
        assertTrue(prefs.getLong("LAST_CONFIGS_REQUEST_STAMP", 0) > 0);
        assertTrue(session.tracker.running.get() && RecordingSession.isRecording());
        String stream = StreamingService.name;
        assertNotNull(stream);

        // A blocked account with a 60 s duration. The download stores the block length and start,
        // stops recording, clears the stream name and deletes that stream's directory.
        server.configs.put("blocked", true).put("blockingDuration", 60000L);
        task.downloadConfigs("{}");
        assertEquals(60000L, prefs.getLong("ACCOUNT_INACTIVE_TIME", 0));
        assertTrue(prefs.getLong("ACCOUNT_INACTIVE_START_TIME", 0) > 0);
        assertTrue(prefs.contains("VERSION_CODE"));
        assertFalse(RecordingSession.isRecordingAllowed() || RecordingSession.isRecording());
        assertNull(StreamingService.name);
        assertFalse(new File(StreamingService.getStreamPath(stream)).exists());
    }

    @Test
    public void sntpRejectsBadRepliesAndSetsTimeFromValidOne() throws Exception {
        ((AtomicBoolean) NtpTimeSync.syncState.synced).set(false);
        // Time is marked unsynced and pointed at the local responder, so each call below asks it
        // again.
        NtpTimeSync.instance.ntpHost = "127.0.0.1";
        // Each patch fails one check: root delay and dispersion of 7 s, client mode 3, stratum 0 and 16,
        // leap 3, a receive time far before the transmit time, an originate time far from now.
        String[] checks = {"root_delay", "root_dispersion", "mode", "stratum", "stratum", "unsynchronized",
                "server_response_delay", "10 seconds"};
        int[][] patches = {{5, 7}, {9, 7}, {0, 0x1B}, {1, 0}, {1, 16}, {0, 0xDC}, {32, 0}, {24, 0, 32, 0}};
        AtomicReference<int[]> patch = new AtomicReference<>();
        // The responder's clock runs 60 s ahead, so an accepted reply moves the SDK clock forward
        // by that amount.
        try (DatagramSocket ignored = sntp(60000L, patch)) {
            for (int i = 0; i < patches.length; i++) {
                // Each patched reply must be rejected with a message naming the failed check, and
                // time must stay uninitialized.
                patch.set(patches[i]);
                try {
                    NtpTimeSync.instance.syncWithNtp();
                    fail(checks[i]);
                } catch (InvalidNtpServerResponseException expected) {
                    assertTrue(expected.getMessage(), expected.getMessage().contains(checks[i]));
                }
                assertFalse(NtpTimeSync.isInitialized());
            }
            // An unpatched reply passes every check.
            patch.set(new int[0]);
            NtpTimeSync.instance.syncWithNtp();
        }
        assertTrue(NtpTimeSync.isInitialized());
        // SDK time should be within 2 s of the local clock plus 60 s.
        assertEquals(System.currentTimeMillis() + 60000L, NtpTimeSync.now().getTime(), 2000);
    }

    @Test
    public void streamEventsAreWrittenAsJsonLinesToTheOpenStream() throws Exception {
        // Opens a stream by name, so pushed events have a file to append to.
        StreamingService.name = "1700000000000";
        new File(StreamingService.getStreamPath("1700000000000")).mkdirs();
        HashMap<String, String> data = new HashMap<>();
        data.put("level", "50");
        // Becomes the first JSON line, with type SYSTEM_EVENT, the tick and the data map.
        StreamingService.pushEvent(new SystemEventStreamEvent(123, "BATTERY_STATUS", data));
        RecordingSession.started.set(true);
        // With started set, tracking begins and recordGesture can write a TOUCH line.
        CrashHandlerInstaller.instance.startTracking();
        EventBucket bucket = new EventBucket(0);
        bucket.events.add(new TouchPoint(5L, 10, 20));
        // A one-point tap on a view of class Keyboard with empty bounds. The line records the
        // kind, view class, point ticks and screen orientation.
        CrashHandlerInstaller.instance.recordGesture(bucket, new NativeViewInfo("", "Keyboard", "", false, false, new Bounds(), 0), GestureType.TAP);
        // With the stream name cleared, the log event is not written, so the file keeps exactly
        // two lines.
        StreamingService.name = null;
        StreamingService.pushLogEvent("dropped");

        List<String> lines = lines("1700000000000");
        assertEquals(2, lines.size());
        JSONObject system = new JSONObject(lines.get(0));
        assertEquals("SYSTEM_EVENT", system.getString("type"));
        assertEquals(123, system.getLong("tick"));
        assertEquals("50", system.getJSONObject("data").getString("level"));
        JSONObject touch = new JSONObject(lines.get(1));
        assertEquals("TOUCH", touch.getString("type"));
        assertEquals("TAP", touch.getString("kind"));
        assertEquals("Keyboard", touch.getString("viewClass"));
        assertEquals(5, touch.getJSONArray("points").getJSONObject(0).getLong("tick"));
        assertEquals("PORTRAIT", touch.getString("screenOrientation"));
    }

    @Test
    public void crashIsLoggedToStreamThenHandedOnAndTrustStoresStayUnused() throws Exception {
        // The default handler is expected to already be a CrashHandler, with an installer instance
        // present.
        assertNotNull(CrashHandlerInstaller.instance);
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(crashHandler instanceof CrashHandler);
        // Swaps the previous handler for a recorder and restores it in finally, so the real one
        // never sees the test crash.
        Thread.UncaughtExceptionHandler saved = DefaultHandlerHolder.previousHandler;
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        DefaultHandlerHolder.previousHandler = (thread, error) -> handedOn.set(error);
        StreamingService.name = "1700000000000";
        new File(StreamingService.getStreamPath("1700000000000")).mkdirs();
        IllegalStateException crash = new IllegalStateException("boom");
        try {
            // Calling the handler directly writes a LOG line containing the message to the open
            // stream, then passes the same throwable on.
            crashHandler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            DefaultHandlerHolder.previousHandler = saved;
        }
        assertSame(crash, handedOn.get());
        JSONObject log = new JSONObject(lines("1700000000000").get(0));
        assertEquals("LOG", log.getString("name"));
        assertTrue(log.getJSONObject("data").getString("message").contains("boom"));

        // A new sync task has both SSL contexts null.
        ServerSyncTask task = new ServerSyncTask(app);
        assertNull(task.apiConsoleSslContext);
        assertNull(task.apiCloudSslContext);
    }
}
