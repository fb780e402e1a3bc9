// Stand-in for the in-app messaging model's dismiss types.
package fiammodel;

public enum DismissType {
    UNKNOWN_DISMISS_TYPE
}
