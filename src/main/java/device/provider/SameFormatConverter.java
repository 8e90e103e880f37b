package device.provider;

import com.zebra.ds.webdriver.core.driver.request.FormatConversionResult;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

/**
 * Converter for conversions whose input and output formats are the same; it wraps the data as it is.
 */
public class SameFormatConverter implements ConverterI {
	@Override
	public FormatConversionResultI convert(FormatConversionRequestI request, byte[] data) {
		// Passes the data through unchanged; no conversion is performed.
		return new FormatConversionResult(data, 0, 0, null);
	}

	@Override
	public FormatConversion[] getSupportedFormatConversions() {
		// Lists no conversions, so it never appears in getSupportedConversions even though it
		// accepts every same-format pair.
		return new FormatConversion[0];
	}

	@Override
	public boolean isFormatConversionSupported(FormatConversion conversion) {
		// Format names are compared case-sensitively with equals.
		return conversion.getInputFormat().equals(conversion.getOutputFormat());
	}
}
