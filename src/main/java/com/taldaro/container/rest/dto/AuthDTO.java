/*
 * Groups the result types for login and logout. Each pairs the AbsDTO status and success flag with
 * the parsed UserResponse, and a small class holds a profile image string.
 */
package com.taldaro.container.rest.dto;

import com.taldaro.container.rest.response.UserResponse;

public class AuthDTO {
    public static class Login extends AbsDTO {
        public UserResponse response;

        /**
         * Used when no body is available, so response stays null and success is false.
         */
        public Login(int statusCode) {
            super(statusCode);
        }

        public Login(int statusCode, UserResponse response) {
            // Success is computed from this same response before the response is stored.
            super(statusCode, response);
            this.response = response;
        }
    }

    public static class Logout extends AbsDTO {
        public UserResponse response;

        public Logout(int statusCode) {
            super(statusCode);
        }

        public Logout(int statusCode, UserResponse response) {
            super(statusCode, response);
            this.response = response;
        }
    }

    public static class UserProfile {
        public String image;

        public UserProfile() {}

        public UserProfile(String image) {
            this.image = image;
        }
    }
}
