/*
 * Grid picker for MediaModel items that acts as its own item click listener and caps the selection
 * at maxCount. Each tap either removes an item already picked or adds a new one. With maxCount 1 a
 * new pick replaces the old one, while at a higher limit a full selection rejects the pick and
 * calls OnLimitListener. Only changed rows are rebound, and convert redraws the thumbnail, check
 * box and duration label from the item flag and selectedItems.
 */
package com.telnoren.decompression.diy.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    /**
     * Largest selection allowed; a value of 1 turns adding into replacing.
     */
    private final int maxCount;

    public MediaPickerAdapter(List<MediaModel> list, int maxCount) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
    }

    /**
     * Starts with the given models preselected; their elements are added into selectedItems, so
     * later changes to the passed list do not reach it.
     */
    public MediaPickerAdapter(List<MediaModel> list, int maxCount, ArrayList<MediaModel> model) {
        super(R.layout.item_picker_media, list);
        setOnItemClickListener(this);
        this.maxCount = maxCount;
        this.selectedItems.clear();
        this.selectedItems.addAll(model);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv2 = helper.getView(R.id.qiv2_item);
        // Flag 1 shows a fixed audio icon, centred; every other flag loads a thumbnail from the
        // path, cropped to fill.
        if (item.getFlag() == 1) {
            qiv2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qiv2.setImageResource(R.drawable.icon_audio);
        } else {
            qiv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(item.getPath()).into(qiv2);
        }
        CheckBox cb = helper.getView(R.id.cb_item);
        cb.clearFocus();
        // The checked state comes from selectedItems, so a recycled check box does not carry
        // another row's state.
        cb.setChecked(selectedItems.contains(item));

        TextView textView = helper.getView(R.id.tv_item);
        // Flag 0 hides the duration label, and every other flag shows it.
        if (item.getFlag() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.getDuration());
        }

    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        MediaModel item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            // Example with maxCount 1: picking B while A is chosen clears A and rebinds A's row,
            // then adds B and rebinds B's row.
            if (maxCount == 1 && selectedItems.size() == maxCount) {
                int oldIndex = getItemPosition(selectedItems.get(0));
                selectedItems.clear();
                notifyItemChanged(oldIndex);
            } else if (selectedItems.size() == maxCount) {
                if (listener != null) {
                    listener.onLimitReached();
                }
                return;
            }
            selectedItems.add(item);
        }
        // Rebinds only the tapped row.
        notifyItemChanged(position);
    }

    public interface OnLimitListener {
        void onLimitReached();
    }

    private OnLimitListener listener;

    public void setListener(OnLimitListener listener) {
        this.listener = listener;
    }
}
