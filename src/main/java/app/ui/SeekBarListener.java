/*
 * Bridges one settings SeekBar to the activity's view model. Each progress change rewrites the
 * label and calls the setter chosen by kind, passing the raw progress value unchanged.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.sytator.ui.settings.SettingsActivity;

/**
 * Shows a settings bar's value in its label and stores it: kind 2 is the font size, 1 the line
 * spacing and 0 the padding.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsActivity activity;
    public final TextView label;
    public final int kind;

    public SeekBarListener(SettingsActivity activity, TextView label, int kind) {
        this.activity = activity;
        this.label = label;
        this.kind = kind;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any kind other than 1 or 2 goes to padding. fromUser is ignored, so progress set from
        // code is stored as well.
        switch (this.kind) {
            case 2:
                this.label.setText(progress + "sp");
                this.activity.viewModel().setFontSize(progress);
                return;
            case 1:
                this.label.setText(String.valueOf(progress));
                this.activity.viewModel().setLineSpacing(progress);
                return;
            default:
                this.label.setText(progress + "sp");
                this.activity.viewModel().setPadding(progress);
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
