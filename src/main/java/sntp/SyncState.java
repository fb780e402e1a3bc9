package sntp;

import java.util.concurrent.atomic.AtomicLong;

/** The last SNTP sync: server time, the device uptime it was taken at, and whether it succeeded. */
public final class SyncState {
    private static final long NTP_EPOCH_OFFSET_SECONDS = 2208988800L;
    public Object deviceUptime;
    public Object sntpTime;
    public Object synced;

    public SyncState(int kind, boolean unused) {
    }

    /** Writes ms since 1970 as an NTP timestamp into the transmit field (offset 40). */
    public static void writeTimestamp(long millis, byte[] buffer) {
        long seconds = millis / 1000L + NTP_EPOCH_OFFSET_SECONDS;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[40 + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[44 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    /** Reads the NTP timestamp at offset as ms since 1970. */
    public static long readTimestamp(int offset, byte[] buffer) {
        long seconds = readUnsignedInt(offset, buffer);
        long fraction = readUnsignedInt(offset + 4, buffer);
        return (seconds - NTP_EPOCH_OFFSET_SECONDS) * 1000L + fraction * 1000L / 0x100000000L;
    }

    public static long readUnsignedInt(int offset, byte[] buffer) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    /** times: originate, receive, transmit, device time at reply, ..., uptime at reply (7). */
    public void storeResponse(long[] times) {
        long offset = ((times[1] - times[0]) + (times[2] - times[3])) / 2;
        ((AtomicLong) sntpTime).set(times[3] + offset);
        ((AtomicLong) deviceUptime).set(times[7]);
    }
}
