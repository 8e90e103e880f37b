/*
 * Lazily built static registry of DeviceProviderI instances keyed by fully qualified class name.
 * The first call to getProvider, registerProvider or getAllProviders runs initProviders, which
 * discovers provider classes and instantiates each through its public no-argument constructor.
 * When construction fails, the error is logged and that class is skipped. Providers added later
 * through registerProvider replace any entry with the same class name. The default provider is the
 * one set explicitly, or else the only registered provider when exactly one exists.
 */
package device.provider;

import com.zebra.ds.webdriver.lib.DeviceProviderI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of device providers, keyed by class name.
 */
public class ProviderRegistry {
	static final Logger log = LoggerFactory.getLogger(ProviderRegistry.class.getName());

	/**
	 * Describes where to load one provider class from; jarPath is consulted only when className
	 * cannot be found on the current class path.
	 */
	static class ProviderEntry {
		public String jarPath;
		public String className;

		public ProviderEntry() {
		}
	}

	/**
	 * A null value means initialisation has not run yet, and each public accessor checks for that
	 * before use.
	 */
	private static Map<String, DeviceProviderI> providers = null;
	private static DeviceProviderI defaultProvider = null;

	public static DeviceProviderI getProvider(String classname) {
		if (providers == null) {
			initProviders();
		}
		return providers.get(classname);
	}

	/**
	 * Each class is first looked up through Class.forName. If that fails, a URLClassLoader is
	 * built over jarPath with this class's loader as parent. Entries that neither step resolves
	 * are dropped without logging.
	 */
	private static Map<String, Class> loadClasses(List<ProviderEntry> entries) {
		Map<String, Class> result = new HashMap<String, Class>();
		for (ProviderEntry entry : entries) {
			Class providerClass = null;
			try {
				providerClass = Class.forName(entry.className);
			} catch (Exception e) {
			}
			if (providerClass == null) {
				try {
					File pathFile = new File(entry.jarPath);
					URLClassLoader myClassLoader = new URLClassLoader(new URL[] { pathFile.toURL() }, ProviderRegistry.class.getClassLoader());
					providerClass = Class.forName(entry.className, true, myClassLoader);
				} catch (Exception e) {
				}
			}
			if (providerClass != null) {
				result.put(entry.className, providerClass);
			}
		}
		return result;
	}

	public static void registerProvider(DeviceProviderI p) {
		if (providers == null) {
			initProviders();
		}
		// The key is the runtime class name, so a second instance of the same class replaces the
		// first.
		providers.put(p.getClass().getName(), p);
	}

	public static DeviceProviderI[] getAllProviders() {
		if (providers == null) {
			initProviders();
		}
		List<DeviceProviderI> result = new ArrayList<DeviceProviderI>();
		// Array order follows HashMap key iteration, not registration order.
		for (String key : providers.keySet()) {
			result.add(providers.get(key));
		}
		DeviceProviderI resultArray[] = new DeviceProviderI[result.size()];
		result.toArray(resultArray);
		return resultArray;
	}

	public static DeviceProviderI getDefaultProvider() {
		if (defaultProvider != null) {
			return defaultProvider;
		}
		DeviceProviderI[] all = getAllProviders();
		// With no default set, one registered provider is returned, while two or more give null.
		if (all != null && all.length == 1) {
			return all[0];
		}
		return null;
	}

	public static void setDefaultProvider(DeviceProviderI p) {
		defaultProvider = p;
		// Setting the default also registers it, so it also appears in getAllProviders and
		// getProvider.
		registerProvider(p);
	}

	/**
	 * The list returned here is empty, so discovery finds no classes and providers come only from
	 * registerProvider.
	 */
	private static List<ProviderEntry> createClassEntries() {
		return new ArrayList<ProviderEntry>();
	}

	private static void initProviders() {
		// The map is assigned before discovery, so it exists even if no class loads.
		providers = new HashMap<String, DeviceProviderI>();

		Map<String, Class> classes = discoverProviderClasses();

		Iterator<String> providerClassNamesIT = classes.keySet().iterator();

		while (providerClassNamesIT.hasNext()) {
			String providerClassName = providerClassNamesIT.next();
			try {
				Class providerClass = classes.get(providerClassName);
				Class[] parameterTypes = new Class[] {};
				Object[] initargs = new Object[] {};
				// getConstructor finds only a public constructor with no parameters, and the new
				// object must implement DeviceProviderI.
				DeviceProviderI provider = (DeviceProviderI) providerClass.getConstructor(parameterTypes).newInstance(initargs);
				providers.put(providerClassName, provider);
			} catch (NoSuchMethodException e) {
				log.error(e.getMessage(), e);
			} catch (SecurityException e) {
				log.error(e.getMessage(), e);
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private static Map<String, Class> discoverProviderClasses() {
		List<ProviderEntry> entries = createClassEntries();
		return loadClasses(entries);
	}

}
