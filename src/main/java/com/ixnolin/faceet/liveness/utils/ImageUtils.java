/*
 * Image helpers for the liveness flow. imageToBitmap turns a YUV_420_888 camera image into an ARGB
 * bitmap pixel by pixel, honouring each plane's row and pixel strides. toBase64 turns a bitmap
 * into a Base64 JPEG at quality 90 without line breaks.
 */
package com.ixnolin.faceet.liveness.utils;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class ImageUtils {

    private static final int JPEG_QUALITY = 90;

    private ImageUtils() {
    }

    // The audit frame travels as Base64 of a JPEG.
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    // Converts a YUV_420_888 camera image to an ARGB bitmap (BT.601, full range).
    public static Bitmap imageToBitmap(Image image) {
        int width = image.getWidth(), height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer(), uBuffer = planes[1].getBuffer(), vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride(), yPixelStride = planes[0].getPixelStride();
        int uvRowStride = planes[1].getRowStride(), uvPixelStride = planes[1].getPixelStride();
        // One packed ARGB int per pixel, row-major, so a 640x480 image needs 307200 ints.
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // & 0xFF makes the signed byte unsigned, so raw 200 reads as 200 rather than -56.
                int y = yBuffer.get(row * yRowStride + column * yPixelStride) & 0xFF;
                // Chroma is subsampled 2x2, so the four pixels of a block share one U and V. For
                // example, row 5 and column 7 both map to block (2, 3).
                int uvIndex = (row / 2) * uvRowStride + (column / 2) * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xFF) - 128;
                int v = (vBuffer.get(uvIndex) & 0xFF) - 128;
                // Example: Y=128, U=128 and V=228 give u=0 and v=100, so r=round(268.2) clamped to
                // 255, g=round(56.59)=57 and b=128.
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344136f * u - 0.714136f * v);
                int b = clamp(y + 1.772f * u);
                // Alpha is forced to 0xFF, and red, green and blue take bits 16-23, 8-15 and 0-7.
                pixels[row * width + column] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        // Rounds first, then limits to 0..255, so -3.2 becomes 0 and 268.2 becomes 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
