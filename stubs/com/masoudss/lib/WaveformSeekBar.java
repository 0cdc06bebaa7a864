// Stand-in for WaveformSeekBar (masoudss, not served): bars of the audio file's amplitudes, the played part coloured, dragged to seek.
package com.masoudss.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.masoudss.lib.exception.AmplitudaNotFoundException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Samples come from a PCM WAV file's 16-bit frames; any other file (compressed audio) is read as
 * its byte values' distance from the midpoint, which follows the loudness of the stream only
 * roughly.
 */
public class WaveformSeekBar extends View {

    private static final int BACKGROUND_COLOR = Color.LTGRAY;
    private static final int PROGRESS_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float barWidth;
    private final float barGap;
    private int[] sample = new int[0];
    private float progress;
    private float maxProgress = 100f;
    private SeekBarOnProgressChanged onProgressChanged;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barGap = 2 * density;
    }

    public void setSampleFrom(File file) throws AmplitudaNotFoundException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            throw new AmplitudaNotFoundException("Cannot read samples from " + file, e);
        }
        sample = isPcmWav(bytes) ? pcmSamples(bytes) : byteSamples(bytes);
        invalidate();
    }

    private static boolean isPcmWav(byte[] bytes) {
        return bytes.length > 44 && new String(bytes, 0, 4).equals("RIFF") && new String(bytes, 8, 4).equals("WAVE")
                && ByteBuffer.wrap(bytes, 20, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == 1
                && ByteBuffer.wrap(bytes, 34, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() == 16;
    }

    /** Finds the "data" chunk and returns the absolute value of each 16-bit sample. */
    private static int[] pcmSamples(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int position = 12;
        while (position + 8 <= bytes.length) {
            String id = new String(bytes, position, 4);
            int size = buffer.getInt(position + 4);
            if (id.equals("data")) {
                int start = position + 8;
                int end = Math.min(bytes.length, start + Math.max(0, size));
                int[] samples = new int[(end - start) / 2];
                for (int i = 0; i < samples.length; i++) {
                    samples[i] = Math.abs((int) buffer.getShort(start + i * 2));
                }
                return samples;
            }
            position += 8 + size + (size & 1);
        }
        return new int[0];
    }

    private static int[] byteSamples(byte[] bytes) {
        int[] samples = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            samples[i] = Math.abs((bytes[i] & 0xFF) - 128);
        }
        return samples;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    private void setProgress(float progress, boolean fromUser) {
        this.progress = Math.max(0f, Math.min(maxProgress, progress));
        invalidate();
        if (onProgressChanged != null) onProgressChanged.onProgressChanged(this, this.progress, fromUser);
    }

    public float getProgress() {
        return progress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setOnProgressChanged(SeekBarOnProgressChanged onProgressChanged) {
        this.onProgressChanged = onProgressChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                if (width > 0) {
                    float fraction = (event.getX() - getPaddingLeft()) / width;
                    setProgress(fraction * maxProgress, true);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float top = getPaddingTop();
        float height = getHeight() - top - getPaddingBottom();
        int bars = (int) ((width + barGap) / (barWidth + barGap));
        if (bars <= 0 || height <= 0) return;

        float[] heights = new float[bars];
        float loudest = 0;
        for (int i = 0; i < bars && sample.length > 0; i++) {
            int from = (int) ((long) i * sample.length / bars);
            int to = Math.max(from + 1, (int) ((long) (i + 1) * sample.length / bars));
            long sum = 0;
            for (int j = from; j < to && j < sample.length; j++) sum += sample[j];
            heights[i] = sum / (float) (to - from);
            loudest = Math.max(loudest, heights[i]);
        }

        float playedRight = left + width * (maxProgress > 0 ? progress / maxProgress : 0);
        float centre = top + height / 2f;
        for (int i = 0; i < bars; i++) {
            float barHeight = Math.max(barWidth, loudest > 0 ? heights[i] / loudest * height : barWidth);
            float barLeft = left + i * (barWidth + barGap);
            bar.set(barLeft, centre - barHeight / 2f, barLeft + barWidth, centre + barHeight / 2f);
            paint.setColor(barLeft + barWidth / 2f <= playedRight ? PROGRESS_COLOR : BACKGROUND_COLOR);
            canvas.drawRoundRect(bar, barWidth / 2f, barWidth / 2f, paint);
        }
    }
}
