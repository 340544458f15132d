package org.zalvador.satellite.bean;

import java.util.ArrayList;

/**
 * @description 菜单列表json实体类: the menu version and its entries.
 */
public class AppInit {

    public String version;// 菜单版本
    public ArrayList<MenuInfo> menuList;// 菜单列表

    public ArrayList<MenuInfo> getMenuList() {
        return menuList;
    }
}
