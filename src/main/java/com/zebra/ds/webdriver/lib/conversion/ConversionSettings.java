/*
 * Mutable options for one conversion, covering output encoding, sizing, image treatment and where
 * the result goes. Fields have defaults, so a new instance is ready to use as is.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class ConversionSettings {
    /**
     * Define how the data will be printed to the device if it could be. This only if the result action will state that
     * it should be sent there.
     */
    public enum Encoding {
        BINARY, ASCII, BASE64
    }

    /**
     * Both of these flags start as false, the Java default.
     */
    boolean autoRotate;
    boolean invert;
    /**
     * ASCII is the default encoding; it only matters when the result is printed.
     */
    Encoding encoding = ConversionSettings.Encoding.ASCII;
    /**
     * Null means no storage name; it is read when the output mode is STORE.
     */
    String storageName = null;
    /**
     * Both keeping the aspect ratio and dithering are on by default.
     */
    boolean preserveAspect = true;
    boolean dither = true;

    /**
     * With NONE, the default, no size change is asked for.
     */
    ScaleMode scaleMode = ConversionSettings.ScaleMode.NONE;
    /**
     * Width, height and scale are boxed types so null can mean "not set", unlike the primitive
     * flags.
     */
    Integer width = null;
    Integer height = null;
    Float scale = null;
    /**
     * Defines what the received result should be (what should be done with it).
     * PRINT is the default.
     */
    OutputMode outputMode = ConversionSettings.OutputMode.PRINT;

    public Encoding getEncoding() {
        return encoding;
    }

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }

    /**
     * Defines how the conversion must keep or change the size of the target format
     */
    public enum ScaleMode {

        NONE, FIT_TO_AREA, SCALE, RESIZE
    }

    /**
     * Defines what the received result should be.
     * PRINT, mean that after transformation the transformed data can be sent to the device
     * STORE, means that the transformed data can be stored in the storage system under the provided name
     * RETURN, means that the server will return the transformed data/image to the caller
     */
    public enum OutputMode {

        /**
         * The field above uses PRINT as its default.
         */
        PRINT, STORE, RETURN;

    }



    public OutputMode getOutputMode() {
        return outputMode;
    }
    public void setOutputMode(OutputMode outputMode) {
        this.outputMode = outputMode;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public void setPreserveAspect(boolean preserveAspect) {
        this.preserveAspect = preserveAspect;
    }

    public void setDither(boolean dither) {
        this.dither = dither;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setInvert(boolean invert) {
        this.invert = invert;
    }


    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public Integer getHeight() {
        return height;
    }
    public Float getScale() {
        return scale;
    }
    public ScaleMode getScaleMode() {
        return scaleMode;
    }
    public String getStorageName() {
        return storageName;
    }
    public Integer getWidth() {
        return width;
    }
    public boolean isAutoRotate() {
        return autoRotate;
    }

    public boolean isInvert() {
        return invert;
    }

    public boolean isPreserveAspect() {
        return preserveAspect;
    }

    public boolean isDither() {
        return dither;
    }

}
