/*
 * Latest-version record parsed from JSON: a numeric version code, a display name, notes split by
 * ';' and a download address.
 */
package org.zalvador.satellite.bean;

/**
 * @description 最新版本json实体类。
 */
public class VersionInfo {

    public int verCode;// 版本号
    public String verName;// 版本名称
    public String verDesc;// 版本说明，以;分行
    public String url;// 下载地址

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getVerDesc() {
        return verDesc;
    }

    public String getUrl() {
        return url;
    }
}
