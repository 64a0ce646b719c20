/*
 * Handles button clicks in two activities, chosen by a kind code fixed at construction. Kind 1
 * clears the stored crash report and opens the connection screen; any other kind just finishes the
 * activity. The same object can also be a dialog button listener, and that callback does nothing
 * itself.
 */
package app.connection.work;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sytator.ui.connection.ConnectionActivity;

/**
 * Click listener for activity buttons. Kind 1 is the crash viewer's Skip: it clears the stored
 * report and goes on to ConnectionActivity. Kind 2 is the settings screen's back button, and the
 * update dialog's "Later", which only lets the dialog close.
 */
public final class ActivityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    public ActivityClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                // commit() writes synchronously, so the report is removed on disk before the next
                // activity starts, unlike a deferred apply().
                this.activity.getSharedPreferences("crash", Context.MODE_PRIVATE).edit().remove("last_crash").commit();
                this.activity.startActivity(new Intent(this.activity, ConnectionActivity.class));
                // Finishing after startActivity takes the crash viewer off the back stack, so Back
                // from the connection screen does not return to it.
                this.activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog dismisses itself, and its dismiss listener finishes the update check.
    }
}
