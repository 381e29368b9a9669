/*
 * Data holder with one field, the class code string classcd.
 */
package com.taldaro.container.data;

public class ClassCodeItem {
    public String classcd;
}
