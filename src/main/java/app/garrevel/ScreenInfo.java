/*
 * Holds one reported screen. Every field but sameScreen and manual is fixed by the constructors,
 * and those two start false and may be set afterwards. toString prints only the parent's name, so
 * a chain of parents is never printed in full.
 */
package app.garrevel;

import pro.userx.server.model.request.DeviceScreenType;

/**
 * One reported screen. parent is the screen a dialog, menu or popup is shown over.
 */
public final class ScreenInfo {
    public final String name;
    public final String title;
    public final String className;
    public final DeviceScreenType type;
    public final ScreenInfo parent;
    public final long timestamp;
    public boolean sameScreen;
    public boolean manual;

    public ScreenInfo(String name, String title, String className, DeviceScreenType type, long timestamp) {
        // A screen with no parent, such as a top-level activity screen.
        this(name, title, className, type, null, timestamp);
    }

    public ScreenInfo(String name, String title, String className, DeviceScreenType type, ScreenInfo parent, long timestamp) {
        this.name = name;
        this.title = title;
        this.className = className;
        this.type = type;
        this.parent = parent;
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "ScreenInfo{name='" + name + "', title='" + title + "', className='" + className + "', type=" + type
                + ", parent=" + (parent == null ? null : parent.name) + ", timestamp=" + timestamp
                + ", sameScreen=" + sameScreen + ", manual=" + manual + '}';
    }
}
