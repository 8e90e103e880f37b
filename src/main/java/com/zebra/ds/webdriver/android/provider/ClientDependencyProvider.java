/*
 * Implements DriverContext for Android, handing the driver its application metadata, its
 * accept-host callback, one device provider and one image format converter. The dependencies are
 * created once, either in the field initializers or in the constructor, and the same instances are
 * returned on every call.
 */
package com.zebra.ds.webdriver.android.provider;

import android.content.Context;
import android.os.Handler;

import device.provider.DriverContext;

import com.zebra.ds.webdriver.android.locale.ApplicationInfo;
import com.zebra.ds.webdriver.android.ui.access.AcceptHostCallbackImpl;
import com.zebra.ds.webdriver.core.driver.AcceptHostCallback;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.server.ServerI;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ClientDependencyProvider implements DriverContext {


    ImageFormatConverterProvider imageFormatConverterProvider = new ImageFormatConverterProvider();
    ApplicationInfo applicationInfo = new ApplicationInfo();
    DeviceProviderI defaultDeviceProvider;
    AcceptHostCallbackImpl acceptHostCallback;


    public ClientDependencyProvider(Context context) {

        this.defaultDeviceProvider = new DefaultDeviceProvider(context);
        // new Handler() binds to the Looper of the thread that runs this constructor, so the
        // provider has to be built on a thread that has one.
        this.acceptHostCallback = new AcceptHostCallbackImpl(context, new Handler());

    }

    @Override
    public AcceptHostCallback getAcceptHostCallback() {
        return acceptHostCallback;
    }

    @Override
    public ApplicationConfigurationI getApplicationConfiguration() {
        return applicationInfo;
    }

    @Override
    public DeviceProviderI getDefaultDeviceProvider() {
        return defaultDeviceProvider;
    }

    @Override
    public List<DeviceProviderI> getDeviceProviders() {

        // The list is fixed-size and holds the same instance that getDefaultDeviceProvider
        // returns.
        return Arrays.asList(defaultDeviceProvider);
    }

    @Override
    public List<ConverterI> getFormatConverters() {

        return Arrays.asList(imageFormatConverterProvider);
    }

    @Override
    public List<ServerI> getPlugins() {
        // A new empty list on each call: no plugin servers are supplied.
        return new LinkedList<>();
    }

    @Override
    public File getSelfSignedCertificate() {
        // No certificate file is supplied to the driver.
        return null;
    }


}
