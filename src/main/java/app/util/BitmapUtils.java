/*
 * Decodes images into Bitmaps with size limits. A file decode falls back to JPEG recompression
 * when the decoded bitmap is too large. A bounds-first decode subsamples the image to fit a
 * maximum width or height. Video thumbnails are produced in two kinds. Failures such as a missing
 * file or an undecodable image come back as null.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {
    /**
     * decode bitmap from file, returns null if the file path is empty
     */
    public static Bitmap decodeFileWithSizeLimit(String filePath, int maxBytes) {

        if (TextUtils.isEmpty(filePath)) {
            Log.e("Bitmap", "file path is empty");
            return null;
        }

        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(in);

            // getByteCount is the bitmap's in-memory pixel size, not the file size; only bitmaps
            // over maxBytes are recompressed.
            if (bitmap != null && bitmap.getByteCount() > maxBytes) {
                bitmap = compressToLimit(bitmap, maxBytes);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(in);
        }
        return bitmap;
    }

    /**
     * compress given bitmap to maximum viewBytes
     * 
     * @param maxBytes maximum bytes
     */
    public static Bitmap compressToLimit(Bitmap bitmap, int maxBytes) {

        // A negative limit yields null; zero is accepted and drives quality all the way down.
        if (maxBytes < 0)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Qualities tried are 100, then 100 again, then 90, 80 and so on down to 10. After the
        // pass at 10 the loop ends with quality 0, so the output may still exceed maxBytes.
        while (quality > 0 && out.toByteArray().length > maxBytes) {
            // reset discards the previous attempt, so each length check measures a single
            // encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }

        Bitmap compressed = null;
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // The result is a new Bitmap decoded from the JPEG bytes, so any transparency is lost.
        compressed = BitmapFactory.decodeStream(in);

        CloseUtils.closeQuietly(in);
        CloseUtils.closeQuietly(out);

        return compressed;
    }

    /**
     * create bitmap video thumbnail
     */
    public static Bitmap createVideoThumbnail(String path, int kind) {
        // Kinds other than MICRO_KIND and MINI_KIND return null without touching the file.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
        } else if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return null;
    }

    /**
     * @param maxWidth is lager than 0
     * @param maxHeight is lager than 0
     */
    public static Bitmap decodeScaledBitmap(String path, float maxWidth, float maxHeight) {
        if (maxWidth < 0 || maxHeight < 0)
            return null;

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // RGB_565 stays set for the second, real decode because the same options object is reused.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;

        int ratio = 1;
        // Scales by the longer side and truncates, e.g. 4000x3000 with maxWidth 1000 gives ratio
        // 4. Square images match neither branch and keep ratio 1.
        if ((options.outWidth > options.outHeight) && (options.outWidth > maxWidth)) {
            ratio = (int) (options.outWidth / maxWidth);
        } else if (options.outWidth < options.outHeight && (options.outHeight > maxHeight)) {
            ratio = (int) (options.outHeight / maxHeight);
        }

        // BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 3 decodes at
        // half size.
        options.inSampleSize = ratio;

        return BitmapFactory.decodeFile(path, options);
    }
}
