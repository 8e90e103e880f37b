/*
 * Turns bmp, gif, jpg, jpeg, pdf, png, tif or pcx image bytes into cpcl, zpl or kpl printer data.
 * convert rejects pairs outside the supported list and loads the bytes into a ZebraImage. It
 * applies any scaling and the dither, invert and auto-rotate flags from the request settings, then
 * picks an encoder from the output format, output mode and encoding. The static storage helpers
 * split a storage name into a drive letter and an upper-case file name of up to eight characters,
 * used by the store encoder and in the result. convert is synchronized, so calls on one instance
 * run one at a time.
 */
package com.zebra.ds.webdriver.android.provider;

import com.zebra.ds.webdriver.core.driver.request.FormatConversionResult;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.ConversionFailureException;
import com.zebra.ds.webdriver.lib.conversion.ConversionSettings;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFormatConverterProvider implements ConverterI {
	private static final Logger log = LoggerFactory.getLogger(ImageFormatConverterProvider.class);
	
	/**
	 * Read once, when the class initialises, to build the supported conversion pairs below.
	 */
	static String[] acceptedInputs = {"bmp", "gif", "jpg", "jpeg", "pdf", "png", "tif", "pcx"};			
	static String[] acceptedOutputs = {"cpcl", "zpl", "kpl"};
	
	private static final FormatConversion[] SupportedConversionsArr = FormatConversion.crossProduct(acceptedInputs, acceptedOutputs);
	/**
	 * List view over the same array, so isFormatConversionSupported can use contains, which relies
	 * on FormatConversion equality.
	 */
	private static final List<FormatConversion> SupportedConversions = Arrays.asList(SupportedConversionsArr);

	/**
	 * Returns null for a null name, otherwise drive, colon and file, adding ".GRF" when no dot is
	 * present. For example "R:shipping.grf" gives drive 'R' and file "SHIPPING" (cut to eight
	 * characters), and with no dot the result is "R:SHIPPING.GRF".
	 */
	static String getStoredFileName(String storageName) {
		if(storageName == null) {
			return null;
		}
		String sName = parseStorageDirectory(storageName) + ":" + parseStorageFile(storageName);
		if(!sName.contains(".")) {
			sName += ".GRF";
		}
		return sName;
	}
	
	/**
	 * A drive letter is taken only when the name is longer than three characters and has a colon
	 * second. For example "e:logo" gives 'E', while "logo" or "e:a" fall back to 'R'.
	 */
	static char parseStorageDirectory(String storageName) {
	    return storageName.length() > 3 && storageName.charAt(1) == ':' ? Character.toUpperCase(storageName.charAt(0)) : 'R';
    }
	
	/**
	 * Uses the same prefix test as parseStorageDirectory, so the drive is stripped exactly when it
	 * was taken. The eight-character cut counts any extension, so "label.png" becomes "LABEL.PN".
	 */
	static String parseStorageFile(String storageName) {
	    if (storageName.length() > 3 && storageName.charAt(1) == ':') {
            storageName = storageName.substring(2);
        }
        if (storageName.length() > 8) {
            storageName = storageName.substring(0, 8);
        }
        storageName = storageName.toUpperCase();
        return storageName;
    }

	@Override
	synchronized public FormatConversionResultI convert(FormatConversionRequestI request, byte[] input)
			throws ConversionException, ConversionFailureException {
		
		// Checked before the try block, so this ConversionFailureException reaches the caller
		// directly instead of being wrapped below.
		if(!isFormatConversionSupported(request.getFormatConversion())) {
			throw new ConversionFailureException("Converting from " + request.getFormatConversion().getInputFormat() + " to " + request.getFormatConversion().getOutputFormat() + " is not supported");
		}
		try {
			log.debug("Loading image for conversion...");
			ZebraImage img = ZebraImage.LoadImage(request.getFormatConversion().getInputFormat(), input);
			byte[] data;
			ConversionSettings settings = request.getSettings() != null ? request.getSettings() : new ConversionSettings();
			// Default settings are used only for output mode, encoding and storage name. Scaling
			// and the image flags are applied only when the request carried settings.
			if(request.getSettings() != null) {
				
				// Any other scale mode leaves the image at its loaded size.
				switch (settings.getScaleMode()) {
					case SCALE:
						img.scale(settings.getScale());
						break;
					case RESIZE:
						img.resize(settings.getWidth(), settings.getHeight());
						break;
					case FIT_TO_AREA:
						img.scaleToFit(settings.getWidth(), settings.getHeight());
						break;
					default:
						break;				
				}
				img.setAutoGeneratingHeader(settings.isAutoRotate());
				img.setShouldDither(settings.isDither());
				img.setShouldInvertColor(settings.isInvert());
			}
			
			log.debug("Image loaded as ZebraImage");
			
			// cpcl output ignores output mode, encoding and storage name. Every other supported
			// output, zpl or kpl, goes through the ZPL encoders.
			if(request.getFormatConversion().getOutputFormat().equals("cpcl")) {
				data = img.encodeToMonochromeWithCPCL();
			} else {
				if(settings.getOutputMode() == ConversionSettings.OutputMode.STORE) {
					// This exception is thrown inside the try, so it is caught below. The caller
					// receives the generic ConversionException, and this message appears only in
					// the log.
					if(settings.getStorageName() == null || "".equals(settings.getStorageName())) {
						throw new ConversionException("Requested Storing Image without specifying file name");
					}
					data = img.encodeToMonochromeWithZPLForDownload(parseStorageDirectory(settings.getStorageName()),
                                                                           parseStorageFile(settings.getStorageName()));
				} else {
					// PRINT writes BINARY into the settings object in use, so printing always
					// takes the binary ZPL encoder whatever encoding was requested.
					if ( settings.getOutputMode() == ConversionSettings.OutputMode.PRINT) {
						settings.setEncoding(ConversionSettings.Encoding.BINARY);
					}
					// Every encoding other than BINARY falls through to the ASCII encoder.
					switch(settings.getEncoding()) {
					case BINARY:
						data = img.encodeToMonochromeWithZPL();
						break;
					default:
						data = img.encodeToMonochromeWithZPLAsASCII();
						break;
					}
				}
				
			}
			// Width and height are read after any scaling. The stored name is null when no storage
			// name was set.
			FormatConversionResult result = new FormatConversionResult(data, img.getWidth(), img.getHeight(), getStoredFileName(settings.getStorageName()));
			
			return result;
		} catch (Exception e){
			log.error(e.getMessage(), e);
			throw new ConversionException("IOException occurred when reading input");
		}
	}

	@Override
	public FormatConversion[] getSupportedFormatConversions() {
		// Returns the same array on every call. It also backs SupportedConversions, so the entries
		// are shared by both methods.
		return SupportedConversionsArr;
	}

	@Override
	public boolean isFormatConversionSupported(FormatConversion fc) {
		return SupportedConversions.contains(fc);
	}

}
