/*
 * On start, installs a process-wide uncaught exception handler. It saves a report made of the
 * thread name, a blank line and the stack trace, then passes the error on to the handler that was
 * installed before.
 */
package com.sytator

import android.app.Application
import android.content.Context
import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt application. It also stores the report of an uncaught exception (prefs "crash", key
 * "last_crash") so that CrashViewerActivity shows it on the next launch.
 */
@HiltAndroidApp(Application::class)
class SytatorApp : Hilt_SytatorApp() {
    override fun onCreate() {
        super.onCreate()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            // commit(), not apply(): the process is about to die.
            getSharedPreferences("crash", Context.MODE_PRIVATE).edit()
                .putString("last_crash", "Thread: ${thread.name}\n\n${error.stackTraceToString()}").commit()
            // Delegating keeps the normal crash handling after the report is saved; when there was
            // no previous handler, nothing more runs here.
            previous?.uncaughtException(thread, error)
        }
    }
}
