/*
 * Image picker screen: it loads device images into a three-column grid, and the confirm button
 * hands the selected paths to YsActivity. Loading starts after the views are wired, with a loading
 * indicator that the MediaLoader callback clears once the adapter has its list. Selected paths are
 * packed into one string plus a count and the first file's parent folder. An Acfinish event closes
 * the screen.
 */
package com.telnoren.decompression.diy.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.base.BaseActivity;
import com.telnoren.decompression.diy.adapter.PictureAdapter;
import com.telnoren.decompression.diy.entity.Acfinish;
import com.telnoren.decompression.diy.entity.MediaModel;
import com.telnoren.decompression.diy.util.MediaLoader;
import com.telnoren.decompression.diy.util.PathUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class PicActivity extends BaseActivity {
    /**
     * Lazily created map from view id to view, filled by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Starts with an empty list so the grid can be attached before images are loaded.
     */
    private PictureAdapter adapter = new PictureAdapter(new ArrayList<MediaModel>());

    /**
     * Static helper the loader callback uses to hide the indicator shown in loadMedia.
     */
    public static final void dismissProgress(PicActivity activity) {
        activity.hideLoading();
    }

    /**
     * The indicator stays up until MediaLoader calls back; the list is replaced and then the
     * indicator is hidden.
     */
    private final void loadMedia() {
        showLoading("加载中");
        MediaLoader.loadImages(this, new MediaLoader.MediaLoadCallback() {
            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> arrayList) {

                getAdapter().setList(arrayList);
                dismissProgress(PicActivity.this);

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sp;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("选择图片");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerMine);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setAdapter(adapter);
 
        ((QMUIAlphaImageButton) findCachedView(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Selection is read from the adapter at click time, so it reflects the user's
                // current picks.
                ArrayList<MediaModel> list = getAdapter().getSelectedItems();
                if (list != null && list.size() != 0) {
                    // Selected paths joined with "' '"
                    String str = "";
                    // For picks a.jpg then b.jpg the loop yields a.jpg' 'b.jpg; if the first path
                    // is empty, the next one is taken with no separator.
                    for (MediaModel model : list) {
                        if (TextUtils.isEmpty(str)) {
                            str = model.getPath();
                        } else {
                            str = str + "' '" + model.getPath();
                        }
                    }
                    // Extras are path (joined string), size (number of picks) and savepath (parent
                    // folder of the first pick only).
                    Class<YsActivity> c = YsActivity.class;
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(PicActivity.this, c, new Pair[]{TuplesKt.to("path", str),
                            TuplesKt.to("size", Integer.valueOf(list.size())),
                            TuplesKt.to("savepath", PathUtils.getParentPath(list.get(0).getPath()))});

                    return;
                }
                // Reached only when nothing is selected; the screen stays open.
                Toast makeText = Toast
                        .makeText(PicActivity.this, "请先选择", Toast.LENGTH_SHORT);
                makeText.show();
            }
        });
        // Media loading runs after the adapter is attached so setList updates a visible grid.
        loadMedia();
        showAd();
    }

    /**
     * Same lookup cache as the other screens; a null result is stored and retried next time.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
    public final PictureAdapter getAdapter() {
        return adapter;
    }

    /**
     * Closes this picker on the main thread whenever an Acfinish event is delivered to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void acClose(Acfinish event) {
        finish();
    }
}
