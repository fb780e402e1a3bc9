/*
 * Names the type each stream event passes to its base class, for example SCREEN for a screen
 * change.
 */
package pro.userx.streaming.events;

public enum StreamEventType {
    ACTIVITY,
    TOUCH,
    SCREEN,
    SYSTEM_EVENT
}
