/*
 * Copies an application's configuration into a Jackson-serializable response and adds the table of
 * supported format conversions. The constructor reads each value from the configuration once. The
 * inherited toJson then writes the fields under the keys version, api_level, platform,
 * build_number and supportedConversions.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import device.provider.ConversionRegistry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;

import java.util.List;
import java.util.Map;

/**
 * This class defines the application configuration information.
 * It provides a structured and simple way to get the information using serialized objects for conversion to JSON.
 */
public class ApplicationConfigurationResponse extends JsonResponse {

    /**
     * The server application version.
     */
    @JsonProperty
    String version;
    /**
     * The api_level of the application.
     */
    @JsonProperty("api_level")
    int apiLevel;
    /**
     * The platform of the server application
     */
    @JsonProperty
    String platform;
    /**
     * The build_number of the application.
     */
    @JsonProperty("build_number")
    int buildNumber;
    /**
     * The supported format conversions
     */
    @JsonProperty
    Map<String, List<String>> supportedConversions;

    /**
     * Takes a snapshot, so later changes to acInfo do not show up here. The setters below can
     * still override any field before serialization.
     */
    public ApplicationConfigurationResponse(ApplicationConfigurationI acInfo) {
        version = acInfo.getVersion();
        apiLevel = acInfo.getApiLevel();
        platform = acInfo.getPlatform();
        buildNumber = acInfo.getBuildNumber();
        // The conversion table comes from the shared ConversionRegistry, not from acInfo. It maps
        // each input format key to a list of output format names.
        supportedConversions = ConversionRegistry.getSupportedConversions();
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public Map<String, List<String>> getSupportedConversions() {
        return supportedConversions;
    }

    public String getVersion() {
        return version;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setBuildNumber(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Replaces the registry table taken at construction with the caller's map.
     */
    public void setSupportedConversions(Map<String, List<String>> formatConversionInfo) {
        this.supportedConversions = formatConversionInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
