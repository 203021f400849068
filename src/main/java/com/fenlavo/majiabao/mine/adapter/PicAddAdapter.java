/*
 * Backs a picture picker: each path in the caller's list shows as a thumbnail with a delete
 * button, plus a trailing add cell while fewer than maxCount pictures exist. Taps on add and
 * delete are only forwarded to the registered OnClickListener; the adapter itself never changes
 * the list.
 */
package com.fenlavo.majiabao.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;

import java.util.List;

public class PicAddAdapter extends BaseAdapter {

    private Context context;

    private List<String> list;
    private LayoutInflater inflater;

    private OnClickListener clickListener;

    /**
     * Cell limit, 3 unless setMaxCount changes it; it caps both the thumbnails and the add cell.
     */
    private int maxCount = 3;

    public PicAddAdapter(Context context, List<String> list) {
        this.context = context;
        // Keeps the caller's list reference, so getCount and getView read that list's current
        // contents.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (list != null && list.size() < maxCount) {
            return list.size() + 1;
        } else if (list != null && list.size() >= maxCount) {
            return maxCount;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Views are reused, and listeners are attached once per inflated view, so each bind
        // refreshes only the stored position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mj_pic_add_rv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setPosition(i);

        // A cell shows a thumbnail when the list already fills every cell (no add cell) or when it
        // is not the last cell; otherwise it is the add cell. With 2 paths, cells 0 and 1 are
        // pictures and cell 2 is add.
        if (getCount() <= list.size() || i != getCount() - 1) {
            holder.imgAdd.setVisibility(View.GONE);
            holder.imgDelete.setVisibility(View.VISIBLE);
            holder.imgPic.setVisibility(View.VISIBLE);
            Glide.with(context).load(list.get(i)).into(holder.imgPic);
        } else {
            holder.imgAdd.setVisibility(View.VISIBLE);
            holder.imgDelete.setVisibility(View.GONE);
            holder.imgPic.setVisibility(View.GONE);
        }


        return convertView;
    }

    class ViewHolder {

        ImageView imgPic;
        ImageView imgDelete;
        ImageView imgAdd;
        /**
         * Updated on every bind so that a reused view reports its current cell to delete.
         */
        private int position;

        public ViewHolder(View view) {
            imgPic = (ImageView) view.findViewById(R.id.pic_img);
            imgDelete = (ImageView) view.findViewById(R.id.delete_img);
            imgAdd = (ImageView) view.findViewById(R.id.add_img);

            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener registered, taps on add and delete are ignored.
                    if (clickListener != null) {
                        clickListener.add();
                    }
                }
            });

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.delete(position);
                    }
                }
            });

        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickListener {

        void add();

        void delete(int position);
    }

    /**
     * Only stores the limit; the grid reflects it the next time counts and views are read.
     */
    public void setMaxCount(int i) {
        this.maxCount = i;
    }

}
