// Stand-in for the Fetch download library, which no registry here serves: a small working replacement
// with only the members the app calls.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class Fetch {
    /** What enqueue hands its outcome to. */
    public interface Callback<T> {
        void call(T result);
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final ExecutorService executor;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit);
    }

    /** Saves the request's URL into its file on a background thread; listeners hear of it on the main thread. */
    public void enqueue(Request request, Callback<Request> onEnqueued, Callback<Error> onFailed) {
        Download download = new Download(request);
        executor.execute(() -> save(download));
        // onEnqueued is called right away and onFailed is never called in this stub, unlike Fetch,
        // which reports a request it cannot enqueue through that callback.
        onEnqueued.call(request);
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void close() {
        executor.shutdown();
    }

    private void save(Download download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.request.url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                tell(listener -> listener.onError(download, Error.HTTP_ERROR, null));
                return;
            }
            long length = connection.getContentLengthLong();
            File file = new File(download.getFile());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long saved = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    saved += n;
                    int progress = length > 0 ? (int) (saved * 100 / length) : 0;
                    if (progress != download.progress) {
                        download.progress = progress;
                        // This stub always passes -1 for the time left and the speed, where Fetch
                        // passes its estimates.
                        tell(listener -> listener.onProgress(download, -1, -1));
                    }
                }
            }
            download.progress = 100;
            tell(listener -> listener.onCompleted(download));
        } catch (MalformedURLException e) {
            tell(listener -> listener.onError(download, Error.BAD_URL, e));
        } catch (IOException e) {
            tell(listener -> listener.onError(download, Error.IO_ERROR, e));
        }
    }

    private void tell(Consumer<FetchListener> event) {
        mainThread.post(() -> listeners.forEach(event));
    }
}
