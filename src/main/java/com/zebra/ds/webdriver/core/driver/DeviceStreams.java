/*
 * Routes all device I/O through one place. Each call first checks that the device was discovered,
 * then looks up the device's provider, asks it for an IOStream, and reads from or writes to that
 * stream. Two static maps hold one lock object per device uid, one for reads and one for writes.
 * Reads to the same device therefore never overlap with other reads, and writes never overlap with
 * other writes, but a read and a write can run alongside each other. writeThenRead holds both
 * locks across a write followed by a read, so no other caller's traffic can come between a command
 * and its response. On an I/O failure the stream is closed before the exception is rethrown.
 */
package com.zebra.ds.webdriver.core.driver;

import device.provider.ProviderRegistry;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

import com.github.openjson.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls reading and writing to streams in a single place.
 */
public class DeviceStreams {

    private final static Logger logger = LoggerFactory.getLogger(DeviceStreams.class.getName());

    //locks
    public final static Map<String, Object> writeLocks = new ConcurrentHashMap<String, Object>();
    /**
     * Keyed by device uid. putIfAbsent on this concurrent map makes every thread get the same lock
     * object for a uid, and this class never removes an entry.
     */
    public final static Map<String, Object> readLocks = new ConcurrentHashMap<String, Object>();

    /**
     * Read
     * Reads one response from the device.
     * Returns an empty string on a read timeout or when the provider is not found.
     * @return
     * @throws IOException
     */
    public static String read(DeviceI deviceInfo) throws IOException {
        // Read and write use separate locks so a long write does not block reads.
        checkAuthorized(deviceInfo);

        //Synchronize on the same lock, the device uid.
        final String uid = deviceInfo.getId();

        //get lock for this device
        readLocks.putIfAbsent(uid, new Object());

        //only allow one read operation at a time per device.
        synchronized (readLocks.get(uid)) {
            //Get the provider for this device.
            DeviceProviderI prov = ProviderRegistry.getProvider(deviceInfo.getProvider());
            //If no provider is found log an error
            if (prov == null) {
                // Unlike write, a missing provider makes read return an empty string instead of
                // throwing.
                logger.error("Provider class " + deviceInfo.getProvider() + " was not found in the loaded provider list.");
                return "";
            }

            //get input stream
            logger.debug("Read getting IOStream for " + deviceInfo);
            IOStream ioStream = prov.getIOStream(deviceInfo);
            if (ioStream == null) {
                throw new IOException("Unable to establish connection to " + deviceInfo.getName());
            }
            InputStream in = ioStream.getInputStream();
            //Read response
            if (in != null) {
                logger.debug("Attempting to read...");
                StringBuilder readString = new StringBuilder();
                try {
                    // A single read call fills at most 409600 bytes (200 * 2048) and returns
                    // whatever the stream delivers in that one call, so a long response may arrive
                    // across several calls to read.
                    byte[] buf = new byte[200 * 2048];
                    int bRead = in.read(buf);
                    // A negative count means the stream has ended. It becomes an IOException,
                    // which the catch below logs before closing the IOStream and rethrowing.
                    if (bRead < 0) {
                        throw new IOException("End of stream from " + deviceInfo.getName());
                    }
                    // The bytes are decoded with the platform default charset.
                    readString.append(new String(buf, 0, bRead));
                    logger.debug("Read: " + readString);
                } catch (SocketTimeoutException ignore) {
                    return "";
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                    ioStream.close();
                    throw e;
                }
                //return data read
                return readString.toString();
            }
            return "";
        }
    }

    /**
     * Writes data to the device.
     * Blocks if another write is taking place to this device
     * @param data
     */
    public static void write(DeviceI deviceInfo, byte[] data) throws IOException {
        checkAuthorized(deviceInfo);

        //Synchronize on the same lock, the device uid.
        final String uid = deviceInfo.getId();

        //get lock for this device
        writeLocks.putIfAbsent(uid, new Object());

        //only allow one write operation at a time per device.
        synchronized (writeLocks.get(uid)) {
            //Get the provider for this device.
            DeviceProviderI prov = ProviderRegistry.getProvider(deviceInfo.getProvider());
            //If no provider is found throw an error
            if (prov == null) {
                logger.error("Write Provider class " + deviceInfo.getProvider() + " was not found in the loaded provider list.");
                throw new IOException("Unable to load device. Provider not found.");
            }

            //get output stream
            logger.debug("Write getting IOStream for device " + deviceInfo);
            IOStream ioStream = prov.getIOStream(deviceInfo);
            if (ioStream == null) {
                throw new IOException("Unable to establish connection to " + deviceInfo.getName());
            }
            try {
                OutputStream out = ioStream.getOutputStream();
                // With no output stream, nothing is written and the call returns normally.
                if (out != null) {
                    out.write(data);
                    out.flush();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                ioStream.close();
                throw e;
            }
        }
    }

    /**
     * Writes data then reads response from device
     * Blocks until device responds, and until any other operations to this device are completed.
     *
     * @param deviceInfo
     * @param data
     * @return
     * @throws IOException
     */
    public static String writeThenRead(DeviceI deviceInfo, byte[] data) throws IOException {

        //Synchronize on the same lock, the device uid. Make sure there is corresponding read and write lock.
        final String uid = deviceInfo.getId();

        //get lock for this device
        readLocks.putIfAbsent(uid, new Object());

        //assign write device here to reserve it
        writeLocks.putIfAbsent(uid, new Object());

        //grab write lock first since it takes longest
        synchronized (writeLocks.get(uid)) {
            // Here the write lock is always taken before the read lock, while read and write on
            // their own each take only one lock, so no two callers can hold these locks in
            // opposite orders. Java monitors are reentrant, so the nested write and read calls
            // reacquire locks this thread already holds without blocking.
            synchronized (readLocks.get(uid)) {
                // write performs the authorization check, so an undiscovered device fails here
                // before anything is sent or read.
                write(deviceInfo, data);
                //read result
                return read(deviceInfo);
            }
        }
    }

    /**
     * Checks device against the devices that have been discovered
     * This helps make sure we don't write to unknown devices
     *
     * @param deviceInfo Device that we are trying to write to
     */
    public static void checkAuthorized(DeviceI deviceInfo) throws IOException {
        try {
            // A JSONException from the discovered-device lookup is reported as IOException, so
            // callers handle only one exception type.
            if (!SettingsManager.getInstance().isDiscoveredDevice(deviceInfo)) {
                throw new IOException("Unauthorized device detected");
            }
        } catch (JSONException e) {
            throw new IOException("Failed to parse device json");
        }
    }
}
