/*
 * Names the attribute keys of an image element; PullImageInfoParser compares attribute names
 * against these values.
 */
package org.zalvador.satellite.common;

/**
 * 图片属性枚举.
 */
public enum ImageAttribute {

    time("time"), desc("desc"), url("url");

    ImageAttribute(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
