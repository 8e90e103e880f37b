/*
 * Pairs an input format key with an output format key. It also offers helpers that find a format
 * key from a file extension and that build every pairing of two key lists. Equality compares both
 * keys.
 */
package com.zebra.ds.webdriver.lib.conversion;

import java.util.ArrayList;

/**
 * Defines a conversion from an input to a requested format.
 */
public class FormatConversion {

    /**
     * Both keys are final, so a conversion cannot change after it is built.
     */
    final String inputFormat;
    final String outputFormat;

    public FormatConversion(String inputFormat, String outputFormat) {
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    /**
     * Detect a format from a provided file name. This only works for explicit file extensions. No Look ahead
     * detection is supported at the moment.
     *
     * @param fileName name that should be used for the format detection
     * @return format key
     */
    public static String detectFormat(String fileName) {
        // Lower-casing makes the check case-insensitive, for example Photo.PNG gives png. A null
        // name throws NullPointerException here.
        String lcFileName = fileName.toLowerCase();

        if (lcFileName.endsWith(".bmp")) {
            return "bmp";
        } else if (lcFileName.endsWith(".png")) {
            return "png";
        } else if (lcFileName.endsWith(".jpg") || lcFileName.endsWith(".jpeg")) {
            return "jpg";
        } else if (lcFileName.endsWith(".gif")) {
            return "gif";
        } else if (lcFileName.endsWith(".tif")) {
            // Only the three-letter .tif ending matches, so scan.tiff falls through to
            // unsupported.
            return "tif";
        } else if (lcFileName.endsWith(".pdf")) {
            return "pdf";
        } else {
            return "unsupported";
        }
    }

    /**
     * Source is the outer loop. For example, source {png, bmp} and target {zpl} give png to zpl,
     * then bmp to zpl.
     */
    public static FormatConversion[] crossProduct(String[] source, String[] target) {
        ArrayList<FormatConversion> formatConversionArrayList = new ArrayList<>();
        for (String sourceFormat : source) {
            for (String targetFormat : target) {
                formatConversionArrayList.add(new FormatConversion(sourceFormat, targetFormat));
            }

        }

        // The array is sized to the exact product, so toArray fills it in place and returns it.
        FormatConversion[] formatConversions = new FormatConversion[source.length * target.length];
        formatConversionArrayList.toArray(formatConversions);
        return formatConversions;
    }

    public String getInputFormat() {
        return inputFormat;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FormatConversion) {
            FormatConversion compFormatConversion = (FormatConversion) obj;
            // If either key of the other object is null the result is false, so two conversions
            // with null keys are never equal.
            if (compFormatConversion.outputFormat != null && compFormatConversion.inputFormat != null) {
                if (compFormatConversion.outputFormat.equals(outputFormat)
                        && compFormatConversion.inputFormat.equals(inputFormat)) {
                    return true;
                }
            }
        }
        return false;
    }
}
