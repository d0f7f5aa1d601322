package render;

import java.awt.image.BufferedImage;

// Takes a screenshot and hands it to the save/upload task.
@SuppressWarnings("all")
final class ScreenshotTask implements Runnable {
    final Client client;
    final boolean autoUpload;

    ScreenshotTask(Client client, boolean autoUpload) {
        this.client = client;
        this.autoUpload = autoUpload;
    }

    public final void run() {
        BufferedImage image;
        // A null frame is reported as GPU mode and nothing is saved.
        if ((image = Renderer.getFrame()) == null) {
            this.client.sendMessage("Unable to take screenshot, not currently supported on GPU mode", 12, "Screenshot");
        } else {
            // This message and the upload task both use the value captured at queue time.
            this.client.sendMessage("Screenshot has been taken, " + (this.autoUpload ? "uploading... (Disable upload with ::autoss)" : "saving... (Enable upload with ::autoss)"), 12, "Screenshot");
            TaskQueue.submit(new ScreenshotUploadTask(this, image));
        }
    }
}
