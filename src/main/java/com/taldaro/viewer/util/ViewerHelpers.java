/*
 * Final class with no members; it offers nothing to call.
 */
package com.taldaro.viewer.util;

public final class ViewerHelpers {
}
