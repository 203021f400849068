/*
 * Lists jokes with their text, creation time and a nested image grid, and opens a full-screen
 * preview when a thumbnail is tapped. Each bind builds a fresh ImageAdapter in a three-column grid
 * inside the row. A tap passes the tapped index and that row's whole image list to browserPhoto.
 * The public helpers edit a MomentsAdapter's data in place and redraw one row of it.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.social.PhotoPreviewActivity;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.JokeBean;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class JokeAdapter extends BaseQuickAdapter<JokeBean, BaseViewHolder> {
    private HashMap<Integer, CommentExmineAdapter> hashMap = new LinkedHashMap<>();

    public JokeAdapter() {
        super(R.layout.joke_item);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void convert(BaseViewHolder helper, JokeBean item) {
        helper.setText(R.id.tv_content, item.getContent());
        // Taps on tv_comments are reported through this adapter's child-click handling instead of
        // being handled here.
        helper.addOnClickListener(R.id.tv_comments);
        helper.setText(R.id.tv_time, item.getCreate_at());
        setImageRecycerList(helper, item);
    }

    private void setImageRecycerList(BaseViewHolder helper, JokeBean item) {
        RecyclerView imageList = (RecyclerView) helper.getView(R.id.image_rv);
        // A new child adapter on each bind means a recycled row starts from this joke's images and
        // not the previous item's.
        ImageAdapter imageAdapter = new ImageAdapter();
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        imageList.setLayoutManager(linearLayoutManager);
        imageAdapter.bindToRecyclerView(imageList);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setNewData(item.getImages());
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses the current row's image list, so the index matches the thumbnail that was
                // tapped.
                browserPhoto(position, item.getImages());
            }
        });

    }

    /**
     * 查看大图
     */
    private void browserPhoto(int position, List<String> imgUrls) {
        Intent browserPhotoIntent = new Intent(mContext, PhotoPreviewActivity.class);
        // Copied into an ArrayList because the intent extra needs a serializable list.
        ArrayList<String> photoUrls = new ArrayList<>();
        for (int i = 0; i < imgUrls.size(); i++) {
            photoUrls.add(imgUrls.get(i));
        }
        browserPhotoIntent.putExtra("photo_urls", photoUrls);
        // PhotoPreviewActivity reads "photo_urls" (a serializable list) and "position".
        browserPhotoIntent.putExtra("position", position);
        mContext.startActivity(browserPhotoIntent);
    }

    public void setClearMap() {
        hashMap.clear();
        hashMap = null;
    }

    /**
     * Writes into the given adapter's data at position, then redraws that position in that
     * adapter.
     */
    public void setIsLoveChange(MomentsAdapter adapter, int position, String isLove, String loveCount) {
        adapter.getData().get(position).setIs_love(isLove);
        adapter.getData().get(position).setLove_count(loveCount);
        adapter.notifyItemChanged(position);

    }

    /**
     * Adds one to the stored comment count and redraws that row; for example, "4" becomes "5". A
     * null or non-numeric count makes parseInt throw NumberFormatException.
     */
    public void setUpdateItemCommentNum(MomentsAdapter adapter, int position) {

        int commentNum = Integer.parseInt(adapter.getData().get(position).getComment_num());
        commentNum = commentNum + 1;
        adapter.getData().get(position).setComment_num(commentNum + "");
        adapter.notifyItemChanged(position);

    }
}
