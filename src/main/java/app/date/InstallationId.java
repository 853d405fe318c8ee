/*
 * Gives the app one UUID string per installation, stored in an INSTALLATION file in the app's
 * files directory and cached in a static field for the life of the process. If writing or reading
 * the file fails, a random UUID is kept in memory only, so that ID changes on the next process
 * start. The method is synchronized, so concurrent first calls cannot both create the file.
 */
package app.date;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static final String TAG = "InstallationId";
    /**
     * Process-wide cache; once it is set, the file is not read again.
     */
    private static String cachedId;

    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeNewId(installation);
                cachedId = readFile(installation);
            } catch (Exception e) {
                Logger.t(TAG).e(e, "something goes wrong while writing id.");
                // As a fallback, return an ID in memory only
                cachedId = UUID.randomUUID().toString();
            }
        }
        return cachedId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The whole file is the ID; its length, cast to int, sizes the buffer.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset, the same charset getBytes uses in writeNewId.
        return new String(bytes);
    }

    private static void writeNewId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
