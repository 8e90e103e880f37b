/*
 * Runs an in-memory FTP server on a free loopback port, with one user rooted at "/", and starts it
 * on construction.
 */
package printerstub;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Stand-in for a printer's FTP server: MockFtpServer's FakeFtpServer on 127.0.0.1 (a free port),
 * one user account and an in-memory Unix file system of its own.
 */
public class FtpServerStandIn extends FakeFtpServer implements AutoCloseable {
    private final UnixFakeFileSystem files = new UnixFakeFileSystem();

    public FtpServerStandIn(String user, String password) {
        serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        files.add(new DirectoryEntry("/"));
        setFileSystem(files);
        setSystemName("UNIX");
        setServerControlPort(0);
        addUserAccount(new UserAccount(user, password, "/"));
        start();
    }

    public UnixFakeFileSystem files() {
        return files;
    }

    @Override
    public void close() {
        stop();
    }
}
