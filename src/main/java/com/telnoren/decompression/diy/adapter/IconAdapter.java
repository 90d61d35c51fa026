/*
 * Shows a list of drawable resource ids, each row setting its one image from the id it holds.
 */
package com.telnoren.decompression.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;

import java.util.List;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    public IconAdapter(List<Integer> list) {
        super(R.layout.login_item_mine, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // Each Integer is passed straight through as the resource id for iv_item.
        helper.setImageResource(R.id.iv_item, item);
    }
}
