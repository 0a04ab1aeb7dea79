/*
 * Stand-in for PictureSelector's LocalMedia (com.github.LuckSiege.PictureSelector), which no registry
 * serves. One picked (or already uploaded) image: path is where it came from (file path, content Uri
 * or URL), compressPath the compressed JPEG copy made after picking (null when not compressed).
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;
    private String compressPath;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
