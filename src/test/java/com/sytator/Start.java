/*
 * Launches the app the way a home-screen tap would, under Robolectric with native graphics, then
 * prints the class name and visible texts of the screen it ends on and saves that screen as an
 * image. A fake key store is installed first. A manifest server on this machine runs only for the
 * try block and offers the installed version code, so the update check finds nothing newer.
 */
package com.sytator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.sytator.testing.ManifestServer;
import com.sytator.testing.Screens;
import com.sytator.ui.crash.CrashViewerActivity;
import keystore.FakeAndroidKeyStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host here, Robolectric: launches the launcher activity as Android would, follows the screens
 * it hands over to, prints the texts of the one it lands on and saves a screenshot to target/start.png. Not part of the
 * test run; run it with -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    FakeAndroidKeyStore.install();
    Context app = RuntimeEnvironment.getApplication();
    // the update check asks a manifest server on this machine, which offers the installed version
    long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
    // The long version code is narrowed to int for the server, and try-with-resources closes the
    // server once the screenshot is written.
    try (ManifestServer updates = ManifestServer.offering((int) installed)) {
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setClassName(app, CrashViewerActivity.class.getName());
      // The returned activity is whichever screen the launch ends on, not necessarily the one the
      // intent names.
      Activity shown = Screens.launch(launcher);
      System.out.println("Screen: " + shown.getClass().getSimpleName());
      for (String text : Screens.texts(shown.getWindow().getDecorView())) System.out.println("  " + text);
      // The path is relative to the working directory the test runs in.
      Screens.screenshot(shown.getWindow().getDecorView(), "target/start.png");
      System.out.println("Screenshot: target/start.png");
    }
  }
}
