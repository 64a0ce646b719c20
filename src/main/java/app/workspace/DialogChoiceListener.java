/*
 * Handles button clicks for workspace dialogs on behalf of one WorkspaceActivity, with the mode
 * fixed at construction. Mode 0 marks the session view model as finishing and closes the activity.
 * Mode 1 saves the chosen image upload mode and opens the image picker. Any other mode opens a
 * battery optimization settings screen.
 */
package app.workspace;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.connection.PreferencesHolder;
import app.editor2.SessionViewModel;
import com.sytator.ui.workspace.WorkspaceActivity;

/** Click handlers for the workspace dialogs, selected by mode. */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WorkspaceActivity activity;

    public DialogChoiceListener(WorkspaceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (mode) {
            case 0: {
                SessionViewModel session = activity.getSessionViewModel();
                session.finishing = true;
                activity.finish();
                break;
            }
            case 1: {
                PreferencesHolder holder = activity.getPreferencesHolder();
                // Only the second item, which == 1, selects project; any other index, including
                // the negative button codes, stores tmp.
                String uploadMode = which == 1 ? "project" : "tmp";
                holder.preferences.edit().putString("image_upload_mode", uploadMode).apply();
                d.dismiss();
                activity.imagePickerLauncher.launch("image/*");
                break;
            }
            default: {
                // Fall back to broader settings screens if the direct request is unavailable.
                try {
                    activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                            Uri.parse("package:" + activity.getPackageName())));
                } catch (Exception requestError) {
                    try {
                        activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                    } catch (Exception settingsError) {
                        // This last attempt is not caught, so if no activity handles it either,
                        // the exception propagates out of onClick.
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                }
                break;
            }
        }
    }
}
