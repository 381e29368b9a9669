/*
 * Builds and caches OkHttp clients with three timeout profiles. Callers pass a TimeOutOption to
 * getHttpClient, which sends SHORT and LONG to their own cached client and every other option to
 * the COMMON one. Each cached client is built on its first request by getBuilder from the option's
 * connect, read and write seconds, and is reused by later calls.
 */
package com.taldaro.container.rest.client;

import static com.taldaro.container.rest.client.RestClientConst.CONNECT_TIMEOUT_LONG;
import static com.taldaro.container.rest.client.RestClientConst.CONNECT_TIMEOUT_SHORT;
import static com.taldaro.container.rest.client.RestClientConst.READ_TIMEOUT_LONG;
import static com.taldaro.container.rest.client.RestClientConst.READ_TIMEOUT_SHORT;
import static com.taldaro.container.rest.client.RestClientConst.TIMEOUT;
import static com.taldaro.container.rest.client.RestClientConst.WRITE_TIMEOUT_LONG;
import static com.taldaro.container.rest.client.RestClientConst.WRITE_TIMEOUT_SHORT;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class RestClientFactory {
    /**
     * Each constant bundles connect, read and write timeouts in seconds. For example, SHORT gives
     * 5, 15 and 15, LONG gives 20, 120 and 120, and COMMON gives 30 for all three.
     */
    public enum TimeOutOption {
        COMMON(TIMEOUT, TIMEOUT, TIMEOUT),
        LONG(CONNECT_TIMEOUT_LONG, READ_TIMEOUT_LONG, WRITE_TIMEOUT_LONG),
        SHORT(CONNECT_TIMEOUT_SHORT, READ_TIMEOUT_SHORT, WRITE_TIMEOUT_SHORT);

        private final int connectTimeout;
        private final int readTimeout;
        private final int writeTimeout;

        TimeOutOption(int connectTimeout, int readTimeout, int writeTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.writeTimeout = writeTimeout;
        }

        /**
         * These static accessors take the option as an argument and are used by getBuilder.
         */
        static int getConnectTimeout(TimeOutOption option) {
            return option.connectTimeout;
        }

        static int getReadTimeout(TimeOutOption option) {
            return option.readTimeout;
        }

        static int getWriteTimeout(TimeOutOption option) {
            return option.writeTimeout;
        }
    }

    /**
     * There is one lazily created client per timeout profile, shared by all callers once built.
     */
    private static OkHttpClient sRestClientInstance;
    private static OkHttpClient sRestClientLongInstance;
    private static OkHttpClient sRestClientShortInstance;

    /**
     * Returns an unbuilt builder so that each caching method builds its own client; connection
     * failures are retried.
     */
    private static OkHttpClient.Builder getBuilder(TimeOutOption option) {
        return new OkHttpClient.Builder()
                .connectTimeout(TimeOutOption.getConnectTimeout(option), TimeUnit.SECONDS)
                .readTimeout(TimeOutOption.getReadTimeout(option), TimeUnit.SECONDS)
                .writeTimeout(TimeOutOption.getWriteTimeout(option), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
    }

    public static OkHttpClient getHttpClient(TimeOutOption option) {
        if(option.equals(TimeOutOption.SHORT)) {
            return getShortHttpClient();
        }

        if(option.equals(TimeOutOption.LONG)) {
            return getLongHttpClient();
        }

        // COMMON falls through to the default client.
        return getHttpClient();
    }

    private static OkHttpClient getLongHttpClient() {
        // The client is built only on the first call, and later calls return the same instance, so
        // its timeouts stay as first configured.
        if(sRestClientLongInstance == null) {
            sRestClientLongInstance = getBuilder(TimeOutOption.LONG).build();
        }
        return sRestClientLongInstance;
    }

    private static OkHttpClient getShortHttpClient() {
        if(sRestClientShortInstance == null) {
            sRestClientShortInstance = getBuilder(TimeOutOption.SHORT).build();
        }
        return sRestClientShortInstance;
    }

    private static OkHttpClient getHttpClient() {
        if(sRestClientInstance == null) {
            sRestClientInstance = getBuilder(TimeOutOption.COMMON).build();
        }
        return sRestClientInstance;
    }
}
