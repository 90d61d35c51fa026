/*
 * Lists MediaModel entries in item_yp with the name, the duration in the size slot and the file
 * time from the path, plus a check mark per row that toggles the item in a multi-selection. Each
 * bind redraws the mark from selectedItems, and onCheckClicked keeps the drawn level and the list
 * in agreement. getSelectedItems returns that same list.
 */
package com.telnoren.decompression.diy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.entity.MediaModel;
import com.telnoren.decompression.diy.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public MediaAdapter(List<MediaModel> list) {
        super(R.layout.item_yp, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        helper.setText(R.id.tv_name,item.getName());
        // In this layout the duration string fills the tv_size view.
        helper.setText(R.id.tv_size,item.getDuration());
        helper.setText(R.id.tv_time, FileUtils.getFileTime(item.getPath()));
        //选择状态
        ImageView check = helper.getView(R.id.iv_item_home_file_check);
        check.setVisibility(View.VISIBLE);
        check.setImageLevel(selectedItems.contains(item)?2:1);
        // Rebinding replaces the click listener so it refers to the item this view now shows.
        helper.getView(R.id.iv_item_home_file_check).setOnClickListener(view -> onCheckClicked(check, item, view));
    }

    private void onCheckClicked(ImageView check, MediaModel item, View view) {
        // Reads the drawn state, not the list: level 1 becomes 2 and adds the item, and any other
        // level becomes 1 and removes it.
        int level = check.getDrawable().getLevel();
        int done = level == 1 ? 2:1;
        check.setImageLevel(done);
        if (done == 2) {
            selectedItems.add(item);
        }else {
            selectedItems.remove(item);
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }
}
