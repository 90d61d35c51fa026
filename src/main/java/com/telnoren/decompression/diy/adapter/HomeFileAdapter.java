/*
 * Binds HomeFileModel rows to item_home_file and reports row clicks and long clicks to an
 * OnFileActionListener set by the host. An empty count hides the description text. Check marks
 * work in two modes: with selectMode on, a tap makes that item the only selection and redraws the
 * whole list; with it off, a tap toggles the item in a multi-selection, but only while a listener
 * is set. clearSelection empties the selection and redraws every row.
 */
package com.telnoren.decompression.diy.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.entity.HomeFileModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFileAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {

    /**
     * When true, check taps replace the selection with one item instead of toggling it.
     */
    private boolean selectMode = false;
    /**
     * Live selection returned by getSelectedItems; contains and remove here depend on
     * HomeFileModel equality.
     */
    private final ArrayList<HomeFileModel> selectedItems = new ArrayList<>();

    public HomeFileAdapter(List<HomeFileModel> list) {
        super(R.layout.item_home_file,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeFileModel item) {
        //文件名
        helper.setText(R.id.tv_item_home_file_name,item.getFileName());
        //时间
        helper.setText(R.id.tv_item_home_file_time,item.getTime());
        //文件icon
        ImageView fileIcon = helper.getView(R.id.iv_item_home_file);
        // Flag 2 (picture) rows show the file itself through Glide; all others use a fixed icon resource.
        if(item.getFlag()!=2){
            fileIcon.setImageResource(item.getIcon());
        }else {
            Glide.with(getContext()).load(item.getFile()).placeholder(R.color.default_bg).apply(new RequestOptions().centerCrop()).into(fileIcon);
        }
        TextView tvCount = helper.getView(R.id.tv_item_home_file_des);
        if (TextUtils.isEmpty(item.getCount())) {
            tvCount.setVisibility(View.GONE);
        }else {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(item.getCount());
        }
        //选择状态
        ImageView check = helper.getView(R.id.iv_item_home_file_check);
        check.setVisibility(View.VISIBLE);
        // Drawn from selectedItems so a recycled view never keeps the mark of the row it showed
        // before.
        check.setImageLevel(selectedItems.contains(item) ?2:1);

        // Listeners are attached again on each bind so every lambda captures the item now bound to
        // this view.
        helper.getView(R.id.ll_item_home_file).setOnClickListener(view -> onItemClicked(item, view));
        helper.getView(R.id.iv_item_home_file_check).setOnClickListener(view -> onCheckClicked(item, check, view));
        helper.getView(R.id.ll_item_home_file).setOnLongClickListener(view -> onItemLongClicked(item, view));
    }

    private void onItemClicked(HomeFileModel item, View view) {
        if(listener!=null){
            // The position is looked up from the item at click time, not captured at bind, so it
            // follows later inserts or removals.
            listener.onItemClick(item, getItemPosition(item));
        }
    }

    private boolean onItemLongClicked(HomeFileModel item, View view) {
        if(listener!=null){
            listener.onItemLongClick(item, getItemPosition(item));
        }
        // A handled long click is consumed, so lifting the finger does not also click the row.
        return listener != null;
    }

    private void onCheckClicked(HomeFileModel item, ImageView check, View view) {
        // Single-choice path: the old selection is dropped and the whole list is rebound, since
        // the row marked before may be anywhere.
        if(selectMode){
            selectedItems.clear();
            selectedItems.add(item);
            notifyDataSetChanged();
        }else {
            // With no listener set, the tap does nothing in multi-select mode and the mark stays
            // as drawn.
            if(listener!=null){
                // Level 1 flips to 2 and adds the item; any other level flips to 1 and removes it.
                int level = check.getDrawable().getLevel();
                int done = level == 1 ? 2:1;
                check.setImageLevel(done);
                if(done==2){
                    selectedItems.add(item);
                }else {
                    selectedItems.remove(item);
                }
            }
        }
    }

    /**
     * Callbacks for row taps; each position comes from getItemPosition at the moment of the event.
     */
    public interface OnFileActionListener {
        void onItemClick(HomeFileModel item, int position);
        void onItemLongClick(HomeFileModel item, int position);
    }

    private OnFileActionListener listener;

    public ArrayList<HomeFileModel> getSelectedItems() {
        return selectedItems;
    }

    public void setListener(OnFileActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void clearSelection(){
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
