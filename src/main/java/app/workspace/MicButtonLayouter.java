/*
 * Places a floating button inside its container each time it is run. The vertical position comes
 * from a stored fraction of the container height, and the horizontal position from a stored side
 * flag plus a fixed margin. Run it only after both views have been measured, because it reads
 * their current sizes.
 */
package app.workspace;

import android.widget.FrameLayout;

import com.sytator.ui.workspace.WorkspaceActivity;

import androidx.core.math.MathUtils;

/**
 * Positions the floating mic button from the saved vertical fraction and side.
 */
public final class MicButtonLayouter implements Runnable {
    public final FrameLayout container;
    public final WorkspaceActivity workspace;
    public final FrameLayout micButton;
    public final int margin;

    public MicButtonLayouter(FrameLayout frameLayout, WorkspaceActivity workspaceActivity,
                             FrameLayout frameLayout2, int marginDp) {
        super();
        container = frameLayout;
        workspace = workspaceActivity;
        micButton = frameLayout2;
        margin = marginDp;
    }

    @Override
    public final void run() {
        int w = container.getWidth();
        int h = container.getHeight();

        float yPercent = workspace.getPreferencesHolder().preferences.getFloat("mic_button_y", 0.92f);
        float y = yPercent * h;

        // The stored fraction marks the bottom edge, so the button height is subtracted; clamp
        // keeps the top between 0 and h minus that height. Example: h 1000, button 80, default
        // 0.92 gives 920 − 80 = 840.
        float clampedY = MathUtils.clamp(y - micButton.getHeight(), 0.0f, h - micButton.getHeight());
        micButton.setY(clampedY);

        boolean isRight = workspace.getPreferencesHolder().preferences.getBoolean("mic_button_right", true);

        if (isRight) {
            float x = w - micButton.getWidth() - margin;
            micButton.setX(x);
        } else {
            float x = margin;
            micButton.setX(x);
        }
    }
}
