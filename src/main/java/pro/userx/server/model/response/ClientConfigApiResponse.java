/*
 * Models the configuration reply as the inherited status and error code plus a Data object of
 * feature flags, a frame rate and a sending method.
 */
package pro.userx.server.model.response;

/** The reply of api/getConfigs; its data is always there, empty when the reply has none. */
public final class ClientConfigApiResponse extends BaseApiResponse<ClientConfigApiResponse.Data> {
    /**
     * Because data is created here, a reply whose data is never set still reads as defaults: every
     * flag false, blockingDuration and fps zero, and sendingMethod null.
     */
    public ClientConfigApiResponse() {
        data = new Data();
    }

    public static final class Data {
        public boolean blocked;
        public long blockingDuration;
        public boolean allowTriggerMode;
        public boolean allowSaveVideo;
        public boolean crashlyticsEnabled;
        public boolean googleAnalyticsEnabled;
        public boolean needToUploadAppIcon;
        public boolean allowRecordSession;
        public boolean manualVideoRecordEnabled;
        public boolean debug;
        public boolean screensCompareDisabled;
        public int fps;
        public String sendingMethod;

        public boolean isBlocked() {
            return blocked;
        }

        public long getBlockingDuration() {
            return blockingDuration;
        }

        public boolean isAllowTriggerMode() {
            return allowTriggerMode;
        }
    }
}
