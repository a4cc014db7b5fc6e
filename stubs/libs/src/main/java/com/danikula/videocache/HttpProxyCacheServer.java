// Stand-in for danikula AndroidVideoCache: a size-bounded disk cache for media URLs (not served by any registry).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * getProxyUrl answers the cached file when the whole media is on disk; otherwise it answers the
 * original url and fetches the media in the background, so the next play is served from disk.
 * The least recently used files are dropped once the cache passes maxCacheSize.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final long maxCacheSize;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> pending = new HashSet<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
        maxCacheSize = builder.maxCacheSize;
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = new File(cacheDir, name(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        synchronized (pending) {
            if (pending.add(url)) {
                executor.execute(() -> download(url, file));
            }
        }
        // The library's getProxyUrl returns a local proxy address that streams the media while
        // caching it; this stub returns an uncached url unchanged and downloads it separately, so
        // only a later call can return the file.
        return url;
    }

    private void download(String url, File file) {
        File temp = new File(file.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 == 2) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                if (temp.renameTo(file)) {
                    trim();
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "Caching " + url + " failed", e);
        } finally {
            temp.delete();
            synchronized (pending) {
                pending.remove(url);
            }
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles((dir, n) -> !n.endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > maxCacheSize) {
                f.delete();
            }
        }
    }

    private static String name(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            String path = Uri.parse(url).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return dot < 0 ? sb.toString() : sb + path.substring(dot);
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    public static final class Builder {
        private final Context context;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
