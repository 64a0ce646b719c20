/*
 * Presents the editor and app settings and sends the user's changes through SettingsViewModel. The
 * view model is fetched lazily through Hilt's factory, so onCreate runs setupInjection first. Only
 * then does it read the current values, fill each seek bar, label and switch, and attach listeners
 * that get this activity for pushing changes back. It also forces the speech engine entry, shows
 * the package version and the collected error log lines, and sets the license text. Any exception,
 * checked ones included, leaves onCreate unchanged through rethrow.
 */
package com.sytator.ui.settings;

import app.connection.PreferencesHolder;

import app.keys.CompositeHandler;

import androidx.core.view.ViewCompat;

import kotlin.collections.CollectionsKt;

import app.connection.work.ActivityClickListener;
import app.connection.work.ContextAvailableListener;

import app.ui.SwitchCheckListener;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.editor2.SettingsViewModel;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.sytator.R;

import kotlin.jvm.internal.Reflection;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import androidx.core.view.WindowCompat;

import dagger.hilt.android.AndroidEntryPoint;

import androidx.lifecycle.ViewModelLazy;

import app.update.ErrorLogLines;

import app.ui.SeekBarListener;

import app.ui.ViewModelProducer;

import format.LineFormatter;

@AndroidEntryPoint
public final class SettingsActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public SavedStateHandleHolder holder;
    public volatile ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;
    public final ViewModelLazy viewModelLazy;

    public SettingsActivity() {
        addOnContextAvailableListener(new ContextAvailableListener(this, 2));
        ViewModelProducer producer = new ViewModelProducer(this, 0);
        // Following the androidx ViewModelLazy constructor, the arguments are the class, the store
        // producer, the factory producer and the extras producer. So producer 1 supplies the
        // store, producer 0 the factory and producer 2 the creation extras; nothing is resolved
        // here.
        viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), new ViewModelProducer(this, 1), producer, new ViewModelProducer(this, 2));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Double-checked locking: once the volatile field is set, the lock is skipped, and the
     * synchronized recheck builds exactly one manager.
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
     * This performs the platform onCreate and fetches the Hilt saved-state holder when the
     * Application is a component holder. Extras are attached only when the holder reports itself
     * invalid, and onCreate calls this before the first viewModel() call.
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

    public final SettingsViewModel viewModel() {
        // The first call creates the view model through the lazy, and later calls return that same
        // instance.
        return (SettingsViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            setupInjection(savedInstanceState);
            Window window = getWindow();
            // Turning off decor fitting lets the content draw under the system bars, and insets
            // are then left to the listener set on the root view below.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            setContentView(R.layout.activity_settings);
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            // The listener goes on the layout's root view, or on the content frame itself when
            // that frame has no child.
            View childAt = viewGroup.getChildAt(0);
            if (childAt == null) {
                childAt = viewGroup;
            }
            ViewCompat.setOnApplyWindowInsetsListener(childAt, new CompositeHandler(4));
            ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new ActivityClickListener(2, this));
            SeekBar fontSizeBar = (SeekBar) findViewById(R.id.seek_font_size);
            TextView fontSizeText = (TextView) findViewById(R.id.tv_font_size);
            // The stored float is truncated toward zero for the seek bar, so 16.7 becomes progress
            // 16 and the label reads "16sp".
            int fontSize = (int) viewModel().fontSize.getValue().floatValue();
            fontSizeBar.setProgress(fontSize);
            fontSizeText.setText(fontSize + "sp");
            fontSizeBar.setOnSeekBarChangeListener(new SeekBarListener(this, fontSizeText, 2));
            SeekBar lineSpacingBar = (SeekBar) findViewById(R.id.seek_line_spacing);
            TextView lineSpacingText = (TextView) findViewById(R.id.tv_line_spacing);
            // Line spacing is read as an int and shown without a unit.
            int lineSpacing = viewModel().lineSpacing.getValue().intValue();
            lineSpacingBar.setProgress(lineSpacing);
            lineSpacingText.setText(String.valueOf(lineSpacing));
            lineSpacingBar.setOnSeekBarChangeListener(new SeekBarListener(this, lineSpacingText, 1));
            SeekBar paddingBar = (SeekBar) findViewById(R.id.seek_padding);
            TextView paddingText = (TextView) findViewById(R.id.tv_padding);
            // Padding is truncated the same way as the font size and is also labelled in sp.
            int padding = (int) viewModel().padding.getValue().floatValue();
            paddingBar.setProgress(padding);
            paddingText.setText(padding + "sp");
            paddingBar.setOnSeekBarChangeListener(new SeekBarListener(this, paddingText, 0));
            SwitchMaterial typewriterSwitch = (SwitchMaterial) findViewById(R.id.sw_typewriter);
            SwitchMaterial keepScreenSwitch = (SwitchMaterial) findViewById(R.id.sw_keep_screen);
            SwitchMaterial diffColorsSwitch = (SwitchMaterial) findViewById(R.id.sw_diff_colors);
            SwitchMaterial cardStyleSwitch = (SwitchMaterial) findViewById(R.id.sw_card_style);
            // Initial states are set before the listeners are attached, so restoring them does not
            // send a change back into the view model.
            typewriterSwitch.setChecked(viewModel().typewriter.getValue());
            keepScreenSwitch.setChecked(viewModel().keepScreenOn.getValue());
            diffColorsSwitch.setChecked(viewModel().diffColors.getValue());
            cardStyleSwitch.setChecked(viewModel().cardStyle.getValue());
            typewriterSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 0));
            keepScreenSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 1));
            diffColorsSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 2));
            cardStyleSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 3));
            // The engine choice is hidden and always set to "google".
            findViewById(R.id.sw_claude_tool).setVisibility(View.GONE);
            SettingsViewModel settingsViewModel = viewModel();
            // Both the view model value and the stored "speech_engine" entry are written on every
            // opening, so the two agree whatever was saved before; apply writes to disk
            // asynchronously.
            settingsViewModel.speechEngine.setValue("google");
            PreferencesHolder preferences = settingsViewModel.preferences;
            preferences.preferences.edit().putString("speech_engine", "google").apply();
            SwitchMaterial streamingSwitch = (SwitchMaterial) findViewById(R.id.sw_streaming);
            streamingSwitch.setChecked(viewModel().streaming.getValue());
            streamingSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, 4));
            TextView versionText = (TextView) findViewById(R.id.tv_version);
            TextView logEntriesText = (TextView) findViewById(R.id.tv_log_entries);
            // getPackageInfo can throw the checked NameNotFoundException, and the catch below
            // passes it on unchanged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "unknown";
            }
            // The long version code is cast to int, so only its low 32 bits are kept; a code of 42
            // reads "build 42".
            versionText.setText("SytaTor v" + versionName + " (build " + (int) packageInfo.getLongVersionCode() + ")");
            Iterable iterable = ErrorLogLines.lines;
            // Log entries are joined with a blank line between them, with no limit. With no
            // entries the text is empty and the label is hidden.
            String logText = CollectionsKt.joinToString(iterable, "\n\n", "", "", -1, "...", new LineFormatter(5));
            if (logText.length() > 0) {
                logEntriesText.setText(logText);
            } else {
                logEntriesText.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.tv_license)).setText("License: AGPL-3.0 (source code available)\nCommercial licensing: licensing@vendor.example\nCertain features are covered by pending patent application(s).\n© 2026 Example Vendor. All rights reserved.");
        } catch (Throwable thrown) {
            // rethrow never returns, and the throw here only lets the compiler see that the catch
            // block cannot fall through.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder activityHolder = this.holder;
        // The holder is null here when the Application is not a component holder.
        if (activityHolder != null) {
            activityHolder.clear();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is demanded. The
        // cast is erased at runtime, so the original Throwable propagates as is.
        throw (T) thrown;
    }
}
