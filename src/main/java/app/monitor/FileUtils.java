/*
 * Static helpers for files on disk: creating files and directories, appending text lines,
 * recursive deletion, existence and size checks, readable size strings, and zipping a file or
 * directory tree. I/O failures are mostly printed and swallowed, so callers get no error signal.
 * The exception is zipFile, which rethrows its IOException unchecked. The two line-writing methods
 * are static synchronized, so they share the class lock and never overlap. Methods taking
 * requestPermission refuse to act when the write-storage permission check fails; the shorter
 * overloads pass false and skip it.
 */
package app.monitor;

import android.text.TextUtils;
import android.util.Log;

import app.log.Logger;
import app.util.AppUtils;
import app.util.Permissions;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * file utils
 * 
 */
public class FileUtils {
    
    private static final String TAG = "File";
    
    /** whether create a new file */
    public static boolean createFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.getInstance().errorTagged(TAG, "create file, file path is empty");
            return false;
        }
        // Returns true both when the file already existed and when createNewFile made it; returns
        // false on an empty path or an IOException.
        boolean flag = false;
        File file = new File(filePath);
        if (file.exists()) {
            flag = true;
        } else {// 不存则，则创建新文件，并创建父目录
            File fileParent = file.getParentFile();
            // Parent directories are made first, since createNewFile fails with an IOException
            // when the parent is missing.
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            try {
                flag = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }
    
    /**
     * Used by CrashHandler; this overload skips the permission check.
     */
    public static synchronized void appendLine(File file, String data) {
        appendLine(file, data, false);
    }
    
    public static synchronized void appendLine(File file, String data, boolean requestPermission) {
        if (file == null) {
            Logger.getInstance().errorTagged(TAG, "write to file, file is empty");
            return;
        }
        
        // 检查写外储存权限
        if (requestPermission && !Permissions.hasWriteExternalStoragePermission()) {
            Logger.getInstance().errorTagged(TAG, "it has write storage permission ?");
            return;
        }
        
        boolean create = false;
        // create is true only when mkdirs just made the parent, so createNewFile runs only in that
        // case. When the parent already existed, the append-mode FileOutputStream below creates
        // the file itself.
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                create = file.getParentFile().mkdirs();
            }
            try {
                // A 100 ms pause precedes creation; if it is interrupted, the exception is printed
                // and createNewFile is skipped.
                Thread.sleep(100);
                if (create) {
                    file.createNewFile();
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        BufferedOutputStream fos = null;
        try {
            // Opened in append mode, so existing content is kept; data is encoded with the
            // platform default charset and followed by one newline.
            fos = new BufferedOutputStream(new FileOutputStream(file, true));
            fos.write(data.getBytes());
            fos.write("\n".getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing runs in finally, so the descriptor is released even when a write fails;
            // flush pushes the buffered bytes out first.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /** clear dir files */
    public static void clearDir(String dirPath) {
        clearDir(dirPath, false);
    }
    
    /** delete file or dir, including the dir itself */
    public static void deleteFile(String filePath) {
        deleteFile(filePath, false);
    }
    
    /**
     * Removes everything inside dir but keeps dir itself; a path that is a regular file is left
     * alone. Children go through the one-argument deleteFile, so they are not checked for
     * permission again.
     */
    public static void clearDir(String dir, boolean requestPermission) {
        if (TextUtils.isEmpty(dir)) {
            Logger.getInstance().errorTagged(TAG, "delete file, path is null");
            return;
        }
        
        // 检查写外储存权限
        if (requestPermission && !Permissions.hasWriteExternalStoragePermission()) {
            Logger.getInstance().error("it has write storage permission ?");
            return;
        }
        
        File file = new File(dir);
        // 如果dir对应的文件不存在，则退出
        if (!file.exists()) {
            return;
        }
        // 如果是目录删除其下的所有文件
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return;
            }
            for (File childFile : childFiles) {
                deleteFile(childFile.getAbsolutePath());
            }
        }
    }
    
    /** delete file or dir */
    public static void deleteFile(String path, boolean requestPermission) {
        if (TextUtils.isEmpty(path)) {
            Logger.getInstance().errorTagged(TAG, "delete file, path is null");
            return;
        }
        
        // 检查写外储存权限
        if (requestPermission && !Permissions.hasWriteExternalStoragePermission()) {
            Logger.getInstance().error("it has write storage permission ?");
            return;
        }
        
        File file = new File(path);
        // 如果dir对应的文件不存在，则退出
        if (!file.exists()) {
            return;
        }
        
        // Children are deleted depth-first before their directory, because File.delete fails on a
        // non-empty directory. If listing fails, deleting the directory itself is still attempted.
        // Return values of delete are ignored, so a partly deleted tree raises no error.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                file.delete();
                return;
            }
            for (File f : files) {
                deleteFile(f.getAbsolutePath());
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    /**
     * The stream is neither flushed nor closed here, so the caller owns it; this method shares the
     * class lock with appendLine.
     */
    public static synchronized void writeLine(OutputStream os, String data) {
        if (os == null) {
            Log.e("FileHandler", "outputStream is empty");
            return;
        }
        
        try {
            os.write(data.getBytes());
            os.write("\n".getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String dir, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            Logger.getInstance().errorTagged(TAG, "is file exist, filename is empty");
            return false;
        }
        
        // A null dir makes this resolve fileName on its own.
        File file = new File(dir, fileName);
        return file.exists();
    }
    
    // 判断文件大小是否大于预期值，单位为字节
    public static boolean isFileLargerThan(File file, int size) {
        // Equal size counts as larger, and a missing file is never larger.
        return file.exists() && (file.length() >= size);
    }
    
    public static boolean isFileEmpty(File file) {
        // A missing file counts as empty.
        return !file.exists() || (file.length() == 0);
    }
    
    /**
     * create a dir recursively
     * 
     * @param dirPath
     * @return true if created
     */
    public static boolean createDir(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            Logger.getInstance().errorTagged(TAG, "create dir, path is empty");
            return false;
        }
        File file = new File(dirPath);
        // Returns true whenever the path already exists, even when it is a regular file rather
        // than a directory.
        if (file.exists() || (!file.exists() && file.mkdirs())) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取文件大小, 如果文件不存在，则返回空字符串
     * 
     * @param filePath
     * @return formatted file size, "" if the file does not exist, "-1" if the path is empty
     */
    public static String getFileSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.getInstance().errorTagged(TAG, "file length, file path is empty");
            return "-1";
        }
        String size = "";
        File file = new File(filePath);
        if (!file.exists()) {
            size = "";
        } else {
            long len = file.length();
            // Thresholds are strict, so exactly 1024 bytes gives "1024 B". Example: 3145728 bytes
            // passes 1 << 20, integer division gives 3072, and 3072 / 1024 = 3.0 is formatted with
            // pattern 0.00 plus " M".
            if (len > (1 << 30)) {
                // Dividing down to whole MiB first drops the remainder; 1610612736 bytes becomes
                // 1536, then 1.5 before formatting with " G".
                len = len / (1024 * 1024);
                double len1 = len / 1024D;
                String format = "0.00";
                size = StringUtils.formatWithPattern(format, len1) + " G";
            } else if (len > (1 << 20)) {
                double len1 = len / 1024;
                String format = "0.00";
                size = StringUtils.formatWithPattern(format, len1 / 1024D) + " M";
            } else if (len > (1 << 10)) {
                double len1 = len;
                String format = "0.00";
                size = StringUtils.formatWithPattern(format, len1 / 1024D) + " K";
            } else {
                size = len + " B";
            }
        }
        return size;
    }
    
    /**
     * An empty path yields false, but a missing path, or one whose list() returns null such as a
     * regular file, yields true.
     */
    public static boolean isDirEmpty(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            Logger.getInstance().errorTagged(TAG, "is dir file empty, dir path is empty");
            return false;
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            return true;
        } else {
            String[] childFiles = file.list();
            return childFiles == null || childFiles.length == 0;
        }
    }
    
    public static File zipFile(String srcPath, String targetPath, String comment) {
        return zipFile(srcPath, targetPath, comment, false);
    }
    
    /**
     * 压缩文件
     * 
     * @param srcPath 源文件路径
     * @param targetPath 目标文件路径
     * @param comment zip comment
     */
    public static File zipFile(String srcPath, String targetPath, String comment, boolean requestPermission) {
        try {
            if (TextUtils.isEmpty(targetPath)) {
                Logger.getInstance().errorTagged(TAG, "zip file, zip path is empty");
                return null;
            }
            // 检查写外储存权限
            if (requestPermission && !Permissions.hasWriteExternalStoragePermission()) {
                Logger.getInstance().error("it has write storage permission ?");
                return null;
            }
            
            // a bare file name is placed under the default directory
            if (!targetPath.contains(File.separator)) {
                targetPath = AppUtils.getArchivePath() + targetPath;
            }
            
            File targetFile = new File(targetPath);
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            // The FileOutputStream below truncates any existing file, so an earlier archive at
            // targetPath is overwritten.
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            
            ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetPath)));
            addToZip(new File(srcPath), os);
            // The comment must be set before close, because closing finishes the archive and
            // writes its trailer.
            os.setComment(comment);
            os.close();
            return new File(targetPath);
        } catch (IOException e) {
            // sneakyThrow lets the checked IOException escape without a throws clause; the throw
            // keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }
    
    /**
     * 添加文件到压缩文件
     * 
     * @param file
     * @param zos
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void addToZip(File file, ZipOutputStream zos) throws IOException {
        if (file == null) {
            return;
        }
        // Entries get only the file name, so the tree is flattened: files from subfolders land at
        // the archive root and directories get no entry of their own. Two files with the same name
        // make putNextEntry throw a ZipException for a duplicate entry.
        String entryName = file.getName();
        // 判断是文件还是文件夹，如果是文件夹，把所有文件加入到压缩文件中
        if (!file.isDirectory()) {
            // Copies in 1 MiB chunks until read returns -1.
            byte[] buf = new byte[1024 * 1024];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            zos.putNextEntry(new ZipEntry(entryName));
            int c;
            while (true) {
                c = bis.read(buf);
                if (c == -1) {
                    break;
                }
                zos.write(buf, 0, c);
            }
            bis.close();
            zos.flush();
            zos.closeEntry();
        } else {
            File[] childFiles = file.listFiles();
            for (File childFile : childFiles) {
                addToZip(childFile, zos);
            }
        }
    }
    
    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the original checked exception is thrown unchanged.
        throw (T) thrown;
    }
}
