/*
 * Puts each String item straight into tv_number of item_xintiao_mj, with no formatting and no
 * click targets.
 */
package com.fenlavo.majiabao.home.adapter;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;

import com.fenlavo.majiabao.R;

public class XintiaoAdapter  extends BaseQuickAdapter<String, BaseViewHolder> {


    public XintiaoAdapter() {
        super(R.layout.item_xintiao_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_number,item);
    }
}
