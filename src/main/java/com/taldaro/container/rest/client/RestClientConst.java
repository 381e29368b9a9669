/*
 * Holds the shared numbers and codes for the REST layer. These are timeouts in seconds, which
 * RestClientFactory reads for its three client profiles, HTTP status values, and string flags and
 * codes compared against server responses.
 */
package com.taldaro.container.rest.client;

public class RestClientConst {

    /**
     * Connect, read and write timeouts come in short and long pairs, all counted in seconds
     * because RestClientFactory passes them with TimeUnit.SECONDS.
     */
    public static final int CONNECT_TIMEOUT_SHORT = 5;
    public static final int CONNECT_TIMEOUT_LONG = 20;

    public static final int READ_TIMEOUT_SHORT = 15;
    public static final int READ_TIMEOUT_LONG = 120;

    public static final int WRITE_TIMEOUT_SHORT = 15;
    public static final int WRITE_TIMEOUT_LONG = 120;

    /**
     * The one value the COMMON profile uses for all three of its timeouts.
     */
    public static final int TIMEOUT = 30;

    public static final int RES_OK = 200;
    public static final int RES_UNAUTHORIZED = 401;
    public static final int RES_INTERNAL_ERROR = 500;
    /**
     * Negative, so it never equals a real HTTP status code.
     */
    public static final int RES_BAD_NETWORK = -1;
    public static final String RES_BODY = "RETURN";
    public static final String RES_VALUE = "value";

    /**
     * AbsDTO compares a response's processFl with the success flag, ignoring case.
     */
    public static final String PROCESS_FL_SUCCESS = "S";
    public static final String PROCESS_FL_ERROR = "E";

    public static final String VIEW_AUTH = "Y";

    public static final String USABLE_OK = "0";
    public static final String USABLE_OUT_OF_SERVICE = "400";
    public static final String USABLE_MISSING_PARAMETER = "500";
    public static final String USABLE_INVALID_DEVICE = "600";
    public static final String USABLE_ERROR = "999";

    public static final String CODE_SUCCESS = "100";
    public static final String CODE_ERROR_NO_PRODUCT_INFORMATION = "777";
    public static final String CODE_ERROR_NO_ORDER_INFORMATION = "555";
    public static final String CODE_ERROR_DEVICE_UNAVAILABLE = "777";
    public static final String CODE_ERROR_PARAMETER_EMPTY = "888";
    public static final String CODE_ERROR_PARAMETER = "999";
}
