/*
 * Reads image entries from XML with Android's pull parser into a list of ImageInfo; serialize is
 * not implemented and returns null. The File overload opens a stream, passes it to the InputStream
 * overload and closes it afterwards. Each image element's desc, url and time attributes fill one
 * ImageInfo, and other elements and attributes are ignored.
 */
package org.zalvador.satellite.common;

import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.zalvador.satellite.bean.ImageInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * pull解析器，解析xml文件用.
 *
 */
public class PullImageInfoParser implements ImageInfoParser {

    @Override
    public File serialize(List<ImageInfo> images) {
        return null;
    }

    @Override
    public List<ImageInfo> parser(File file) {
        // Returns null for a null path, a directory or a missing file.
        if (file != null && file.isFile()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // Parsing finishes before the finally block closes the stream.
                return parser(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<ImageInfo> parser(InputStream inputStream) {
        // Stays null unless the parser reaches START_DOCUMENT, so a failure in setInput returns
        // null rather than an empty list.
        List<ImageInfo> images = null;
        ImageInfo image = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        images = new ArrayList<ImageInfo>();
                        break;
                    case XmlPullParser.START_TAG:
                        // e.g. <image time="08:00" url="a.jpg"/> yields an ImageInfo with time and
                        // url set and desc unset; a self-closing tag still produces START_TAG and
                        // then END_TAG.
                        if (TextUtils.equals(parser.getName(), "image")) {
                            image = new ImageInfo();
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name = parser.getAttributeName(i);
                                if (TextUtils.equals(name, ImageAttribute.desc.getValue())) {
                                    image.setImageDesc(parser.getAttributeValue(i));
                                } else if (TextUtils.equals(name, ImageAttribute.url.getValue())) {
                                    image.setImageurl(parser.getAttributeValue(i));
                                } else if (TextUtils.equals(name, ImageAttribute.time.getValue())) {
                                    image.setImagetime(parser.getAttributeValue(i));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("image")) {
                            // The item is added only on the closing tag, so an image element cut
                            // off by a parse error is not added.
                            images.add(image);
                            image = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return images;
    }
}
