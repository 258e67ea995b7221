/*
 * Looks up and caches the vendor string for an access point's BSSID in two tiers: an in-memory LRU
 * map, and one small file per BSSID in the app cache directory. Every public entry upper-cases the
 * BSSID first, so both tiers share one key form. get checks memory, then disk, and only when both
 * miss does it start an asynchronous VendorLookupTask, whose result is written back through put.
 * The singleton is built from MyApplication's instance, so it must not be requested before the
 * application's onCreate has run.
 */
package io.github.dorvelio.wificonsultant.data.helper;

import android.content.Context;
import android.util.LruCache;

import io.github.dorvelio.wificonsultant.MyApplication;
import io.github.dorvelio.wificonsultant.util.VendorLookupTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class BssidVendorCache {

    private static BssidVendorCache instance;

    // 内存缓存
    private LruCache<String, String> memoryCache;
    // 磁盘缓存
    private File cacheDir;

    /**
     * Android's LruCache counts entries by default, so the size derived from the heap limit caps
     * the number of cached vendors, not bytes. The int cast of the long heap limit can wrap to a
     * negative value, which the guard replaces with 1.
     */
    private BssidVendorCache(Context context) {
        // 获取应用最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // 缓存为 最大内存的 1/3
        int cacheSize = maxMemory / 3;
        // 容错
        if (cacheSize < 0) {
            cacheSize = 1;
        }

        memoryCache = new LruCache<>(cacheSize);

        // 获取应用的缓存文件夹
        cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static BssidVendorCache getInstance() {
        if (instance == null) {
            instance = new BssidVendorCache(MyApplication.getInstance());
        }
        return instance;
    }

    private String cacheFileName(String bssid) {
        return String.format("cache_%d", bssid.hashCode());
    }

    private void putMemory(String bssid, String vendor) {
        memoryCache.put(bssid, vendor);
    }

    /**
     * Reads the whole file as UTF-8. Returns null when the file is absent or reading fails, which
     * get treats as a disk miss.
     */
    private String readFile(String bssid) {

        bssid = NoticeDialogs.toUpperOrEmpty(bssid);

        try {
            File cache = new File(cacheDir, cacheFileName(bssid));
            if (cache.exists()) {
                FileInputStream fis = new FileInputStream(cache);
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                String temp = new String(buffer, "utf-8");
                fis.close();
                return temp;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces any earlier file for this BSSID. IO errors are printed and dropped, so the memory
     * tier may hold a value that the disk tier lacks.
     */
    private void writeFile(String bssid, String vendor) {

        bssid = NoticeDialogs.toUpperOrEmpty(bssid);

        try {
            File cache = new File(cacheDir, cacheFileName(bssid));
            if (cache.exists()) {
                cache.delete();
            }
            cache.createNewFile();
            FileOutputStream fos = new FileOutputStream(cache);
            PrintWriter writer = new PrintWriter(fos);
            writer.write(vendor);
            writer.close();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once. When both tiers miss, this call returns null and the looked-up vendor
     * appears only on a later call.
     */
    public String get(String bssid) {

        bssid = NoticeDialogs.toUpperOrEmpty(bssid);

        // 先读内存缓存
        String vendor = memoryCache.get(bssid);

        if (vendor == null) {
            // 读磁盘缓存
            vendor = readFile(bssid);
            if (vendor != null) {
                // 存入内存缓存
                putMemory(bssid, vendor);
            } else {
                // 异步查询厂商
                final String finalBssid = bssid;
                new VendorLookupTask(MyApplication.getInstance(), new VendorLookupTask.VendorListener() {
                    @Override
                    public void onVendorFound(String vendor) {
                        // An empty or null result is kept only in memory, as "". Later calls in
                        // this process then return "" without a new lookup, but after a restart
                        // the vendor is looked up again.
                        if (vendor == null || vendor.equals("")) {
                            putMemory(finalBssid, "");
                        } else {
                            // 过滤包含","的字符
                            if (vendor.contains(",")) {
                                vendor = vendor.replaceAll(",", "");
                            }
                            // 存入缓存
                            put(finalBssid, vendor);
                        }
                    }
                }).execute(bssid);
            }
        }

        return vendor;
    }

    public void put(String bssid, String vendor) {

        bssid = NoticeDialogs.toUpperOrEmpty(bssid);

        // 存入内存缓存
        putMemory(bssid, vendor);
        // 存入磁盘缓存
        writeFile(bssid, vendor);

    }
}
