/*
 * Static helpers that make Robolectric behave like a device step by step: launch follows the chain
 * of started activities, idle runs the main looper's pending work, texts, find and withText walk
 * view trees depth first, touch and press dispatch synthetic motion events, and screenshot renders
 * a view to a PNG. Every helper that dispatches input ends with an idle run, so callers can assert
 * straight after.
 */
package com.sytator.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives activities as Android would: follows the intents they start and reads what is on the screen. */
public final class Screens {
  private Screens() {}

  /** Starts the given intent's activity, then each activity that it hands over to, and returns the last one. */
  public static Activity launch(Intent intent) throws ClassNotFoundException {
    Activity activity = null;
    while (intent != null) {
      // The intent must name its component; the class is loaded by name and must be an Activity
      // subclass, or this throws.
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      activity = Robolectric.buildActivity(type, intent).setup().get();
      idle();
      // The loop ends once an activity starts nothing; each call removes the intent it returns, so
      // every hand-over is followed exactly once.
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
    return activity;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the visible text views under a view, in layout order. */
  public static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    collect(view, out);
    return out;
  }

  private static void collect(View view, List<String> out) {
    // Any view that is not VISIBLE hides its whole subtree, so its children are skipped too.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Null and empty texts are left out.
      if (text != null && text.length() > 0) out.add(text.toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }
  }

  /** The first view under the root (itself included), depth first, that passes the test; null if none. */
  public static View find(View root, Predicate<View> test) {
    if (test.test(root)) return root;
    if (root instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) root;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The first text view under the root whose text contains the given text; null if none. */
  public static View withText(View root, String text) {
    // A substring match, so part of a label is enough.
    return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
  }

  /** One touch event at (x, y) on the view, then the main looper run. */
  public static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
    idle();
  }

  /** A finger put down at (x, y) on the view, held for the given time (the main looper's clock moving on), then lifted. */
  public static void press(View view, float x, float y, long holdMs) {
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    // idleFor moves the main looper's clock on by holdMs, running callbacks that fall due, so
    // delayed work posted on DOWN can fire before the lift.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
    // The UP keeps the DOWN's down time and takes the advanced clock as its event time, so the
    // view sees a press lasting holdMs.
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  /** Draws the view into a PNG file. */
  public static void screenshot(View view, String file) throws IOException {
    // A view not yet laid out has zero size, which createBitmap rejects, so each side is at least
    // 1.
    int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
