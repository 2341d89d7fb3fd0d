package com.belsavik.pray.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The blurred overlay of the header images. Files are named as the callers name them: the files
 * directory followed directly by the file name.
 */
public class BlurUtils {

    private static final String BLURRED_IMG = "_blurred_image.png";

    /**
     * Shows the stored blurred image, scaled to the screen width; nothing when it is missing.
     */
    public static void updateView(int screenWidth, String fileName, Activity activity, TopCenterImageView view) {
        Bitmap bitmap = BitmapFactory.decodeFile(activity.getFilesDir() + fileName);
        if (bitmap == null) {
            return;
        }
        int height = Math.max(1, bitmap.getHeight() * screenWidth / Math.max(1, bitmap.getWidth()));
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, screenWidth), height, true));
    }

    /**
     * Blurs a downloaded photo in the background, stores it under the photo's id and shows it.
     */
    public static void makeBlurImage(final Bitmap image, String id, final Activity activity, final TopCenterImageView view) {
        final String fileName = id + BLURRED_IMG;
        final File file = new File(activity.getFilesDir() + fileName);
        final int screenWidth = ImageUtils.getScreenWidth(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!file.exists()) {
                    ImageUtils.storeImage(Blur.fastblur(activity, image, 12), file);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView(screenWidth, fileName, activity, view);
                    }
                });
            }
        }).start();
    }
}
