/*
 * Base result holder for REST calls, carrying the HTTP status and a success flag that the
 * subclasses inherit.
 */
package com.taldaro.container.rest.dto;

import static com.taldaro.container.rest.client.RestClientConst.PROCESS_FL_SUCCESS;

import com.taldaro.container.rest.response.AbsResponse;

import java.net.HttpURLConnection;

public class AbsDTO {
    public boolean success;
    public int httpStatus;

    /**
     * The status-only form, used without a parsed body, so success is false.
     */
    public AbsDTO(int statusCode) {
        this.httpStatus = statusCode;
        this.success = false;
    }

    public AbsDTO(int statusCode, AbsResponse response) {
        this.httpStatus = statusCode;
        // Success needs all three conditions: status 200, a non-null body, and processFl equal to
        // "S" in either case, so "s" also passes.
        this.success = (statusCode == HttpURLConnection.HTTP_OK && response != null && response.processFl.equalsIgnoreCase(PROCESS_FL_SUCCESS));
    }
}
