/*
 * Builds its whole key row in the constructor. Each key is a TextView whose click goes to a
 * ToolbarClickListener, given the key's value and a kind number: 0 for special keys, 1 for the two
 * modifier toggles and 2 for text keys. The image button gets an ActionClickListener instead. The
 * public callbacks and the two active flags are left for other code to set. The view reads the
 * flags only in afterKeySent, which turns active toggles off through the same
 * ModifierToggleListener modes, 0 and 1, that their clicks use.
 */
package com.sytator.ui.terminal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.terminal.ModifierToggleListener;
import app.terminal.SpecialKey;
import app.terminal.ToolbarClickListener;
import app.ui.actions.ActionClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A scrollable row of terminal keys above the soft keyboard: special keys, Ctrl and Alt toggles,
 * text keys and one image button.
 */
public final class KeyboardToolbarView extends HorizontalScrollView {
    /**
     * These raw Function callbacks are set from outside; this class's own code never invokes them.
     */
    public Function1 onSpecialKey;
    public Function1 onTextKey;
    public Function1 onFirstModifierChanged;
    public Function1 onSecondModifierChanged;
    public Function0<Unit> onButtonClick;
    /**
     * afterKeySent reads these flags to decide which toggles to release; nothing in this class
     * sets them.
     */
    public boolean firstModifierActive;
    public boolean secondModifierActive;

    private final TextView firstToggle;
    private final TextView secondToggle;
    /**
     * Field initializers run after the View constructor, so resources are available here. Every dp
     * size below is multiplied by this value; for example, 40 dp at density 2.75 is 110 px.
     */
    private final float density = getResources().getDisplayMetrics().density;

    public KeyboardToolbarView(Context context) {
        this(context, null);
    }

    public KeyboardToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView takes a single child, so all keys go into one horizontal row.
        setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);

        row.addView(specialKey(context, "ESC", SpecialKey.ESCAPE));
        row.addView(specialKey(context, "TAB", SpecialKey.TAB));
        firstToggle = key(context, "CTRL");
        firstToggle.setBackground(toggleBackground(false));
        // Mode 0 stands for Ctrl here, and release uses the same number, so both paths report the
        // same modifier.
        firstToggle.setOnClickListener(new ToolbarClickListener(firstToggle, this, new ModifierToggleListener(this, 0), 1));
        row.addView(firstToggle);
        secondToggle = key(context, "ALT");
        secondToggle.setBackground(toggleBackground(false));
        secondToggle.setOnClickListener(new ToolbarClickListener(secondToggle, this, new ModifierToggleListener(this, 1), 1));
        row.addView(secondToggle);
        row.addView(specialKey(context, "←", SpecialKey.LEFT));
        row.addView(specialKey(context, "↑", SpecialKey.UP));
        row.addView(specialKey(context, "↓", SpecialKey.DOWN));
        row.addView(specialKey(context, "→", SpecialKey.RIGHT));
        row.addView(specialKey(context, "HOME", SpecialKey.HOME));
        row.addView(specialKey(context, "END", SpecialKey.END));
        row.addView(specialKey(context, "PGUP", SpecialKey.PAGE_UP));
        row.addView(specialKey(context, "PGDN", SpecialKey.PAGE_DOWN));
        row.addView(specialKey(context, "INS", SpecialKey.INSERT));
        row.addView(specialKey(context, "DEL", SpecialKey.DELETE));
        // Each text key passes its own string as the value, with kind 2.
        for (String text : new String[]{"/", "-", "|", "~", "_", ":", "*", "&", "$", "<", ">"}) {
            TextView textKey = key(context, text);
            textKey.setOnClickListener(new ToolbarClickListener(textKey, this, text, 2));
            row.addView(textKey);
        }
        ImageView button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_upload);
        button.setContentDescription("Upload image");
        // The image button is square, 40 dp a side, matching the keys' minimum width.
        int size = (int) (40 * density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(new ActionClickListener(button, 4, this));
        row.addView(button);
    }

    private TextView key(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextColor(0xFFFFFFFF);
        view.setGravity(Gravity.CENTER);
        // Padding and a minimum width keep one-character labels such as "/" at least 40 dp wide.
        int padding = (int) (10 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setMinWidth((int) (40 * density));
        return view;
    }

    private TextView specialKey(Context context, String label, SpecialKey specialKey) {
        TextView view = key(context, label);
        view.setOnClickListener(new ToolbarClickListener(view, this, specialKey, 0));
        return view;
    }

    /** Background of a Ctrl/Alt toggle, highlighted while on. */
    public Drawable toggleBackground(boolean on) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(4 * density);
        // The off color has alpha 0, so an off toggle shows whatever lies behind it while keeping
        // the same drawable shape.
        drawable.setColor(on ? 0xFF3A7BD5 : 0x00000000);
        return drawable;
    }

    /** Turns off an active Ctrl or Alt toggle once a key has been sent with it. */
    public void afterKeySent() {
        // Only active toggles are released, so an untouched toggle keeps its tag and background.
        if (firstModifierActive) release(firstToggle, 0);
        if (secondModifierActive) release(secondToggle, 1);
    }

    private void release(TextView toggle, int mode) {
        // The toggle view's tag is reset to FALSE and the off background restored. False is then
        // reported through a new ModifierToggleListener for the mode its click handler was built
        // with.
        toggle.setTag(Boolean.FALSE);
        toggle.setBackground(toggleBackground(false));
        new ModifierToggleListener(this, mode).invoke(Boolean.FALSE);
    }
}
