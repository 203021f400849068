package cn.fenlavo.qfhx;

/** One title of a tab strip; a View that the strip tells when its page is (de)selected. */
public interface PagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
