/*
 * Moves a floating container so its top stays at or above a limit while the keyboard shows, and
 * puts it back when the keyboard hides. The original Y is kept in the activity's savedButtonY,
 * where a negative value means nothing is saved. Only the first run while showing records it, and
 * the hiding run restores it and resets it to -1.
 */
package app.workspace;

import android.view.View;
import android.widget.FrameLayout;

import com.sytator.ui.workspace.WorkspaceActivity;

/** Keeps the container above the keyboard and restores its position afterwards. */
public final class KeyboardOffsetRunnable implements Runnable {
    public final FrameLayout container;
    public final int maxY;
    public final boolean isShowing;
    public final WorkspaceActivity activity;

    public KeyboardOffsetRunnable(FrameLayout container, int maxY, boolean isShowing, WorkspaceActivity activity) {
        this.container = container;
        this.maxY = maxY;
        this.isShowing = isShowing;
        this.activity = activity;
    }

    @Override
    public final void run() {
        View view = container;
        // A container with zero height is left where it is.
        if (view.getHeight() > 0) {
            int height = view.getHeight();
            // For maxY 1200 and a 200 px container, the top may be at most 1000; a container
            // taller than maxY is pinned at 0.
            float maxTop = maxY - height;
            if (maxTop < 0.0F) {
                maxTop = 0.0F;
            }
            if (isShowing) {
                if (activity.savedButtonY < 0.0F) {
                    activity.savedButtonY = view.getY();
                }
                if (view.getY() > maxTop) {
                    view.setY(maxTop);
                }
            } else {
                float savedY = activity.savedButtonY;
                if (savedY >= 0.0F) {
                    view.setY(savedY);
                    activity.savedButtonY = -1.0F;
                }
            }
        }
    }
}
