/*
 * Holds decoded bitmaps in one shared LRU cache keyed by string and measured in kilobytes, and
 * decodes files or resources in two passes: a bounds-only decode reads the image size, sampleSize
 * picks the reduction, then the real decode runs.
 */
package app.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * The decoded images kept in memory, by key, up to an eighth of the heap.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // The budget is in kilobytes, for example a 256 MB max heap gives 262144 KB / 8 = 32768
        // KB.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entry sizes must use the budget's unit, so each bitmap counts as its byte count
                // in whole kilobytes, rounded down.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that two first calls at once still create only one instance.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * Decodes the file at the smallest power-of-two reduction that still covers the requested
     * size; null if it is not an image.
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap decodeSampledResource(int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.getInstance().getResources(), resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(App.getInstance().getResources(), resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while both halved sides still reach the request, for example 2000x1500 for
            // 400x300 gives 2, then 4 (500x375), and stops before 8 (250 < 400), so 4; a zero or
            // negative request keeps 1.
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
