/*
 * Supplies fixed application metadata to the driver through ApplicationConfigurationI: the
 * platform name, an API level, the version string and a build number taken from that version.
 */
package com.zebra.ds.webdriver.android.locale;

import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains information about the application
 *
 */
public class ApplicationInfo implements ApplicationConfigurationI {

    static final Logger LOG = LoggerFactory.getLogger(ApplicationInfo.class);

    // Build number: the last part of the version name
    public static final int VERSION_CODE = Integer.parseInt("1.3.0.158".substring("1.3.0.158".lastIndexOf('.') + 1).replace("P", "").replace("-DEV", ""));
    /**
     * Globally control debug tracing
     */
    public static final boolean DEBUG_ENABLED = false;

    @Override
    public int getApiLevel() {
        return 4;
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public int getBuildNumber() {
        return VERSION_CODE;
    }

    @Override
    public String getVersion() {
        return "1.3.0.158";
    }

}
