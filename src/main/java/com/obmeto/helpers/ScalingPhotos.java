/*
 * Draws a view into a bitmap and makes blurred copies of bitmaps. blurImage copies the pixels into
 * an int array and runs one box-blur routine twice, first along the rows and then along the
 * columns, by changing the strides it passes. Each 8-bit channel of the packed ARGB ints is
 * averaged separately, alpha included.
 */
package com.obmeto.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScalingPhotos {
    /**
     * Draws a laid-out view into a Bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns a copy blurred by a box blur of the given radius, run along the rows, then the
     * columns. The context is not needed by this plain Java blur.
     */
    public static Bitmap blurImage(Context context, Bitmap image, int radius) {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows: height lines of width pixels, with neighbours 1 apart and line starts width apart.
        boxBlur(pixels, height, width, 1, width, radius);
        // Columns: width lines of height pixels, with neighbours width apart and line starts 1
        // apart.
        boxBlur(pixels, width, height, width, 1, radius);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs each of `lines` runs of `length` pixels, whose pixels lie `step` apart and which
     * start `lineStep` apart, averaging each channel over the window of the radius.
     */
    private static void boxBlur(int[] pixels, int lines, int length, int step, int lineStep, int radius) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
                // The pixel is cleared so that each of the four channel results below can be ORed
                // into it.
                pixels[l * lineStep + i * step] = 0;
            }
            // Shifts 0, 8, 16 and 24 select blue, green, red and alpha of the packed int.
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0, count = 0;
                // Seeds the sum with the first radius pixels, or the whole line if it is shorter.
                for (int i = 0; i < Math.min(radius, length); i++, count++) {
                    sum += line[i] >>> shift & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    // The window at i covers i - radius to i + radius, clipped to the line. With
                    // radius 2 and length 5, i = 0 averages 3 pixels, i = 2 averages all 5, and i
                    // = 4 averages pixels 2 to 4.
                    if (i + radius < length) {
                        sum += line[i + radius] >>> shift & 0xff;
                        count++;
                    }
                    if (i - radius > 0) {
                        sum -= line[i - radius - 1] >>> shift & 0xff;
                        count--;
                    }
                    // Integer division truncates, and an average of bytes stays within 0–255, so
                    // it fits its byte.
                    pixels[l * lineStep + i * step] |= sum / count << shift;
                }
            }
        }
    }
}
