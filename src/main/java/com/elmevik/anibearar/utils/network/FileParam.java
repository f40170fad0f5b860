package com.elmevik.anibearar.utils.network;

import java.io.File;

/**
 * A file to send as one multipart part, with its content type (e.g. "video/mp4").
 */
public class FileParam {

    private final File file;
    private final String type;

    public FileParam(File file, String type) {
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public String getType() {
        return type;
    }
}
