/*
 * Image list with a flag that says whether more images may be added; each Image carries id, key,
 * name, remark, type, domain and path.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

public class ImageInfo {

    public boolean can_add_img;

    public List<ImageInfo.Image> images;

    public static class Image {

        public String id;
        public String key;
        public String name;
        public String remark;
        public String pictureType;
        public String domain;
        public String path;

        public Image() {
        }

        /**
         * Sets only id and path, leaving the other fields null.
         */
        public Image(String id, String path) {
            this.id = id;
            this.path = path;
        }

        @Override
        public String toString() {
            return "Image{" +
                    "id='" + id +
                    "'name='" + name + '\'' +
                    ", remark='" + remark + '\'' +
                    ", pictureType='" + pictureType + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }
}
