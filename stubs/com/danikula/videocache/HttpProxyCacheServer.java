// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache): a file cache for
// remote videos. Instead of a local HTTP proxy, a cached url is handed out as a file:// url.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each url is cached in the cache directory under the MD5 of the url plus the url's file
 * extension. getProxyUrl of a url not yet cached returns the url itself and starts fetching it in
 * the background; when the whole file is stored, the url's listeners get 100 percent on the main
 * thread.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final ExecutorService fetcher = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "video-cache-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> fetching = new HashSet<>();
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
    }

    /**
     * @return a file:// url of the cached copy, or the url itself while it is not cached yet
     */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        startFetch(url);
        return url;
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
        synchronized (listeners) {
            List<CacheListener> urlListeners = listeners.get(url);
            if (urlListeners == null) {
                urlListeners = new ArrayList<>();
                listeners.put(url, urlListeners);
            }
            urlListeners.add(cacheListener);
        }
    }

    public void unregisterCacheListener(CacheListener cacheListener) {
        synchronized (listeners) {
            for (List<CacheListener> urlListeners : listeners.values()) {
                urlListeners.remove(cacheListener);
            }
        }
    }

    private File getCacheFile(String url) {
        return new File(cacheRoot, md5(url) + extensionOf(url));
    }

    private void startFetch(final String url) {
        synchronized (fetching) {
            if (!fetching.add(url)) {
                return;
            }
        }
        fetcher.execute(() -> {
            File file = getCacheFile(url);
            File partial = new File(file.getPath() + ".download");
            try {
                cacheRoot.mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (partial.renameTo(file)) {
                    mainHandler.post(() -> notifyAvailable(file, url));
                }
            } catch (IOException e) {
                // The url stays uncached; a later getProxyUrl tries again.
                partial.delete();
            } finally {
                synchronized (fetching) {
                    fetching.remove(url);
                }
            }
        });
    }

    private void notifyAvailable(File file, String url) {
        List<CacheListener> urlListeners;
        synchronized (listeners) {
            List<CacheListener> registered = listeners.get(url);
            urlListeners = registered == null ? new ArrayList<>() : new ArrayList<>(registered);
        }
        for (CacheListener listener : urlListeners) {
            listener.onCacheAvailable(file, url, 100);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extensionOf(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
    }

    public static final class Builder {
        private File cacheRoot;

        /**
         * The cache directory defaults to "video-cache" in the context's cache directory.
         */
        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
