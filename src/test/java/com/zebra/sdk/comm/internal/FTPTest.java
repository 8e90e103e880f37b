package com.zebra.sdk.comm.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.FtpServerStandIn;

public class FTPTest {
    private static final byte[] LOGO = "~DGE:LOGO.GRF,4,1,FF00\r\n".getBytes(StandardCharsets.US_ASCII);
    private FtpServerStandIn server;

    @Before
    public void startServer() {
        server = new FtpServerStandIn("admin", "secret");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private FTP ftp(String password) {
        FTP ftp = new FTP("127.0.0.1", "admin", password);
        // The client connects to the port set here instead of its default port.
        ftp.client.setDefaultPort(server.getServerControlPort());
        return ftp;
    }

    @Test
    public void putFileThenGetFileReturnsTheSameBytes() throws Exception {
        ftp("secret").putFile("images", "E:LOGO.GRF", LOGO);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file put as E:LOGO.GRF under images is fetched as images/E_LOGO.GRF, so the test
        // expects the colon in the name to be stored as an underscore.
        ftp("secret").getFile(out, "images/E_LOGO.GRF");
        assertArrayEquals(LOGO, out.toByteArray());
    }

    @Test
    public void deleteAllFilesAndSubDirectoriesEmptiesTheDirectories() throws Exception {
        FTP ftp = ftp("secret");
        ftp.putFile("images", "A.GRF", LOGO);
        ftp.putFile("images/old", "B.GRF", LOGO);
        ftp.putFile("templates", "C.ZPL", LOGO);
        ftp.putFile("keep", "K.ZPL", LOGO);

        // a missing directory is skipped, and each entry is taken from the start directory
        ftp.deleteAllFilesAndSubDirectories(Arrays.asList("missing", "images/old", "templates"));
        assertTrue(server.files().exists("/keep/K.ZPL"));
        assertTrue(server.files().exists("/images/A.GRF"));
        assertTrue(server.files().listFiles("/images/old").isEmpty());
        assertTrue(server.files().listFiles("/templates").isEmpty());

        // B.GRF is put back, so the second call must also empty images along with its subdirectory
        // old, and it must accept the trailing slash on templates/.
        ftp.putFile("images/old", "B.GRF", LOGO);
        ftp.deleteAllFilesAndSubDirectories(Arrays.asList("images", "templates/"));

        assertTrue(server.files().listFiles("/images").isEmpty());
        assertTrue(server.files().listFiles("/templates").isEmpty());
    }

    /**
     * A failed login, a missing file and a refused upload must each surface as
     * ConnectionException.
     */
    @Test(expected = ConnectionException.class)
    public void wrongPasswordEndsInConnectionException() throws Exception {
        ftp("wrong").getFile(new ByteArrayOutputStream(), "images/E_LOGO.GRF");
    }

    @Test(expected = ConnectionException.class)
    public void missingFileEndsInConnectionException() throws Exception {
        ftp("secret").getFile(new ByteArrayOutputStream(), "images/NONE.GRF");
    }

    @Test(expected = ConnectionException.class)
    public void refusedUploadEndsInConnectionException() throws Exception {
        ftp("wrong").putFile("images", "E:LOGO.GRF", LOGO);
    }
}
