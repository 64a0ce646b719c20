package app.workspace;

import P.g0_2;

import android.widget.FrameLayout;

import e3.g_2;

/**
 * kind 1 handles the microphone permission result and any other kind handles a picked Uri; the
 * insets callback ignores kind.
 */
public final class WorkspaceCallbacks implements d.b_2, P.o_2 {

    public final int kind;
    public final com.sytator.ui.workspace.WorkspaceActivity activity;

    public WorkspaceCallbacks(com.sytator.ui.workspace.WorkspaceActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public void g(Object obj) {
        com.sytator.ui.workspace.WorkspaceActivity activity;
        switch (this.kind) {
            case 1:
                Boolean granted = (Boolean) obj;
                activity = this.activity;
                // A grant starts voice input only if a start was waiting on it; a denial stops
                // input and shows why. The pending flag is cleared in every case, so a later grant
                // never starts input by itself.
                if (granted.booleanValue() && activity.voiceStartPending) {
                    activity.startVoiceInput();
                } else if (!granted.booleanValue()) {
                    activity.stopVoiceInput();
                    android.widget.Toast.makeText(activity, "Microphone permission required", 0).show();
                }
                activity.voiceStartPending = false;
                return;
            default:
                android.net.Uri uri = (android.net.Uri) obj;
                activity = this.activity;
                // A null Uri is ignored; otherwise ImageUploadCoroutine is launched with the
                // activity and the Uri.
                if (uri != null) {
                    activity.getClass();
                    m3.v_2.j(androidx.lifecycle.T_2.f(activity), null, null, new ImageUploadCoroutine(activity, uri, null), 3);
                    return;
                }
                return;
        }
    }

    @Override
    public g0_2 m(android.view.View view, g0_2 insetsConsumer) {
        g_2.e(view, "view");
        // Type mask 8 is the IME, 7 the system bars
        H.c_2 imeInsets = insetsConsumer.a.f(8);
        g_2.d(imeInsets, "getInsets(...)");
        H.c_2 barInsets = insetsConsumer.a.f(7);
        g_2.d(barInsets, "getInsets(...)");
        // Bottom padding is the larger of the two d values, so content clears whichever is taller.
        // Example: IME 800 and bars 48 give padding 800, and height is the view height minus 800.
        int max = Math.max(imeInsets.d, barInsets.d);
        view.setPadding(barInsets.a, barInsets.b, barInsets.c, max);
        com.sytator.ui.workspace.WorkspaceActivity workspaceActivity = this.activity;
        if (workspaceActivity.relayoutOnInsets) {
            workspaceActivity.updateLayout();
        }
        boolean keyboardVisible = imeInsets.d > 0;
        int height = view.getHeight() - max;
        FrameLayout frameLayout = workspaceActivity.terminalContainer;
        // The offset is posted only when the container exists and both heights are positive, so
        // nothing is posted before the container has been laid out.
        if (frameLayout != null && height > 0 && frameLayout.getHeight() > 0) {
            frameLayout.post(new KeyboardOffsetRunnable(frameLayout, height, keyboardVisible, workspaceActivity));
        }
        return g0_2.b;
    }
}
