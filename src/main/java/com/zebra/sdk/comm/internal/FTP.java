package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Provides an FTP client abstraction to be utilized by printer functionality
 * for updating stored images and templates.
 */
public class FTP {
    private static final String DEFAULT_PASSWORD = "1234";
    private static final String DEFAULT_USER = "user";
    String server;
    String user;
    String password;
    /**
     * One FTPClient is shared. Each public method connects, logs in and disconnects in finally, so
     * calls on the same instance must not overlap.
     */
    FTPClient client;

    /**
     * @param server Server address of the FTP client to connect to.
     * @param user User name for the FTP server.
     * @param password Password for the FTP server.
     */
    public FTP(String server, String user, String password) {
        this.server = server;
        // Defaults apply only to a null user or password; empty strings are used as given.
        this.user = (user == null) ? DEFAULT_USER : user;
        this.password = (password == null) ? DEFAULT_PASSWORD: password;
        this.client = new FTPClient();
    }

    /**
     * Recursively iterates through the directory structure, deleting all files
     * and finally the directories.
     * @param file The file that was returned from the connection.
     * @param client The client that FTP connection that is currently being used.
     */
    private void deleteFile(FTPFile file, FTPClient client) throws IOException {
        // Works relative to the current working directory: it enters the directory, deletes its
        // contents, returns to the parent, then removes the directory.
        if (file.isDirectory()) {
            client.changeWorkingDirectory(file.getName());
            FTPFile[] files = client.listFiles();
            for (FTPFile child : files) {
                deleteFile(child, client);
            }
            client.changeWorkingDirectory(".."); //change back to the previous directory
            client.removeDirectory(file.getName());
        }
        client.deleteFile(file.getName()); //delete file
    }

    /**
     * Deletes the contents of any directories and subdirectories over the FTP
     * connection and any files therein.
     * @param directory Directory to be deleted, recursively.
     */
    public void deleteAllFilesAndSubDirectories(List<String> directory) throws ConnectionException {
        try {
            client.connect(this.server);
            client.login(this.user, this.password);
            String startDir = client.printWorkingDirectory();
            for (String dir : directory) {
                // Adds a trailing slash, e.g. "images" becomes "images/".
                String changeDir = (dir.endsWith("/")) ? dir : dir + "/";
                // A directory the server does not have holds nothing to delete.
                if (!client.changeWorkingDirectory(changeDir)) {
                    continue;
                }
                FTPFile[] files = client.listFiles();
                for (FTPFile file : files) {
                    deleteFile(file, client);
                }
                // Returns to the starting directory before the next entry is processed.
                client.changeWorkingDirectory(startDir);

            }
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
        finally {
            // A failure to disconnect also becomes a ConnectionException, and it replaces any
            // exception thrown from the try block.
            if(client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    throw new ConnectionException(e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * For optimal performance the provided input and output stream should be
     * buffered.
     * @param outputStream The stream to retrieve the found file to.
     * @param fileName The name of the file to retrieve.
     */
    public void getFile(OutputStream outputStream, String fileName) throws ConnectionException {
        try {
            // connect to the FTP server using default port
            client.connect(this.server);
            client.login(this.user, this.password);
            // Binary mode keeps file bytes unchanged instead of translating line endings.
            client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            // This is the reply to the last command sent (setFileType). A negative reply stops the
            // method before any retrieval.
            int reply = client.getReplyCode();
            if(!FTPReply.isPositiveCompletion(reply)){
                client.disconnect();
                throw new ConnectionException("Could not connect to printer over FTP, make sure FTP is enabled");
            }
            // The file is written into the caller's stream, which is not closed here.
            if (!client.retrieveFile(fileName, outputStream)) {
                throw new ConnectionException("Could not retrieve " + fileName + ": " + client.getReplyString().trim());
            }

        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    throw new ConnectionException(e.getLocalizedMessage());
                }
            }
        }
    }


    /**
     * Puts a file to the FTP server.
     * @param directoryName The name of the directory the file should go in.
     * @param fileName The name of the file to push.
     * @param fileStream The input stream of the file to upload.
     */
    public void putFile(String directoryName, String fileName, InputStream fileStream) throws ConnectionException {
        FtpFileHolder fileHolder = new FtpFileHolder(directoryName, fileName, fileStream);
        // A single file goes through putFiles with a one-element list.
        putFiles(Arrays.asList(fileHolder));
    }
    /**
     * Puts a file to the FTP server in binary mode.
     * @param directoryName The name of the directory the file should go in.
     * @param fileName The name of the file to push.
     * @param fileContents The contents of the file to push provided as an array of bytes.
     */
    public void putFile(String directoryName, String fileName, byte[] fileContents) throws ConnectionException {
        InputStream fileStream = new ByteArrayInputStream(fileContents);
        putFile(directoryName, fileName, fileStream);
    }

    /**
     * Puts a list of files to the FTP server in binary mode.
     * @param files The files to push, each with its directory on the server.
     */
    public void putFiles(List<FtpFileHolder> files) throws ConnectionException {

        // The whole batch uses one session. The first IOException stops the remaining files, and
        // files already stored stay on the server.
        try {
            // connect to the FTP server using default port
            client.connect(this.server);
            client.login(this.user, this.password);

            client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            for (FtpFileHolder file : files) {
                // This changes the holder passed in, e.g. a path "dir" becomes "dir/".
                if (!file.pathOnServer.endsWith("/")) {
                    file.pathOnServer = file.pathOnServer + "/";
                }

                // create the directory (if it doesn't already exist)
                client.makeDirectory(file.pathOnServer);

                // Colons become underscores, e.g. "a:b.zpl" is stored as "a_b.zpl".
                String name = file.fileName.replaceAll(":", "_");

                // The upload streams are not closed here.
                if (!client.storeFile(file.pathOnServer + name, file.fileStream)) {
                    throw new ConnectionException("Could not store " + file.pathOnServer + name + ": " + client.getReplyString().trim());
                }
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            if(client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    throw new ConnectionException(e.getLocalizedMessage());
                }
            }
        }
    }

}
