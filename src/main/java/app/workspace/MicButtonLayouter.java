package app.workspace;

import android.view.View;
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

        View frameLayout = container;
        int w = frameLayout.getWidth();
        int h = frameLayout.getHeight();

        WorkspaceActivity ws = workspace;

        float yPercent = ws.getPreferencesHolder().preferences.getFloat("mic_button_y", 0.92f);
        float y = yPercent * h;

        View frameLayout2 = micButton;

        // The saved fraction marks the button's bottom edge, and 0 and h minus the button height
        // are the bounds for its top. Example: with h 1000, a button 120 high and the default
        // 0.92, the edge is at 920 and the top at 800.
        float clampedY = MathUtils.clamp(y - frameLayout2.getHeight(), 0.0f, h - frameLayout2.getHeight());
        frameLayout2.setY(clampedY);

        boolean isRight = ws.getPreferencesHolder().preferences.getBoolean("mic_button_right", true);

        int marginDp = margin;

        // The default side is right, and margin is the gap from whichever edge is chosen.
        if (isRight) {
            float x = w - frameLayout2.getWidth() - marginDp;
            frameLayout2.setX(x);
        } else {
            float x = marginDp;
            frameLayout2.setX(x);
        }
    }
}
