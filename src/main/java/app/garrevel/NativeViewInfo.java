/*
 * Holds what was found about one view: its class name, tree path, title, bounds, list membership,
 * responsiveness and index among its parent's children. Every field except title is fixed at
 * construction, and toString prints them all in a key=value form.
 */
package app.garrevel;

import pro.userx.Bounds;

public final class NativeViewInfo {
   public final String className;
   public final Bounds bounds;
   public final boolean insideDynamicList;
   public final boolean unresponsive;
   public String title;
   public final String treePath;
   public final int viewIndex;

   public NativeViewInfo(String treePath, String className, String title, boolean unresponsive, boolean insideDynamicList, Bounds bounds, int viewIndex) {
      this.treePath = treePath;
      this.className = className;
      this.title = title;
      this.unresponsive = unresponsive;
      this.insideDynamicList = insideDynamicList;
      this.bounds = bounds;
      this.viewIndex = viewIndex;
   }

   /**
    * Stands for "no view found": empty strings, default Bounds, unresponsive true, not in a list,
    * and viewIndex -1, the same index a view keeps when it has no parent group.
    */
   public static NativeViewInfo empty() {
      return new NativeViewInfo("", "", "", true, false, new Bounds(), -1);
   }

   @Override
   public final String toString() {
      return (new StringBuilder("NativeViewInfo{viewTreePath='")).append(this.treePath).append("', viewClassName='").append(this.className).append("', viewTitle='")
         .append(this.title)
         .append("', unresponsive=")
         .append(this.unresponsive)
         .append(", insideDynamicList=")
         .append(this.insideDynamicList)
         .append(", bounds=")
         .append(this.bounds)
         .append(", viewIndex=")
         .append(this.viewIndex)
         .append('}')
         .toString();
   }
}
