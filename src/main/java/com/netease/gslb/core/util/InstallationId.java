package com.netease.gslb.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    /**
     * Installation ID
     */
    public static String sInstallationId;

    /**
     * Gen or get id of app or installation
     *
     * @param context
     * @return the Installation ID with its fixed suffix
     */
    public synchronized static String getInstallationId(Context context) {
        if (sInstallationId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sInstallationId = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // the stored id always gets a fixed suffix
        return sInstallationId + "sino";
    }

    /**
     * write file
     *
     * @param installation
     * @throws IOException
     */
    public static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * read file
     *
     * @param installation
     * @return installation id
     * @throws IOException
     */
    public static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Get app installation id
     *
     * @return the Installation ID of the app context
     * @see AppContextHolder
     */
    public static String getAppInstallationId() {
        return getInstallationId(AppContextHolder.getContext());
    }
}
