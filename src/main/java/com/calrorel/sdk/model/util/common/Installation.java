/*
 * Supplies a random identifier that persists across runs. It is created once as a UUID in a file
 * under the app's private files directory, then read back and cached in a static field for the
 * rest of the process. Calls are synchronized so that only one thread creates or reads the file.
 */
package com.calrorel.sdk.model.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class Installation {
    /**
     * Stays null until a read succeeds, so a failed attempt is retried on the next call.
     */
    private static String identifier;

    public synchronized static String id(Context context) {
        if (identifier == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    String id = UUID.randomUUID().toString();
                    try {
                        // The bytes use the platform default charset, and the same charset decodes
                        // them below.
                        out.write(id.getBytes());
                    } catch (Exception e) {
                        // A part-written file would be read back as the id next time.
                        installation.delete();
                        throw e;
                    } finally {
                        out.close();
                    }
                }
                // The whole file is read, whether it was just written or left by an earlier run.
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                identifier = new String(bytes);
            } catch (Exception e) {
                // Any I/O failure reaches the caller wrapped in a RuntimeException, with
                // identifier still unset.
                throw new RuntimeException(e);
            }
        }
        return identifier;
    }
}
