// Replacement for Boxing's BaseMedia (bilibili image picker, not served by any registry): one
// picked image file.
package com.bilibili.boxing.model.entity;

public class BaseMedia {
    private final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
