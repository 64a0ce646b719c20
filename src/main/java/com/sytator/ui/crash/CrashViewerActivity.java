/*
 * Shows the last saved crash report, if there is one, and otherwise sends the user on to
 * ConnectionActivity. onCreate first runs the Hilt setup in setupInjection, then inflates and
 * binds the layout by hand, reads the report from the private "crash" preferences, and wires up
 * the share and skip buttons. componentManager() builds the component manager lazily, and
 * onDestroy clears the saved-state holder that it hands out.
 */
package com.sytator.ui.crash;

import app.connection.work.ActivityClickListener;
import app.connection.work.ContextAvailableListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.actions.ActionClickListener;

import com.google.android.material.button.MaterialButton;
import com.sytator.R;
import com.sytator.ui.connection.ConnectionActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import registry.CrashViewerBinding;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import kotlin.text.StringsKt;
import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public final class CrashViewerActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public SavedStateHandleHolder holder;
    public volatile ActivityComponentManager componentManager;
    public CrashViewerBinding binding;
    public final Object lock = new Object();
    public boolean injected = false;

    public CrashViewerActivity() {
        addOnContextAvailableListener(new ContextAvailableListener(this, 1));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the
     * synchronized recheck makes sure only one ActivityComponentManager is built when two threads
     * race on the first call.
     */
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * This performs the platform onCreate, so it must run before any view work. The saved-state
     * holder is only fetched when the Application is itself a Hilt component holder; otherwise
     * holder stays null and onDestroy skips clearing it.
     */
    public final void setupInjection(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof GeneratedComponentManagerHolder) {
            SavedStateHandleHolder componentManager = componentManager().getSavedStateHandleHolder();
            this.holder = componentManager;
            if (componentManager.isInvalid()) {
                this.holder.setExtras(getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setupInjection(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_crash_viewer, null, false);
        // missingId always names the view being looked up next, so the exception below reports the
        // first view that is absent. For example, if btn_share is found but btn_skip is not, the
        // message ends with the resource name of btn_skip.
        int missingId = R.id.btn_share;
        MaterialButton shareButton = (MaterialButton) root.findViewById(R.id.btn_share);
        if (shareButton != null) {
            missingId = R.id.btn_skip;
            MaterialButton skipButton = (MaterialButton) root.findViewById(R.id.btn_skip);
            if (skipButton != null) {
                missingId = R.id.tv_crash_report;
                TextView reportView = (TextView) root.findViewById(R.id.tv_crash_report);
                if (reportView != null) {
                    this.binding = new CrashViewerBinding((LinearLayout) root, shareButton, skipButton, reportView);
                    setContentView(root);
                    String report = getSharedPreferences("crash", Context.MODE_PRIVATE).getString("last_crash", null);
                    // A missing key gives null, and a whitespace-only entry counts as blank. In
                    // both cases the layout is already set, but the activity hands off to
                    // ConnectionActivity and closes without showing a report.
                    if (report == null || StringsKt.isBlank(report)) {
                        startActivity(new Intent(this, ConnectionActivity.class));
                        finish();
                        return;
                    }
                    this.binding.tvCrashReport.setText(report);
                    // The text is made selectable so parts of the report can be copied, and the
                    // share listener receives the same report string.
                    this.binding.tvCrashReport.setTextIsSelectable(true);
                    this.binding.btnShare.setOnClickListener(new ActionClickListener(this, 1, report));
                    this.binding.btnSkip.setOnClickListener(new ActivityClickListener(1, this));
                    return;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder activityHolder = this.holder;
        if (activityHolder != null) {
            // Releases the holder taken in setupInjection.
            activityHolder.clear();
        }
    }
}
