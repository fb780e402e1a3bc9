// Stand-in for the in-app messaging callback told when a message is dismissed.
package callbacks;

import fiammodel.DismissListener;
import fiammodel.DismissType;

public interface DismissCallback extends DismissListener {
    void onDismiss(DismissType type);
}
