/*
 * Declares an empty final class with no members or behavior.
 */
package com.taldaro.viewer.flyin;

public final class FlyInHelper {
}
