/*
 * Seeds stored settings and lets the connection screen log a failed update check. It then checks
 * that the settings screen shows those values, plus the version, licence and log text. After every
 * bar and switch is changed, the values must survive a recreate, a back press and a fresh launch.
 * The shown helper reads the three seek bars with their labels and the five switches in SWITCHES
 * order. That order is the one every expected list follows.
 */
package com.sytator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sytator.testing.AppRule;
import com.sytator.testing.Workspaces;
import com.sytator.ui.connection.ConnectionActivity;
import com.sytator.ui.settings.SettingsActivity;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen shows the stored values, changes them, keeps them; version, error log and licence; back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
  @Rule public final AppRule app = AppRule.withManifest();
  /**
   * The stored values below make the expected switch states true, false, false, false, true. Only
   * typewriter and streaming are set.
   */
  private static final int[] SWITCHES = {R.id.sw_typewriter, R.id.sw_keep_screen, R.id.sw_diff_colors, R.id.sw_card_style,
      R.id.sw_streaming};

  /** Bars (progress and label) and the five switches, as the user reads them. */
  private static List<Object> shown(Activity screen) {
    return List.of(
        ((SeekBar) screen.findViewById(R.id.seek_font_size)).getProgress(), text(screen, R.id.tv_font_size),
        ((SeekBar) screen.findViewById(R.id.seek_line_spacing)).getProgress(), text(screen, R.id.tv_line_spacing),
        ((SeekBar) screen.findViewById(R.id.seek_padding)).getProgress(), text(screen, R.id.tv_padding),
        checked(screen, 0), checked(screen, 1), checked(screen, 2), checked(screen, 3), checked(screen, 4));
  }

  private static boolean checked(Activity screen, int index) {
    return ((CompoundButton) screen.findViewById(SWITCHES[index])).isChecked();
  }

  private static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  @Test
  public void settings_showsStoredValues_changesAndKeepsThem_infoAndBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Stored values map straight to bar progress and labels: font 18 gives 18 and "18sp", spacing
    // 3 gives "3", padding 12 gives "12sp".
    context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putFloat("font_size", 18f).putInt("line_spacing", 3)
        .putFloat("padding", 12f).putBoolean("typewriter", true).putBoolean("streaming", true).commit();
    // an earlier update check that could not reach its server
    app.updates.close();
    // Opening the connection screen runs its update check. The check fails here and leaves an
    // entry in the log the settings screen shows.
    ConnectionActivity connections = Robolectric.buildActivity(ConnectionActivity.class,
        new Intent(context, ConnectionActivity.class)).setup().get();
    // Waiting for the check to finish ensures its log entry exists before the settings screen is
    // opened.
    Workspaces.await("the update check", connections::getUpdateCheckFinished);

    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    SettingsActivity screen = controller.get();
    assertEquals(List.of(18, "18sp", 3, "3", 12, "12sp", true, false, false, false, true), shown(screen));
    assertEquals("SytaTor v1.0.0 (build 1)", text(screen, R.id.tv_version));
    assertTrue(text(screen, R.id.tv_license).startsWith("License: AGPL-3.0"));
    // The log text is the failure message, so a missing entry shows what was logged instead.
    assertTrue(text(screen, R.id.tv_log_entries), screen.findViewById(R.id.tv_log_entries).isShown()
        && text(screen, R.id.tv_log_entries).contains("Update check failed"));

    ((SeekBar) screen.findViewById(R.id.seek_font_size)).setProgress(20);
    ((SeekBar) screen.findViewById(R.id.seek_line_spacing)).setProgress(5);
    ((SeekBar) screen.findViewById(R.id.seek_padding)).setProgress(4);
    // Each click flips one switch, turning true, false, false, false, true into false, true, true,
    // true, false.
    for (int id : SWITCHES) screen.findViewById(id).performClick();
    // New progress values give labels as before: 20 gives "20sp", 5 gives "5", 4 gives "4sp".
    List<Object> changed = List.of(20, "20sp", 5, "5", 4, "4sp", false, true, true, true, false);
    assertEquals(changed, shown(screen));

    // A recreated activity must read the changed values back.
    controller.recreate();
    assertEquals(changed, shown(controller.get()));
    controller.get().findViewById(R.id.btn_back).performClick();
    assertTrue(controller.get().isFinishing());
    // The final launch starts from a fresh activity, so the values can only come from stored
    // settings.
    controller.destroy();

    // a later launch reads them back from storage
    assertEquals(changed, shown(Robolectric.buildActivity(SettingsActivity.class).setup().get()));
  }
}
