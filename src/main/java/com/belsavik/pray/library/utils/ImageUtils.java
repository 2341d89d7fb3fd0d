package com.belsavik.pray.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Writes the bitmap as a PNG beside the file, then puts it in its place, so that a page that
     * reads the file while another page's thread writes it never gets half a picture; a failed
     * write is only logged.
     */
    public static void storeImage(Bitmap image, File file) {
        try {
            File part = File.createTempFile(file.getName(), null, file.getParentFile());
            FileOutputStream out = new FileOutputStream(part);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
