/*
 * Result types for two LMS calls, Complete and Duration, which have the same shape. Each holds the
 * LMSResponse that decides success plus a bids list supplied by the caller.
 */
package com.taldaro.container.rest.dto;

import com.taldaro.container.rest.response.LMSResponse;

import java.util.ArrayList;

public class LMSBookDTO {
    public static class Complete extends AbsDTO {
        public LMSResponse response;
        public ArrayList<String> bids;

        /**
         * The status-only form: response and bids stay null and success is false.
         */
        public Complete(int statusCode) {
            super(statusCode);
        }

        public Complete(int statusCode, LMSResponse response, ArrayList<String> bids) {
            super(statusCode, response);
            this.response = response;
            this.bids = bids;
        }
    }

    public static class Duration extends AbsDTO {
        public LMSResponse response;
        public ArrayList<String> bids;

        public Duration(int statusCode) {
            super(statusCode);
        }

        public Duration(int statusCode, LMSResponse response, ArrayList<String> bids) {
            super(statusCode, response);
            this.response = response;
            this.bids = bids;
        }
    }
}
