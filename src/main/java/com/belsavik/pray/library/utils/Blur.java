package com.belsavik.pray.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stack blur: each pixel becomes the average of its neighbours within the radius, weighted
 * radius + 1 - distance, across and then down. The weighted window is run as two box windows of
 * radius + 1 pixels, one ending and one starting at the pixel. Edge pixels are repeated.
 */
public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            box(pix, y * w, 1, w, radius, -1);
            box(pix, y * w, 1, w, radius, 1);
        }
        for (int x = 0; x < w; x++) {
            box(pix, x, w, h, radius, -1);
            box(pix, x, w, h, radius, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages the n pixels from start, step apart, over windows of radius + 1 pixels that end
     * (dir -1) or start (dir 1) at each pixel.
     */
    private static void box(int[] pix, int start, int step, int n, int radius, int dir) {
        int[] line = new int[n];
        for (int i = 0; i < n; i++) {
            line[i] = pix[start + i * step];
        }
        int[] sum = new int[4];
        for (int k = 0; k <= radius; k++) {
            add(sum, line[clamp(dir * k, n)], 1);
        }
        for (int i = 0; i < n; i++) {
            int c = radius + 1;
            pix[start + i * step] = (sum[0] / c) << 24 | (sum[1] / c) << 16 | (sum[2] / c) << 8 | (sum[3] / c);
            add(sum, line[clamp(dir < 0 ? i - radius : i, n)], -1);
            add(sum, line[clamp(dir < 0 ? i + 1 : i + radius + 1, n)], 1);
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
