package org.zalvador.satellite.common;

import java.io.File;
import java.util.List;

import org.zalvador.satellite.bean.ImageInfo;

/**
 * 图片信息解析器.
 */
public interface ImageInfoParser extends Parser<ImageInfo> {

    /**
     * 将List<ImageInfo>序列化成Xml格式的文件.
     *
     * @param images
     * @return file
     */
    @Override
    public File serialize(List<ImageInfo> images);

    /**
     * 解析Xml格式的数据生成List<ImageInfo>.
     *
     * @param file
     * @return List<ImageInfo>
     */
    @Override
    public List<ImageInfo> parser(File file);
}
