package tasks;

/** The actions the alarm and job services run, by the name their "ACTION" extra carries. */
public final class TaskActions {
    public static final int UPLOAD_SESSION = 0;
    public static final int REQUEST_CONFIGS = 1;
    public static final int UPLOAD_APP_ICON = 2;
    private static final String[] NAMES = {"UPLOAD_SESSION", "REQUEST_CONFIGS", "UPLOAD_APP_ICON"};

    /** -1 for a null or unknown name. */
    public static int parse(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static String nameOf(int action) {
        return action >= 0 && action < NAMES.length ? NAMES[action] : "UNKNOWN";
    }
}
