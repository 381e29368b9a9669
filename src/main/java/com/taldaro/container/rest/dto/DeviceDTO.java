/*
 * Result of a device usability call. It keeps the DeviceResponse that decides success, together
 * with a list of books supplied by the caller.
 */
package com.taldaro.container.rest.dto;

import com.taldaro.container.data.Book;
import com.taldaro.container.rest.response.DeviceResponse;

import java.util.List;

public class DeviceDTO {
    public static class Usable extends AbsDTO {
        public List<Book> books;
        public DeviceResponse response;

        public Usable(int statusCode) {
            super(statusCode);
        }

        public Usable(int statusCode, DeviceResponse response, List<Book> books) {
            // The book list plays no part in computing success.
            super(statusCode, response);
            this.response = response;
            this.books = books;
        }
    }
}
