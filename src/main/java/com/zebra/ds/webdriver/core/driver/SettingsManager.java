/*
 * Keeps the driver's persisted settings in one shared object: search flags, usage-data and EULA
 * values, allowed and blocked hosts, added and discovered devices, and a default device per type.
 * getInstance creates the object on its first call and loads it from the JSON settings file. Every
 * mutator then changes memory and calls save, which rewrites the whole file and notifies the
 * registered SaveListeners. Devices are stored as the JSON text of a DeviceInfo, so lookups and
 * removals match on that exact text, while hosts pass through normalizeHost on each add, check and
 * remove so stored and queried forms agree.
 */
package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.lib.DeviceI;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsManager {
	static SettingsManager instance;
	private static final Logger LOGGER = LoggerFactory.getLogger(SettingsManager.class.getName());

	/**
	 * Relative path, resolved against the process working directory; setSettingsFile must run
	 * before the first getInstance to affect the initial load, and later calls redirect subsequent
	 * loads and saves.
	 */
	private static File settingsFile = new File("./settings.json");

	public static void setSettingsFile(File file) {
		settingsFile = file;
	}

	/**
	 * These initial values match resetValues; load resets to them before parsing, so a key missing
	 * from the file keeps its default.
	 */
	boolean searchBroadcast = true, searchDrivers = false, searchBluetooth = true, sendUsageData = true;

	List<String> hosts = new ArrayList<String>();

	List<String> blockedHosts = new ArrayList<String>();

	/**
	 * Each entry is a DeviceInfo serialized to JSON text rather than a parsed object;
	 * discoveredDevices holds the same form.
	 */
	List<String> addedDevices = new ArrayList<String>();

	List<String> discoveredDevices = new ArrayList<String>();

	List<SaveListener> saveListeners = new LinkedList<SaveListener>();

	/**
	 * Maps a device type string, as returned by DeviceI.getType, to the DeviceInfo JSON of the
	 * chosen default for that type.
	 */
	Map<String, JSONObject> defaultDevices = new HashMap<String, JSONObject>();

	/**
	 * Set during parsing: true only when the loaded JSON has no first_run key, and save always
	 * writes that key, so any load after a save gives false.
	 */
	boolean firstRun = false;

	String eulaAccepted = "";

	/**
	 * The class lock makes concurrent first calls create and load only one instance.
	 */
	public static synchronized SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
			instance.load();
		}
		return instance;
	}

	private String normalizeHost(String host) {

		if (host.toLowerCase().startsWith("https://")) {
			host = host.substring(8);

		}
		if (host.toLowerCase().startsWith("http://")) {
			host = host.substring(7);
		}

		return host;
	}

	/**
	 * Each key is optional and read on its own: a missing key leaves the current value, and a type
	 * error is logged and skipped, so one bad key does not stop the rest. Only the two host lists
	 * are cleared here; the device lists and defaults rely on load calling resetValues first.
	 */
	private void parseSettings(JSONObject info) {
		LOGGER.debug("Parsing settings from file:");
		LOGGER.debug(info.toString());
		hosts.clear();
		blockedHosts.clear();
		if (info.has("search_broadcast")) {
			try {
				searchBroadcast = info.getBoolean("search_broadcast");
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		if (info.has("search_drivers")) {
			try {
				searchDrivers = info.getBoolean("search_drivers");
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		if (info.has("search_bluetooth")) {
			try {
				searchBluetooth = info.getBoolean("search_bluetooth");
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (info.has("send_usage_data")) {
			try {
				sendUsageData = info.getBoolean("send_usage_data");
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (info.has("hosts")) {

			try {
				JSONArray hs = info.getJSONArray("hosts");

				for (int i = 0; i < hs.length(); i++) {
					String host = normalizeHost(hs.getString(i));
					if (!hosts.contains(host)) {
						hosts.add(host);
					}

				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}

		if (info.has("blocke_hosts")) {

			try {
				JSONArray hs = info.getJSONArray("blocke_hosts");

				for (int i = 0; i < hs.length(); i++) {
					String host = normalizeHost(hs.getString(i));
					if (!blockedHosts.contains(host)) {
						blockedHosts.add(host);
					}

				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}

		if (info.has("added_devices")) {

			try {
				JSONArray devs = info.getJSONArray("added_devices");

				// Device entries are appended exactly as stored, with no deduplication.
				for (int i = 0; i < devs.length(); i++) {
					String device = devs.getString(i);

					addedDevices.add(device);

				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}
		if (info.has("discoverd_devices")) {

			try {
				JSONArray devs = info.getJSONArray("discoverd_devices");

				for (int i = 0; i < devs.length(); i++) {
					String device = devs.getString(i);

					discoveredDevices.add(device);

				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}

		}

		if (info.has("defaults")) {
			try {
				JSONObject defaults = info.getJSONObject("defaults");
				Iterator<String> keys = defaults.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Each value must itself be a JSON object; a non-object value ends the loop,
					// keeping the entries already read.
					defaultDevices.put(key, defaults.getJSONObject(key));
				}
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

		if (info.has("first_run")) {
			firstRun = false;
		} else {
			firstRun = true;
		}

		if (info.has("eula_accepted")) {
			try {
				eulaAccepted = info.getString("eula_accepted");
			} catch (JSONException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * createNewFile makes an empty file only when none exists and leaves an existing one
	 * untouched; an IOException is only logged, so the caller's open or write is where that
	 * failure surfaces.
	 */
	private File ensureSettingsFile() {
		try {
			LOGGER.debug("Attempting to createNewFile at " + settingsFile.getAbsolutePath());
			settingsFile.createNewFile();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);

		}
		LOGGER.debug("Using settings file located at " + settingsFile.getAbsolutePath());

		return settingsFile;
	}

	/**
	 * Runs each listener on the caller's thread while this object's lock is held, because save
	 * calls this from inside its synchronized body.
	 */
	private void notifySaveListeners() {
		for (SaveListener listener : saveListeners) {
			listener.onSaved();
		}
	}

	/**
	 * resetValues does not touch eulaAccepted, so that value survives the reset and is written
	 * back.
	 */
	public synchronized void resetAndSave() {
		resetValues();
		save();
	}

	// ADD
	public synchronized void addAddedDevice(DeviceI device) throws JSONException {
		// Saves only when the entry is new; a device whose JSON text is already present leaves the
		// file unwritten.
		DeviceInfo info = new DeviceInfo(device);
		String entry = info.toJson().toString();
		if (!addedDevices.contains(entry)) {
			addedDevices.add(entry);
			save();
		}
	}

	/**
	 * Unlike addAddedDevice, this saves even when the host was already in the list.
	 */
	public synchronized void addBlockedHost(String host) {
		host = normalizeHost(host);
		if (!blockedHosts.contains(host)) {
			blockedHosts.add(host);
		}
		save();
	}

	public synchronized void addDiscoveredDevice(DeviceI device) throws JSONException {
		if (!isDiscoveredDevice(device)) {
			DeviceInfo info = new DeviceInfo(device);
			discoveredDevices.add(info.toJson().toString());
			save();
		}
	}

	public synchronized void addHost(String host) {
		host = normalizeHost(host);
		if (!hosts.contains(host)) {
			hosts.add(host);
		}
		save();
	}

	// SET

	public synchronized void setSearchBluetooth(boolean searchBluetooth) {
		this.searchBluetooth = searchBluetooth;
		save();
	}

	public synchronized void setSearchBroadcast(boolean searchBroadcast) {
		this.searchBroadcast = searchBroadcast;
		save();
	}

	public synchronized void setSendUsageData(boolean sendUsageData) {
		this.sendUsageData = sendUsageData;
		save();
	}

	/**
	 * Replaces any earlier default stored for the same type.
	 */
	public synchronized void setDefaultDevice(DeviceI device) throws JSONException {
		DeviceInfo info = new DeviceInfo(device);
		defaultDevices.put(device.getType(), info.toJson());
		save();
	}

	// GET

	public synchronized DeviceI[] getAddedDevices() {
		// Parses each stored text back into a new DeviceInfo on every call; a malformed entry
		// makes the JSONObject parse fail here.
		List<DeviceI> devices = new ArrayList<DeviceI>();
		for (String entry : addedDevices) {
			DeviceInfo info = new DeviceInfo(new JSONObject(entry));
			devices.add(info);
		}
		DeviceI[] retDevices = new DeviceI[addedDevices.size()];
		devices.toArray(retDevices);
		return retDevices;
	}

	public synchronized String[] getHosts() {
		String[] retArray = new String[hosts.size()];
		hosts.toArray(retArray);
		return retArray;
	}

	public synchronized String[] getBlockedHosts() {
		String[] retArray = new String[blockedHosts.size()];
		blockedHosts.toArray(retArray);
		return retArray;
	}

	/**
	 * Matches only when the device's DeviceInfo serializes to the identical text stored earlier.
	 */
	public synchronized boolean isDiscoveredDevice(DeviceI device) throws JSONException {
		DeviceInfo info = new DeviceInfo(device);
		return discoveredDevices.contains(info.toJson().toString());
	}

	public synchronized DeviceI getDefaultDevice(String type) {
		JSONObject entry = defaultDevices.get(type);
		// Returns null when no default was set for the type.
		return entry == null ? null : new DeviceInfo(entry);
	}

	// HAS

	public synchronized boolean hasHost(String host) {
		host = normalizeHost(host);
		return hosts.contains(host);
	}

	public String getEulaAccepted() {
		return eulaAccepted;
	}

	// IS

	public synchronized boolean isBlockedHost(String host) {
		host = normalizeHost(host);
		return blockedHosts.contains(host);
	}

	// REMOVE

	public synchronized void removeAddedDevice(DeviceI device) throws JSONException {
		DeviceInfo info = new DeviceInfo(device);
		// List.remove drops only the first matching entry, and the file is saved whether or not
		// anything was removed.
		addedDevices.remove(info.toJson().toString());
		save();
	}

	public synchronized void removeBlockedHost(String host) {
		host = normalizeHost(host);
		blockedHosts.remove(host);
		save();
	}

	public synchronized void removeHost(String host) {
		host = normalizeHost(host);
		hosts.remove(host);
		save();
	}

	/**
	 * Any failure while opening, reading or parsing, including the empty file that
	 * ensureSettingsFile creates on a first run, falls back to parsing an empty object, which
	 * keeps every default and sets firstRun to true.
	 */
	public synchronized SettingsManager load() {

		resetValues();
		FileInputStream inStream = null;
		try {
			try {
				inStream = new FileInputStream(ensureSettingsFile());
				ByteArrayOutputStream strBuf = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int bytesRead = 0;
				while (true) {
					bytesRead = inStream.read(buf);
					// With a non-empty buffer, read returns -1 only at end of file and never 0, so
					// this test ends the loop there.
					if (bytesRead <= 0) {
						break;
					}
					strBuf.write(buf, 0, bytesRead);
				}
				// Bytes are decoded with the platform default charset, the same one save uses in
				// getBytes, so the text round-trips on one machine.
				JSONObject info = new JSONObject(strBuf.toString());
				parseSettings(info);
			} catch (Exception e) {
				parseSettings(new JSONObject());
			}
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * Builds the complete JSON document from memory and overwrites the file. A JSONException while
	 * building is logged and the partly built object is still written; write errors are logged,
	 * not thrown, and listeners are notified in either case.
	 */
	public synchronized void save() {
		LOGGER.debug("Saving settings...");
		JSONObject info = new JSONObject();
		try {
			info.put("search_broadcast", searchBroadcast);
			info.put("search_drivers", searchDrivers);
			info.put("search_bluetooth", searchBluetooth);
			info.put("send_usage_data", sendUsageData);
			info.put("eula_accepted", eulaAccepted);

			JSONArray hs = new JSONArray();
			for (String host : hosts) {
				hs.put(host);
			}
			info.put("hosts", hs);

			JSONArray bhs = new JSONArray();
			for (String host : blockedHosts) {
				bhs.put(host);
			}
			info.put("blocke_hosts", bhs);

			JSONArray devs = new JSONArray();
			for (String entry : addedDevices) {
				devs.put(entry);
			}
			info.put("added_devices", devs);

			devs = new JSONArray();
			for (String entry : discoveredDevices) {
				devs.put(entry);
			}
			info.put("discoverd_devices", devs);

			JSONObject defaults = new JSONObject();
			for (String key : defaultDevices.keySet()) {
				defaults.put(key, defaultDevices.get(key));
			}
			info.put("defaults", defaults);
			// Always written as true, which makes the next parse report firstRun as false.
			info.put("first_run", true);

		} catch (JSONException e) {
			LOGGER.error(e.getMessage(), e);
		}
		try {
			File settingsFile = ensureSettingsFile();
			LOGGER.debug("Saving settings to file at " + settingsFile.getAbsolutePath());
			try (FileOutputStream outStream = new FileOutputStream(settingsFile)) {
				byte[] bytes = info.toString().getBytes();
				outStream.write(bytes, 0, bytes.length);
				outStream.flush();
			}

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		notifySaveListeners();

	}

	public void setEulaAccepted(String eulaAccepted) {
		this.eulaAccepted = eulaAccepted;
		save();

	}

	/**
	 * Leaves eulaAccepted and firstRun as they are.
	 */
	public synchronized void resetValues() {
		searchBroadcast = true;
		searchDrivers = false;
		searchBluetooth = true;
		sendUsageData = true;
		hosts.clear();
		blockedHosts.clear();
		addedDevices.clear();
		defaultDevices.clear();
		discoveredDevices.clear();
	}

	public boolean isSearchBluetooth() {
		return searchBluetooth;
	}

	public boolean isSearchBroadcast() {
		return searchBroadcast;
	}

	public boolean isSendUsageData() {
		return sendUsageData;
	}

	/**
	 * Called after every save attempt, including one whose write failed.
	 */
	public interface SaveListener {
		public void onSaved();
	}

}
