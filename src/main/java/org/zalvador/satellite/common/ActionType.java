/*
 * Names the menu action types; each constant's value is the same text as its name, e.g. anim gives
 * "anim".
 */
package org.zalvador.satellite.common;

/**
 * 菜单动作类型枚举.
 *
 */
public enum ActionType {

    anim("anim"), image("image"), menu("menu");

    ActionType(String value) {
        this.value = value;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
