/*
 * Final class that declares no fields or methods of its own.
 */
package com.taldaro.viewer.view.audio;

public final class AudioUtils {
}
