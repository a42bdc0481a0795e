/*
 * Creates the SwipeDragHelper used to drag a given view.
 */
package app.swipe.layout.gesture;

import android.view.View;

public interface DragHelperFactory {
    SwipeDragHelper createHelper(View view);
}
