package pro.userx.server.model.response;

/** The data of an upload reply. */
public final class UploadMetaApiResponse {
    public boolean canUploadVideo;

    public boolean isCanUploadVideo() {
        return canUploadVideo;
    }
}
