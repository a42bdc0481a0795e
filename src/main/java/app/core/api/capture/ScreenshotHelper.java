package app.core.api.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import app.log.Logger;

/**
 * Saves the whole page of a WebView, not only the visible part, as a PNG file.
 */
public class ScreenshotHelper {

    /**
     * @return the path of the saved file, or "" when nothing was saved
     */
    public String saveScreenshot(WebView webView, String dir, String fileName) {
        int width = webView.getWidth();
        // The content height is in CSS pixels; the scale turns it into view pixels.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        if (width <= 0 || height <= 0) {
            Logger.getInstance().error("screenshot: web view has no size");
            return "";
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);

        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getPath();
        } catch (Exception e) {
            Logger.getInstance().error("screenshot: " + e.getMessage());
            return "";
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
