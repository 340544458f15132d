/*
 * Lists the two menu kinds, whose values equal their names: "title" and "menu".
 */
package org.zalvador.satellite.common;

/**
 * 菜单类型枚举.
 *
 */
public enum MenuType {

    title("title"), menu("menu");

    MenuType(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
