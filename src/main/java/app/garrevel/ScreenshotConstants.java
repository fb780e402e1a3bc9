/*
 * Holds one shared DispatchAction instance, built with the argument 3, as a static constant.
 */
package app.garrevel;

import common.DispatchAction;

public abstract class ScreenshotConstants {

    public static final DispatchAction DISPATCH_ACTION = new DispatchAction(3);
}
