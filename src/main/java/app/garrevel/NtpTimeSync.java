/*
 * Gets network time from a single SNTP exchange, then answers time queries from a stored pair of
 * server time and device uptime. syncWithNtp sends one UDP request, checks the reply, stores the
 * result in the static syncState and then saves it to diskCache. isInitialized accepts either the
 * in-memory sync flag or a disk cache that passes a check against the current uptime. now()
 * requires isInitialized and moves the stored server time forward by the uptime that has passed
 * since the sync.
 */
package app.garrevel;

import android.os.SystemClock;
import android.util.Log;

import cache.SntpDiskCache;
import core.Logger;
import prefs.SntpPrefs;
import sntp.SyncState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class NtpTimeSync {
    public static final float maxRootDelay;
    public static final float maxRootDispersion;
    public static final SntpDiskCache diskCache;
    public static final NtpTimeSync instance;
    public static final SyncState syncState;
    /**
     * Both limits are in milliseconds: replies whose computed round-trip delay is 750 or more are
     * rejected, and the socket waits up to 30 seconds for a reply.
     */
    public static int maxResponseDelay = 750;
    public static int timeoutMillis = 30000;
    public String ntpHost;

    static {
        NtpTimeSync clock = new NtpTimeSync();
        clock.ntpHost = "1.us.pool.ntp.org";
        instance = clock;

        SntpDiskCache cache = new SntpDiskCache('\0', 22);
        cache.store = null;
        diskCache = cache;

        SyncState state = new SyncState(21, false);
        state.deviceUptime = new AtomicLong();
        state.sntpTime = new AtomicLong();
        state.synced = new AtomicBoolean(false);
        syncState = state;

        // These limits are compared with the raw root delay and root dispersion fields after each
        // is divided by 65.536.
        maxRootDelay = 100;
        maxRootDispersion = 100;
    }

    /**
     * The cache check passes only when the store exists, cached_boot_time is nonzero and the
     * current uptime is not below cached_device_uptime. A missing store or a zero boot time leaves
     * bootTimeChanged true, so the method returns false.
     */
    public static boolean isInitialized() {
        if (((AtomicBoolean) syncState.synced).get()) {
            return true;
        }
        SntpDiskCache cache = diskCache;
        boolean sntpCacheValid = !cache.isStoreMissing();
        boolean bootTimeChanged = true;
        if (sntpCacheValid) {
            long bootTime = ((SntpPrefs) cache.store).prefs.getLong("cached_boot_time", 0);
            if (bootTime != 0) {
                // 現在の起動経過時間がキャッシュ値より小さければ再起動されている
                bootTimeChanged = SystemClock.elapsedRealtime() < (cache.isStoreMissing() ? 0 : ((SntpPrefs) cache.store).prefs.getLong("cached_device_uptime", 0));
                // Example: cached uptime 500000 and current uptime 120000 give bootTimeChanged
                // true, so the cache is ignored.
                Logger.logInfoTagged("DiskCacheClient", "---- boot time changed " + bootTimeChanged);
            }
        }

        return !bootTimeChanged;
    }

    public static Date now() {
        if (!isInitialized()) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }

        SyncState state = syncState;
        // In-memory values win once a sync has succeeded. Otherwise the disk cache is read, and a
        // missing store yields 0.
        long cachedSntpTime = ((AtomicBoolean) state.synced).get()
                ? ((AtomicLong) state.sntpTime).get()
                : (diskCache.isStoreMissing() ? 0 : ((SntpPrefs) diskCache.store).prefs.getLong("cached_sntp_time", 0));

        // Zero counts as absent, so a cache entry that was never written fails here instead of
        // producing a time near the epoch.
        if (cachedSntpTime == 0) {
            throw new RuntimeException("expected SNTP time from last boot to be cached. couldn't find it.");
        }

        long cachedDeviceUptime = ((AtomicBoolean) state.synced).get()
                ? ((AtomicLong) state.deviceUptime).get()
                : (diskCache.isStoreMissing() ? 0 : ((SntpPrefs) diskCache.store).prefs.getLong("cached_device_uptime", 0));

        if (cachedDeviceUptime == 0) {
            throw new RuntimeException("expected device time from last boot to be cached. couldn't find it.");
        }

        // Example: cachedSntpTime T, cached uptime 10000 and current uptime 15000 give T + 5000.
        return new Date(cachedSntpTime + (SystemClock.elapsedRealtime() - cachedDeviceUptime));
    }

    public final void syncWithNtp() throws IOException {
        String host = this.ntpHost;
        // The check runs outside the lock, so two callers that both see false can each send a
        // request; the lock below makes them take turns.
        if (isInitialized()) {
            Logger.logInfoTagged("SyncTime", "---- TrueTime already initialized from previous boot/init");
            return;
        }

        SyncState state = syncState;
        float maxRootDelay = NtpTimeSync.maxRootDelay;
        float maxRootDispersion = NtpTimeSync.maxRootDispersion;
        int maxServerResponseDelay = NtpTimeSync.maxResponseDelay;
        int timeoutInMillis = NtpTimeSync.timeoutMillis;

        DatagramSocket socket = null;

        synchronized (state) {
            try {
                // One 48-byte buffer carries the request and is then overwritten by the response,
                // so all reads below see the server's bytes.
                byte[] buffer = new byte[48];

                InetAddress address = InetAddress.getByName(host);

                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

                buffer[0] = 27;//NTP送信リクエストメッセージのフォーマット設定

                // Wall-clock time goes into the request, while elapsedRealtime measures the round
                // trip with a clock unaffected by wall-clock changes.
                long requestTicks = System.currentTimeMillis();//エポック時刻からのミリ秒
                long requestTime = SystemClock.elapsedRealtime();
                SyncState.writeTimestamp(requestTicks, buffer);

                socket = new DatagramSocket();

                socket.setSoTimeout(timeoutInMillis);//タイムアウトの設定
                socket.send(request);//サーバにUDP経由でリクエストを送信

                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);//受信パケットの応答を待ち受ける

                long responseTime = SystemClock.elapsedRealtime();//応答受信時の起動からの経過時間

                // Offset 24 holds the request timestamp as the server echoes it, so it should
                // match requestTicks.
                long originTime = SyncState.readTimestamp(24, buffer);//サーバから返されたリクエスト送信時刻
                long receiveTime = SyncState.readTimestamp(32, buffer);//サーバのリクエスト受信時刻
                long transmitTime = SyncState.readTimestamp(40, buffer);//メッセージ送信完了時の応答サーバ時刻

                // Example: requestTicks 1000000, requestTime 5000 and responseTime 5120 give
                // deviceTime 1000120, the wall-clock time at receipt derived from the monotonic
                // round trip.
                long deviceTime = responseTime - requestTime + requestTicks;

                // storeResponse receives the values in this index order: origin, receive,
                // transmit, deviceTime, raw root delay, raw root dispersion, stratum, response
                // uptime. Slots 4 to 6 are filled as each check passes.
                long[] timeOffsets = new long[]{originTime, receiveTime, transmitTime, deviceTime, 0, 0, 0, responseTime};
                timeOffsets[4] = SyncState.readUnsignedInt(4, buffer);
                double rootDelay = timeOffsets[4] / 65.536;
                if (rootDelay > maxRootDelay) {

                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                            "root_delay", (float) rootDelay, maxRootDelay);
                }

                timeOffsets[5] = SyncState.readUnsignedInt(8, buffer);

                double rootDispersion = timeOffsets[5] / 65.536;
                if (rootDispersion > maxRootDispersion) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("Invalid response from NTP server. %s violation. %f [actual] > %f [expected]",
                            "root_dispersion", (float) rootDispersion, maxRootDispersion);
                }

                // Only the low three bits of the first byte are kept, and just values 4 and 5 are
                // accepted.
                byte mode = (byte) (buffer[0] & 0x7);
                if (mode != 4 && mode != 5) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("untrusted mode value for TrueTime: " + mode);
                }

                // The mask reads the byte as unsigned, so only strata 1 to 15 pass.
                int stratum = buffer[1] & 255;
                timeOffsets[6] = stratum;
                if (stratum < 1 || stratum > 15) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("untrusted stratum value for TrueTime: " + stratum);
                }

                // The top two bits of the first byte are the leap field, and a value of 3 is
                // rejected.
                byte leap = (byte) ((buffer[0] >> 6) & 0x3);
                if (leap == 3) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("unsynchronized server responded for TrueTime");
                }

                // The delay is the round trip minus the server's own processing time. Example:
                // deviceTime minus origin of 200 and transmit minus receive of 20 give 180, which
                // is below 750 and passes.
                double delay = Math.abs((deviceTime - originTime) - (transmitTime - receiveTime));
                if (delay >= maxServerResponseDelay) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("%s too large for comfort %f [actual] >= %f [expected]",
                            "server_response_delay", (float) delay, maxServerResponseDelay);
                }

                // The echoed origin is compared with the current wall clock, so a reply to a
                // request older than 10 seconds fails.
                long timeElapsedSinceRequest = Math.abs(originTime - System.currentTimeMillis());
                if (timeElapsedSinceRequest >= 10000L) {
                    throw new androidx.datastore.preferences.protobuf.InvalidNtpServerResponseException("Request was sent more than 10 seconds back "
                            + timeElapsedSinceRequest);
                }

                Logger.logInfoTagged("e1", "---- SNTP successful response from " + host);

                state.storeResponse(timeOffsets);
                // Set only once the response is stored, so now() never sees synced without a time.
                ((AtomicBoolean) state.synced).set(true);
            } catch (Exception e) {
                String message = "---- SNTP request failed for " + host;
                if (Logger.debugEnabled) {
                    Log.i("Tracker:".concat("e1"), message);
                }
                // Any failure leaves synced false and reaches the caller. The finally block still
                // closes the socket.
                throw e;
            } finally {
                if (socket != null) {
                    socket.close();
                }
            }
        }

        // The state is saved only after a successful sync. An early return from the initialized
        // check skips saving.
        synchronized (NtpTimeSync.class) {
            if (((AtomicBoolean) syncState.synced).get()) {//同期に成功したら
                NtpTimeSync.diskCache.save(syncState);//同期状態をキャッシュに書き込む
            } else {
                Logger.logInfoTagged("SyncTime", "---- SNTP client not available. not caching TrueTime info in disk");
            }
        }
    }
}
