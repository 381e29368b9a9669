/*
 * Declares an empty final class with no fields or methods.
 */
package com.taldaro.viewer.main.curl;

public final class CurlConstants {}
