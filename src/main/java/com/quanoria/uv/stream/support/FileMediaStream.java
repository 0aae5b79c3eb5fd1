package com.quanoria.uv.stream.support;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base of the media streams read from a file.
 */
public abstract class FileMediaStream {

    protected File file;

    public FileMediaStream(final File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        this.file = file;
    }

    public void release() {
        file = null;
    }
}
