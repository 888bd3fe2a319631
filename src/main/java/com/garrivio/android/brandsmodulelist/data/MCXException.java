/*
 * Checked exception carrying an integer error code, taken from the constants below, plus an
 * optional message.
 */
package com.garrivio.android.brandsmodulelist.data;

public class MCXException extends Exception {

	///////////////////////////////////////////////////////////////////////////
    // ERROR CODE DESCRIPTION
    ///////////////////////////////////////////////////////////////////////////

    public static final int ERROR_SYSTEM = 1;
    public static final int ERROR_CONNECTION = 2;

    public static final int ERROR_FIELD_NOTFOUND = 3;
    public static final int ERROR_ID_NOTFOUND = 3;

    public static final int ERROR_DATASOURCE_INVALID = 4;

    public static final int ERROR_DATASOURCE_ERROR = 5;
    public static final int ERROR_DATASOURCE_ERROR_CONN = 6;

    /**
     * Holds one of the constants; the code is a plain int with no range check.
     */
    public int error_code;
    public String msg;

    /**
     * Neither constructor passes msg to Exception, so getMessage returns null and the text lives
     * only in msg, which is empty here rather than null.
     */
    public MCXException(int error_code) {
        this.error_code = error_code;
        this.msg = "";
    }

    public MCXException(int error_code, String msg) {
        this.error_code = error_code;
        this.msg = msg;
    }

}
