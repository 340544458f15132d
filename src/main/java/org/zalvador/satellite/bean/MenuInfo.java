/*
 * Holds one node of a menu tree (name, tag, type, action and duration) with its children in
 * subMenuList, and lets the whole tree travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel stores
 * values by position only and has no field names.
 */
package org.zalvador.satellite.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @description 动画菜单json实体类。
 * Windcloudocean
 */
public class MenuInfo implements Parcelable {

    public String menuName;// 菜单名称。
    public String tag;// 动画tag。
    public String menuType;// 类型title表示菜单标题,menu表示一般的菜单。
    public String actionType;// 动作类型，anim表示动画动作。
    public String actionUrl;// action url目前是一个xml
    public int duration;// 动画播放时长(秒)
    /**
     * Each child is itself a MenuInfo, so parceling walks the whole tree recursively.
     */
    public ArrayList<MenuInfo> subMenuList;// 子级列表

    /**
     * Leaves every field at its default: strings and the list null, duration 0.
     */
    public MenuInfo() {
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMenuType() {
        return menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<MenuInfo> getSubMenuList() {
        return subMenuList;
    }

    public void setSubMenuList(ArrayList<MenuInfo> subMenuList) {
        this.subMenuList = subMenuList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(menuName);
        dest.writeString(tag);
        dest.writeString(menuType);
        dest.writeString(actionType);
        dest.writeString(actionUrl);
        dest.writeInt(duration);
        // writeList writes each child through that child's own writeToParcel, so nested levels are
        // written depth first into the same Parcel.
        dest.writeList(subMenuList);
    }

    public static final Parcelable.Creator<MenuInfo> CREATOR = new Creator<MenuInfo>() {

        @Override
        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }

        @Override
        public MenuInfo createFromParcel(Parcel source) {
            return new MenuInfo(source);
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote: five strings, the int duration, then the
     * child list.
     */
    public MenuInfo(Parcel in) {
        menuName = in.readString();
        tag = in.readString();
        menuType = in.readString();
        actionType = in.readString();
        actionUrl = in.readString();
        duration = in.readInt();
        // A fresh list is assigned before reading, so subMenuList is never null on an object built
        // from a Parcel.
        subMenuList = new ArrayList<MenuInfo>();
        // The class loader lets readList find the CREATOR of the MenuInfo children.
        in.readList(subMenuList, MenuInfo.class.getClassLoader());
    }

}
