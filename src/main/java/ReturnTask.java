import java.util.TimerTask;

/**
 * Runs on the Timer thread and leaves the upload screen through UploadCanvas.endUpload.
 */
final class ReturnTask extends TimerTask {
    private final UploadCanvas canvas;
    ReturnTask(UploadCanvas uploadCanvas) {
        canvas = uploadCanvas;    
    }
    public final void run() {
        UploadCanvas.endUpload(canvas);
    }
}
