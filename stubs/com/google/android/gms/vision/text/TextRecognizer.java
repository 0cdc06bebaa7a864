// Stand-in for Google Play services' TextRecognizer (com.google.android.gms.vision.text), whose detector Play services
// downloads: Debian's Tesseract OCR (the tesseract command) reads the frame, and each paragraph it finds is a TextBlock.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /** True when the tesseract command runs. */
    public boolean isOperational() {
        try {
            Process process = tesseract("--version").start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /** Each detect runs its own tesseract process, so nothing stays to free. */
    public void release() {
    }

    /** The paragraphs in reading order; empty when the image cannot be read. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (FileOutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // tsv columns: level page block paragraph line word left top width height confidence text
            Process process = tesseract(image.getPath(), "stdout", "tsv").start();
            Map<String, StringBuilder> texts = new LinkedHashMap<>();
            Map<String, Rect> boxes = new LinkedHashMap<>();
            String lastLine = null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = reader.readLine()) != null; ) {
                    String[] c = row.split("\t", -1);
                    if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) continue;
                    String paragraph = c[2] + "." + c[3];
                    String line = paragraph + "." + c[4];
                    int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
                    Rect word = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
                    StringBuilder text = texts.get(paragraph);
                    if (text == null) {
                        texts.put(paragraph, new StringBuilder(c[11]));
                        boxes.put(paragraph, word);
                    } else {
                        text.append(line.equals(lastLine) ? " " : "\n").append(c[11]);
                        boxes.get(paragraph).union(word);
                    }
                    lastLine = line;
                }
            }
            process.waitFor();
            for (Map.Entry<String, StringBuilder> entry : texts.entrySet()) {
                Rect r = boxes.get(entry.getKey());
                Point[] corners = {new Point(r.left, r.top), new Point(r.right, r.top), new Point(r.right, r.bottom), new Point(r.left, r.bottom)};
                blocks.append(blocks.size(), new TextBlock(entry.getValue().toString(), corners));
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            Log.e("TextRecognizer", "Cannot read the frame", e);
        } finally {
            if (image != null) image.delete();
        }
        return blocks;
    }

    /** With more than one OpenMP thread, Tesseract spins for minutes over a small image. */
    private static ProcessBuilder tesseract(String... args) {
        List<String> command = new ArrayList<>(List.of("tesseract"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        return builder;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
