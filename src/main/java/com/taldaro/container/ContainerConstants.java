/*
 * Shared constants: five filter keys, an empty string, default and maximum limits of 100 and 200,
 * a 1000 ms timeout, and an external-storage preference key.
 */
package com.taldaro.container;

public class ContainerConstants {
    public static final String FILTER_ALL = "all";
    public static final String FILTER_ORDER = "order";
    public static final String FILTER_SAMPLE = "sample";
    public static final String FILTER_DOWNLOAD = "download";
    public static final String FILTER_MY_SHELF = "my_shelf";

    public static final String BACKDOOR_KEY = "BACKDOOR";

    public static final String EMPTY = "";

    public static final int DEFAULT_LIMIT  = 100;
    public static final int MAX_LIMIT  = 200;
    public static final int TIMEOUT_MS = 1000;
    public static final String USE_EXTERNAL_STORAGE_KEY = "use_external_storage";
}
