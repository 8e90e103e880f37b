/*
 * Bundles what one FTP upload needs into package-visible fields; the stream is only stored here,
 * never read or closed.
 */
package com.zebra.sdk.comm.internal;

import java.io.InputStream;

/**
 * A file to upload over FTP: the directory on the server, the file name and its contents.
 */
public class FtpFileHolder {
    String pathOnServer;
    String fileName;
    InputStream fileStream;

    public FtpFileHolder(String directory, String fileName, InputStream fileStream) {
        this.pathOnServer = directory;
        this.fileName = fileName;
        this.fileStream = fileStream;
    }
}
