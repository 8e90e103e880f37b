/*
 * Starts a NanoHTTPD server with the library's default socket read timeout and a non-daemon
 * listening thread.
 */
package device.support.app.common.util.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

/**
 * Starts a server listening; returns once its socket is bound.
 */
public class ServerStarter {

	public static void start(NanoHTTPD server) throws IOException {
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
	}
}
