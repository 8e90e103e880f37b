/*
 * Turns parsed HTTP requests into responses by delegating to DeviceStreams for device I/O,
 * FormatConverter for format conversion and DeviceService for device lookup. The write handlers
 * use literal label text or, if there is none, download a url and convert it to binary before
 * writing. The convert handler writes to a device only when the conversion result asks for it. All
 * device I/O goes through DeviceStreams, so a read or write to a device that was never recorded as
 * discovered is refused. Most handlers let exceptions propagate to their caller; only
 * handleDeviceInfo turns failures into an empty JSON object.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.request.DeviceRequest;
import com.zebra.ds.webdriver.core.driver.request.WriteRequest;
import com.zebra.ds.webdriver.core.driver.responses.ApplicationConfigurationResponse;
import com.zebra.ds.webdriver.core.driver.responses.FormatConversionResponse;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;
import com.zebra.ds.webdriver.core.driver.responses.JsonResponse;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.ConversionFailureException;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestHandlers {

    private final static Logger logger = LoggerFactory.getLogger(RequestHandlers.class.getName());

    /**
     * Reads from the device of the request
     * @param req
     * @return text response with the data read
     * @throws IOException
     */
    public static Response handleRead(DeviceRequest req) throws IOException {
        //Read the data from the stream to the device
        String readString = DeviceStreams.read(req.getDevice());
        //return data read
        return HttpResponses.createTextResponse(req.getRequest(), readString);
    }

    /**
     * Conversion
     *
     * @param req Request containing conversion information
     * @return Response to be returned to client
     * @throws ConversionException
     * @throws ConversionFailureException
     * @throws IOException
     * @throws java.security.InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeySpecException
     */
    public static Response handleConvert(BaseRequest req) throws ConversionException, ConversionFailureException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // Conversion errors, including a missing key or a failed license check, propagate as
        // exceptions instead of becoming a response.
        FormatConversionResultI result = FormatConverter.convertData(req);

        //write to device automatically
        // This should only get called if the conversion settings are correctly
        //set for device writing.
        if (result.getAction() == FormatConversionResultI.ResultAction.SEND_TO_DEVICE) {
            //Build up request json so we can pull out the device information
            JSONObject requestJson = new JSONObject(req.getBody());

            // Get device from json and write to it
            DeviceInfo deviceInfo = new DeviceInfo(requestJson.getJSONObject("device"));

            // The target device is read from the "device" object of the request body and must
            // carry every key that DeviceInfo's JSON constructor reads, version included; the
            // write is still refused unless that device was discovered.
            DeviceStreams.write(deviceInfo, result.getData());
        }

        // The conversion result is returned to the client whether or not it was also written to a
        // device.
        JsonResponse resp = new FormatConversionResponse(result);

        return HttpResponses.createJsonResponse(req.getRequest(), resp.toJson());
    }

    /**
     * Write Application Configuration back to client
     *
     * @param req              The request object
     * @param applicationConfig The application configuration
     * @return the Application Configuration response object
     */
    public static Response handleApplicationConfig(BaseRequest req, ApplicationConfigurationI applicationConfig) throws JSONException, com.fasterxml.jackson.core.JsonProcessingException {
        ApplicationConfigurationResponse resp = new ApplicationConfigurationResponse(applicationConfig);
        JSONObject json = new JSONObject();
        // The configuration is nested under an "application" key, as {"application":{...}}, and
        // sent as text/plain.
        json.put("application", new JSONObject(resp.toJson()));
        logger.info("Application config={}", json.toString());

        return HttpResponses.createResponse(req.getRequest(), json.toString(), "text/plain");
    }

    /**
     * Writes the data provided by WriteRequest to the device
     * and returns an empty json object.
     * @param req
     * @return
     * @throws IOException
     * @throws ConversionException
     * @throws ConversionFailureException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws SignatureException
     */
    public static Response handleWrite(WriteRequest req) throws IOException, ConversionException, ConversionFailureException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, SignatureException {
        byte[] binLabel = new byte[0];
        // Literal label text wins over a url when both are set; with neither set, the empty array
        // is written, so zero bytes go to the device.
        if(req.getWriteLabel() != null) {
            // getBytes encodes the label with the platform default charset.
            binLabel = req.getWriteLabel().getBytes();
            logger.debug("Parsed write label into");
            logger.debug(new String(binLabel, 0, binLabel.length));
        } else if(req.getUrl() != null) {
            //If no text was set and there is a url set
            //write from the url
            FormatConversionResultI result = FormatConverter.convertFromUrlBinary(req);
            // Url data has already passed through convertFromUrlBinary, so it is either the binary
            // converted form or, for an unsupported conversion, the raw download.
            binLabel = result.getData();
        }

        //write data to device.
        DeviceStreams.write(req.getDevice(), binLabel);

        //nothing to return
        return HttpResponses.createTextResponse(req.getRequest(), "{}");
    }

    /**
     * Returns list of devices on the system
     * @param req
     * @return
     */
    public static Response handleDeviceList(IHTTPSession req) {
        // Listing devices also records each one as discovered, which is what later lets reads and
        // writes to them pass DeviceStreams' check.
        return HttpResponses.createResponse(req, DeviceService.getDevicesByType().toString(), "text/plain");
    }

    public static Response handleDeviceInfo(IHTTPSession req) {
        //get type
        String type = req.getParms().get("type");
        String responseString;
        // A null device from DeviceService.getDevice, or any other failure, is logged and answered
        // with "{}".
        try {
            // With a type, the device is returned in its JSON form; without one, the default
            // printer's toString text is returned instead.
            if (type != null) {
                //get device of this type
                responseString = new DeviceInfo(DeviceService.getDevice(type)).toJson().toString();
            } else {
                //no type given, use the default printer
                responseString = DeviceService.getDevice("printer").toString();
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            responseString = "{}";
        }

        return HttpResponses.createResponse(req, responseString, "text/plain");
    }

    public static Response handleWriteThenRead(WriteRequest req) throws ConversionException, ConversionFailureException, IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        byte[] binLabel = new byte[0];
        // Uses the same precedence as handleWrite: label text first, then the url, otherwise zero
        // bytes.
        if(req.getWriteLabel() != null) {
            binLabel = req.getWriteLabel().getBytes();
            logger.debug("Parsed write label into");
            logger.debug(new String(binLabel, 0, binLabel.length));
        } else if(req.getUrl() != null) {
            //If no text was set and there is a url set
            //write from the url
            FormatConversionResultI result = FormatConverter.convertFromUrlBinary(req);
            binLabel = result.getData();
        }
        //write then read
        String writeThenRead = DeviceStreams.writeThenRead(req.getDevice(), binLabel);
        // The response body is whatever a single read call returned after the write, and it is
        // empty if that read timed out.
        return HttpResponses.createTextResponse(req.getRequest(), writeThenRead);
    }
}
