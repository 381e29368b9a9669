package com.taldaro.viewer.video.subtitle;

/**
 * A screen region cues may be placed in. The formats read here place every cue in the default
 * region, so SubtitleDocument.regions stays empty.
 */
public class SubtitleRegion {
}
