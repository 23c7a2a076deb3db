/*
 * Downloads one URL over HTTP into a folder under the app's private files directory and reports
 * the size. The body is streamed to disk in 8 KB chunks, and any failure is folded into a return
 * value of -1.
 */
package app.support;

import com.yw.blaupunkt.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads files into the app's private files folder. */
public class FileUtils {
    /** Saves {@code url} as files/{@code dir}{@code fileName}; the byte count, or -1 on failure. */
    public static int downloadFile(String url, String dir, String fileName) {
        // dir is resolved under getFilesDir, and mkdirs also creates missing parent folders; its
        // result is not checked.
        File folder = new File(Application.getInstance().getFilesDir(), dir);
        folder.mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 returns -1 before a file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
            int total = 0;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
                byte[] buffer = new byte[8192];
                // Stops when read returns 0 or less; total adds each chunk, so a 20000-byte body
                // gives 8192 + 8192 + 3616.
                for (int n; (n = in.read(buffer)) > 0; total += n) out.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return total;
        } catch (Exception e) {
            // Any I/O, URL or timeout exception comes back as -1.
            return -1;
        }
    }
}
