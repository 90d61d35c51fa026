/*
 * Shows the files that FileRepository.queryByType(2) returns and lets the user pick one to open in
 * JywjActivity. loadFiles runs the query on a worker thread, then on the UI thread it hands the
 * result to the adapter and hides the loading view. A row tap opens a yes/no dialog, and only "是"
 * reads that row's path and starts JywjActivity with it. An Acfinish event delivered through
 * EventBus on the main thread finishes the activity.
 */
package com.telnoren.decompression.diy.activity

import android.util.Log
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.App
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.ViewIds
import com.telnoren.decompression.diy.base.BaseActivity
import com.telnoren.decompression.diy.adapter.SelectedFileAdapter
import com.telnoren.decompression.diy.entity.Acfinish
import com.telnoren.decompression.diy.entity.FileBean
import com.telnoren.decompression.diy.util.FileRepository
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import java.util.ArrayList
import kotlin.concurrent.thread

class YsblistActivity : BaseActivity() {
    var path = ""
    /**
     * loadFiles replaces this list. The click handler indexes it with the adapter position, so it
     * relies on this being the list last passed to the adapter.
     */
    var fileList = ArrayList<FileBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_ysblist
    }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).setTitle("压缩文件列表")
        findViewById<QMUITopBarLayout>(ViewIds.topbar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(ViewIds.recycler_mine).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(ViewIds.recycler_mine).setAdapter(adapter)
        adapter.setOnItemClickListener { adapter, view, position ->
            val normalDialog =
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(mActivity)
            normalDialog.setMessage("是否需要解压此文件？")
            normalDialog.addAction("否") { dialog, index ->
                dialog.dismiss()
            }
            normalDialog.addAction("是") { dialog, index ->
                dialog.dismiss()
                // The path is read only once the user confirms, using the position captured when
                // the row was tapped.
                path = fileList[position].path

                startActivity<JywjActivity>("path" to path)

            }
            normalDialog.show()
        }
        // The adapter is attached before loading starts, so the result can be shown as soon as the
        // worker thread posts it back.
        loadFiles()

        initStatusBar()
        showBanner(findViewById<FrameLayout>(ViewIds.fl_banner));
    }

    private fun loadFiles() {
        showLoading("加载中")
        thread {
            // The cast requires the repository to return an ArrayList instance.
            fileList = FileRepository.getInstance(App.getContext())
                .queryByType(2) as ArrayList<FileBean>
            // The adapter and the loading view are touched only here on the UI thread, never from
            // the worker thread.
            runOnUiThread {
                Log.i("8899", "loadwj: " + fileList.size)
                adapter.setList(fileList)
                hideLoading()
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun acClose(acfinish: Acfinish?) {
        finish()
    }

    /**
     * This is a property initializer, so it runs during construction, before initViews uses the
     * adapter.
     */
    val adapter: SelectedFileAdapter = SelectedFileAdapter(ArrayList())

}
