package cn.evtelix.support.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.evtelix.support.jarvis.LogRvds;

/**
 * Downloads one file over HTTP(S) with the platform's HttpURLConnection, on its own thread.
 * Data goes first to {@code <dest>.tmp}; a later {@link #start()} (after {@link #pause()}, a
 * failure or a lost network) asks the server for the rest with a Range header and appends. When the
 * last byte is in, the temporary file is renamed to dest. Listener calls come on the main thread.
 */
public class DownloadJob {

    public static final int STATE_CONNECTING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_FAILED = 5;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final long REPORT_INTERVAL_MS = 500;

    private final String url;
    private final File dest;
    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object fileLock = new Object();

    private DownloadJobListener listener;

    private volatile int progress;
    private volatile long downloadedBytes;
    private volatile long totalBytes = -1;
    /** Raised by {@link #pause()}; each run stops when the generation it started with is no longer current. */
    private volatile int generation;
    private volatile boolean running;

    /**
     * @param context any context
     * @param url     the file's address
     * @param dest    where the finished file goes
     * @param id      the caller's number for this job
     */
    public DownloadJob(Context context, String url, File dest, int id) {
        this.url = url;
        this.dest = dest;
        this.id = id;
    }

    /** The caller's kind of job; nothing reads it. */
    public void setType(int type) {
    }

    /** The caller's name for the job; nothing reads it. */
    public void setName(String name) {
    }

    public void setDownloadJobListener(DownloadJobListener listener) {
        this.listener = listener;
    }

    /** 0-100; stays 0 while the size is unknown, and is 100 once the file is complete. */
    public int getProgress() {
        return progress;
    }

    /** Starts or resumes the download; does nothing while it is already running. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final int gen = generation;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    download(gen);
                }
            }
        }, "evtelix-download-" + id);
        t.setDaemon(true);
        t.start();
    }

    /** Stops the download, keeping what has arrived for the next {@link #start()}. */
    public synchronized void pause() {
        generation++;
        if (running) {
            running = false;
            setState(STATE_PAUSED);
        }
    }

    private File tempFile() {
        return new File(dest.getPath() + ".tmp");
    }

    private void download(int gen) {
        setState(STATE_CONNECTING);
        File tmp = tempFile();
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = dest.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long have = tmp.isFile() ? tmp.length() : 0;
            conn = open(have);
            int code = conn.getResponseCode();
            if (code == 416 && have > 0) {
                // The server has no bytes past what is kept: start over.
                conn.disconnect();
                tmp.delete();
                have = 0;
                conn = open(0);
                code = conn.getResponseCode();
            }
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL && have > 0) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                have = 0;
            } else {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long length = conn.getContentLength();
            totalBytes = length < 0 ? -1 : have + length;
            downloadedBytes = have;
            updateProgress();
            in = conn.getInputStream();
            out = new FileOutputStream(tmp, append);
            if (!isCurrent(gen)) {
                return;
            }
            setState(STATE_DOWNLOADING);
            byte[] buf = new byte[16 * 1024];
            long lastTime = SystemClock.elapsedRealtime();
            long lastBytes = have;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (!isCurrent(gen)) {
                    return;
                }
                out.write(buf, 0, n);
                downloadedBytes += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= REPORT_INTERVAL_MS) {
                    updateProgress();
                    reportSpeed(downloadedBytes - lastBytes, now - lastTime);
                    lastTime = now;
                    lastBytes = downloadedBytes;
                }
            }
            out.close();
            out = null;
            if (totalBytes >= 0 && downloadedBytes != totalBytes) {
                throw new IOException("incomplete: " + downloadedBytes + " of " + totalBytes + " bytes");
            }
            if (!isCurrent(gen)) {
                return;
            }
            if (dest.exists() && !dest.delete()) {
                throw new IOException("cannot replace " + dest);
            }
            if (!tmp.renameTo(dest)) {
                throw new IOException("cannot move " + tmp + " to " + dest);
            }
            progress = 100;
            reportSpeed(downloadedBytes - lastBytes, Math.max(SystemClock.elapsedRealtime() - lastTime, 1));
            finish(gen, STATE_COMPLETED);
        } catch (IOException | RuntimeException e) {
            LogRvds.e("DownloadJob", "download " + url + " failed: " + e);
            finish(gen, STATE_FAILED);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(long from) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return conn;
    }

    private boolean isCurrent(int gen) {
        return gen == generation;
    }

    /** Ends the run started with generation gen; a paused run ends silently. */
    private void finish(int gen, int endState) {
        synchronized (this) {
            if (!isCurrent(gen)) {
                return;
            }
            running = false;
        }
        setState(endState);
    }

    private void updateProgress() {
        if (totalBytes > 0) {
            progress = (int) Math.min(99, downloadedBytes * 100 / totalBytes);
        }
    }

    private void reportSpeed(long bytes, long ms) {
        final long kbps = ms <= 0 ? 0 : bytes * 1000 / 1024 / ms;
        final DownloadJobListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDownloading(DownloadJob.this, kbps);
                }
            });
        }
    }

    private void setState(final int newState) {
        final DownloadJobListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onDownloadStateChanged(DownloadJob.this, newState);
                }
            });
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
