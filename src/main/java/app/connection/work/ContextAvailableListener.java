/*
 * Injects an activity's dependencies the first time its context becomes available, with the
 * activity type chosen by a kind code: 1 is the crash viewer and anything else is settings. Each
 * activity's injected flag stops a second injection if the callback fires again. The component
 * from generatedComponent() is cast to the activity's generated injector interface, which does the
 * injection.
 */
package app.connection.work;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import com.sytator.ui.crash.CrashViewerActivity;
import com.sytator.ui.crash.CrashViewerActivity_GeneratedInjector;
import com.sytator.ui.settings.SettingsActivity;
import com.sytator.ui.settings.SettingsActivity_GeneratedInjector;

/**
 * Injects a Hilt activity once, when its context becomes available. Kind 1 is CrashViewerActivity,
 * kind 2 is SettingsActivity.
 */
public final class ContextAvailableListener implements OnContextAvailableListener {
    public final ComponentActivity activity;
    public final int kind;

    public ContextAvailableListener(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (this.kind) {
            case 1: {
                CrashViewerActivity crashViewer = (CrashViewerActivity) this.activity;
                // The flag is set before injecting, so a repeated callback returns at once even if
                // the first injection threw.
                if (!crashViewer.injected) {
                    crashViewer.injected = true;
                    ((CrashViewerActivity_GeneratedInjector) crashViewer.generatedComponent()).injectCrashViewerActivity(crashViewer);
                }
                return;
            }
            default: {
                SettingsActivity settings = (SettingsActivity) this.activity;
                if (!settings.injected) {
                    settings.injected = true;
                    ((SettingsActivity_GeneratedInjector) settings.generatedComponent()).injectSettingsActivity(settings);
                }
                return;
            }
        }
    }
}
