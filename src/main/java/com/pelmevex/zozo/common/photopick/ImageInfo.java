package com.pelmevex.zozo.common.photopick;

import java.io.Serializable;

/**
 * One picture picked from the device. path is a uri string ("file:///..."), so callers can pass
 * it to Uri.parse.
 */
public class ImageInfo implements Serializable {

    public String path;

    public ImageInfo(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageInfo)) return false;
        ImageInfo other = (ImageInfo) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
