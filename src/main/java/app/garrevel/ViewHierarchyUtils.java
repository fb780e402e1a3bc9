/*
 * Finds the view under a screen point and describes it. getViewInfoAt either searches a given
 * view, or takes the window roots from getGlobalRootWindows, tries them last to first with
 * findViewAt, and hands the hit to buildViewInfo. buildViewInfo walks up the parents to build a
 * class path, an index, the bounds and a title. Window roots and layout params are read from the
 * window manager's global instance by reflection and kept in CurrentActivity.holder.windowState
 * for reuse. Dynamic-list membership is judged from RecordingSession.dynamicListViews and from
 * scrollableClassNames. getWindowRootsHash and accumulateTextHash give numbers that change when
 * the window roots or the visible texts change.
 */
package app.garrevel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.CurrentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import core.Logger;
import pro.userx.Bounds;
import pro.userx.server.model.request.DeviceScreenType;
import support.WindowState;

public abstract class ViewHierarchyUtils {
   /**
    * A parent's full class name from getName() is matched against these strings, so a subclass of
    * a listed class does not count unless it is listed itself. Any AdapterView counts as well,
    * since that listed class is abstract.
    */
   public static final ViewClassNames scrollableClassNames;

   static {
      ViewClassNames classNames = new ViewClassNames();
      classNames.add("androidx.recyclerview.widget.RecyclerView");
      classNames.add("android.widget.AdapterView");
      classNames.add("androidx.recyclerview.widget.RecyclerView");
      scrollableClassNames = classNames;
   }

   /**
    * Returns 0 when there is no activity or window manager. Otherwise it joins the hashCode of
    * each global root, in order, and hashes that string, so adding, removing or reordering roots
    * changes the result. For example, roots hashing to 12 and 345 give "12345".hashCode(), widened
    * to long.
    */
   public static long getWindowRootsHash(Activity activity) {
      if (activity != null && activity.getWindowManager() != null) {
         // Reads the private mGlobal field of the window manager and its mRoots list by
         // reflection, then copies the list to an array before the loop.
         Object[] roots = ((List)ReflectUtil.getFieldValue(ReflectUtil.getFieldValue(activity.getWindowManager(), "mGlobal"), "mRoots"))
            .toArray();
         StringBuilder builder = new StringBuilder();
         for (Object root : roots) {
            builder.append(root.hashCode());
         }

         return builder.toString().hashCode();
      }

      return 0L;
   }

   /**
    * Depth-first hit test for a point in global visible coordinates. A leaf is returned when its
    * global visible rect contains (x, y). In a group, the first matching shown child is searched
    * further, and that child itself is returned when nothing deeper is found. A group is never
    * returned for itself, so a point inside a group but outside all its shown children gives null,
    * as do hidden views.
    */
   public static View findViewAt(View view, int x, int y) {
      if (view.isShown()) {
         if (!(view instanceof ViewGroup)) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
               return view;
            }
         } else {
            int start = 0;
            ViewGroup group = (ViewGroup)view;
            // On drawer screens only the last child of the DrawerLayout is searched
            if (view.getClass().getName().equals("androidx.drawerlayout.widget.DrawerLayout")
               && ScreenTracker.currentScreen != null
               && DeviceScreenType.DRAWER_LAYOUT == ScreenTracker.currentScreen.type) {
               // For example, with 3 children start becomes 2, so only index 2 is tested. With 0
               // children start becomes -1, and the loop below does not run.
               start = group.getChildCount() - 1;
            }

            int index;
            View child;
            // The RelativeLayout branch ignores the drawer start index and scans every child from
            // the last one down.
            if (view instanceof RelativeLayout) {
               // Later children of a RelativeLayout lie above the earlier ones
               for (index = group.getChildCount() - 1; index >= 0; index--) {
                  child = group.getChildAt(index);
                  if (child.isShown()) {
                     Rect childRect = new Rect();
                     child.getGlobalVisibleRect(childRect);
                     if (childRect.contains(x, y)) {
                        View found = findViewAt(child, x, y);
                        // The deeper hit is used only when it is shown; otherwise the matching
                        // child is returned, so a point inside a shown child's rect always yields
                        // a view at this level.
                        if (found != null && found.isShown()) {
                           return found;
                        }

                        return child;
                     }
                  }
               }
            } else {
               // Other groups are scanned upward from start, so when children overlap, the
               // earliest child containing the point is chosen.
               for (index = start; index < group.getChildCount(); index++) {
                  child = group.getChildAt(index);
                  if (child.isShown()) {
                     Rect childRect = new Rect();
                     child.getGlobalVisibleRect(childRect);
                     if (childRect.contains(x, y)) {
                        View found = findViewAt(child, x, y);
                        if (found != null && found.isShown()) {
                           return found;
                        }

                        return child;
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns the view itself when it is an instance of viewClass, subclasses included. Otherwise
    * it returns the first match in a pre-order, depth-first search of the children, or null when
    * none matches.
    */
   public static View findViewByClass(View view, Class viewClass) {
      if (viewClass.isInstance(view)) {
         return view;
      } else {
         if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int childCount = group.getChildCount();

            for (int index = 0; index < childCount; index++) {
               View found = findViewByClass(group.getChildAt(index), viewClass);
               if (found != null) {
                  return found;
               }
            }
         }

         return null;
      }
   }

   /**
    * With a non-null view, only that view is searched, using a zero offset, so the coordinates are
    * used as given. Otherwise the current activity's windows are tried, each with the point
    * shifted into that window's bounds. For example, a window at left 0, top 200 turns (50, 300)
    * into (50, 100). No hit, or any exception, gives NativeViewInfo.empty(), so callers never
    * receive null.
    */
   public static NativeViewInfo getViewInfoAt(View view, int x, int y, boolean skipTitle) {
      try {
         if (view != null) {
            Rect offset = new Rect(0, 0, 0, 0);
            return buildViewInfo(findViewAt(view, x - offset.left, y - offset.top), offset, skipTitle);
         }

         List windows = getGlobalRootWindows(CurrentActivity.get());

         // The list is walked from its end, so later windows are tried before earlier ones, and
         // the first hit wins.
         for (int index = windows.size() - 1; index >= 0; index--) {
            ViewSnapshot snapshot = (ViewSnapshot)windows.get(index);
            Rect bounds = snapshot.bounds;
            View found = findViewAt(snapshot.view, x - bounds.left, y - bounds.top);
            if (found != null) {
               return buildViewInfo(found, bounds, skipTitle);
            }
         }

         return NativeViewInfo.empty();
      } catch (Exception e) {
         Logger.logThrowable("ViewsUtils", e);
         return NativeViewInfo.empty();
      }
   }

   /**
    * Describes the view using its simple class name, its bounds, and a walk up the parent groups.
    * For example, a clickable Button in a LinearLayout in a FrameLayout gives path
    * FrameLayout.LinearLayout.Button and the Button's index in the LinearLayout. The same Button,
    * not clickable and with no clickable parent, gives FrameLayout.LinearLayout and unresponsive
    * true. A null view or any exception gives NativeViewInfo.empty().
    */
   public static NativeViewInfo buildViewInfo(View view, Rect windowOffset, boolean skipTitle) {
      try {
         View current = view;
         if (view == null) {
            return NativeViewInfo.empty();
         }

         // treePath gets only the parents' simple names, root first, joined by dots. clickablePath
         // also starts with the view when the view is clickable, and gets every parent from the
         // first clickable one up to the root.
         StringBuilder treePath = new StringBuilder();
         StringBuilder clickablePath = new StringBuilder();
         String simpleName = view.getClass().getSimpleName();
         boolean clickable = view.isClickable();
         // unresponsive stays true only while neither the view nor any parent seen so far is
         // clickable. It decides which path and which index end up in the result.
         boolean unresponsive = !clickable;
         if (clickable) {
            clickablePath.append(simpleName);
         }

         Rect visibleRect = new Rect();
         view.getGlobalVisibleRect(visibleRect);
         int left = windowOffset.left;
         int top = windowOffset.top;
         // The view's global visible rect is moved by the window offset. For example, rect (10,
         // 20, 110, 70) with offset left 0, top 200 gives (10, 220, 110, 270).
         Bounds bounds = new Bounds(
            visibleRect.left + left, visibleRect.top + top, visibleRect.right + left, visibleRect.bottom + top
         );
         View clickableParent = null;
         boolean reachedRoot = false;
         boolean parentInDynamicList = false;
         boolean insideDynamicList = false;
         int clickableIndex = -1;
         int viewIndex = -1;
         boolean firstParent = true;
         String title = "";

         // Walks up to the root, building the class path of all parents and of the clickable part
         while (!reachedRoot) {
            ViewParent parent = current.getParent();
            // The walk stops at the first parent that is not a ViewGroup. A view with no parent
            // group keeps viewIndex -1 and an empty treePath.
            if (!(parent instanceof ViewGroup)) {
               reachedRoot = true;
               continue;
            }

            ViewGroup group = (ViewGroup)parent;
            current = group;
            // parentInDynamicList checks the registered views, while insideDynamicList below
            // checks an ancestor's class against scrollableClassNames or AdapterView. Only the
            // first of these blocks the title lookup.
            if (isInDynamicList(current)) {
               parentInDynamicList = true;
            }

            String parentName = parent.getClass().getName();
            String parentSimpleName = parent.getClass().getSimpleName();
            // Prepending keeps the root-first order: after passing LinearLayout and then
            // FrameLayout, the path reads FrameLayout.LinearLayout.
            treePath.insert(0, new StringBuilder().append(parentSimpleName).append(treePath.length() == 0 ? "" : ".").toString());
            if (scrollableClassNames.contains(parentName) || parent instanceof AdapterView) {
               insideDynamicList = true;
            }

            if (firstParent) {
               // viewIndex is the view's position in its direct parent and is taken only on the
               // first pass. unresponsive still reflects only the view here, because the parent's
               // clickability is checked below. So clickableIndex is copied only when the view
               // itself is clickable.
               viewIndex = group.indexOfChild(view);
               if (!unresponsive) {
                  clickableIndex = viewIndex;
               }
            }

            if (current.isClickable()) {
               // This is overwritten for each clickable ancestor, so after the walk it holds the
               // clickable ancestor closest to the root.
               clickableParent = current;
               clickable = true;
               unresponsive = false;
            }

            if (clickable) {
               clickablePath.insert(0, new StringBuilder().append(parentSimpleName).append(clickablePath.length() == 0 ? "" : ".").toString());
               // For a view that is not clickable, clickableIndex becomes the first clickable
               // ancestor's index in its own parent. It stays -1 when that ancestor has no parent
               // group.
               if (clickableIndex == -1) {
                  ViewParent grandParent = current.getParent();
                  if (grandParent instanceof ViewGroup) {
                     clickableIndex = ((ViewGroup)grandParent).indexOfChild(current);
                  }
               }
            }

            firstParent = false;
         }

         // The title stays empty when skipTitle is set, when any parent is a registered
         // dynamic-list view, or when the view or clickableParent is one.
         if (!parentInDynamicList && !isInDynamicList(view) && !isInDynamicList(clickableParent) && !skipTitle) {
            String text;
            if (view instanceof EditText) {
               // Text typed into input fields is never used as a title
               ((EditText)view).getInputType();
               text = "";
            } else if (view instanceof TextView) {
               CharSequence viewText = ((TextView)view).getText();
               if (viewText != null) {
                  text = viewText.toString();
               } else {
                  text = "";
               }
            } else {
               text = "";
            }

            if (TextUtils.isEmpty(text)) {
               // Falls back to the resource entry name of the view or of its clickable parent
               Context context = null;
               int id = View.NO_ID;
               // The view's own id comes first; clickableParent's id is used only when the view
               // has none. For example, a TextView with empty text and no id, under a clickable
               // parent with an id, gets that parent's resource entry name.
               if (view.getId() != View.NO_ID) {
                  context = CurrentActivity.get();
                  id = view.getId();
               } else if (clickableParent != null && clickableParent.getId() != View.NO_ID) {
                  context = CurrentActivity.get();
                  id = clickableParent.getId();
               } else {
                  title = text;
               }

               if (id != View.NO_ID) {
                  try {
                     // Any failure of the lookup, such as an id with no resource entry, is
                     // swallowed, and title stays empty.
                     title = context.getResources().getResourceEntryName(id);
                  } catch (Throwable ignored) {
                  }
               }
            } else {
               title = text;
            }
         }

         // When anything on the path is clickable, the result uses clickablePath and
         // clickableIndex; otherwise it uses treePath and viewIndex. className is always the hit
         // view's own simple name.
         return new NativeViewInfo(
            unresponsive ? treePath.toString() : clickablePath.toString(), simpleName, title, unresponsive, insideDynamicList, bounds, unresponsive ? viewIndex : clickableIndex
         );
      } catch (Exception e) {
         Logger.logThrowable("ViewsUtils", e);
         return NativeViewInfo.empty();
      }
   }

   /**
    * Adds the String hashCode of each non-empty TextView text below the view into hash, recursing
    * through every child; the view itself is not checked. The int sum wraps on overflow and does
    * not depend on order, so swapping two labels leaves it unchanged.
    */
   public static void accumulateTextHash(View view, AtomicInteger hash) {
      if (view instanceof ViewGroup) {
         ViewGroup group = (ViewGroup)view;
         int childCount = group.getChildCount();

         for (int index = 0; index < childCount; index++) {
            View child = group.getChildAt(index);
            if (child instanceof TextView) {
               CharSequence text = ((TextView)child).getText();
               if (!TextUtils.isEmpty(text)) {
                  hash.addAndGet(text.toString().hashCode());
               }
            }

            accumulateTextHash(child, hash);
         }
      }
   }

   /**
    * Lists the shown window roots as ViewSnapshot entries, with bounds made relative to the
    * top-left corner of all windows. The activity argument is only checked for null; the roots
    * come through the activity in CurrentActivity.holder. The result is empty when there is no
    * activity, window manager, holder activity or stored state, or when no root is shown.
    */
   public static List getGlobalRootWindows(Activity activity) {
      if (activity != null && activity.getWindowManager() != null) {
         ActivityHolder holder = CurrentActivity.holder;
         WindowState state;
         if (holder != null) {
            Activity holderActivity = (Activity)holder.activity;
            if (holderActivity != null) {
               state = (WindowState)holder.windowState;
               // The reflected manager, roots and params are stored in the holder. They are read
               // again only when that state, or any part of it, is missing.
               if (state == null || state.globalManager == null || state.roots == null || state.params == null) {
                  Object globalManager = ReflectUtil.getFieldValue(holderActivity.getWindowManager(), "mGlobal");
                  Object roots = ReflectUtil.getFieldValue(globalManager, "mRoots");
                  Object params = ReflectUtil.getFieldValue(globalManager, "mParams");
                  state = new WindowState(20);
                  state.globalManager = globalManager;
                  state.roots = roots;
                  state.params = params;
                  CurrentActivity.holder.windowState = state;
               }
            } else {
               state = null;
            }
         } else {
            state = null;
         }

         List<ViewSnapshot> windows;
         if (state == null) {
            windows = Collections.EMPTY_LIST;
         } else {
            // Both lists are copied to arrays first, so the loop works on one fixed set of roots
            // and params.
            Object[] roots = ((List)state.roots).toArray();
            List paramsList = (List)state.params;
            WindowManager.LayoutParams[] params = (WindowManager.LayoutParams[])paramsList.toArray(new WindowManager.LayoutParams[paramsList.size()]);
            ArrayList<ViewSnapshot> snapshots = new ArrayList<>();

            for (int index = 0; index < roots.length; index++) {
               Object root = roots[index];
               View rootView = (View)ReflectUtil.getFieldValue(root, "mView");
               if (rootView == null) {
                  Logger.logErrorTagged("ViewsUtils", "null View stored as root in Global window manager, skipping");
               } else if (rootView.isShown()) {
                  Object attachInfo = ReflectUtil.getFieldValue(root, "mAttachInfo");
                  // The window position comes from mWindowTop and mWindowLeft of the root's attach
                  // info. When either is missing, the root view's own top or left is used instead.
                  Object windowTop = ReflectUtil.getFieldValue(attachInfo, "mWindowTop");
                  int top;
                  if (windowTop == null) {
                     top = rootView.getTop();
                  } else {
                     top = (Integer)windowTop;
                  }

                  Object windowLeft = ReflectUtil.getFieldValue(attachInfo, "mWindowLeft");
                  int left;
                  if (windowLeft == null) {
                     left = rootView.getLeft();
                  } else {
                     left = (Integer)windowLeft;
                  }

                  // The size comes from mWinFrame, falling back to the root view's width and
                  // height when the frame is missing.
                  Rect frame = (Rect)ReflectUtil.getFieldValue(root, "mWinFrame");
                  int width;
                  if (frame == null) {
                     width = rootView.getWidth();
                  } else {
                     width = frame.width();
                  }

                  int height;
                  if (frame == null) {
                     height = rootView.getHeight();
                  } else {
                     height = frame.height();
                  }

                  Rect bounds = new Rect(left, top, width + left, height + top);
                  // Only a missing mWindowTop triggers this. The bounds are then rebuilt from the
                  // on-screen location and the view size. For example, location (0, 63) and size
                  // 1080x1794 give (0, 63, 1080, 1857).
                  if (windowTop == null) {
                     int[] location = new int[2];
                     rootView.getLocationOnScreen(location);
                     left = location[0];
                     top = location[1];
                     bounds = new Rect(left, top, rootView.getWidth() + left, rootView.getHeight() + location[1]);
                  }

                  // mRoots and mParams are read as parallel lists, so params[index] is the layout
                  // of roots[index].
                  WindowManager.LayoutParams layoutParams = params[index];
                  snapshots.add(new ViewSnapshot(rootView, bounds, layoutParams));
               }
            }

            windows = snapshots;
         }

         if (windows.isEmpty()) {
            return Collections.EMPTY_LIST;
         }

         // The smallest top and the smallest left are found, possibly from different windows, and
         // every bounds is shifted by them. For example, a dialog at (100, 400) and an activity
         // window at (0, 63) become (100, 337) and (0, 0).
         int minTop = Integer.MAX_VALUE;
         int minLeft = Integer.MAX_VALUE;

         for (ViewSnapshot snapshot : windows) {
            Rect bounds = snapshot.bounds;
            if (bounds.top < minTop) {
               minTop = bounds.top;
            }

            if (bounds.left < minLeft) {
               minLeft = bounds.left;
            }
         }

         for (ViewSnapshot snapshot : windows) {
            snapshot.bounds.offset(-minLeft, -minTop);
         }

         // An application window of an activity gets the next base application window placed before it
         if (windows.size() > 1) {
            // The list here is the ArrayList built above, because empty results already returned,
            // so it can be reordered in place. For example, [application, dialog, base
            // application] becomes [base application, application, dialog]. The last window is
            // never checked.
            for (int index = 0; index < windows.size() - 1; index++) {
               ViewSnapshot snapshot = windows.get(index);
               if (snapshot.params.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
                  Context context = snapshot.view.getContext();
                  Activity windowActivity = null;

                  // ContextWrapper layers are unwrapped until an Activity is found. The search
                  // stops at an Application or at a context that is not a wrapper.
                  while (context != null) {
                     if (context instanceof Activity) {
                        windowActivity = (Activity)context;
                        break;
                     }

                     if (!(context instanceof ContextWrapper) || context instanceof Application) {
                        break;
                     }

                     context = ((ContextWrapper)context).getBaseContext();
                  }

                  // An application window with no activity in its context chain ends the method at
                  // once, and the later windows keep their current order.
                  if (windowActivity == null) {
                     return windows;
                  }

                  for (int next = index + 1; next < windows.size(); next++) {
                     ViewSnapshot nextSnapshot = windows.get(next);
                     if (nextSnapshot.params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                        windows.remove(nextSnapshot);
                        windows.add(index, nextSnapshot);
                        break;
                     }
                  }
               }
            }
         }

         return windows;
      } else {
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * Compares the view by identity with each weak reference in RecordingSession.dynamicListViews.
    * Cleared references never match, and a null view gives false.
    */
   public static boolean isInDynamicList(View view) {
      if (view == null) {
         return false;
      } else {
         for (WeakReference reference : RecordingSession.dynamicListViews) {
            if (reference.get() == view) {
               return true;
            }
         }

         return false;
      }
   }
}
