/*
 * Picks each row's layout from its item's type: subclasses register type-to-layout pairs in their
 * constructor, then getDefItemViewType reports the item's type and getLayoutId looks up its
 * layout.
 */
package cn.fenlavo.qfhx;

import android.util.SparseIntArray;

import java.util.List;

/** BaseQuickAdapter with one row layout per item type (MultiItemEntity.getItemType). */
public abstract class MultiItemAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        // An unregistered type gets 0 from SparseIntArray, not a layout.
        return layouts.get(viewType);
    }
}
