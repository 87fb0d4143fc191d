/*
 * Static helpers for local file work: reading and writing whole text files, copying or moving
 * files with a one-time media rescan, zipping a folder tree under relative entry names, listing
 * files recursively or by suffix, and hashing file contents to fixed-width hex. createZip walks
 * the tree with getSubFiles and names each entry with getRelativePath. getFileEnctryStrExt sends
 * hashing either to the MD5 routine or to the generic MessageDigest routine. getThumbImage copies
 * a task's image into a cache folder under file.CacheThumbDir the first time it is asked for. The
 * only shared state is the static galleryUpdated flag.
 */
package com.calnotix.ocr.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calnotix.ocr.image.ImageFolder;
import com.calnotix.ocr.info.ImageMetadata;
import com.calnotix.ocr.utils.CommUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every member is static; the class holds no instance state.
 */
public class fileUtil {

    //读取文件完整路径是参数
    public static String readFileStr(String path) {
        // A missing path or a directory returns an empty string, which a caller cannot tell apart
        // from an empty file.
        File file = new File(path);
        if (!file.exists())
            return "";
        if (file.isDirectory())
            return "";
        String retStr = "";
        try (InputStream instream = new FileInputStream(path);
             InputStreamReader inputreader = new InputStreamReader(instream);
             BufferedReader bread = new BufferedReader(inputreader)) {
            String line;
            // readLine strips line terminators and nothing is added back, so a file holding "a", a
            // newline, then "b" comes back as "ab"; the reader uses the platform default charset.
            while ((line = bread.readLine()) != null)
                retStr += line;
        } catch (Exception e) {
            Log.d("ReadFileError", e.getMessage());
            // A read failure returns null rather than the partial text, unlike the empty string
            // returned for a missing file.
            retStr = null;
        }
        return retStr;
    }

    /**
     * Streams the file through MD5 in 1 KB blocks and renders the 16-byte digest as lowercase hex;
     * only getFileEnctryStrExt calls it.
     */
    private static String getFileMd5(String filePath) {

        BigInteger bi = null;
        File f = new File(filePath);
        try (FileInputStream fis = new FileInputStream(f)) {
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest md = MessageDigest.getInstance("MD5");
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, len);
            }
            byte[] digest = md.digest();
            // Signum 1 reads the digest as an unsigned magnitude, so a first byte such as 0xF0
            // cannot make the number negative.
            bi = new BigInteger(1, digest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String md5 = bi.toString(16);
        // BigInteger.toString drops leading zeros: a digest whose first byte is 0x0A prints as 31
        // characters, so one "0" is prepended to restore the fixed width of 32.
        int paddingSize = 32 - md5.length();
        for (int i = 0; i < paddingSize; i++) {
            md5 = "0" + md5;
        }
        return md5;
    }

    //尝试创建文件夹
    public static boolean tryCreateDir(String sPath) {
        // Returns true whenever something already exists at the path, even a plain file; otherwise
        // it returns the result of mkdirs, which also creates missing parents.
        boolean flag = false;
        File file = new File(sPath);
        if (file.exists()) {
            flag = true;
            return flag;
        }
        if (!file.exists()) {
            //创建文件夹
            flag = file.mkdirs();
        }
        return flag;
    }

    //removeFile代表存储模式是否是移动模式
    private static boolean galleryUpdated = false;

    /**
     * Copies first and deletes the source only after a full copy and only when removeFile is true,
     * so a failed copy leaves the source in place; with removeFile false this is a copy plus a
     * rescan.
     */
    public static boolean tryMoveFile(Context context, String srcFilePath, String destFilePath, boolean removeFile) {
        // Identical paths return true before copying, because opening the destination for writing
        // would truncate the very file about to be read.
        if (srcFilePath.equals(destFilePath))
            return true;
        if (!tryCopyFile(srcFilePath, destFilePath)) {
            return false;
        }
        File srcfile = new File(srcFilePath);
        // The result of delete is ignored, so the move still reports success if the source could
        // not be removed.
        if (removeFile)
            srcfile.delete();
        if (!galleryUpdated) {
            galleryUpdated = true;
            updateGallery(context, new File(destFilePath));
        }

        return true;
    }


    /**
     * 更新图库
     */
    public static void updateGallery(Context context, File file) {
        // Any exception is swallowed, so callers get no signal that the rescan did not start.
        try {
            // From KitKat on, MediaScannerConnection scans first the whole external storage root,
            // then the given file with an empty completion listener; both calls start asynchronous
            // scans and return at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context,
                        new String[]{Environment.getExternalStorageDirectory().toString()},
                        null, null);
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } else {
                // Older releases instead broadcast a media-mounted intent for the external storage
                // root, which triggers a full rescan.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
        }
    }

    //复制文件
    public static boolean tryCopyFile(String srcFilePath, String destFilePath) {
        // A directory or a missing source returns false before any stream is opened; an existing
        // destination is truncated and overwritten.
        File srcfile = new File(srcFilePath);
        if (srcfile.isDirectory())
            return false;
        if (!srcfile.exists())
            return false;

        try (FileInputStream fis = new FileInputStream(srcFilePath);
             FileOutputStream fos = new FileOutputStream(destFilePath)) {
            byte[] buf = new byte[1024];
            int len;
            // Writes only the len bytes each read filled, so a 2500-byte file goes out as chunks
            // of 1024, 1024 and 452.
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills project id, task id and project number, and takes the user id from global.uid at call
     * time, so uid must be set after sign-in before metadata is built.
     */
    public static ImageMetadata bulidMetaDataInfo(String proId, String taskId, String proNo, LinkedHashMap<String, Object> content) {

        ImageMetadata imageMetadata = new ImageMetadata();

        imageMetadata.setProId(proId);
        imageMetadata.setTaskId(taskId);
        imageMetadata.setUid(global.uid);
        imageMetadata.setProNo(proNo);

        ImageMetadata.MetadataBean metadataBean = new ImageMetadata.MetadataBean();
        metadataBean.setContent(content);


        imageMetadata.setMetadata(metadataBean);

        return imageMetadata;
    }

    /**
     * Same as the map overload except that the metadata content is a string array; it also reads
     * global.uid at call time.
     */
    public static ImageMetadata bulidMetaDataInfo(String proId, String taskId, String proNo, String[] content) {

        ImageMetadata imageMetadata = new ImageMetadata();

        imageMetadata.setProId(proId);
        imageMetadata.setTaskId(taskId);
        imageMetadata.setUid(global.uid);
        imageMetadata.setProNo(proNo);

        ImageMetadata.MetadataBean metadataBean = new ImageMetadata.MetadataBean();
        metadataBean.setContent(content);


        imageMetadata.setMetadata(metadataBean);

        return imageMetadata;
    }

    /**
     * Writes the string as UTF-8, replacing any earlier content at filePath; a failure to open,
     * encode, write or close returns false.
     */
    public static boolean writeStrToLocalFile(String copyStr, String filePath) {
        try (FileOutputStream fos = new FileOutputStream(filePath);
             //设置写文件的编码
             OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
             //将要写入到文件的内容，包装成BufferedWriter对象
             BufferedWriter bw = new BufferedWriter(osw)) {
            //真正将字符串写入文件的过程
            bw.write(copyStr);
            //将缓冲对象，缓冲区数据刷新
            bw.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Zips every regular file under srcFolder, naming each entry by its path relative to
     * srcFolder, so the archive has no top-level folder entry and empty directories are left out.
     */
    public static boolean createZip(String srcFolder, String destFile) {
        File zipFile = new File(destFile);
        // The old archive is deleted before the source check, so a missing srcFolder still removes
        // destFile and then returns false.
        if (zipFile.exists()) {
            zipFile.delete();
        }

        File srcfileFolder = new File(srcFolder);
        if (!srcfileFolder.exists())
            return false;
        List<File> fileList = getSubFiles(new File(srcFolder));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destFile))) {
            byte[] buffer = new byte[1024];

            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                System.out.println("Adding: " + file.getPath() + file.getName());
                //acturally create entry in zip file
                ZipEntry zipEntry = new ZipEntry(getRelativePath(srcFolder, file));
                zipEntry.setSize(file.length());
                zipEntry.setTime(file.lastModified());
                zip.putNextEntry(zipEntry);

                // One buffer serves every file; each input stream closes before the next entry,
                // and putNextEntry closes the entry before it.
                try (BufferedInputStream fis = new BufferedInputStream(
                        new FileInputStream(file))) {
                    int len = 0;
                    while ((len = fis.read(buffer, 0, buffer.length)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                }
                System.out.println("done...");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects regular files depth-first, in the order listFiles returns them, which is not
     * guaranteed to be sorted; fileFolder must be an existing, readable directory, since listFiles
     * returns null otherwise.
     */
    public static List<File> getSubFiles(File fileFolder) {
        List<File> files = new ArrayList<File>();

        File[] subfiles = fileFolder.listFiles();
        for (int i = 0; i < subfiles.length; i++) {
            if (subfiles[i].isFile()) {
                files.add(subfiles[i]);
            }
            if (subfiles[i].isDirectory())
                files.addAll(getSubFiles(subfiles[i]));
        }
        return files;
    }

    /**
     * Lists only the direct, non-hidden subdirectories as ImageFolder name and absolute path;
     * files and deeper levels are not visited.
     */
    public static List<ImageFolder> getSubFilesList(File fileFolder) {
        List<ImageFolder> imageFolderList = new ArrayList<>();
        File[] subfiles = fileFolder.listFiles();
        for (int i = 0; i < subfiles.length; i++) {
            //判断是不是文件夹
            if (subfiles[i].isDirectory() && !subfiles[i].isHidden()) {
                ImageFolder folder = new ImageFolder();
                folder.name = subfiles[i].getName();
                folder.path = subfiles[i].getAbsolutePath();
                imageFolderList.add(folder);
            }
        }
        return imageFolderList;
    }

    /**
     * Gathers files recursively by a plain, case-sensitive name suffix: "jpg" matches both "a.jpg"
     * and "ajpg" but not "b.JPG". A missing folder gives an empty list.
     */
    public static ArrayList<File> getSubFilesByExt(File fileFolder, String ext) {
        ArrayList<File> files = new ArrayList<File>();

        if (!fileFolder.exists()) {
            return files;
        }

        File[] subfiles = fileFolder.listFiles();
        for (int i = 0; i < subfiles.length; i++) {
            if (subfiles[i].isFile()) {
                if (subfiles[i].getName().endsWith(ext)) {
                    files.add(subfiles[i]);
                }
            } else if (subfiles[i].isDirectory()) {
                ArrayList<File> tempfiles = getSubFilesByExt(subfiles[i], ext);
                if (tempfiles.size() > 0)
                    files.addAll(tempfiles);
            }
        }
        return files;
    }

    /**
     * Climbs one parent at a time, prefixing each folder name and "/", until the parent equals
     * srcFolder; File.equals compares path strings, so srcFolder must have the same form as the
     * file's path prefix. Example: srcFolder "/d/t" with file "/d/t/x/y.png" gives "y.png", then
     * "x/y.png", and stops at "/d/t".
     */
    public static String getRelativePath(String srcFolder, File file) {
        File src = new File(srcFolder);
        String name = file.getName();
        File parent = file.getParentFile();
        // If srcFolder is never reached, the loop runs until there is no parent and returns the
        // whole path.
        while (true) {
            if (parent == null)
                break;
            if (parent.equals(src))
                break;
            name = parent.getName() + "/" + name;
            file = parent;
            parent = file.getParentFile();
        }
        return name;
    }


    /**
     * True only for an existing directory; a null or empty path returns false without touching the
     * file system.
     */
    public static boolean dirIsExist(String filePath) {
        if (stringIsNullOrEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isDirectory()) {
            return false;
        }
        return file.exists();
    }

    /**
     * True for any existing path that is not a directory; a null or empty path returns false.
     */
    public static boolean fileIsExist(String filePath) {
        if (stringIsNullOrEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            return false;
        }
        return file.exists();
    }

    /**
     * Uses only the text after the last dot of the file name, so "a.tar.gz" gives "gz"; with no
     * dot, lastIndexOf returns -1 and the whole name, such as "README", comes back.
     */
    public static String getFileExt(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        return name.substring(pos + 1);
    }

    /**
     * Removes everything from the last dot on: "a.tar.gz" becomes "a.tar", and a name with no dot
     * is returned unchanged.
     */
    public static String getFileNameWithNoExt(String filePath) {
        File file = new File(filePath);
        String name = file.getName();
        int pos = name.lastIndexOf(".");
        return pos < 0 ? name : name.substring(0, pos);
    }

    /**
     * 获取文件的哈希值
     */
    public static String getFileEncryptStr(File file, CommUtil.EncryptType encryptType,
                                           int hexLength) {
        // The algorithm name comes from CommUtil.getEncryptStr; an empty name, an algorithm the
        // platform lacks, a missing file or a read error each return null.
        String algorithm = CommUtil.getEncryptStr(encryptType);
        if (TextUtils.isEmpty(algorithm)) {
            return null;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] buffer = new byte[1024 * 8];
        int read;
        try {
            // Reads in 8 KB blocks until no bytes come back; the finally block closes the stream
            // whether hashing succeeds or fails.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] hashBytes = digest.digest();
            BigInteger bigInteger = new BigInteger(1, hashBytes);
            String hex = bigInteger.toString(16);
            // Pads on the left to hexLength: the format pads with spaces, which then become "0",
            // so a 62-digit SHA-256 value with hexLength 64 gains two leading zeros; a longer
            // value is not shortened.
            hex = String.format("%" + hexLength + "s", hex).replace(' ',
                    '0');
            return hex;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A missing file, or a type other than MD5 or SHA256, returns ""; SHA-256 asks for 64 hex
     * digits, the width of its 32-byte digest.
     */
    public static String getFileEnctryStrExt(String filePath, CommUtil.EncryptType encryptType) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        switch (encryptType) {
            case MD5: {
                return getFileMd5(filePath);
            }
            case SHA256: {
                return getFileEncryptStr(file, CommUtil.EncryptType.SHA256, 64);
            }
        }

        return "";

    }

    /**
     * Only null and the zero-length string count as empty; a string of spaces counts as content.
     */
    public static boolean stringIsNullOrEmpty(String str) {
        return (str == null || "".equals(str));
    }

    /**
     * Returns a cached path under file.CacheThumbDir/taskID, first filling it with a plain byte
     * copy of the image of the same name from file.IMGDIR/taskID, with no resizing. Returns ""
     * when neither the cached file nor the source exists, or when the copy fails.
     */
    public static String getThumbImage(String taskID, String imagePath) {
        // Keeps only the text after the last "/", so "/x/y/pic.jpg" gives "pic.jpg"; a path with
        // no "/" is used whole.
        String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
        File thumbDir = new File(file.CacheThumbDir + File.separator + taskID);
        // The cache folder must exist before the copy, because the FileOutputStream in tryCopyFile
        // does not create parent folders.
        if (!thumbDir.exists()) {
            tryCreateDir(thumbDir.toString());
        }
        String thumbImgPath = file.CacheThumbDir + File.separator + taskID + File.separator + imageName;
        File taskDir = new File(file.IMGDIR + File.separator + taskID);
        File imageFile = new File(file.IMGDIR + File.separator + taskID + File.separator + imageName);
        if (fileIsExist(thumbImgPath)) {
            return thumbImgPath;
        } else if (!fileIsExist(thumbImgPath) && taskDir.exists() && imageFile.exists()) {
            return tryCopyFile(imageFile.getPath(), thumbImgPath) ? thumbImgPath : "";
        } else {
            return "";
        }
    }

    //checkATaskDownLodeisDone
    public static boolean isAllFileExits(String taskDir, String imageName) {
        File dirFile = new File(taskDir);
        File imageFile = new File(taskDir + File.separator + imageName);
        File thumbImage = new File(taskDir + File.separator + "thumb_" + imageName.split("\\.")[0] + ".png");
        File metadata = new File(taskDir + "/metadata.json");
        // listFiles returns null for a missing or unreadable folder, and that counts as not
        // downloaded.
        if (dirFile.listFiles() == null || dirFile.listFiles().length == 0) {
            return false;
        } else if (!imageFile.exists()) {
            return false;
        } else if (!thumbImage.exists()) {
            return false;
        } else if (!metadata.exists()) {
            return false;
        }
        return true;
    }
}
