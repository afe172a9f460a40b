/*
 * Reads and writes init-file text. A path beginning with "/" is treated as a filesystem path and
 * anything else as an asset name, while the SDK's own copy lives as "qn_init_data" in the app's
 * files directory. Text is read and written as UTF-8, and failures come back as false or null
 * instead of exceptions.
 */
package internal.sdk.core.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Init file access: a path starting with "/" is a file, anything else an asset.
 */
public class FileStore {
    private static final String LOCAL_FILE = "qn_init_data";

    public static boolean isValidFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("/")) {
            return new File(path).isFile();
        }
        // Opening the asset is the existence test; the try block closes the stream at once.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String readFile(Context context, String path) {
        // A null path throws inside the try, so it returns null like any other read failure.
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reading stops at the first read that returns 0 or less; -1 marks the end of the
            // stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE).getAbsolutePath();
    }

    public static boolean writeLocalFile(Context context, String text) {
        // FileOutputStream replaces any earlier content of the local file.
        try (OutputStream out = new FileOutputStream(getLocalFilePath(context))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasLocalFile(Context context) {
        return new File(getLocalFilePath(context)).isFile();
    }
}
