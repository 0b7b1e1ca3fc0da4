/*
 * Keeps each string value in its own file in an ACache folder under the app's cache directory. The
 * file is named by the key's URL-safe Base64, so any key is a valid file name. put overwrites,
 * getAsString reads the value back, and I/O errors are logged; a missing or unreadable entry reads
 * as null.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 磁盘缓存：每个 key 一个文件，保存在应用的缓存目录下
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // The boolean result is ignored; mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return new ACache(dir);
    }

    private File file(String key) {
        // NO_WRAP keeps the name on one line and URL_SAFE avoids '/', e.g. the key "a" maps to the
        // file YQ==.
        return new File(cacheDir, Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE));
    }

    public void put(String key, String value) {
        try {
            // Files.write creates or truncates the file, so a second put replaces the first value.
            Files.write(file(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("ACache", e.toString());
        }
    }

    /**
     * @return 缓存的内容，没有时返回 null
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("ACache", e.toString());
            return null;
        }
    }
}
