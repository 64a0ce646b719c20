/*
 * Routes one settings switch's checked state to the view model setter chosen by kind. This happens
 * on every change, whether it comes from the user or from setChecked in code.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sytator.ui.settings.SettingsActivity;

/**
 * Stores a settings switch: kind 0 typewriter, 1 keep screen on, 2 diff colours, 3 card style,
 * 4 streaming.
 */
public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final int kind;

    public SwitchCheckListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // kind is fixed at construction; any value outside 0..3 goes to setStreaming.
        switch (this.kind) {
            case 0:
                this.activity.viewModel().setTypewriter(checked);
                return;
            case 1:
                this.activity.viewModel().setKeepScreenOn(checked);
                return;
            case 2:
                this.activity.viewModel().setDiffColors(checked);
                return;
            case 3:
                this.activity.viewModel().setCardStyle(checked);
                return;
            default:
                this.activity.viewModel().setStreaming(checked);
                return;
        }
    }
}
