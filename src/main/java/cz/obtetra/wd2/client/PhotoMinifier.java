/*
 * Shrinks a photo file in place. It decodes the image, scales it to a fixed size, writes the
 * result as JPEG at quality 85 to a sibling .tmp file, and then swaps that file in for the
 * original. Load and compression errors are logged rather than thrown. The only exception the
 * method raises itself comes when decoding succeeded but the original file has zero length.
 */
package cz.obtetra.wd2.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class PhotoMinifier {
    static Logger logger = Logger.getLogger(PhotoMinifier.class);

    public static void minifyBitmapFile(File originalFile) throws Exception {
        // The temp file sits next to the original, so the final rename stays within one directory.
        File tmpFile = new File(originalFile.getParentFile(), originalFile.getName() + ".tmp");
        Bitmap bitmap = null;
        Bitmap smallBitmap = null;
        {
            FileInputStream fisFromFile = null;
            try {
                fisFromFile = new FileInputStream(originalFile);
                // If decoding fails, bitmap stays null and the whole second block is skipped,
                // leaving the original untouched.
                bitmap = BitmapFactory.decodeStream(fisFromFile);
            } catch (Exception e) {
                logger.error("Cannot load image", e);
            } finally {
                IOUtils.closeQuietly(fisFromFile);
            }
        }
        {
            // The target is landscape 1024x768 unless the image is taller than wide. For example,
            // 3000x4000 becomes 768x1024, while a square 2000x2000 becomes 1024x768. Both sides
            // are set exactly rather than scaled by one factor.
            int destWidth = 1024;
            int destHeight = 768;
            if (bitmap != null) {
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    destWidth = 768;
                    destHeight = 1024;
                }
                FileOutputStream fosToFile = null;
                try {
                    smallBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
                    fosToFile = new FileOutputStream(tmpFile);
                    if (smallBitmap == null) {
                        throw new Exception("Failed to load original file");
                    }
                    if (fosToFile == null) {
                        throw new Exception("Failed to open tmpFile location");
                    }
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fosToFile);
                } catch (Exception e) {
                    logger.error("Cannot recompress image", e);
                } finally {
                    IOUtils.closeQuietly(fosToFile);
                }
                if (originalFile.length() == 0) {
                    logger.error("Original is 0");
                    throw new Exception("Failed to load original file");
                }
                // The original is replaced only when the temp file has content. An empty or
                // missing temp file has length 0, so the original stays as it was.
                if (tmpFile.length() == 0) {
                    logger.error("Compression is 0");
                } else {
                    originalFile.delete();
                    tmpFile.renameTo(originalFile);
                }
                // Both bitmaps are recycled to release their pixel memory at once instead of
                // waiting for garbage collection.
                if (smallBitmap != null && !smallBitmap.isRecycled()) {
                    smallBitmap.recycle();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
