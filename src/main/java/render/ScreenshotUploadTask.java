/*
 * Saves a captured image as a PNG in the screenshots folder and, when the owning task asked for
 * upload, also posts it Base64-encoded to the image API. run does the disk and network work and
 * only records the outcome as text messages and an optional link. execute then sends those
 * messages to the client's chat and copies the link, so execute must follow run.
 */
package render;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

@SuppressWarnings("all")
final class ScreenshotUploadTask extends DeferredTask {
    /**
     * Filled by run and read by execute. Each failure path or local save adds one or two lines,
     * while a successful upload adds none.
     */
    private final List messages = new ArrayList();
    private String uploadUrl = null;
    private BufferedImage image;
    private ScreenshotTask owner;

    ScreenshotUploadTask(ScreenshotTask owner, BufferedImage image) {
        super();
        this.owner = owner;
        this.image = image;
    }

    @Override
    public final void run() {
        try {
            File folder;
            // mkdir creates only the last folder, so the base directory must already exist; if
            // creation fails, the task ends with a message.
            if (!(folder = new File(MusicPlayer.getBaseDir() + "screenshots")).exists() && !folder.mkdir()) {
                this.messages.add("Failed to create screenshots folder.");
                return;
            }

            // Files are named by local time to the second in yyyy-MM-dd HH-mm-ss form, so two
            // screenshots in the same second share a name.
            String fileName = (new SimpleDateFormat("yyyy-MM-dd HH-mm-ss")).format(Calendar.getInstance().getTime()) + ".png";
            File file = new File(folder.getAbsolutePath() + "/" + fileName);
            ImageIO.write(this.image, "png", file);
            if (!this.owner.autoUpload) {
                this.messages.add("Screenshot has been saved succesfully. The path of screenshot is:");
                this.messages.add(file.getAbsolutePath());
                return;
            }

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is encoded to PNG again in memory because the upload sends these bytes
                // rather than the saved file.
                ImageIO.write(this.image, "png", stream);
                String encoded = Base64.getEncoder().encodeToString(stream.toByteArray());
                HttpClientUtil.closeAll(stream);
                String response;
                // Only a response starting with "OK: " counts. The 4-character prefix is stripped
                // and the rest is appended to the image host address, so "OK: abc.png" becomes
                // that address followed by abc.png.
                if ((response = HttpClientUtil.postForm(ApiHost.IMAGE_API, new String[][]{{"image", encoded}}, "image_upload.php")) != null && response.startsWith("OK: ")) {
                    try {
                        this.uploadUrl = (new URL("http://img.gamehost.example/" + response.substring(4))).toExternalForm();
                        return;
                    } catch (MalformedURLException e) {
                        this.messages.add("Unexcepted response: " + response);
                        return;
                    }
                }

                this.messages.add("Failed to upload screenshot, however image is still saved on:");
                this.messages.add(file.getAbsolutePath());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                this.messages.add("Failed to upload screenshot, however image is still saved on:");
                this.messages.add(file.getAbsolutePath());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.messages.add("Failed to capture screenshot.");
            return;
        }
    }

    @Override
    public final void execute() {
        for (String message : (List<String>) this.messages) {
            this.owner.client.sendMessage(message, 12, "Screenshot");
        }

        // Set only after a successful upload.
        if (this.uploadUrl != null) {
            this.owner.client.copyToClipboard(this.uploadUrl, false);
            this.owner.client.sendMessage("The screenshot link has been copied to your clipboard.", 12, "Screenshot");
        }
    }
}
