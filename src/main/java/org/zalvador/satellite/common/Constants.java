/*
 * Fixed menu type codes grouped by menu family, plus the two menu type strings, which match the
 * MenuType values "title" and "menu".
 */
package org.zalvador.satellite.common;

public class Constants {
    // 图片菜单类型。
    public static final int[] IMAGE_MAIN_TYPE = {1, 2};
    // 海洋云图菜单类型。
    public static final int[] OCEAN_CLOUD_TYPE = {9, 10, 11};
    // 海洋产品菜单类型。
    public static final int[] OCEAN_PRODUCT_TYPE = {6, 7, 12};

    // 菜单类型。
    public static final String[] MENU_TYPE = {"title", "menu"};
}
