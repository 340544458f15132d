/*
 * One image entry of the XML index: its description, image address and time, held as public fields
 * with matching getters and setters.
 */
package org.zalvador.satellite.bean;

/**
 * @description 图片信息实体类，来自xml索引的image节点。
 */
public class ImageInfo {

    public String imageDesc;// 描述
    public String imageurl;// 图片地址
    public String imagetime;// 时间

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImagetime() {
        return imagetime;
    }

    public void setImagetime(String imagetime) {
        this.imagetime = imagetime;
    }
}
