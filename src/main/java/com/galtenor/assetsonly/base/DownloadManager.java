/*
 * Keeps one process-wide registry of download tasks keyed by task id and starts a separate thread
 * for each newly enqueued task. State queries are answered from the task's own state field. A
 * worker thread reports back through finish, which either drops the task or hands it to its
 * callback. The registry is a Hashtable, so enqueue, cancel and finish can run on different
 * threads.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class DownloadManager {
    interface DownloadCallback {
        void onComplete(DownloadTask task) throws IOException;
    }

    public static final String TAG = "DownloadManager";
    private static DownloadManager instance;

    private Map<String, DownloadTask> tasks = new Hashtable<String, DownloadTask>();

    private DownloadManager() {}

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private void startDownload(DownloadTask task, Context context) {
        DownloadThread thread = new DownloadThread(this, task, context);
        thread.start();
    }

    public int getState(String id) {
        DownloadTask task = tasks.get(id);
        if (task == null) {
            // 0 means the id is not registered; tasks themselves start at 1.
            return 0;
        } else {
            return task.state;
        }
    }

    public void finish(DownloadTask task) throws IOException {
        // Without a callback the entry is removed, so the same id can be enqueued again. With a
        // callback the entry stays, and later enqueues of that id are ignored.
        if (task.callback == null) {
            tasks.remove(task.taskId);
        } else {
            task.callback.onComplete(task);
        }
    }

    public void enqueue(DownloadTask task, Context context) {
        DownloadTask t = tasks.get(task.taskId);
        // An id that is already registered is ignored, so a second enqueue neither replaces the
        // task nor starts another thread.
        if (t == null) {
            tasks.put(task.taskId, task);
            startDownload(task, context);
        }
    }

    public void cancel(String taskId) {
        DownloadTask task = tasks.remove(taskId);
        if (task != null) {
            // a running download stops at its next read
            task.state = 3;
        }
    }

}
