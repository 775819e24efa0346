/*
 * key decides how value is used; both are text.
 */
package com.fenledex.cheetah.entity;

/**
 * How to pay: key is "SDK", "makeUrl", "intentUrl" or "openUrl"; value is the pay info or URL.
 */
public class ThirdPayEntity {
    public String key;
    public String value;
}
