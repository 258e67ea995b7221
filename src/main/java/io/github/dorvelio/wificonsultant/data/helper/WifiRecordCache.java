/*
 * Keeps bitmaps in memory under their resource id, in one shared instance created on first use,
 * and evicts the least recently used ones once their total byte count passes an eighth of the heap
 * limit.
 */
package io.github.dorvelio.wificonsultant.data.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 模糊后背景图的内存缓存，以资源 id 为键
 */
public class WifiRecordCache {

    private static WifiRecordCache instance;

    private LruCache<Integer, Bitmap> bitmapCache;

    private WifiRecordCache() {
        // 缓存为 最大内存的 1/8，按位图字节数计算
        bitmapCache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Sizes are counted in bytes to match the limit, so a 256 MB heap limit gives a 32
                // MB cache.
                return value.getByteCount();
            }
        };
    }

    public static WifiRecordCache getInstance() {
        if (instance == null) {
            instance = new WifiRecordCache();
        }
        return instance;
    }

    public Bitmap getBitmap(int resId) {
        // Returns null when the id was never stored or has been evicted.
        return bitmapCache.get(resId);
    }

    public void putBitmap(int resId, Bitmap bitmap) {
        bitmapCache.put(resId, bitmap);
    }
}
