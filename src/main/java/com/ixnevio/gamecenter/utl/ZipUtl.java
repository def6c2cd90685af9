/*
 * Extracts a .zip archive into a destination folder. Each entry is resolved against that folder
 * and rejected, before anything is written for it, if its canonical path falls outside. The result
 * is true only when the archive has at least one entry and every entry is extracted. A wrong
 * extension, an escaping path, an uncreatable folder or any exception returns false, leaving
 * entries already extracted on disk.
 */
package com.ixnevio.gamecenter.utl;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩文件
 *
 */
public class ZipUtl {


    /**
     * 解压缩zip包
     *
     * @param zipPath 要解压的目标zip文件路径
     * @param destDir 指定解压到的目录
     * @return 解压缩是否成功
     */
    public static boolean unZip(String zipPath, String destDir) {
        System.out.println(zipPath);
        System.out.println(destDir);
        // The text after the last dot must be exactly zip: "a.zip " passes after trimming, but
        // "a.ZIP" fails because the comparison is case-sensitive.
        if (!"zip".equals(zipPath.trim().substring(zipPath.trim().lastIndexOf(".") + 1))) {
            return false;
        }
        boolean flag = false;
        int entrynum = 0;
        try (ZipInputStream Zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry = null;
            while ((entry = Zin.getNextEntry()) != null) {
                entrynum += 1;
                if (entry.isDirectory()) {
                    // 创建相应目录
                    File file = new File(destDir, entry.getName());

                    // Rejects names such as ../x that would resolve above destDir, and runs before
                    // the folder is created.
                    if (!ensureZipPathSafety(file, destDir)) {
                        System.out.println("zip error");
                        return false;
                    }

                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            // A directory that cannot be created fails the extraction.
                            return false;
                        }
                    }
                    Zin.closeEntry();
                } else {

                    // 创建文件
                    File file = new File(entry.getName());

                    if (!ensureZipPathSafety(new File(destDir, entry.getName()), destDir)) {
                        System.out.println("zip error1");
                        return false;
                    }
                    // The write path joins destDir and the entry name by plain concatenation, so
                    // destDir should end with a separator: /out/ plus img/a.png gives
                    // /out/img/a.png. Parent folders are not created here and must already exist,
                    // for example from earlier directory entries.
                    try (FileOutputStream fos = new FileOutputStream(destDir + file.getPath());
                            DataOutputStream dos = new DataOutputStream(fos)) {
                        byte[] buffer = new byte[1024];
                        int len;

                        // 读出数据
                        while ((len = Zin.read(buffer)) != -1) {
                            dos.write(buffer, 0, len);
                        }
                    }
                    Zin.closeEntry();
                }
            }
            // An archive with no entries yields false even though nothing failed.
            if (entrynum != 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return flag;
    }


    /**
     * True only when the canonical output path lies inside the canonical destination folder. An
     * I/O error while resolving either path counts as a failure.
     */
    private static boolean ensureZipPathSafety(final File outputFile, final String destDirectory) {
        String destDirCanonicalPath = null;
        try {
            destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
            final String outputFilecanonicalPath = outputFile.getCanonicalPath();
            // Appending the separator keeps a sibling such as /data/out2/x from matching the
            // prefix /data/out.
            if (!outputFilecanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
