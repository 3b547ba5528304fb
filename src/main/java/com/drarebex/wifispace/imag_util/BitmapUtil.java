/*
 * Two independent helpers. getAlbumImage loads a downsampled cover either from an image file or
 * from the picture embedded in a media file, and blurBitmap returns a blurred copy of a bitmap at
 * the same size. Both decoders read bounds first and pick a power-of-two sample size with
 * calculateInSampleSize. The blur shrinks the image, runs repeated horizontal and vertical box
 * blurs through boxBlur on a pixel array, and scales the result back up.
 */
package com.drarebex.wifispace.imag_util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * 图片处理工具：专辑封面与高斯模糊
 */
public class BitmapUtil {

    /**
     * 获取专辑封面
     * @param albumArtPath 封面路径（MediaStore的album_art列），可以为null
     * @param reqWidth 需要的宽
     * @param reqHeight 需要的高
     * @return 封面，没有封面或解码失败时返回null
     */
    public static Bitmap getAlbumImage(String albumArtPath, int reqWidth, int reqHeight) {
        if (albumArtPath == null || albumArtPath.length() == 0) {
            return null;
        }
        Bitmap bitmap = decodeSampledFile(albumArtPath, reqWidth, reqHeight);
        if (bitmap == null) {
            // The path may be the music file itself; then the picture embedded in its tags is used.
            bitmap = decodeEmbeddedPicture(albumArtPath, reqWidth, reqHeight);
        }
        return bitmap;
    }

    private static Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先只读尺寸，计算采样率
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Bounds-only decoding leaves a non-positive size when the file is missing or not an
        // image; returning null here lets getAlbumImage try the embedded picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads the picture stored in the media file's tags and downsamples it the same way as
     * decodeSampledFile. Any RuntimeException from the retriever yields null, and release runs in
     * every case.
     */
    private static Bitmap decodeEmbeddedPicture(String path, int reqWidth, int reqHeight) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        } catch (RuntimeException e) {
            // setDataSource throws for files the retriever cannot read
            return null;
        } finally {
            try {
                // release() declares IOException on newer SDKs
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 采样率取2的幂，使解码后的宽高都不小于需要的宽高
     */
    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        // For example, 1000x800 with a request of 200x200 halves to 500x400. At 2, 500/2=250 and
        // 400/2=200 both still reach 200, so the size doubles to 4. At 4, 500/4=125 falls short,
        // so 4 stays and the decode is 250x200. An image already within the requested size keeps
        // 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 模糊图片，原图不变
     * @param context 上下文
     * @param bitmap 原图
     * @param radius 模糊半径（像素，按原图计算），例如 25f
     * @return 与原图同样大小的模糊图片
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Blurs a quarter-size copy (cheaper and smoother), then scales it back. Pure Java, so it
        // also works on API 16 where ScriptIntrinsicBlur is missing.
        int scale = 4;
        // For example, an 800x600 bitmap with radius 25 becomes 200x150, and r=round(6.25)=6 gives
        // a 13-pixel window. Math.max keeps images under 4 pixels wide or tall at least 1 pixel,
        // and keeps r at least 1.
        int width = Math.max(1, bitmap.getWidth() / scale);
        int height = Math.max(1, bitmap.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int r = Math.max(1, Math.round(radius / scale));

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // 三次盒式模糊近似高斯模糊
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, r, true);
            boxBlur(pixels, width, height, r, false);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // The small blurred bitmap is stretched back to the source size, so the caller gets the
        // same dimensions, and the source bitmap itself is only read.
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * 一维盒式模糊，horizontal为true时按行，否则按列。边缘像素向外延伸
     */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Each row or column is copied into line first, because the averages are written back into
        // pixels while the running sums still need the unblurred neighbours.
        int[] line = new int[length];
        int window = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            long a = 0, red = 0, g = 0, b = 0;
            // Primes the sums for position 0 with the 2r+1 pixels around it, and clamp repeats the
            // edge pixel for positions outside the line.
            for (int k = -r; k <= r; k++) {
                int p = line[clamp(k, length)];
                // Alpha uses an unsigned shift so that a high alpha byte does not turn the value
                // negative.
                a += (p >>> 24);
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates. For example, r=1 over red values 10, 40, 70 gives
                // 60/3=20, then 120/3=40, then 180/3=60, because the edge value 70 is repeated.
                int out = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                pixels[horizontal ? l * width + i : i * width + l] = out;
                // Slide the window one pixel: drop i-r, add i+r+1.
                int pOut = line[clamp(i - r, length)];
                int pIn = line[clamp(i + r + 1, length)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // For example, clamp(-2, 5)=0 and clamp(7, 5)=4.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
