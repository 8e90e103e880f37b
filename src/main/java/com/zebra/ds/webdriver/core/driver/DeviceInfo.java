/*
 * Holds the descriptive fields of one device and builds them from three sources: another DeviceI,
 * a JSON object with the keys name, uid, deviceType, connection, version, provider and
 * manufacturer, or explicit strings. toJson writes the same keys that the JSON constructor reads,
 * so a device can round-trip through a request body. equals and hashCode cover every field except
 * version, so two records of one device that differ only in version compare equal.
 */
package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.IOStream;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import java.util.Objects;

/**
 * Holds information regarding provider, name, connection, and type of device.
 */
public class DeviceInfo implements DeviceI {
    String name;
    String id;
    String type;
    String connection;
    /**
     * Defaults to 4; the copy and string constructors keep this value, and only the JSON
     * constructor reads a different one.
     */
    int version = 4;

    String provider;
    String manufacturer;

    IOStream ioStream = null;

    public DeviceInfo(DeviceI deviceI) {
        this.name = deviceI.getName();
        this.id = deviceI.getId();
        this.type = deviceI.getType();
        this.connection = deviceI.getConnection();

        this.provider = deviceI.getProvider();
        this.manufacturer = deviceI.getManufacturer();
    }

    /**
     * Every key is read with getString or getInt, so a missing key makes this constructor throw
     * JSONException instead of leaving the field null.
     */
    public DeviceInfo(JSONObject deviceJson) {
        this.name = deviceJson.getString("name");
        this.id = deviceJson.getString("uid");
        this.type = deviceJson.getString("deviceType");
        this.connection = deviceJson.getString("connection");
        this.version = deviceJson.getInt("version");

        this.provider = deviceJson.getString("provider");
        this.manufacturer = deviceJson.getString("manufacturer");
    }

    public DeviceInfo(String name, String uid, String deviceType, String connection, String provider) {
        this.name = name;
        this.id = uid;
        this.type = deviceType;
        this.connection = connection;
        this.provider = provider;
        // The manufacturer is fixed here rather than taken from a parameter.
        this.manufacturer = "Zebra Technologies";
        this.version = 4;

    }


    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("uid", id);
        json.put("deviceType", type);
        json.put("connection", connection);
        json.put("version", version);

        json.put("provider", provider);
        json.put("manufacturer", manufacturer);

        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Compares field by field, so a DeviceInfo copied from a provider's DeviceI equals one
        // parsed back from its JSON; any other type falls back to Object's identity comparison.
        if (o instanceof DeviceInfo) {
            DeviceInfo other = (DeviceInfo) o;
            return other.getName().equals(name) && other.getId().equals(id) && other.getType().equals(type) && other.getConnection().equals(connection) && other.getProvider().equals(provider) && other.getManufacturer().equals(manufacturer);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, leaving out version, so equal objects
        // always produce equal hashes.
        return Objects.hash(name, id, type, connection, provider, manufacturer);
    }

    @Override
    public String getConnection() {
        return connection;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Device: \n\tName: " + name + "\n\tType: " + type + "\n\tConnection: " + connection + "\n\tID: " + id + "\n\tProvider: " + provider + "\n\tManufacturer: " + manufacturer;
    }
}
