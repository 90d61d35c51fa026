/*
 * Binds ChangeModel rows to item_home, filling the name, size and time from the file at each
 * item's path and choosing an icon from the type code FileUtils reports for that path. The check
 * mark is always shown and is drawn at level 2 only for the row whose adapter position equals
 * selectedPosition.
 */
package com.telnoren.decompression.diy.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.entity.ChangeModel;
import com.telnoren.decompression.diy.util.FileUtils;

import java.util.List;

public class ChangeModelAdapter extends BaseQuickAdapter<ChangeModel, BaseViewHolder> {

    /**
     * Starts at -1, which matches no adapter position, so every check mark begins at level 1.
     */
    private int selectedPosition = -1;

    public ChangeModelAdapter(List<ChangeModel> list) {
        super(R.layout.item_home,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChangeModel item) {
        //判断文件是否存在
        if(!FileUtils.isFileExist(item.getPath())){
            // The item is deleted when nothing exists at its path, but binding goes on with the
            // same item, so the row is still drawn this time.
            item.delete();
        }
        //设置item 文件名
        helper.setText(R.id.tv_name,item.getName());
        //文件大小
        helper.setText(R.id.tv_size,FileUtils.getFileSize(item.getPath()));
        //时间
        helper.setText(R.id.tv_time,FileUtils.getFileTime(item.getPath()));
        //选择状态
        ImageView check = helper.getView(R.id.iv_item_home_file_check);
        ImageView icon = helper.getView(R.id.iv_icon);
        // Codes 1 and 2 each get their own icon, and any other code falls to the default icon.
        switch (FileUtils.getFileType(item.getPath())){
            case 1:
                icon.setImageResource(R.mipmap.icon_wd);
                break;
            case 2:
                icon.setImageResource(R.mipmap.ic_iswj);
                break;
            default:
                icon.setImageResource(R.mipmap.ic_wjj);
                break;
        }
        check.setVisibility(View.VISIBLE);
        // Level 2 marks the selected row and level 1 marks every other row.
        check.setImageLevel(helper.getAdapterPosition()==selectedPosition ?2:1);
    }
}
