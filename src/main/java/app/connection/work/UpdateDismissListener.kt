/*
 * Dismissal covers every way a dialog goes away, whether by a button, Back or a dismiss() call, so
 * the activity hears about each dismissal of a dialog that carries this listener.
 */
package app.connection.work

import android.content.DialogInterface
import com.sytator.ui.connection.ConnectionActivity

/** Ends the update check when its dialog goes, whichever button closed it. */
class UpdateDismissListener(val activity: ConnectionActivity, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.onUpdateCheckFinished()
    }
}
