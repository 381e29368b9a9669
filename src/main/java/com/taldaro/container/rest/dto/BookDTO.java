/*
 * Groups the book-related result types. Each extends AbsDTO, so its success flag comes from the
 * status code and the BooksResponse body, and it also keeps that body for the caller.
 */
package com.taldaro.container.rest.dto;

import com.taldaro.container.rest.response.BooksResponse;

public class BookDTO {
    public static class Contents extends AbsDTO {
        public BooksResponse response;

        /**
         * With only a status code, response stays null and success is false.
         */
        public Contents(int statusCode) {
            super(statusCode);
        }

        public Contents(int statusCode, BooksResponse response) {
            super(statusCode, response);
            this.response = response;
        }
    }

    public static class ContentsLMS extends AbsDTO {
        public BooksResponse response;

        public ContentsLMS(int statusCode) {
            super(statusCode);
        }

        public ContentsLMS(int statusCode, BooksResponse response) {
            super(statusCode, response);
            this.response = response;
        }
    }

    public static class Usable extends AbsDTO {
        /**
         * Only the three-argument constructor sets available, and it is separate from success,
         * which depends on the status and the body.
         */
        public boolean available;
        public String error;
        public BooksResponse response;

        public Usable(int statusCode) {
            super(statusCode);
        }

        /**
         * Stores the given string in error; nothing else here reads or changes that field.
         */
        public void set(String bid) {
            this.error = bid;
        }

        public Usable(int statusCode, boolean isAvailable, BooksResponse response) {
            super(statusCode, response);
            this.available = isAvailable;
            this.response = response;
        }
    }
}
