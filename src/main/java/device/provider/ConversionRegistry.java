/*
 * Process-wide registry of format converters held in one static list. Callers fill it through
 * registerConverter, then query it to pick a converter for a FormatConversion, to list every
 * input-to-output pair on offer, or to check support. Lookups walk the list in registration order,
 * so the first converter that accepts a conversion wins. Licensing is checked separately by
 * passing the conversion's input format and its matching licence string to LicenseVerifier.
 */
package device.provider;

import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import license.verify.LicenseVerifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConversionRegistry {
	/**
	 * Insertion order is lookup order for findConverter and isConversionSupported.
	 */
	static List<ConverterI> converters = new ArrayList<ConverterI>();

	public static void registerConverter(ConverterI con) {
		// contains compares with equals, so an equal converter registered twice is kept only once.
		if (!converters.contains(con)) {
			converters.add(con);
		}
	}

	public static boolean isPdfConversion(FormatConversion conversion) {
		return conversion.getInputFormat().equals("pdf");
	}

	public static boolean isConversionLicensed(FormatConversion conversion, String license, Map<String, String> licenses) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		// The arguments map onto isLicenseValid as follows: license becomes the device id, the
		// input format becomes the user id, and the licence looked up by input format becomes the
		// licence string. If the map has no entry for that format, the null licence makes the
		// result false.
		return LicenseVerifier.isLicenseValid(LicenseVerifier.getPublicKey(), license, conversion.getInputFormat(), licenses.get(conversion.getInputFormat()));
	}

	public static ConverterI[] getConverters() {
		ConverterI result[] = new ConverterI[converters.size()];
		converters.toArray(result);
		return result;
	}

	public static ConverterI findConverter(FormatConversion conversion) {
		Iterator<ConverterI> conIT = converters.iterator();
		while (conIT.hasNext()) {
			ConverterI con = conIT.next();
			if (con.isFormatConversionSupported(conversion)) {
				return con;
			}
		}
		return null;
	}

	/**
	 * The result groups output formats by input format. For example, pdf→png from one converter
	 * and pdf→jpg from another give {"pdf": ["png", "jpg"]}. A pair offered by two converters
	 * appears twice in its list.
	 */
	public static Map<String, List<String>> getSupportedConversions() {
		Map<String, List<String>> result = new HashMap<String, List<String>>();

		Iterator<ConverterI> conIT = converters.iterator();
		while (conIT.hasNext()) {
			ConverterI con = conIT.next();
			FormatConversion conversions[] = con.getSupportedFormatConversions();
			for (FormatConversion c : conversions) {
				if (!result.containsKey(c.getInputFormat())) {
					result.put(c.getInputFormat(), new ArrayList<String>());
				}
				result.get(c.getInputFormat()).add(c.getOutputFormat());
			}
		}
		return result;
	}

	public static boolean isConversionSupported(FormatConversion conversion) {
		// The scan runs over the array copy returned by getConverters rather than the list itself.
		ConverterI registered[] = getConverters();
		for (ConverterI c : registered) {
			if (c.isFormatConversionSupported(conversion)) {
				return true;
			}
		}
		return false;
	}
}
