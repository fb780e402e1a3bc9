/*
 * Works out which screen the user is on from the app's windows and view hierarchy, and reports
 * each change to the log and the streaming service. detectScreens drives one pass. It gathers root
 * windows and lets detectPopup look for dialogs and popup menus. It restores the underlying screen
 * when one closes, and otherwise checks for an open navigation drawer, then a Navigation
 * destination, a ViewPager page or a visible fragment. Every path shares the static currentScreen,
 * which each report replaces, and a popup's parent link remembers the screen beneath it. Manual
 * screens from setManualScreen go through the same reporting.
 */
package app.garrevel;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.CurrentFragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import builders.TextBuilders;
import core.Logger;
import helpers.StringUtils;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.streaming.events.ScreenStreamEvent;

public abstract class ScreenTracker {
    /**
     * Last screen reported; detection paths read it to skip repeats and compute sameScreen, and
     * replace it before notifying.
     */
    public static ScreenInfo currentScreen;
    /**
     * Simple class names that detection skips, checked through isIgnored; wrapped as a
     * synchronized set so each access is serialized.
     */
    public static final Set ignoredClasses = Collections.synchronizedSet(new HashSet());
    /**
     * Wall-clock time a popup window was first seen; a popup counts as a menu only once this is
     * over 100 ms old, and a pass with a single window resets it to null.
     */
    public static AtomicLong popupTimestamp = null;
    /**
     * Last ignored class that was logged, so a screen that stays ignored over many passes is
     * logged once rather than on each pass.
     */
    public static String lastIgnoredClass = null;
    /**
     * Gates popup detection and isModalOrMenuShown; off by default, so dialogs and menus are not
     * tracked until it is set.
     */
    public static final AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Gates drawer and fragment detection; on by default.
     */
    public static final AtomicBoolean fragmentTrackingEnabled = new AtomicBoolean(true);
    public static String pendingTitle = null;
    public static ScreenListener observer = null;

    /**
     * Runs one detection pass, and only while recording. The caller's windows list is extended
     * with the activity's root windows, so entries already in it also take part in popup
     * detection.
     */
    public static void detectScreens(Activity activity, ArrayList windows) {
        if (RecordingSession.isRecording()) {
            List rootWindows = ViewHierarchyUtils.getGlobalRootWindows(activity);
            windows.addAll(rootWindows);
            // Taken before detectPopup so that a dialog or menu closing during this pass shows up
            // when compared with the state after it.
            boolean wasModalOrMenuShown = isModalOrMenuShown();
            ScreenInfo screenInfo = currentScreen;
            // The parent is captured now because detectPopup may replace currentScreen with a copy
            // that has no parent link.
            ScreenInfo parentScreen = screenInfo == null ? null : screenInfo.parent;
            if (enabled.get()) {
                try {
                    // Any failure in the reflective popup lookup is swallowed so the drawer and
                    // fragment checks can still run.
                    detectPopup(windows);
                } catch (Exception ignored) {
                }
            }
            boolean isModalOrMenuShownNow = isModalOrMenuShown();
            // A dialog or menu has just closed: return to the screen it was shown over
            if (wasModalOrMenuShown && !isModalOrMenuShownNow && parentScreen != null) {
                // The restored copy gets a fresh timestamp and keeps name, title, class and type,
                // but not the parent. When detectPopup saw a single window it has already swapped
                // in a parent copy without notifying, so this is where that change is reported.
                ScreenInfo restoredScreen = new ScreenInfo(parentScreen.name, parentScreen.title, parentScreen.className, parentScreen.type, SystemClock.elapsedRealtime());
                currentScreen = restoredScreen;
                notifyScreenChanged(restoredScreen);
                return;
            }
            // Drawer and fragment checks are skipped while a dialog or menu is still the current
            // screen.
            if (!isModalOrMenuShownNow) {
                AtomicBoolean trackingEnabled = fragmentTrackingEnabled;
                // An open navigation drawer counts as its own screen
                if (trackingEnabled.get() && !rootWindows.isEmpty()) {
                    // Looked up by name at run time, so there is no compile-time dependency on the
                    // drawer library; a null result skips the check.
                    Class drawerClass = ReflectUtil.classForName("androidx.drawerlayout.widget.DrawerLayout");
                    if (drawerClass != null) {
                        // Only the first root window is searched for a drawer.
                        View drawerView = ViewHierarchyUtils.findViewByClass(((ViewSnapshot) rootWindows.get(0)).view, drawerClass);
                        if (drawerView != null) {
                            Object hasVisibleDrawer = ReflectUtil.invokeMethod(drawerView, "hasVisibleDrawer");
                            // A null result from the reflective call counts as a closed drawer.
                            if (hasVisibleDrawer != null && (Boolean) hasVisibleDrawer) {
                                String simpleName = drawerClass.getSimpleName();
                                // The name combines the class's simple name, an underscore and the
                                // view id, so drawers with different ids get different names.
                                String drawerName = TextBuilders.of(simpleName, "_").append(drawerView.getId()).toString();
                                ScreenInfo previousScreen = currentScreen;
                                ScreenInfo drawerScreen = new ScreenInfo(drawerName, null, simpleName, DeviceScreenType.DRAWER_LAYOUT, SystemClock.elapsedRealtime());
                                if (previousScreen != null) {
                                    // An open drawer already reported is not reported again; the
                                    // return also skips fragment detection for as long as it stays
                                    // open.
                                    if (previousScreen.name.equals(drawerName)) {
                                        return;
                                    }
                                    drawerScreen.sameScreen = isSameScreen(currentScreen, drawerScreen);
                                }
                                currentScreen = drawerScreen;
                                notifyScreenChanged(drawerScreen);
                                return;
                            }
                        }
                    }
                }
                if (trackingEnabled.get()) {
                    // Static fragment manager held by CurrentFragmentManager; when it is null, no
                    // fragment screen is detected.
                    Object fragmentManager = CurrentFragmentManager.fragmentManager;
                    if (fragmentManager != null) {
                        Object fragments = ReflectUtil.invokeMethod(fragmentManager, "getFragments");
                        if ((fragments instanceof List) && !((List) fragments).isEmpty()) {
                            String title = null;
                            Object screenObject = null;
                            boolean hasPager = true;
                            List fragmentList = (List) fragments;
                            // The last fragment in the list is treated as the top one for the
                            // navigation and pager checks.
                            Object lastFragment = fragmentList.get(fragmentList.size() - 1);
                            // Navigation component: use the current destination
                            Object navController = ReflectUtil.getFieldValue(lastFragment, "mNavController");
                            if (navController != null) {
                                Object destination = ReflectUtil.invokeMethod(navController, "getCurrentDestination");
                                if (destination != null) {
                                    Object destinationClass = ReflectUtil.getFieldValue(destination, "mClassName");
                                    if (destinationClass != null) {
                                        String fullClassName = (String) destinationClass;
                                        // For example, "com.example.HomeFragment" becomes
                                        // "HomeFragment".
                                        String simpleClassName = fullClassName.contains(".") ? fullClassName.substring(fullClassName.lastIndexOf('.') + 1) : fullClassName;
                                        // An ignored destination does not end the pass; control
                                        // falls through to the pager check on the same last
                                        // fragment.
                                        if (!isIgnored(simpleClassName)) {
                                            Object destinationId = ReflectUtil.getFieldValue(destination, "mId");
                                            Object label = ReflectUtil.getFieldValue(destination, "mLabel");
                                            // The id is appended with no separator: class
                                            // HomeFragment with id 42 gives
                                            // "NavHostFragment_HomeFragment42", and a null id
                                            // gives "NavHostFragment_HomeFragment".
                                            String screenName = new StringBuilder("NavHostFragment_").append(simpleClassName)
                                                    .append(destinationId == null ? "" : (Integer) destinationId).toString();
                                            if (label != null) {
                                                title = (String) label;
                                            }
                                            ScreenInfo navScreen = new ScreenInfo(screenName, title, simpleClassName, DeviceScreenType.FRAGMENT, SystemClock.elapsedRealtime());
                                            // setCurrentScreen reports it only when the name
                                            // differs from the current one.
                                            setCurrentScreen(navScreen);
                                            return;
                                        }
                                    }
                                }
                            }
                            // ViewPager: use the object of the current page
                            Object container = ReflectUtil.getFieldValue(lastFragment, "mContainer");
                            Object currentItem;
                            // A container with an mCurItem field is treated as a pager; hasPager
                            // stays true even if no page matches, and in that case nothing is
                            // reported.
                            if (container != null && (currentItem = ReflectUtil.getFieldValue(container, "mCurItem")) != null) {
                                int currentPosition = (Integer) currentItem;
                                Object items = ReflectUtil.getFieldValue(container, "mItems");
                                if (items != null && (items instanceof List)) {
                                    Iterator it = ((List) items).iterator();
                                    while (it.hasNext()) {
                                        Object item = it.next();
                                        Object position = ReflectUtil.getFieldValue(item, "position");
                                        // The first item whose position equals the current index
                                        // wins; its object, when non-null, becomes the screen.
                                        if (position != null && currentPosition == ((Integer) position).intValue()) {
                                            Object pageObject = ReflectUtil.getFieldValue(item, "object");
                                            if (pageObject != null) {
                                                screenObject = pageObject;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Without a pager, the last fragment is the fallback when no
                                // fragment reports itself visible.
                                screenObject = lastFragment;
                                hasPager = false;
                            }
                            // Without a pager, prefer the first visible fragment
                            if (!hasPager && fragmentList.size() > 0) {
                                Iterator it = fragmentList.iterator();
                                while (it.hasNext()) {
                                    Object candidate = it.next();
                                    Object visible = ReflectUtil.invokeMethod(candidate, "isVisible");
                                    // List order decides: the first fragment whose isVisible
                                    // returns true is chosen.
                                    if (visible != null && (Boolean) visible) {
                                        screenObject = candidate;
                                        break;
                                    }
                                }
                            }
                            if (screenObject != null && !isIgnored(screenObject.getClass().getSimpleName())) {
                                // The name comes from toString, so whether a new report is made
                                // depends on what the object's toString returns; the class name is
                                // what the streamed event carries.
                                String screenName = screenObject.toString();
                                String simpleName = screenObject.getClass().getSimpleName();
                                ScreenInfo fragmentScreen = new ScreenInfo(screenName, null, simpleName, DeviceScreenType.FRAGMENT, SystemClock.elapsedRealtime());
                                setCurrentScreen(fragmentScreen);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces and reports the current screen only when the new name differs; with no current
     * screen, any screen is reported. sameScreen is computed against the screen being replaced.
     */
    public static void setCurrentScreen(ScreenInfo screenInfo) {
        ScreenInfo previousScreen = currentScreen;
        String previousName = null;
        if (previousScreen != null) {
            previousName = previousScreen.name;
        }
        if (!screenInfo.name.equals(previousName)) {
            screenInfo.sameScreen = isSameScreen(currentScreen, screenInfo);
            currentScreen = screenInfo;
            notifyScreenChanged(screenInfo);
        }
    }

    /**
     * Decides whether next continues previous, with the cases in this order. No previous screen
     * gives false. A manual previous screen compares class names, whatever next is. An automatic
     * previous screen with a manual next, or two automatic screens, goes to the time check. Within
     * 500 ms the answer is whether both or neither are overlays (drawer, menu, modal): an activity
     * at 1000 ms and a fragment at 1300 ms match whatever their classes, while an activity and a
     * modal at 1200 ms do not. Past 500 ms, class names decide.
     */
    public static boolean isSameScreen(ScreenInfo previous, ScreenInfo next) {
        if (previous == null) {
            return false;
        }
        if (previous.manual && !next.manual) {
            return StringUtils.areEqual(previous.className, next.className);
        }
        if (previous.manual == next.manual && (previous.manual || next.manual)) {
            return StringUtils.areEqual(previous.className, next.className);
        }
        // Screens opened within 500 ms match when both are, or both are not, overlays
        if (Math.abs(next.timestamp - previous.timestamp) <= 500) {
            return (DeviceScreenType.DRAWER_LAYOUT == previous.type || DeviceScreenType.MENU == previous.type || DeviceScreenType.MODAL == previous.type) == (DeviceScreenType.DRAWER_LAYOUT == next.type || DeviceScreenType.MENU == next.type || DeviceScreenType.MODAL == next.type);
        }
        return StringUtils.areEqual(previous.className, next.className);
    }

    /**
     * Looks for a dialog or popup menu among the windows and makes it the current screen, with the
     * screen beneath as its parent. With one window or none, it instead clears the popup timer
     * and, if the current screen has a parent, silently swaps in a copy of that parent.
     */
    public static void detectPopup(List windows) {
        AtomicInteger textHash = null;
        if (windows.size() > 1) {
            Iterator it = windows.iterator();
            String title;
            DeviceScreenType screenType;
            while (true) {
                if (it.hasNext()) {
                    ViewSnapshot viewSnapshot = (ViewSnapshot) it.next();
                    Rect rect = viewSnapshot.bounds;
                    // Windows touching the left or top edge, such as full-screen ones, are never
                    // treated as popups.
                    if (rect.left <= 0 || rect.top <= 0) {
                        continue;
                    }
                    View view = viewSnapshot.view;
                    // Class names are matched against "PopupWindow" ignoring case; any other
                    // window is tried as a dialog.
                    if (!view.getClass().getName().toLowerCase().contains("PopupWindow".toLowerCase())) {
                        // Dialog window: its first text view gives the title
                        Object window = ReflectUtil.getFieldValue(view, "mWindow");
                        if (window != null) {
                            View decorView = ((Window) window).getDecorView();
                            if (decorView != null) {
                                View textView = ViewHierarchyUtils.findViewByClass(decorView, TextView.class);
                                if (textView != null) {
                                    screenType = DeviceScreenType.MODAL;
                                    // The first TextView found gives the title, and the hash over
                                    // the decor view's text identifies the dialog.
                                    title = ((TextView) textView).getText().toString();
                                    textHash = new AtomicInteger(0);
                                    ViewHierarchyUtils.accumulateTextHash(decorView, textHash);
                                    break;
                                }
                            }
                        }
                        continue;
                    }
                    // A popup counts as a menu only once it has been seen for more than 100 ms
                    long currentTimeMillis = System.currentTimeMillis();
                    AtomicLong firstSeen = popupTimestamp;
                    // The first sighting only starts the timer and moves on to the next window. If
                    // a popup is first seen at 1000 ms, it becomes a menu in a pass at 1101 ms or
                    // later, but not at 1100 ms.
                    if (firstSeen == null) {
                        popupTimestamp = new AtomicLong(currentTimeMillis);
                    } else if (currentTimeMillis - firstSeen.get() > 100) {
                        screenType = DeviceScreenType.MENU;
                        textHash = new AtomicInteger(0);
                        ViewHierarchyUtils.accumulateTextHash(view, textHash);
                        title = "PopupMenu";
                        // Taps on the menu's items are recorded by their touch listeners.
                        ViewTouchListener.attachTouchListener(view, rect);
                        break;
                    }
                    // A popup not yet counted as a menu lets the next window be checked.
                    continue;
                }
                // Reached when no window qualified; the null title then makes the pass return
                // without change.
                title = null;
                screenType = null;
                break;
            }
            // A zero accumulated text hash also aborts, so a dialog or menu whose hash comes to
            // zero is never reported.
            if (textHash != null && textHash.get() == 0 || title == null) {
                return;
            }
            // For a modal with hash 12345 the name is "AlertDialog_12345", and for a menu
            // "Popup_12345". It serves as both name and class name, so the same content keeps the
            // same name across passes.
            String popupName = new StringBuilder().append(DeviceScreenType.MODAL == screenType ? "AlertDialog" : "Popup").append("_")
                    .append(textHash.get()).toString();
            ScreenInfo screenInfo = currentScreen;
            if (screenInfo == null) {
                ScreenInfo popupScreen = new ScreenInfo(popupName, title, popupName, screenType, SystemClock.elapsedRealtime());
                currentScreen = popupScreen;
                notifyScreenChanged(popupScreen);
                return;
            }
            // An unchanged name means the same popup is still open, so nothing is reported.
            if (!screenInfo.name.equals(popupName)) {
                ScreenInfo shownOver = currentScreen;
                ScreenInfo parent = shownOver.parent;
                // Reusing the current screen's parent when it has one keeps the original
                // underlying screen as parent, even when popups replace one another.
                if (parent == null) {
                    parent = shownOver;
                }
                ScreenInfo popupScreen = new ScreenInfo(popupName, title, popupName, screenType, parent, SystemClock.elapsedRealtime());
                popupScreen.sameScreen = isSameScreen(currentScreen, popupScreen);
                currentScreen = popupScreen;
                notifyScreenChanged(popupScreen);
                return;
            }
            return;
        }
        // With fewer than two windows the timer restarts, so a popup must again stay over 100 ms
        // to count.
        popupTimestamp = null;
        ScreenInfo screenInfo = currentScreen;
        if (screenInfo != null) {
            ScreenInfo parent = screenInfo.parent;
            if (parent != null) {
                DeviceScreenType parentType = parent.type;
                // A parent without a type is restored as an activity.
                if (parentType == null) {
                    parentType = DeviceScreenType.ACTIVITY;
                }
                // No notification is sent here; detectScreens reports the restore when the
                // replaced screen was a dialog or menu.
                currentScreen = new ScreenInfo(parent.name, parent.title, parent.className, parentType, SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Logs the screen and streams its class name, title, type and manual flag; the name used for
     * duplicate checks is not part of the event.
     */
    public static void notifyScreenChanged(ScreenInfo screenInfo) {
        Logger.logInfoTagged("DeviceScreenObserverService", "screen changed: " + screenInfo.toString());
        StreamingService.pushEvent(new ScreenStreamEvent(screenInfo.className, screenInfo.title, screenInfo.type, screenInfo.manual));
    }

    /**
     * Returns membership in ignoredClasses and logs only when the ignored class differs from the
     * last one logged; the same ignored fragment seen in ten passes logs once.
     */
    public static boolean isIgnored(String className) {
        boolean contains = ignoredClasses.contains(className);
        if (contains && !StringUtils.areEqual(lastIgnoredClass, className)) {
            lastIgnoredClass = className;
            Logger.logInfoTagged("DeviceScreenObserverService", "Ignore screen with class: " + className);
        }
        return contains;
    }

    /**
     * Sets a screen named by the app, only while recording; a null or empty title is logged and
     * dropped. The title serves as name, title and class name, and the type and parent come from
     * the current screen, so a manual screen set over a dialog keeps the dialog's type. Unlike
     * setCurrentScreen, it reports even when the name is unchanged.
     */
    public static void setManualScreen(String title) {
        ScreenInfo screenInfo;
        if (!RecordingSession.isRecording()) {
            return;
        }
        if (title == null || title.isEmpty()) {
            Logger.logInfoTagged("DeviceScreenObserverService", "ignore manual screen, title is empty");
            return;
        }
        ScreenInfo previousScreen = currentScreen;
        if (previousScreen == null) {
            screenInfo = new ScreenInfo(title, title, title, DeviceScreenType.ACTIVITY, SystemClock.elapsedRealtime());
        } else {
            screenInfo = new ScreenInfo(title, title, title, previousScreen.type, previousScreen.parent, SystemClock.elapsedRealtime());
        }
        screenInfo.manual = true;
        screenInfo.sameScreen = isSameScreen(currentScreen, screenInfo);
        currentScreen = screenInfo;
        notifyScreenChanged(screenInfo);
    }

    /**
     * True only when tracking is enabled and the current screen is a modal or menu; an open drawer
     * does not count, so closing one never triggers the restore in detectScreens.
     */
    public static boolean isModalOrMenuShown() {
        if (!enabled.get()) {
            return false;
        }
        ScreenInfo screenInfo = currentScreen;
        if (screenInfo != null && (DeviceScreenType.MODAL == screenInfo.type || DeviceScreenType.MENU == screenInfo.type)) {
            return true;
        }
        return false;
    }
}
