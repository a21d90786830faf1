/*
 * Keeps every task in a map keyed by id and runs downloads on a single worker thread, so tasks
 * queued through submit run one after another in the order submitted. Stop requests are written to
 * a task's stopRequest field from any thread. The worker checks that field before starting, after
 * each read and after an I/O error, and stopped turns it into a pause, a cancel or a network
 * failure. The HTTP call of a running task is kept in calls so a stop can cancel it and break a
 * blocking read. Listener calls come only from post.
 */
package lib.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltatia.foundation.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP(S), one at a time in the order asked; others wait. A paused task keeps
 * its partial file and goes on from there when started again (the server is asked for the rest
 * with a Range header). Error codes given to onTaskError: -1 the network was lost, -2 the server
 * could not be reached or the transfer broke, -3 the URL is not valid or names nothing on the
 * server, -4 the target folder cannot be created or written. Listener calls arrive on the main
 * thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    /**
     * onTaskStart when a task begins transferring (with the percent it starts from), onTaskProgress
     * each time the percent changes, onTaskPause / onTaskStopping when a pause / cancel took
     * effect, onTaskWait when a task has to wait for another.
     */
    public interface TaskListener {
        void onTaskFinish(long taskId);

        void onTaskStart(long taskId, int progress);

        void onTaskPause(long taskId);

        void onTaskStopping(long taskId);

        void onTaskProgress(long taskId, int progress);

        void onTaskError(long taskId, int status);

        void onTaskWait(long taskId);
    }

    /**
     * Shared instance; destroy clears it, so the next getInstance builds a new one with an empty
     * task map.
     */
    private static DownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries are kept after a task ends, so getTask still reports the task's final status and
     * progress.
     */
    private final Map<Long, AlertFilterItem> tasks = new ConcurrentHashMap<>();
    /**
     * Holds a running task's HTTP call from just before it executes until download returns, so
     * requestStop can cancel it.
     */
    private final Map<Long, Call> calls = new ConcurrentHashMap<>();
    /**
     * Ids start from the clock time when the manager is built, and each createTask takes the next
     * one, e.g. 1000 gives the first task 1001.
     */
    private final AtomicLong nextTaskId = new AtomicLong(System.currentTimeMillis());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Volatile because post reads it on the main thread while setTaskListener and destroy may
     * write it from other threads.
     */
    private volatile TaskListener listener;
    /**
     * Guarded by this; null until init, and null again after destroy.
     */
    private ExecutorService executor;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Recreates the worker after destroy has shut it down; submit calls it before each execute.
     */
    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Pauses whatever runs or waits, stops the worker and forgets the listener; a later
     * getInstance starts afresh.
     */
    public void destroy() {
        // Cleared first, so events posted by the stops below, and by the worker as it winds down,
        // are dropped.
        listener = null;
        for (AlertFilterItem task : tasks.values()) {
            // Waiting tasks get the pause flag too; shutdown still runs the already queued jobs,
            // and download ends each flagged one through stopped.
            if (task.status == AlertFilterItem.STATUS_RUNNING || task.status == AlertFilterItem.STATUS_WAITING) {
                requestStop(task, AlertFilterItem.STATUS_PAUSED);
            }
        }
        synchronized (this) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
        // Uses the class lock, the same one static synchronized getInstance uses, so a concurrent
        // getInstance sees either this instance or null.
        synchronized (DownloadManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Creates a task that downloads url into the file targetPath and queues it at once.
     */
    public long createTask(String url, String targetPath) {
        // The task is registered before validation, so a rejected URL still yields an id whose
        // task is FAILED and can be looked up.
        long taskId = nextTaskId.incrementAndGet();
        AlertFilterItem task = new AlertFilterItem(taskId, url, targetPath);
        tasks.put(taskId, task);
        // HttpUrl.parse returns null for anything that is not a valid http or https URL, so an ftp
        // address, for instance, fails with -3.
        if (url == null || HttpUrl.parse(url) == null) {
            fail(task, -3);
        } else if (targetPath == null || targetPath.isEmpty()) {
            fail(task, -4);
        } else {
            submit(task);
        }
        return taskId;
    }

    public AlertFilterItem getTask(long taskId) {
        return tasks.get(taskId);
    }

    /**
     * Starts a paused or failed task again; other tasks are left as they are.
     */
    public void startTask(long taskId) {
        AlertFilterItem task = tasks.get(taskId);
        if (task == null) {
            return;
        }
        // Running, waiting, finished and cancelled tasks are ignored, so a cancelled task cannot
        // be started again.
        if (task.status == AlertFilterItem.STATUS_PAUSED || task.status == AlertFilterItem.STATUS_FAILED) {
            if (task.url == null || HttpUrl.parse(task.url) == null) {
                fail(task, -3);
                return;
            }
            submit(task);
        }
    }

    public void pauseTask(long taskId) {
        AlertFilterItem task = tasks.get(taskId);
        if (task != null) {
            requestStop(task, AlertFilterItem.STATUS_PAUSED);
        }
    }

    /**
     * Stops the task and deletes its partial file.
     */
    public void cancelTask(long taskId) {
        AlertFilterItem task = tasks.get(taskId);
        if (task != null) {
            requestStop(task, AlertFilterItem.STATUS_CANCELED);
        }
    }

    /**
     * Stops the running task and reports -1; it can be started again later.
     */
    public void onNetworkLost() {
        for (AlertFilterItem task : tasks.values()) {
            if (task.status == AlertFilterItem.STATUS_RUNNING) {
                requestStop(task, AlertFilterItem.STATUS_FAILED);
            }
        }
    }

    private void submit(final AlertFilterItem task) {
        // Looks for another task that is still running or queued; finding one only adds the WAIT
        // event, since the single worker runs submissions in turn anyway.
        boolean busy = false;
        for (AlertFilterItem other : tasks.values()) {
            if (other != task && (other.status == AlertFilterItem.STATUS_RUNNING || other.status == AlertFilterItem.STATUS_WAITING)) {
                busy = true;
                break;
            }
        }
        // Clears any earlier stop request, so a leftover request cannot end the new run at once.
        task.stopRequest = 0;
        // Set before execute, so the worker and any pause arriving in between see the task as
        // queued.
        task.status = AlertFilterItem.STATUS_WAITING;
        init();
        synchronized (this) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            });
        }
        if (busy) {
            post(task.id, Event.WAIT, 0);
        }
    }

    /**
     * For a RUNNING task, cancelling the call makes the blocking execute or read throw, so the
     * worker reaches stopped. A WAITING task only gets the flag. A paused or failed task has no
     * worker, so a cancel is completed here. Pausing such a task, or stopping a finished or
     * cancelled one, does nothing.
     */
    private void requestStop(AlertFilterItem task, int how) {
        if (task.status == AlertFilterItem.STATUS_RUNNING) {
            task.stopRequest = how;
            Call call = calls.get(task.id);
            if (call != null) {
                call.cancel();
            }
        } else if (task.status == AlertFilterItem.STATUS_WAITING) {
            // The worker sees the request when it reaches the task and stops it there.
            task.stopRequest = how;
        } else if (how == AlertFilterItem.STATUS_CANCELED
                && (task.status == AlertFilterItem.STATUS_PAUSED || task.status == AlertFilterItem.STATUS_FAILED)) {
            task.stopRequest = how;
            stopped(task);
        }
    }

    /**
     * Runs on the worker thread.
     */
    private void download(AlertFilterItem task) {
        // A stop asked for while the task waited in the queue ends the task here, without touching
        // the network.
        if (task.stopRequest != 0) {
            stopped(task);
            return;
        }
        File target = new File(task.targetPath);
        File folder = target.getAbsoluteFile().getParentFile();
        // Creates the missing parent folders; a failure is reported as -4 before any request is
        // made.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            fail(task, -4);
            return;
        }
        // Bytes go to targetPath + ".tmp", and the target is replaced only after a complete
        // transfer; the partial file left by a pause or failure is what the next run resumes from.
        File partFile = new File(task.targetPath + ".tmp");
        // Its length is the resume offset, e.g. 1048576 bytes already saved gives the header
        // Range: bytes=1048576-.
        long existing = partFile.isFile() ? partFile.length() : 0;

        task.status = AlertFilterItem.STATUS_RUNNING;
        // Posts the progress kept from the last run, so a resumed task reports where it starts
        // from.
        post(task.id, Event.START, task.progress);

        Request.Builder builder = new Request.Builder().url(task.url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        Call call = client.newCall(builder.build());
        calls.put(task.id, call);
        Response response = null;
        try {
            response = call.execute();
            int code = response.code();
            if (code == 416 && existing > 0) {
                // The part file is no prefix of what the server has now: start over next time.
                partFile.delete();
                // Progress is reset along with the deleted file, so the next start reports 0.
                task.progress = 0;
                fail(task, -2);
                return;
            }
            if (!response.isSuccessful()) {
                Logger.debug(TAG, "download " + task.id + " got HTTP " + code);
                // A 4xx code such as 404 becomes -3; 5xx and other unsuccessful codes become -2.
                fail(task, code >= 400 && code < 500 ? -3 : -2);
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                fail(task, -2);
                return;
            }
            // Appends only when the server answered 206 to a Range request; a plain 200 carries
            // the whole file, so the part file is overwritten from byte 0.
            boolean append = existing > 0 && code == 206;
            long done = append ? existing : 0;
            long length = body.contentLength();
            // total is the full file size: with 1000 bytes kept and a 206 body of 3000, total is
            // 4000 and percent counts from 1000/4000 = 25. An unknown length (-1) keeps total at
            // -1, and no progress events are posted.
            long total = length >= 0 ? done + length : -1;
            OutputStream out;
            try {
                out = new FileOutputStream(partFile, append);
            } catch (FileNotFoundException e) {
                fail(task, -4);
                return;
            }
            try {
                InputStream in = body.byteStream();
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read and before the write, so on a stop the chunk just
                    // read is not saved.
                    if (task.stopRequest != 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Integer percent, e.g. 2500 of 4000 bytes gives 62; an event is posted
                        // only when the value changes, so a run posts at most one event per
                        // percent step.
                        int percent = (int) (done * 100 / total);
                        if (percent != task.progress) {
                            task.progress = percent;
                            post(task.id, Event.PROGRESS, percent);
                        }
                    }
                }
            } finally {
                // Closed before the stop check and the rename, so the part file on disk is whole
                // when it is renamed or kept for resume.
                out.close();
            }
            if (task.stopRequest != 0) {
                stopped(task);
                return;
            }
            // An existing target is removed first, since File.renameTo does not promise to replace
            // one.
            if (target.exists() && !target.delete()) {
                fail(task, -4);
                return;
            }
            if (!partFile.renameTo(target)) {
                fail(task, -4);
                return;
            }
            task.progress = 100;
            task.status = AlertFilterItem.STATUS_FINISHED;
            post(task.id, Event.FINISH, 100);
        } catch (IOException e) {
            // A cancelled call makes execute or read throw; the stop flag tells this apart from a
            // real transfer error.
            if (task.stopRequest != 0) {
                stopped(task);
            } else {
                Logger.debug(TAG, "download " + task.id + " failed: " + e.getMessage());
                fail(task, -2);
            }
        } finally {
            // Runs on every exit, including the early returns, so an ended task leaves no call
            // behind for requestStop and the response is released.
            calls.remove(task.id);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Ends a task whose stop was asked for, as asked.
     */
    private void stopped(AlertFilterItem task) {
        // The request is read and cleared before acting on it, so a later submit starts without
        // it.
        int how = task.stopRequest;
        task.stopRequest = 0;
        if (how == AlertFilterItem.STATUS_CANCELED) {
            // Deleting the part file leaves a cancelled task nothing to resume from.
            new File(task.targetPath + ".tmp").delete();
            task.progress = 0;
            task.status = AlertFilterItem.STATUS_CANCELED;
            post(task.id, Event.STOPPING, 0);
        } else if (how == AlertFilterItem.STATUS_FAILED) {
            // A network-lost stop becomes error -1 through fail, which leaves the task FAILED, so
            // startTask can resume it from its part file.
            fail(task, -1);
        } else {
            task.status = AlertFilterItem.STATUS_PAUSED;
            post(task.id, Event.PAUSE, task.progress);
        }
    }

    private void fail(AlertFilterItem task, int error) {
        task.status = AlertFilterItem.STATUS_FAILED;
        post(task.id, Event.ERROR, error);
    }

    private enum Event {START, PROGRESS, PAUSE, STOPPING, FINISH, ERROR, WAIT}

    /**
     * Hands every event to the main thread. The listener is read there at delivery time, so an
     * event still pending when the listener is set to null or destroy runs is dropped.
     */
    private void post(final long taskId, final Event event, final int value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TaskListener l = listener;
                if (l == null) {
                    return;
                }
                switch (event) {
                    case START:
                        l.onTaskStart(taskId, value);
                        break;
                    case PROGRESS:
                        l.onTaskProgress(taskId, value);
                        break;
                    case PAUSE:
                        l.onTaskPause(taskId);
                        break;
                    case STOPPING:
                        l.onTaskStopping(taskId);
                        break;
                    case FINISH:
                        l.onTaskFinish(taskId);
                        break;
                    case ERROR:
                        l.onTaskError(taskId, value);
                        break;
                    case WAIT:
                        l.onTaskWait(taskId);
                        break;
                }
            }
        });
    }
}
