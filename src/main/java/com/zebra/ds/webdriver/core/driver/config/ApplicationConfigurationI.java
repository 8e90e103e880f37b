package com.zebra.ds.webdriver.core.driver.config;

/**
 * This Interface defines the configuration of a specific Application
 */
public interface ApplicationConfigurationI {

    /**
     * Returns the configured API level
     *
     * @return the configured API level
     */
    int getApiLevel();

    /**
     * Returns the name of the current platform
     *
     * @return the name of the current platform
     */
    String getPlatform();

    /**
     * Returns the used build number of the application.
     *
     * @return the build number
     */
    int getBuildNumber();

    /**
     * Returns the configured version of the application
     *
     * @return the configured version of the application
     */
    String getVersion();

}
