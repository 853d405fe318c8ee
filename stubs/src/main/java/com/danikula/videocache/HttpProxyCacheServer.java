/*
 * Stand-in for the video proxy cache, which no registry here serves: only the member MediaView
 * calls. A video fetched once is kept in the app's cache folder and played from there after.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * The cached file's URI once the whole video is stored; until then the URL itself, while the
     * video is stored in the background.
     */
    public String getProxyUrl(String url) {
        File file = new File(cacheDir, name(url));
        if (file.exists()) {
            return file.toURI().toString();
        }
        if (url.startsWith("http") && downloading.add(url)) {
            new Thread(() -> store(url, file)).start();
        }
        return url;
    }

    private void store(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful() && response.body() != null && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(file);
            }
        } catch (Exception e) {
            part.delete();
        } finally {
            downloading.remove(url);
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
