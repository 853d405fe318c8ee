/*
 * Stand-in for the Fetch2 download manager, which no registry here serves: only the members
 * app.tts.ModelDownloader calls. The download itself is handed to OkHttp.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Downloads each enqueued request to its file on a pool of the configured size; listeners are
 * called on the main thread, as Fetch2 calls them.
 */
public interface Fetch {

    Fetch addListener(FetchListener listener);

    Fetch enqueue(Request request, Func<Request> func, Func<Error> func2);

    class Impl implements Fetch {
        private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
        private final ExecutorService executor;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final OkHttpClient client = new OkHttpClient();

        private Impl(FetchConfiguration configuration) {
            executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
            if (HttpUrl.parse(request.getUrl()) == null) {
                mainHandler.post(() -> func2.call(Error.REQUEST_NOT_SUCCESSFUL));
                return this;
            }
            DownloadState download = new DownloadState(request);
            mainHandler.post(() -> {
                func.call(request);
                for (FetchListener l : listeners) {
                    l.onAdded(download);
                    l.onQueued(download, false);
                }
            });
            executor.execute(() -> run(download));
            return this;
        }

        private void run(DownloadState download) {
            File file = new File(download.getFile());
            okhttp3.Request get = new okhttp3.Request.Builder().url(download.getUrl()).build();
            try (Response response = client.newCall(get).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    post(l -> l.onError(download, Error.REQUEST_NOT_SUCCESSFUL, null));
                    return;
                }
                long total = response.body().contentLength();
                // No download blocks are passed and the block count is fixed at 1, since the file
                // comes in one request.
                post(l -> l.onStarted(download, Collections.<DownloadBlock>emptyList(), 1));
                File parent = file.getParentFile();
                // Another download may make the same folder at the same moment.
                if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                    post(l -> l.onError(download, Error.FILE_NOT_CREATED, null));
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        download.progress = total > 0 ? (int) (done * 100 / total) : -1;
                    }
                }
                download.progress = 100;
                // Progress is reported only once, after the whole file is written, with ETA and
                // speed fixed at 0; Fetch2 reports progress repeatedly while downloading, with
                // measured values.
                post(l -> l.onProgress(download, 0, 0));
                post(l -> l.onCompleted(download));
            } catch (Exception e) {
                // Any failure while fetching or writing, including a file that cannot be opened,
                // is reported as CONNECTION_TIMED_OUT, whatever its cause; Fetch2 chooses the
                // error from the cause.
                post(l -> l.onError(download, Error.CONNECTION_TIMED_OUT, e));
            }
        }

        private void post(Func<FetchListener> call) {
            mainHandler.post(() -> {
                for (FetchListener l : listeners) {
                    call.call(l);
                }
            });
        }
    }

    class DownloadState implements Download {
        private final Request request;
        volatile int progress = -1;

        DownloadState(Request request) {
            this.request = request;
        }

        @Override
        public String getUrl() {
            return request.getUrl();
        }

        @Override
        public String getFile() {
            return request.getFile();
        }

        @Override
        public int getProgress() {
            return progress;
        }
    }
}
