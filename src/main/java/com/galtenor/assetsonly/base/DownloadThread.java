/*
 * Runs one download on its own thread, with up to three attempts. When a file is already present
 * it tries to resume with an HTTP Range request and keeps the bytes only if the server answers
 * 206; otherwise it fetches the whole body again. Each attempt writes into the target file through
 * a RandomAccessFile, then checks the MD5 through the task. The outcome is left on the task's
 * state, and the manager's finish runs once the loop ends. Cancellation is seen only through that
 * shared state field.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import com.galtenor.assetsonly.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    public static final String TAG = "DownloadThread";
    private DownloadManager manager;
    private DownloadTask task;
    private Context context;

    DownloadThread(DownloadManager manager, DownloadTask task, Context context) {
        super("DownloadThread" + task.taskId);
        this.manager = manager;
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The prefix increment means attempts 1, 2 and 3 run. The loop also stops as soon as
            // an attempt marks the task verified (4).
            while (++task.retryCount <= 3 && task.state != 4) {
                Logger.logDebug(TAG, "url=" + task.url + ", save=" + task.savePath + ", retry=" + task.retryCount);

                BufferedInputStream bis = null;
                RandomAccessFile raf = null;
                try {
                    // A cancel issued between attempts ends the loop here.
                    if (task.state == 3) {
                        break;
                    }
                    task.state = 2;

                    URL url = new URL(task.url);
                    HttpURLConnection conn = NetworkUtil.openConnection(url, context);

                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(60 * 1000);
                    conn.setReadTimeout(60 * 1000);
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    File f = new File(task.savePath);
                    f.getParentFile().mkdirs();
                    long downloadFrom = 0;
                    boolean exists = f.exists();
                    if (exists) {
                        // On a retry the partial file is deleted, so the length below becomes 0
                        // and the Range header asks for the whole body. On the first attempt, a
                        // file holding 1000 bytes sends "bytes=1000-".
                        if (task.retryCount > 1) {
                            f.delete();
                        }
                        downloadFrom = f.length();
                        conn.setRequestProperty("Range", "bytes=" + downloadFrom + "-");

                        // Any answer other than 206 Partial Content means the server did not
                        // resume. A fresh connection without the Range header then checks whether
                        // the file already holds the full body.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            conn.disconnect();
                            conn = NetworkUtil.openConnection(url, context);
                            conn.setConnectTimeout(60 * 1000);
                            conn.setReadTimeout(60 * 1000);
                            conn.setRequestProperty("Accept-Encoding", "identity");

                            // If the file's length equals the full Content-Length and its MD5
                            // matches, the download counts as already complete and no bytes are
                            // fetched.
                            if (downloadFrom == conn.getContentLength() && task.verifyFile()) {
                                task.state = 4;
                                conn.disconnect();
                                break;
                            }
                            downloadFrom = 0;
                            f.delete();
                        }
                    }

                    if (task.state != 4) {
                        // For a resumed request, Content-Length covers only the remaining bytes.
                        // For example, 1000 bytes on disk plus 4000 remaining gives downloadTo
                        // 5000.
                        long downloadTo = downloadFrom + conn.getContentLength();
                        long sum = downloadFrom;
                        int progress = 0;

                        bis = new BufferedInputStream(conn.getInputStream());
                        raf = new RandomAccessFile(f, "rw");
                        // Writing starts after the existing bytes, so a resumed body is appended
                        // to them.
                        raf.seek(downloadFrom);
                        byte[] buf = new byte[1024 * 4];
                        int len;
                        while ((len = bis.read(buf)) != -1) {
                            // Cancel is checked once per 4 KB read, so stopping can lag by one
                            // buffer.
                            if (task.state == 3) {
                                break;
                            }
                            sum += len;
                            raf.write(buf, 0, len);

                            int p = (int) ((sum * 1.0f) / downloadTo * 100);
                            if (p != progress) {
                                progress = p;
                            }
                        }

                        // Verification alone decides success. A short or altered file sets 5, and
                        // the loop tries again while attempts remain.
                        if (task.verifyFile()) {
                            if (task.state != 3) {
                                task.state = 4;
                            }
                        } else {
                            task.state = 5;
                        }

                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // a failed attempt fails the task unless a later attempt succeeds
                    Logger.logDebug(TAG, "download failed, retry=" + task.retryCount + " e=" + e);
                    task.state = 5;
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                        }
                    }
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (Exception ex) {

                        }
                    }
                }
            }

            // Runs once whatever the outcome, including after a cancel or three failed attempts.
            manager.finish(task);
        } catch (IOException e) {
            // an error from finishing the task escapes the thread unchanged
            throw sneakyThrow(e);
        }
    }

    /**
     * The unchecked cast through a type parameter lets run throw a checked exception it cannot
     * declare. The return type only lets the caller write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
