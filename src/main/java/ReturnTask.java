import java.util.TimerTask;

/**
 * Runs on the Timer thread and leaves the upload screen through UploadCanvas.closeUpload.
 */
final class ReturnTask extends TimerTask {
    private final UploadCanvas canvas;
    ReturnTask(UploadCanvas uploadCanvas) {
        canvas = uploadCanvas;    
    }
    public final void run() {
        canvas.closeUpload();
    }
}
