package com.zebra.ds.webdriver.android.print;

/**
 * Object to maintain any results returned from a print service task
 */
public class PrintServiceResult {

    /**
     * These are sent as the ResultReceiver result code, so receivers compare against these values.
     */
    public static final int PRINT_TASK_SUCCESS = 0;
    public static final int PRINTER_ERROR = 1;
    public static final int CONNECTION_ERROR = 2;
    private Exception error;
    private int code;
    private String message;

    public PrintServiceResult(Exception error, int code) {
        this.error = error;
        this.code = code;
        this.message = "";
    }

    public int getCode() {
        return code;
    }
}
