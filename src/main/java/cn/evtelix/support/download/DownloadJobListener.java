package cn.evtelix.support.download;

/** Progress of a {@link DownloadJob}; called on the main thread. */
public interface DownloadJobListener {

    /**
     * About twice a second while data arrives, and once more when the last byte is written.
     *
     * @param downSpeed the speed since the last call, in KB/s
     */
    void onDownloading(DownloadJob job, long downSpeed);

    /** The job's state changed to state (one of the DownloadJob.STATE_* values: 4 done, 5 failed). */
    void onDownloadStateChanged(DownloadJob job, int state);
}
