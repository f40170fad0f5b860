/*
 * Copies a file's bytes to another file through streams that try-with-resources closes even when
 * reading or writing fails.
 */
package com.elmevik.anibearar.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {
    public static void copy(File sourceFile, File distFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile); OutputStream out = new FileOutputStream(distFile)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Reads up to 1024 bytes at a time and writes only the count read, so the last partial
            // chunk is not padded.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
}
