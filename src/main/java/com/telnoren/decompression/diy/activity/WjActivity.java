/*
 * Shows a document picker: a top bar with a back button over a tab strip bound to a ViewPager of
 * six FileListFragment pages, each built with a different integer argument and titled 全部, Word,
 * Excel, PPT, PDF or TXT. initViews sets up the bar, then setupPager installs the adapter and
 * links the tabs. findViewCached serves every view lookup from a per-activity map. An Acfinish
 * event delivered to acClose closes the screen.
 */
package com.telnoren.decompression.diy.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.telnoren.decompression.diy.R;
import com.telnoren.decompression.diy.ViewIds;
import com.telnoren.decompression.diy.base.BaseActivity;
import com.telnoren.decompression.diy.entity.Acfinish;
import com.telnoren.decompression.diy.fragment.FileListFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentPagerAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class WjActivity extends BaseActivity {
   /**
    * Lazily created map from view id to the view found for it; only findViewCached reads or writes
    * it.
    */
   private HashMap viewCache;

   private final void setupPager() {
      QMUIFragmentPagerAdapter adapter = new QMUIFragmentPagerAdapter(this.getSupportFragmentManager()) {
         @Override
         public int getCount() {
            // Must agree with the cases in createFragment and getPageTitle, where positions 0 to 5
            // map to six pages.
            return 6;
         }

         @Override
         public QMUIFragment createFragment(int position) {
            // Maps page position to the FileListFragment argument: 0→0, 1→3, 2→4, 3→5, 4→6, and
            // the default branch gives 5→7.
            switch(position) {
               case 0:
                  return new FileListFragment(0);
               case 1:
                  return new FileListFragment(3);
               case 2:
                  return new FileListFragment(4);
               case 3:
                  return new FileListFragment(5);
               case 4:
                  return new FileListFragment(6);
               default:
                  return new FileListFragment(7);
            }
         }

         @Override
         public CharSequence getPageTitle(int position) {
            String title;
            switch(position) {
               case 0:
                  title = "全部";
                  break;
               case 1:
                  title = "Word";
                  break;
               case 2:
                  title = "Excel";
                  break;
               case 3:
                  title = "PPT";
                  break;
               case 4:
                  title = "PDF";
                  break;
               default:
                  title = "TXT";
            }

            return title;
         }
      };
      ((ViewPager)this.findViewCached(ViewIds.viewPager)).setAdapter(adapter);
      ((QMUITabSegment)this.findViewCached(ViewIds.tabSegment)).setupWithViewPager((ViewPager)this.findViewCached(ViewIds.viewPager));
      this.initStatusBar();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_wj;
   }

   @Override
   protected void initViews() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).setTitle("选择文档");
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            WjActivity.this.onBackPressed();
         }
      });
      this.setupPager();
      this.initStatusBar();
   }

   // Looks up a view once and caches it by id.
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      // A null result is stored too, but get returns null for it again, so a missing id is looked
      // up anew on every call.
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Runs on the main thread, so finish() is called there whichever thread posted the Acfinish
    * event.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void acClose(Acfinish event) {
      this.finish();
   }
}
