/*
 * Renders the moments feed, where each row shows the poster's avatar, name, id, sex and age, the
 * post text and time, a like button, a comment count, an image grid and the comment list. convert
 * fills the header fields and then builds two nested lists per row. One is an ImageAdapter grid
 * whose taps open PhotoPreviewActivity; the other is a CommentExmineAdapter that is remembered by
 * row position. setUpdateItemComment uses that map to append a new comment without rebinding the
 * row. The other public helpers change like or comment-count data and redraw one row.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.social.PhotoPreviewActivity;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MomentsAdapter extends BaseQuickAdapter<MomentsListBean.ListBean, BaseViewHolder> {
    /**
     * Maps a row's layout position to the comment adapter created at that row's latest bind. A
     * later bind at the same position replaces the entry, and LinkedHashMap keeps insertion order
     * when iterating.
     */
    private HashMap<Integer, CommentExmineAdapter> hashMap = new LinkedHashMap<>();

    public MomentsAdapter() {
        super(R.layout.caise_moments_list_item);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean item) {
        // Report is made visible on every bind. Below, it is registered for child clicks along
        // with follow, comments and the avatar.
        helper.getView(R.id.tv_report).setVisibility(View.VISIBLE);

        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.iv_head));
        helper.setText(R.id.tv_name, item.getNickname());
        helper.setText(R.id.tv_id, mContext.getString(R.string.id_text, item.getUid()));
        if (item.getSex().equals("1")) {
            helper.setImageResource(R.id.iv_sex, R.mipmap.icon_man_mj);
        } else {
            helper.setImageResource(R.id.iv_sex, R.mipmap.icon_woman_mj);
        }
        // Age gets the 岁 suffix, so 23 is shown as "23岁".
        helper.setText(R.id.tv_age, item.getAge() + "岁");
        helper.addOnClickListener(R.id.tv_follow);
        helper.addOnClickListener(R.id.tv_comments);
        TextView tvGood = (TextView) helper.getView(R.id.tv_follow);
        helper.addOnClickListener(R.id.tv_report);
        helper.addOnClickListener(R.id.iv_head);
        helper.setText(R.id.tv_time, item.getCreate_at());
        // A count above zero is shown as the number; an empty, null, zero or negative count shows
        // the word 评论. For example, "3" shows 3 and "0" shows 评论.
        if (!TextUtils.isEmpty(item.getComment_num())) {
            if (Integer.parseInt(item.getComment_num()) > 0) {
                helper.setText(R.id.tv_comments, item.getComment_num());
            } else {
                helper.setText(R.id.tv_comments, "评论");
            }
        } else {
            helper.setText(R.id.tv_comments, "评论");
        }
        helper.setText(R.id.tv_content, item.getContent());
        // is_love "0" means not liked and shows the outline icon with the label 赞. Any other value
        // shows the filled icon with the like count in place of the label.
        if (item.getIs_love().equals("0")) {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.caise_follow_n)
                    , null, null, null);
            tvGood.setCompoundDrawablePadding(2);
            tvGood.setText("赞");
        } else {
            tvGood.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.caise_follow_p)
                    , null, null, null);
            tvGood.setCompoundDrawablePadding(2);
            tvGood.setText(item.getLove_count());
        }
        setImageRecycerList(helper, item);
        setMommentRecyclerList(helper, item);
    }

    @SuppressLint("LongLogTag")
    private void setMommentRecyclerList(BaseViewHolder helper, MomentsListBean.ListBean item) {
        // The key is the row's layout position at bind time, which is what setUpdateItemComment
        // later compares against.
        int layoutPosition = helper.getLayoutPosition();
        RecyclerView recyclerViewComment = (RecyclerView) helper.getView(R.id.comments_rv);
        recyclerViewComment.setLayoutManager(new LinearLayoutManager(mContext));
        // A new adapter on each bind, so a recycled row starts from this item's own comment list.
        final CommentExmineAdapter mAdapter = new CommentExmineAdapter();
        hashMap.put(layoutPosition, mAdapter);
        recyclerViewComment.setAdapter(mAdapter);
        mAdapter.setNewData(item.getComment());
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ((MomentsListBean.ListBean.CommentBean) (adapter.getData().get(position))).getId();
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void setUpdateItemComment(int mClickPosition, MomentsListBean.ListBean.CommentBean commentBean) {
        // Walks every entry and appends the comment to the adapter whose key equals the clicked
        // position, unboxing the key for the comparison. At most one entry can match because put
        // replaces earlier keys. If nothing matches, nothing is added.
        Iterator<Map.Entry<Integer, CommentExmineAdapter>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CommentExmineAdapter> next =
                    iterator.next();
            if (next.getKey() == mClickPosition) {
                CommentExmineAdapter value = next.getValue();
                value.addData(commentBean);
            }
        }
    }

    private void setImageRecycerList(BaseViewHolder helper, MomentsListBean.ListBean item) {
        RecyclerView imageList = (RecyclerView) helper.getView(R.id.image_rv);
        ImageAdapter imageAdapter = new ImageAdapter();
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 3);
        imageList.setLayoutManager(linearLayoutManager);
        imageAdapter.bindToRecyclerView(imageList);
        imageList.setAdapter(imageAdapter);
        imageAdapter.setNewData(item.getImgs());
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped index and this row's full image list go to browserPhoto, so the
                // preview opens on the same image.
                browserPhoto(position, item.getImgs());
            }
        });

    }

    /**
     * 查看大图
     */
    private void browserPhoto(int position, List<String> imgUrls) {
        Intent browserPhotoIntent = new Intent(mContext, PhotoPreviewActivity.class);
        ArrayList<String> photoUrls = new ArrayList<>();
        for (int i = 0; i < imgUrls.size(); i++) {
            photoUrls.add(imgUrls.get(i));
        }
        // PhotoPreviewActivity reads "photo_urls" (a serializable list) and "position".
        browserPhotoIntent.putExtra("photo_urls", photoUrls);
        browserPhotoIntent.putExtra("position", position);
        mContext.startActivity(browserPhotoIntent);
    }

    public void setClearMap() {
        hashMap.clear();
        hashMap = null;
    }

    /**
     * Stores the new like flag and count on the row at position; on redraw, convert picks the icon
     * and text from them.
     */
    public void setIsLoveChange(MomentsAdapter adapter, int position, String isLove, String loveCount) {
        adapter.getData().get(position).setIs_love(isLove);
        adapter.getData().get(position).setLove_count(loveCount);
        notifyItemChanged(position);

    }

    /**
     * Raises the row's comment count by one and redraws it; for example, "2" becomes "3", and a
     * row at "0" changes from 评论 to 1.
     */
    public void setUpdateItemCommentNum(MomentsAdapter adapter, int position) {

        int commentNum = Integer.parseInt(adapter.getData().get(position).getComment_num());
        commentNum = commentNum + 1;
        adapter.getData().get(position).setComment_num(commentNum + "");
        notifyItemChanged(position);

    }
}
