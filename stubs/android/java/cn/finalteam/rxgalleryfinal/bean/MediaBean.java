// Stand-in for RxGalleryFinal's MediaBean (cn.finalteam.rxgalleryfinal.bean): one picked image
// file, with the scaled copies the gallery made of it.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private final String originalPath;
    private final String thumbnailBigPath;
    private final String thumbnailSmallPath;

    public MediaBean(String originalPath, String thumbnailBigPath, String thumbnailSmallPath) {
        this.originalPath = originalPath;
        this.thumbnailBigPath = thumbnailBigPath;
        this.thumbnailSmallPath = thumbnailSmallPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getThumbnailBigPath() {
        return thumbnailBigPath;
    }

    public String getThumbnailSmallPath() {
        return thumbnailSmallPath;
    }
}
