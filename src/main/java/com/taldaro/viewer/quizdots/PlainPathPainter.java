package com.taldaro.viewer.quizdots;

/**
 * {@link PathPainter} with the default painting behaviour.
 */
public class PlainPathPainter extends PathPainter {

}
