/*
 * Lets the user pick audio files from a list and hands them to YsActivity for compression.
 * initViews sets up the top bar and a linear RecyclerView backed by mediaAdapter, wires the add
 * button, then calls loadMedia. loadMedia shows a loading dialog while MediaLoader fills the
 * adapter, and the callback hides it. The add button packs the selected items into intent extras
 * and starts YsActivity, or shows a toast when nothing is selected. acClose finishes the screen
 * when an Acfinish event arrives.
 */
package com.telnoren.decompression.diy.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.adapter.MediaAdapter;
import com.telnoren.decompression.diy.base.BaseActivity;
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
import org.jetbrains.anko.internals.AnkoInternals;

public final class YPActivity extends BaseActivity {
   private HashMap viewCache;
   /**
    * Starts with an empty list so the RecyclerView has an adapter before loading completes;
    * loadMedia later replaces its data.
    */
   private MediaAdapter mediaAdapter = new MediaAdapter(new ArrayList<>());

   /**
    * Static wrapper so the anonymous callback in loadMedia can hide the loading dialog.
    */
   public static final void dismissProgress(YPActivity activity) {
      activity.hideLoading();
   }

   private final void loadMedia() {
      this.showLoading("加载中");
      MediaLoader.load(this, new MediaLoader.MediaLoadCallback() {
         @Override
         public final void onMediaLoaded(ArrayList<MediaModel> list) {
            // setNewData swaps in the loaded list, and then the dialog opened at the start of
            // loadMedia is closed.
            YPActivity.this.getMediaAdapter().setNewData(list);
            YPActivity.dismissProgress(YPActivity.this);
         }
      });
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_ypactivity;
   }

   @Override
   protected void initViews() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setTitle("选择音频");
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            YPActivity.this.onBackPressed();
         }
      });
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recyclerMine);
      recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
      recyclerView.setAdapter(this.mediaAdapter);
      ((QMUIAlphaImageButton)this.findViewCached(ViewIds.addButton)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ArrayList<MediaModel> checkModels = YPActivity.this.getMediaAdapter().getSelectedItems();
            if (checkModels != null && checkModels.size() != 0) {
               // Paths are joined with quote-space-quote so each becomes its own quoted argument
               String path = "";
               // The first path is taken as is, and each later one is appended after the
               // separator; for paths a, b, c this yields a' 'b' 'c.
               for (MediaModel mediaModel : checkModels) {
                  if (TextUtils.isEmpty(path)) {
                     path = mediaModel.getPath();
                     continue;
                  }
                  path = path + "' '" + mediaModel.getPath();
               }

               // YsActivity reads these three extras: the joined paths, the selection count, and
               // the folder holding the first selected file, which becomes the default save
               // location.
               Pair[] params = new Pair[]{TuplesKt.to("path", path), TuplesKt.to("size", checkModels.size()), TuplesKt.to("savepath", PathUtils.getParentPath(checkModels.get(0).getPath()))};
               AnkoInternals.internalStartActivity(YPActivity.this, YsActivity.class, params);
            } else {
               Toast toast = Toast.makeText(YPActivity.this, "请先选择", Toast.LENGTH_SHORT);
               toast.show();
            }
         }
      });
      // Loading starts after the adapter is attached, so the callback's data lands in a list that
      // is already on screen.
      this.loadMedia();
      this.initStatusBar();
   }

   // Looks up a view once and caches it by id.
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public final MediaAdapter getMediaAdapter() {
      return this.mediaAdapter;
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void acClose(Acfinish event) {
      this.finish();
   }
}
