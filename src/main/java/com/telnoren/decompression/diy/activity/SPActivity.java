/*
 * Video picker screen built like the image picker: videos load into a three-column grid, and the
 * confirm button sends the selected paths to YsActivity. A loading indicator covers the load until
 * the MediaLoader callback fills the adapter. The selection is sent as one joined path string, a
 * count and the parent folder of the first pick. An Acfinish event closes the screen.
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
import com.telnoren.decompression.diy.adapter.SpecialPictureAdapter;
import com.telnoren.decompression.diy.entity.Acfinish;
import com.telnoren.decompression.diy.entity.MediaModel;
import com.telnoren.decompression.diy.util.MediaLoader;
import com.telnoren.decompression.diy.util.PathUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SPActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_spactivity;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setTitle("选择视频");
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.recyclerMine);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The adapter field is set during construction, even though it is declared further down,
        // so it is ready here.
        recyclerView.setAdapter(adapter);


        ((QMUIAlphaImageButton) findCachedView(ViewIds.confirmButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View it) {
                ArrayList<MediaModel> list = getAdapter().getSelectedItems();
                // An empty or null selection falls through to the toast and nothing is launched.
                if (list != null && list.size() != 0) {
                    // Selected paths joined with "' '"
                    String str = "";
                    // For picks a.mp4 then b.mp4 the result is a.mp4' 'b.mp4; an empty first path
                    // makes the next path start the string with no separator.
                    for (MediaModel model : list) {
                        if (TextUtils.isEmpty(str)) {
                            str = model.getPath();
                        } else {
                            str = str + "' '" + model.getPath();
                        }
                    }
                    // Extras: path is the joined string, size the number of picks, savepath the
                    // parent folder of the first pick only.
                    Class<YsActivity> c = YsActivity.class;
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(SPActivity.this, c, new Pair[]{kotlin.TuplesKt.to("path", str),
                            kotlin.TuplesKt.to("size", Integer.valueOf(list.size())),
                            kotlin.TuplesKt.to("savepath", PathUtils.getParentPath(list.get(0).getPath()))});

                    return;
                }
                Toast makeText = Toast
                        .makeText(SPActivity.this, "请先选择", Toast.LENGTH_SHORT);
                makeText.show();
            }
        });
        loadMedia();
        showAd();
    }

    /**
     * Shows the indicator, then MediaLoader's callback replaces the list and hides it.
     */
    private final void loadMedia() {
        showLoading("加载中");
        MediaLoader.loadVideos(this, new MediaLoader.MediaLoadCallback() {

            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> arrayList) {

                getAdapter().setList(arrayList);
                dismissProgress(SPActivity.this);

            }
        });
    }


    /**
     * Starts empty so the grid can be attached before videos arrive.
     */
    private SpecialPictureAdapter adapter = new SpecialPictureAdapter(new ArrayList<MediaModel>());

    /**
     * Static helper the loader callback uses to hide the loading indicator.
     */
    public static final void dismissProgress(SPActivity activity) {
        activity.hideLoading();
    }

    public final SpecialPictureAdapter getAdapter() {
        return adapter;
    }

    /**
     * Closes this picker on the main thread when an Acfinish event is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void acClose(Acfinish event) {
        finish();
    }

    private HashMap viewCache;

    /**
     * Lazily built id-to-view cache; a missing view is stored as null and looked up again on the
     * next call.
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

}
