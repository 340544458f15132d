package org.zalvador.satellite.common;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 解析器.
 *
 */
public interface Parser<T> {
    /**
     * 将数据序列化成Xml格式的文件.
     *
     * @param treeItems
     * @return File
     */

    public File serialize(List<T> treeItems);

    /**
     * 解析Xml格式的数据生成List相应类型的数据
     *
     * @param file
     * @return List<T>
     */
    public List<T> parser(File file);

    /**
     * 解析Xml格式的数据生成List相应类型的数据
     *
     * @param inputStream
     * @return List<T>
     */
    public List<T> parser(InputStream inputStream);
}
