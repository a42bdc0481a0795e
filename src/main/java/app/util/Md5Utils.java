/*
 * Computes MD5 digests of a UTF-8 string or of a file's bytes and renders them through toHex as
 * lower-case hex. Every path returns an empty string instead of throwing when the input is null,
 * the file is not a regular file, or reading fails.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public class Md5Utils {

    /**
     * Same result as md5Hex.
     */
    public static String md5(String text) {
        return md5Hex(text);
    }

    public static String md5Hex(String text) {
        // Null input gives "", the same value as a digest failure, so callers cannot tell the two
        // apart.
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The UTF-8 encoding is named explicitly, so the digest does not depend on the
            // platform's default charset.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    //文件的MD5，读取失败时为空
    public static String md5File(File file) {
        // Directories and paths that do not exist fail this check and return "".
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only len bytes are fed in, because the last read usually fills the buffer only
                // partly.
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; in is still null if getInstance threw before the
            // stream was opened.
            CloseUtils.closeQuietly(in);
        }
        return "";
    }

    /**
     * Writes each byte as two hex digits, high nibble first, so 16 digest bytes become 32
     * characters. For example, byte 0xA5 (-91): (b >> 4) & 0x0F is 10, which gives 'a', and b &
     * 0x0F is 5, so the result is "a5". The mask strips the sign extension that >> adds to
     * negative bytes.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0F, 16));
            builder.append(Character.forDigit(b & 0x0F, 16));
        }
        return builder.toString();
    }
}
