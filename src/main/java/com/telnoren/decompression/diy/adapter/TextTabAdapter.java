/*
 * Renders text tabs in item_ysgs, where the row at selectedPosition gets the selected background
 * and white text and every other row the unselected look. setSelectedPosition stores the new index
 * and rebinds every row, so both the old and the new tab redraw.
 */
package com.telnoren.decompression.diy.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;

import java.util.List;

public class TextTabAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0, so the first tab shows as selected before any call.
     */
    private int selectedPosition = 0;

    public TextTabAdapter(List<String> list) {
        super(R.layout.item_ysgs, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);

        int textColor;

        if(helper.getAdapterPosition()==selectedPosition){
            helper.setImageResource(R.id.iv_bg, R.mipmap.select_s);
            textColor = R.color.white;
        }else {
            //未选中
            helper.setImageResource(R.id.iv_bg, R.mipmap.select_u);
            textColor = R.color.color25;
        }
        // The color is a resource id, which setTextColorRes resolves, not a raw color value.
        helper.setTextColorRes(R.id.tv_name, textColor);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }
}
