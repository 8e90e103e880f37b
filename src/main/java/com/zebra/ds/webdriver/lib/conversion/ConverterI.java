package com.zebra.ds.webdriver.lib.conversion;

/**
 * This is the main interface for a converter that needs to be implemented to do a conversion from a original input data
 * to a target format.
 *
 */
public interface ConverterI {

    /**
     * This method returns the supported format conversions as array of a {@link FormatConversion}
     * @return Array of {@link FormatConversion}
     */
    FormatConversion[] getSupportedFormatConversions();

    /**
     * This method determines if a specific {@link FormatConversion} is supported.

     * @param formatConversion specific {@link FormatConversion}
     * @return true if supported
     */
    boolean isFormatConversionSupported(FormatConversion formatConversion);

    /**
     * This method takes in the raw bytes that are assumed to be an image and transforms it according to the provided
     * {@link FormatConversion} {@link ConverterI#isFormatConversionSupported(FormatConversion)}
     * @param formatConversion Format conversion request that should be applied
     * @param sourceData Data which should be transformed
     * @return byte array of the target format, this can be any kind of data. Each specific FormatConversion specifies
     *          the type of data
     * @throws ConversionException
     */
    FormatConversionResultI convert(FormatConversionRequestI formatConversion, byte[] sourceData)
            throws ConversionException, ConversionFailureException;
}
