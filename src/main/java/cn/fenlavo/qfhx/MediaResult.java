package cn.fenlavo.qfhx;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.util.List;

/** The images picked in the gallery, and whether the user asked for the originals. */
public class MediaResult {
    private final List<MediaBean> result;
    private final boolean original;

    public MediaResult(List<MediaBean> result, boolean original) {
        this.result = result;
        this.original = original;
    }

    public List<MediaBean> getResult() {
        return result;
    }

    public boolean isOriginal() {
        return original;
    }
}
