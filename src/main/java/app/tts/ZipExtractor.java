/*
 * Unpacks a zip archive into a target directory and then deletes the archive. The constructor
 * first recreates the target directory. Extract then walks the entries in order, recreating
 * directory entries and copying file entries in 8 KB chunks. It skips any entry whose canonical
 * path falls outside the target or whose name contains __MACOSX.
 */
package app.tts;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private String zipPath;

    private String targetDir;

    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        recreateDir("");
    }

    /**
     * File.delete removes a directory only if it is empty, so existing files may remain; mkdirs
     * then creates it and any missing parents.
     */
    private void recreateDir(String subDir) {
        File existingDir = new File(targetDir + subDir);
        if (existingDir.exists()) {
            existingDir.delete();
        }
        existingDir.mkdirs();
    }

    /**
     * Entry names are appended to targetDir with no separator added; the trailing separator in the
     * check keeps a sibling such as /data/tts2 from passing as inside /data/tts.
     */
    private boolean isInsideTarget(String entryName) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        String entryPath = new File(targetDir + entryName).getCanonicalPath();
        if (!entryPath.startsWith(basePath + File.separator)) {
            Log.w("Decompress", "Skipping entry outside target directory " + entryName);
            return false;
        }
        return true;
    }

    public void extract() {
        int size;
        byte[] buffer = new byte[8192];
        try {
            try (FileInputStream fin = new FileInputStream(zipPath);
                 ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    if (isInsideTarget(ze.getName())) {
                        recreateDir(ze.getName());
                    }
                } else {
                    if (!ze.getName().contains("__MACOSX") && isInsideTarget(ze.getName())) {
                        Log.v("Decompress", "Unzipping " + ze.getName());
                        String path = targetDir + ze.getName();
                        try (FileOutputStream fout = new FileOutputStream(path)) {
                        while ((size = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                        fout.close();
                        }
                    }
                    zin.closeEntry();
                }
            }
            zin.close();
            }
            // Reached only when reading finished without an exception; any failure is logged below
            // and the archive is kept.
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
