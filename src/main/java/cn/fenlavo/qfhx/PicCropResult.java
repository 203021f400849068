package cn.fenlavo.qfhx;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/** The image picked for cropping, handed over before the cropped file. */
public class PicCropResult {
    private final MediaBean media;

    public PicCropResult(MediaBean media) {
        this.media = media;
    }
}
