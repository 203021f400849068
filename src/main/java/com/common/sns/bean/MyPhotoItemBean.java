package com.common.sns.bean;

import java.io.Serializable;

/** A photo of a user's album (api/User.Album/lists). */
public class MyPhotoItemBean implements Serializable {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
