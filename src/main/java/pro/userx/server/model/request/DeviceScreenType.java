/*
 * Names the kinds of screen a screen event can report as its screenType.
 */
package pro.userx.server.model.request;

public enum DeviceScreenType {
    ACTIVITY,
    FRAGMENT,
    DRAWER_LAYOUT,
    MODAL,
    MENU
}
