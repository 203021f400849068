package cn.fenlavo.qfhx;

/** An item of a MultiItemAdapter: its type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
