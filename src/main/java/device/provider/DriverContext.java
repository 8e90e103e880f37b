/*
 * Read-only view of the driver's runtime setup. It gives access to its certificate file, the
 * servers, device providers and converters it runs with, and its configuration, while
 * implementations decide where each comes from.
 */
package device.provider;

import com.zebra.ds.webdriver.core.driver.AcceptHostCallback;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.server.ServerI;

import java.io.File;
import java.util.List;

public interface DriverContext {
	public File getSelfSignedCertificate();
	public List<ServerI> getPlugins();
	public AcceptHostCallback getAcceptHostCallback();
	public ApplicationConfigurationI getApplicationConfiguration();
	public List<DeviceProviderI> getDeviceProviders();
	public List<ConverterI> getFormatConverters();
	public DeviceProviderI getDefaultDeviceProvider();
}
