package pro.userx.server.model.response;

/** The capture quality; the value is the largest factor a screenshot is scaled down by. */
public enum VideoQuality {
    HIGH(2f),
    MEDIUM(4f),
    LOW(6f);

    private final float value;

    VideoQuality(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
