/*
 * Copies the body of an HTTP response into a local file with HttpURLConnection, blocking the
 * calling thread. Missing parent folders are made first. Any status other than 200, and any
 * exception, gives false, and the finally block closes both streams and disconnects on every path.
 */
package com.belroria.roadleader.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a picture from a link into a file.
 */
public class FileDownloadUtil {

    /** Downloads the url into the file, making its folder; true when saved. Runs on the calling thread. */
    public static boolean saveImageToLocal(String url, File file) {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the folder still is not there, opening the
            // FileOutputStream throws and the method returns false.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may take up to ten seconds; a stalled server then ends in
            // an exception and a false result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // This returns before the output stream opens, so no file is created or truncated for
            // a failed response.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("FileDownloadUtil", "Save image failed: " + url, e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
