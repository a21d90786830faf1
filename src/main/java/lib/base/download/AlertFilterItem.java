package lib.base.download;

/**
 * 一个下载任务：地址、保存路径、进度（0–100）与状态。
 * DownloadService reads it through DownloadManager.getTask; DownloadManager (same package) creates
 * it and moves it through the states with the package fields.
 */
public class AlertFilterItem {

    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCELED = 6;

    final long id;
    final String url;
    final String targetPath;
    volatile int status = STATUS_WAITING;
    volatile int progress;
    /** The status a running or waiting task is asked to stop with; 0 when none. */
    volatile int stopRequest;

    AlertFilterItem(long id, String url, String targetPath) {
        this.id = id;
        this.url = url;
        this.targetPath = targetPath;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isPaused() {
        return status == STATUS_PAUSED;
    }

    public boolean isFinished() {
        return status == STATUS_FINISHED;
    }

    public boolean isRunning() {
        return status == STATUS_RUNNING;
    }
}
