/*
 * Hosts the connection screens in one container: on first creation it picks the list or the form
 * from the launching intent, and later the fragments call openForm and closeForm on it to switch
 * between them. A form pushed by openForm sits on the back stack, so closeForm pops back to the
 * list. A form that was the first fragment has no back-stack entry, so closeForm finishes the
 * activity instead. The update check starts on first creation and reports back through
 * onUpdateCheckFinished.
 */
package com.sytator.ui.connection

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.connection.work.checkUpdate
import app.keys.CompositeHandler
import com.sytator.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Connection screen: the profile list, or the form when started with open_form (new profile) or
 * edit_profile_id. Checks for an update once when it is created.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ConnectionActivity : Hilt_ConnectionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out behind the system bars, which is why the container gets an insets
        // listener below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_connection)
        ViewCompat.setOnApplyWindowInsetsListener(ActivityCompat.requireViewById(this, R.id.connection_container), CompositeHandler(3))
        // This runs only on first creation. After recreation the fragment manager restores the
        // shown fragment, and replacing it again would drop its state and rerun the update check.
        if (savedInstanceState == null) {
            val editId = intent.getStringExtra("edit_profile_id")
            val fragment = if (editId != null || intent.getBooleanExtra("open_form", false)) {
                ConnectionFormFragment.newInstance(editId)
            } else {
                ConnectionListFragment()
            }
            supportFragmentManager.beginTransaction().replace(R.id.connection_container, fragment).commit()
            lifecycleScope.launch { checkUpdate(this@ConnectionActivity) }
        }
    }

    /** Opens the form over the list; back or Save returns to the list. */
    fun openForm(profileId: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.connection_container, ConnectionFormFragment.newInstance(profileId))
            .addToBackStack(null)
            .commit()
    }

    /** After Save: back to the list, or out of this screen when it was opened for the form alone. */
    fun closeForm() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack() else finish()
    }

    /** Called once the update check has ended, whatever its outcome. */
    fun onUpdateCheckFinished() {
        updateCheckFinished = true
    }

    /**
     * It is set only to true, by onUpdateCheckFinished, and is never reset.
     */
    var updateCheckFinished = false
        private set
}
