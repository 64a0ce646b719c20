/*
 * Draws a round recording indicator. When idle it shows a filled circle with a microphone glyph.
 * When recording it shows a ring of 12 radial level bars and a pulsing centre dot, and it reports
 * the elapsed time as text to onTimerUpdate. addLevel writes samples into a ring buffer that
 * onDraw reads oldest first. setRecording switches between the two states, restarting the clock
 * and clearing the levels. While recording, onDraw schedules the next animation frame itself, so
 * the view redraws continuously until recording is set to false.
 */
package app.terminal;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.sytator.ui.workspace.WorkspaceActivity;

import kotlin.jvm.functions.Function1;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class RecordingIndicatorView extends View {
    public long recordingStartTime;
    public Function1 onTimerUpdate;
    public final Paint idlePaint;
    public boolean recording;
    public final Paint recordingPaint;
    public final Paint pulsePaint;
    public final Paint levelPaint;
    public final Paint trackPaint;
    /**
     * Field initialisers run inside the constructor after super, so getResources is available
     * here. The value converts dp sizes for strokes and bar lengths into pixels.
     */
    public final float density = getResources().getDisplayMetrics().density;
    /**
     * Indexing into levels uses barCount as the modulus, while setRecording clears a fixed 12
     * entries, so both must equal the array length.
     */
    public final int barCount = 12;
    // Ring buffer of the most recent input levels, each in 0..1.
    public final float[] levels = new float[12];
    /**
     * levelIndex only ever grows, and the slot written is levelIndex modulo barCount.
     */
    public int levelIndex;

    public RecordingIndicatorView(WorkspaceActivity context) {
        super(context, null, 0);
        Paint idlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        idlePaint.setColor(-859028412);
        this.idlePaint = idlePaint;
        Paint recordingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        recordingPaint.setColor(-585228770);
        this.recordingPaint = recordingPaint;
        Paint pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulsePaint.setColor(-50384);
        this.pulsePaint = pulsePaint;
        Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        levelPaint.setColor(-50384);
        levelPaint.setStrokeWidth(3 * this.density);
        levelPaint.setStrokeCap(Paint.Cap.ROUND);
        this.levelPaint = levelPaint;
        Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(872415231);
        trackPaint.setStrokeWidth(3 * this.density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        this.trackPaint = trackPaint;
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint = labelPaint;
    }

    /**
     * Its text size is set on each idle draw from the current radius.
     */
    public final Paint labelPaint;

    // Maps the level from -2..10 onto 0..1 and stores it in the next ring slot.
    public final void addLevel(float level) {
        // For example, a level of 4 maps to (4+2)/12 = 0.5. A level of -5 maps below zero and is
        // clamped to 0, and 13 maps to 1.25 and is clamped to 1.
        float clamped = RangesKt.coerceIn((level + 2.0f) / 12.0f, 0.0f, 1.0f);
        int index = this.levelIndex;
        this.levels[index % this.barCount] = clamped;
        this.levelIndex = index + 1;
        // Requests a redraw so the new sample is shown.
        invalidate();
    }

    public final Function1 getOnTimerUpdate() {
        return this.onTimerUpdate;
    }

    public final boolean getRecording() {
        return this.recording;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // Using the smaller half-dimension keeps the circle inside the view in both directions.
        float radius = Math.min(centerX, centerY);
        if (!this.recording) {
            canvas.drawCircle(centerX, centerY, radius, this.idlePaint);
            Paint paint = this.labelPaint;
            paint.setTextSize(1.1f * radius);
            // The baseline is moved down by 0.35 of the text size so the glyph sits roughly
            // centred on centerY.
            canvas.drawText("🎙", centerX, (paint.getTextSize() * 0.35f) + centerY, paint);
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - this.recordingStartTime;
        canvas.drawCircle(centerX, centerY, radius, this.recordingPaint);
        float innerRadius = 0.65f * radius;
        float minLength = 3 * this.density;
        float maxLength = 0.3f * radius;
        for (int i = 0; i < this.barCount; i++) {
            // Angles start at -90 degrees, so bar 0 points straight up. With 12 bars each
            // following bar is 30 degrees further clockwise on screen.
            double angle = Math.toRadians((i * 360.0f) / this.barCount - 90.0f);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            int count = this.barCount;
            // The first bar shows the oldest sample, the one after the latest write.
            float level = this.levels[(count * 2 + (this.levelIndex - count + i)) % count];
            // A level of 0 draws a stub minLength past the inner ring. A level of 1 reaches
            // innerRadius + maxLength, the same end point as the track.
            float levelRadius = (maxLength - minLength) * level + minLength + innerRadius;
            float outerRadius = innerRadius + maxLength;
            float startX = cos * innerRadius + centerX;
            float startY = sin * innerRadius + centerY;
            // The faint full-length track is drawn first, and the level bar is drawn over it.
            canvas.drawLine(startX, startY, cos * outerRadius + centerX, sin * outerRadius + centerY, this.trackPaint);
            canvas.drawLine(startX, startY, cos * levelRadius + centerX, levelRadius * sin + centerY, this.levelPaint);
        }
        // The dot radius is 5 dp scaled between 0.7 and 1.3 by sin(elapsed/500·π), which repeats
        // every 1000 ms.
        canvas.drawCircle(centerX, centerY, this.density * 5.0f * (((float) Math.sin((elapsed / 500.0d) * 3.141592653589793d)) * 0.3f + 1.0f), this.pulsePaint);
        int seconds = (int) (elapsed / 1000);
        Function1 listener = this.onTimerUpdate;
        if (listener != null) {
            // Called on every frame; for example, 75 seconds elapsed gives 75/60 = 1 and 75%60 =
            // 15, which formats as 1:15.
            listener.invoke(String.format("%d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)}, 2)));
        }
        // Keeps frames coming while recording. The idle branch returns before this line, which
        // ends the loop.
        postInvalidateOnAnimation();
    }

    public final void setOnTimerUpdate(Function1 onTimerUpdate) {
        this.onTimerUpdate = onTimerUpdate;
    }

    public final void setRecording(boolean recording) {
        // Setting the same value again does nothing, so repeated calls do not reset the start
        // time.
        if (this.recording != recording) {
            this.recording = recording;
            if (recording) {
                this.recordingStartTime = SystemClock.elapsedRealtime();
                float[] levels = this.levels;
                Intrinsics.checkNotNullParameter(levels, "<this>");
                // Only the samples are cleared. levelIndex is kept, so the ring continues from its
                // current slot.
                Arrays.fill(levels, 0, 12, 0.0f);
            }
            invalidate();
        }
    }
}
