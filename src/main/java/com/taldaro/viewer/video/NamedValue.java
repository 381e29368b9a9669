/*
 * Holds a mutable pair of strings: a name and a value.
 */
package com.taldaro.viewer.video;

public class NamedValue {
    public String name;
    public String value;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
