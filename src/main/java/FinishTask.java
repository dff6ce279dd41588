import java.util.TimerTask;

/**
 *  Represents a task that triggers a finish event.
 *
 */
final class FinishTask extends TimerTask {
    private final DownloadScreen screen;

    /**
     *  Constructor.
     *
     * @param screen the download screen to finish
     */
    FinishTask(final DownloadScreen screen) {
        this.screen = screen;
    }

    /**
     * Runs on the timer thread once the scheduled delay after a download has passed.
     */
    public final void run() {
        screen.finish();
    }

}
