/*
 * Shows MediaModel images in item_pic through Glide, with a check mark per cell that a tap
 * anywhere on the cell toggles. Each bind draws the mark from selectedItems and replaces the
 * cell's click listener, and each tap flips the drawn level and adds or removes the item so the
 * list and mark match. getSelectedItems exposes that list.
 */
package com.telnoren.decompression.diy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public PictureAdapter(List<MediaModel> list) {
        super(R.layout.item_pic, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        ImageView imageView = helper.getView(R.id.iv);
        Glide.with(getContext()).load(item.getPath()).into(imageView);
        //选择状态
        ImageView check = helper.getView(R.id.iv_item_home_file_check);
        check.setVisibility(View.VISIBLE);
        check.setImageLevel(selectedItems.contains(item) ? 2 : 1);

        // A new anonymous listener on each bind keeps the tap tied to the item now shown in this
        // recycled view.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level 1 turns into 2 and adds the item; any other level turns into 1 and removes
                // it.
                int level = check.getDrawable().getLevel();
                int done = level == 1 ? 2 : 1;
                check.setImageLevel(done);
                if (done == 2) {
                    selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
            }
        });
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }


}
