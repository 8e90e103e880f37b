/*
 * Static helpers for host:port strings, MAC address formatting, and reading whole files or streams
 * into memory as bytes or text. The readers copy through a 512-byte buffer until the stream
 * reports its end. Port parsing falls back to the SDK's default ZPL TCP port.
 */
package device.util;

import com.zebra.sdk.comm.TcpConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtils {

	/**
	 * For example, "aa:bb:cc:dd:ee:ff" is upper-cased and stripped to "AABBCCDDEEFF", then a colon
	 * is inserted before indexes 2, 4, 6, 8 and 10, giving "AA:BB:CC:DD:EE:FF". Fewer than 12
	 * characters left after stripping makes substring throw; extra characters are cut off.
	 */
	public static String formatMacAddress(String mac) {
		mac = mac.toUpperCase();
		mac = mac.replaceAll(":", "");
		mac = mac.substring(0, 12);

		String macprocess = new String();
		for (int i = 0; i < mac.length(); i++) {
			if ((i == 2) || (i == 4) || (i == 6) || (i == 8) || (i == 10)) {
				macprocess = macprocess + ":";
			}
			macprocess = macprocess + mac.charAt(i);
		}
		return macprocess;
	}

	public static String toHostPort(String host, int port) {
		return host + ":" + Integer.toString(port);
	}

	public static byte[] readFileBytes(File f) throws IOException {
		try (FileInputStream fs = new FileInputStream(f)) {
			return readStreamBytes(fs);
		}
	}

	public static byte[] readStreamBytes(InputStream is) throws IOException {
		int read = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte buffer[] = new byte[512];
		// read returns -1 at end of stream; the > 0 test also stops on 0, which read returns only
		// for an empty buffer.
		while ((read = is.read(buffer)) > 0) {
			os.write(buffer, 0, read);
		}
		return os.toByteArray();
	}

	public static String readFileText(File f) throws IOException {
		try (FileInputStream fs = new FileInputStream(f)) {
			return readStreamText(fs);
		}
	}

	public static String readStreamText(InputStream is) throws IOException {
		int read = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte buffer[] = new byte[512];
		// Decoded once at the end, so a character split between two reads stays whole.
		while ((read = is.read(buffer)) > 0) {
			os.write(buffer, 0, read);
		}
		// Bytes are decoded with the platform default charset.
		return os.toString();
	}

	public static String extractHost(String hostport) {
		return hostport.contains(":") ? hostport.split(":")[0] : hostport;
	}

	public static int extractPort(String hostport) {
		int port = TcpConnection.DEFAULT_ZPL_TCP_PORT;
		if (hostport.contains(":")) {
			String[] parts = hostport.split(":");
			try {
				// A non-numeric port keeps the default. So does "printer:", since split drops the
				// empty trailing part and parts[1] throws inside the try.
				port = Integer.parseInt(parts[1]);
			} catch (Exception e) {
			}
		}
		return port;
	}

	public static byte[] readFileBytes(String filename) throws IOException {
		return readFileBytes(new File(filename));
	}

	public static String readFileText(String filename) throws IOException {
		return readFileText(new File(filename));
	}
}
