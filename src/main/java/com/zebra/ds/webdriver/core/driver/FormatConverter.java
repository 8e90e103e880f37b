/*
 * Converts request data from one format into another using converters found in ConversionRegistry,
 * taking the data either from the request itself or from bytes downloaded from a url. Both paths
 * first check that the conversion is supported. For PDF conversions they also check that a
 * licensing key was provided and is accepted for the requesting host, all before a converter runs.
 * convertData also decides what the caller should do with the output by setting a result action,
 * whereas convertFromUrl only returns the converted result. convertFromUrlBinary is the url entry
 * point used for device writes: it forces binary encoding and auto-rotation, then delegates to
 * convertFromUrl.
 */
package com.zebra.ds.webdriver.core.driver;

import device.provider.ConversionRegistry;

import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.request.FormatConversionRequest;
import com.zebra.ds.webdriver.core.driver.request.FormatConversionResult;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.ConversionFailureException;
import com.zebra.ds.webdriver.lib.conversion.ConversionSettings;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.server.Protocols;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatConverter {

    private final static Logger logger = LoggerFactory.getLogger(FormatConverter.class.getName());

    /**
     * Convert from a format in to a format out
     * @return FormatConversionResult
     */
    public static FormatConversionResultI convertData(BaseRequest req) throws ConversionException, ConversionFailureException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        // Returned unchanged if the conversion is not supported, so an unsupported conversion
        // yields this empty result rather than an exception.
        FormatConversionResultI result = new FormatConversionResult();
        // Built from both the request json and its binary blob, so the data to convert can come
        // from either source.
        FormatConversionRequest conversion = new FormatConversionRequest(req.getJson(), req.getBlob());

        // The input format is checked before the data, so a request missing both reports the
        // missing from_format.
        if (conversion.getFormatConversion().getInputFormat() == null) {
            throw new ConversionException("Failed to specify from_format");
        } else if (conversion.getData() == null) {
            throw new ConversionException("Failed to specify data to convert");
        }

        //if the conversion is available
        if (ConversionRegistry.isConversionSupported(conversion.getFormatConversion())) {

            //and the conversion requires authorization
            if (ConversionRegistry.isPdfConversion(conversion.getFormatConversion())) {
                //check for key
                if (conversion.getKeys().isEmpty()) {
                    // A PDF conversion with an empty key list is refused before the license check
                    // runs.
                    logger.error("The format conversion attempted requires a licensing key and none was provided.");
                    throw new ConversionException("The format conversion attempted requires a licensing key and none was provided.");
                }

                //make sure we're authorized for this conversion
                if (!ConversionRegistry.isConversionLicensed(conversion.getFormatConversion(), req.getHost2(), conversion.getKeys())) {
                    // Licensing is evaluated against the requesting host from getHost2 together
                    // with the keys, and a false answer aborts with ConversionException.
                    logger.error("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
                    throw new ConversionException("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
                }
            }
            logger.debug("Format conversion available, getting format converter");
            ConverterI converter = ConversionRegistry.findConverter(conversion.getFormatConversion());
            logger.debug("Got converter, formatting...");

            // The converter's own result replaces the empty one created above, so only the
            // converter's data and format name feed the action choice below.
            result = converter.convert(conversion, conversion.getData());

            //Determine action to take with formatted data
            //if the target is the printer then send it to the printer.
            if (conversion.getSettings().getOutputMode() == ConversionSettings.OutputMode.PRINT || conversion.getSettings().getOutputMode() == ConversionSettings.OutputMode.STORE) {
                result.setAction(FormatConversionResultI.ResultAction.SEND_TO_DEVICE);
            }
            //If the data returned is not null or the format name is set
            //then return to caller
            else if (result.getData() != null || result.getFormatName() != null) {
                // Either data or a format name alone is enough to return the result to the caller.
                result.setAction(FormatConversionResultI.ResultAction.RETURN_TO_CALLER);
            }
            //If the data or format are not set there is nothing
            //to return to the caller or to write to a device.
            else {
                result.setAction(FormatConversionResultI.ResultAction.NOTHING);
            }
            logger.debug("Conversion complete");
        }
        return result;
    }

    /**
     * Downloads the data from the url of the conversion request and converts it.
     *
     * @param req
     * @param conversion
     * @return
     * @throws IOException
     * @throws ConversionException
     * @throws ConversionFailureException
     */
    public static FormatConversionResultI convertFromUrl(BaseRequest req, FormatConversionRequest conversion) throws ConversionException, ConversionFailureException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        //Get result
        FormatConversionResultI result = new FormatConversionResult();
        //get url
        String url = conversion.getUrl();
        //download from url
        InputStream in = null;

        logger.debug("Downloading from url... " + url);
        // An empty or null url is rejected before any connection is attempted.
        if (url == null || url.equals("")) {
            logger.warn("Attempted to convert file with an empty or null url.");
            throw new ConversionException("Attempted to convert file with an empty or null url.");
        } else if (req.getScheme() == Protocols.Scheme.HTTPS && BaseRequest.schemeOf(url) != Protocols.Scheme.HTTPS) {
            logger.warn("Page attempted to print a url with http protocol from an https request and was blocked.");
            throw new ConversionException("Page attempted to print a url with http protocol from an https request and was blocked.");
        }
        // For http and https urls, openConnection returns an HttpURLConnection, which is
        // disconnected after the download below.
        URLConnection connection = new URL(url).openConnection();
        connection.connect();
        in = connection.getInputStream();
        ByteArrayOutputStream urlOut = new ByteArrayOutputStream();
        int read = 0;
        byte[] bytes = new byte[512];

        // Copies the body in chunks of at most 512 bytes, and the loop ends once read reports the
        // end of the stream with -1.
        while ((read = in.read(bytes)) > 0) {
            urlOut.write(bytes, 0, read);
        }

        //set data
        byte[] barray = urlOut.toByteArray();
        logger.debug("Downloaded " + barray.length + " bytes of data.");

        //Close the connection
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }

        //set data from url
        result.setData(barray);

        /*
         * Perform conversion
         * Duplicate code in convertData
         */

        //if the conversion is available
        if (ConversionRegistry.isConversionSupported(conversion.getFormatConversion())) {

            //and the conversion requires authorization
            if (ConversionRegistry.isPdfConversion(conversion.getFormatConversion())) {
                //check for key
                if (conversion.getKeys().isEmpty()) {
                    logger.error("The format conversion attempted requires a licensing key and none was provided.");
                    throw new ConversionException("The format conversion attempted requires a licensing key and none was provided.");
                }

                //make sure we're authorized for this conversion
                if (!ConversionRegistry.isConversionLicensed(conversion.getFormatConversion(), req.getHost2(), conversion.getKeys())) {
                    logger.error("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
                    throw new ConversionException("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
                }
            }

            logger.debug("Format conversion available, getting format converter");
            ConverterI converter = ConversionRegistry.findConverter(conversion.getFormatConversion());
            logger.debug("Got converter, formatting...");

            // When the conversion is unsupported this branch is skipped and the result keeps the
            // raw downloaded bytes set above, so the caller gets the content unconverted. When it
            // runs, the converter's result replaces those bytes, and no action is set on this
            // path.
            result = converter.convert(conversion, barray);

            logger.debug("Conversion complete");
        }
        //return result
        return result;
    }

    /**
     * Convenience method for returning binary data from a url.
     * This will set the encoding of the request's ConversionSettings
     * object to binary and turn on auto rotation.
     *
     * @param req
     * @return
     * @throws IOException
     * @throws ConversionException
     * @throws ConversionFailureException
     */
    public static FormatConversionResultI convertFromUrlBinary(BaseRequest req) throws ConversionException, ConversionFailureException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // Built from the request json only, with no blob, because the data comes from the url.
        FormatConversionRequest conversion = new FormatConversionRequest(req.getJson());
        // These settings are applied after the request json is parsed, so they override whatever
        // encoding and rotation the json asked for.
        conversion.getSettings().setEncoding(ConversionSettings.Encoding.BINARY);
        conversion.getSettings().setAutoRotate(true);
        return convertFromUrl(req, conversion);
    }
}
