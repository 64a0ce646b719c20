/*
 * Serves two activity callbacks for the workspace: results from activity-result launchers and
 * window inset changes. The kind given at construction picks how onActivityResult reads its
 * result: 1 treats it as a microphone permission grant, and any other value treats it as a picked
 * content uri to upload. Inset handling pads the view for the system bars and keyboard, then posts
 * a keyboard offset update for the mic button.
 */
package app.workspace;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import android.widget.FrameLayout;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class WorkspaceCallbacks implements ActivityResultCallback, OnApplyWindowInsetsListener {

    public final int kind;
    public final com.sytator.ui.workspace.WorkspaceActivity activity;

    public WorkspaceCallbacks(com.sytator.ui.workspace.WorkspaceActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * A grant starts voice input only if a start was waiting, and a denial stops it and shows a
     * toast. Either way the waiting flag is cleared, so a later grant does not start input by
     * itself.
     */
    @Override
    public void onActivityResult(Object obj) {
        com.sytator.ui.workspace.WorkspaceActivity activity;
        switch (this.kind) {
            case 1:
                Boolean granted = (Boolean) obj;
                activity = this.activity;
                if (granted.booleanValue() && activity.voiceStartPending) {
                    activity.startVoiceInput();
                } else if (!granted.booleanValue()) {
                    activity.stopVoiceInput();
                    android.widget.Toast.makeText(activity, "Microphone permission required", android.widget.Toast.LENGTH_SHORT).show();
                }
                activity.voiceStartPending = false;
                return;
            default:
                android.net.Uri uri = (android.net.Uri) obj;
                activity = this.activity;
                // A null uri is ignored; otherwise the upload runs as a coroutine in the
                // activity's lifecycle scope, so it is cancelled if the activity is destroyed.
                if (uri != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ImageUploadCoroutine(activity, uri, null));
                    return;
                }
                return;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(android.view.View view, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(view, "view");
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        Intrinsics.checkNotNullExpressionValue(imeInsets, "getInsets(...)");
        Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(barInsets, "getInsets(...)");
        // Bottom padding is the larger of the two bottom insets, so content clears whichever is taller.
        // Example: IME 800 and bars 48 give padding 800, and height is the view height minus 800.
        int max = Math.max(imeInsets.bottom, barInsets.bottom);
        view.setPadding(barInsets.left, barInsets.top, barInsets.right, max);
        com.sytator.ui.workspace.WorkspaceActivity workspaceActivity = this.activity;
        // Panel layout is redone on inset changes only while the activity's relayoutOnInsets flag
        // is set.
        if (workspaceActivity.relayoutOnInsets) {
            workspaceActivity.applyPanelLayout();
        }
        boolean keyboardVisible = imeInsets.bottom > 0;
        int height = view.getHeight() - max;
        FrameLayout micButton = workspaceActivity.micButton;
        // The offset is posted only once both the remaining height and the mic button's height are
        // positive, which skips passes made before layout has measured them.
        if (micButton != null && height > 0 && micButton.getHeight() > 0) {
            micButton.post(new KeyboardOffsetRunnable(micButton, height, keyboardVisible, workspaceActivity));
        }
        // Returning CONSUMED stops these insets from reaching child views, so only this view's
        // padding accounts for them.
        return WindowInsetsCompat.CONSUMED;
    }
}
