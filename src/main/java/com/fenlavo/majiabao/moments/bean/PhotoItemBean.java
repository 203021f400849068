package com.fenlavo.majiabao.moments.bean;

import cn.fenlavo.qfhx.MultiItemEntity;

/** A tile of the publish grid: item type 0 is an uploaded image, 1 the add tile. */
public class PhotoItemBean implements MultiItemEntity {
    private String image_url;
    private int itemType;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
