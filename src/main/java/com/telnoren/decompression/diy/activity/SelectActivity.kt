/*
 * Lets the user browse the folders under PathUtils.rootPath and pick one, returning its absolute
 * path as the "path" extra with RESULT_OK. Once all-files access is granted, setupRecyclerView
 * lists the root. Tapping a row descends into it and pushes the row's position onto positionStack.
 * navigateUp is reached from the header, the empty-view button or the back key; it drops the last
 * path segment, rebuilds the list and pops a position to restore the scroll. currentFile must be
 * set before buildFileList runs, and adapter must exist before refreshEmptyView or navigateUp
 * touch it.
 */
package com.telnoren.decompression.diy.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.ViewIds
import com.telnoren.decompression.diy.adapter.HomeFileAdapter
import com.telnoren.decompression.diy.base.BaseActivity
import com.telnoren.decompression.diy.entity.HomeFileModel
import com.telnoren.decompression.diy.util.PathUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.LinkedList
import java.util.Locale

class SelectActivity : BaseActivity() {
    /**
     * Day precision only, so "yyyy-MM-dd" strings sort chronologically as plain text, and folders
     * changed on the same day tie under the time sort.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * 1 falls into the comparator's else branch, so lists are sorted by name.
     */
    private var sortType = 1
    /**
     * Gets one entry per descent, the list position of the tapped folder, popped on the way back
     * up to restore the scroll.
     */
    private val positionStack = LinkedList<Int>()
    private lateinit var currentFile: File
    private lateinit var adapter: HomeFileAdapter
    private var isNavigating = false

    override fun getLayoutId(): Int { return R.layout.activity_select }

    override fun initViews() {
        findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("选择地址")

        findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                finish()
            }
        })
        findViewById<TextView>(ViewIds.tvHomeFolder).text = PathUtils.rootPath
        // A full grant builds the list. A partial grant or a denial replaces the list area with a
        // prompt that opens the system settings page.
        XXPermissions.with(mContext)
                // 权限申请
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                // 设置权限申请结果回调
                .request(object : OnPermissionCallback{
                    override fun onGranted(all: MutableList<String>?, isAll: Boolean) {
                        if (isAll) {
                            setupRecyclerView()
                        } else {
                            showPermissionRequest()
                        }
                    }
                    override fun onDenied(but: MutableList<String>, quick: Boolean) {

                        super.onDenied(but, quick)
                        showPermissionRequest()
                    }
                })

        findViewById<QMUIAlphaTextView>(ViewIds.confirmButton).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // The first selected item's folder path is returned as "path" with RESULT_OK.
                val items = if (::adapter.isInitialized) adapter.selectedItems else null
                // Nothing selected (or no list yet, before all-files access) keeps the screen open and shows a prompt.
                if (items == null || items.size == 0){
                    Toast.makeText(this@SelectActivity,"请先选择",Toast.LENGTH_SHORT).show()
                    return
                }
                // Only the first selected item is used, even if the adapter holds more.
                val intent = Intent()
                intent.putExtra("path",items[0].folderPath)
                setResult(RESULT_OK,intent)
                finish()
            }
        })

        initStatusBar()
        showBanner(findViewById<FrameLayout>(ViewIds.containerLayout))
    }

    override fun onPageShow() {
        super.onPageShow()
        if (XXPermissions.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // The loading state stays only until refreshEmptyView, called at the end of
            // setupRecyclerView, hides it or swaps in the empty text.
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(true, "正在加载", null, null, null)
            // Runs on every page show while access is granted, such as on return from the settings
            // page. Any folder the user had opened is discarded and the list restarts at the root.
            setupRecyclerView()
        }
    }

    /**
     * Lists only the subfolders of currentFile. For children [".git", "Android", "android",
     * "b.txt", "Music"], ".git" is hidden and "Android" is an exact, case-sensitive exclusion.
     * "b.txt" is dropped as a file, leaving "android" and "Music" if both are directories. A
     * missing or non-directory currentFile yields an empty list.
     */
    private fun buildFileList(): List<HomeFileModel> {
        val arrayList = ArrayList<HomeFileModel>()
        if (currentFile.exists()) {
            if (currentFile.isDirectory) {
                // 目录无法读取时直接返回未排序的空列表
                val names = currentFile.list() ?: return arrayList
                for (item in names) {
                    if (!item.startsWith(".") && !"Android".equals(item, ignoreCase = false)) {

                        val file = File("${currentFile.absolutePath}/$item")
                        if (file.exists()) {
                            val fileModel = createFileModel(item, file)

                            if (!fileModel.file.isFile) {
                                arrayList.add(fileModel)
                            }
                        }
                    }
                }
            }
        }
        return sortFileList(arrayList)
    }
    /**
     * For a folder holding 3 entries, count becomes "3项". An unreadable folder gets "0项". flag and
     * icon are set only for non-files, which are the only entries buildFileList keeps.
     */
    private fun createFileModel(item: String, file: File): HomeFileModel {
        val homeFileModel = HomeFileModel()
        homeFileModel.fileName = item
        homeFileModel.file = file
        homeFileModel.folderPath = homeFileModel.file.absolutePath
        homeFileModel.time = dateFormat.format(homeFileModel.file.lastModified())
        val isFile = homeFileModel.file.isFile
        if (!isFile) {
            val list = homeFileModel.file.list()
            homeFileModel.count = ((if (list != null) list.size.toString() else "0") + "项")
            homeFileModel.flag = 0
            homeFileModel.icon = R.mipmap.ic_wjj
        }
        return homeFileModel
    }
    /**
     * Each call restarts at the root with an empty position stack and a fresh select-mode adapter
     * that replaces the previous one.
     */
    private fun setupRecyclerView() {

        currentFile = File(PathUtils.rootPath)
        findViewById<TextView>(ViewIds.tvHomeFolder).text = PathUtils.rootPath
        positionStack.clear()
        adapter = HomeFileAdapter(buildFileList()).apply {
            setSelectMode(true)
        }
        adapter.setListener(object: HomeFileAdapter.OnFileActionListener{
            @SuppressLint("SetTextI18n")
            override fun onItemClick(model: HomeFileModel, position: Int) {
                // Pushed before currentFile changes, so navigateUp can scroll back to this row
                // after returning.
                positionStack.addLast(position)
                findViewById<TextView>(ViewIds.tvHomeFolder).text = "返回上一级\n${model.folderPath}"
                currentFile = model.file
                adapter.setList(buildFileList())
                // Scrolling is skipped when the new folder has no subfolders.
                if (adapter.itemCount > 0) {
                    findViewById<RecyclerView>(ViewIds.recyclerHome).scrollToPosition(0)
                }
                refreshEmptyView()
            }

            override fun onItemLongClick(model: HomeFileModel, position: Int) {

            }

        })
        val linearLayoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(ViewIds.recyclerHome).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(ViewIds.recyclerHome).adapter = adapter

        refreshEmptyView()
        // The header tap is wired here so it only works once a list exists.
        setupBackClick()
    }

    private fun setupBackClick() {
        findViewById<TextView>(ViewIds.tvHomeFolder).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                navigateUp()
            }
        })
    }
    /**
     * A non-empty list hides the empty view. An empty root shows plain text. An empty subfolder
     * also offers a button that goes up one level.
     */
    private fun refreshEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).hide()
            return
        }
        if (currentFile.absolutePath == PathUtils.rootPath) {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(
                "空文件夹", null
            )
        } else {
            findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "空文件夹", null, "返回上级目录", object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                  navigateUp()
                }
            })
        }
    }
    private fun showPermissionRequest() {
        findViewById<QMUIEmptyView>(ViewIds.emptyView).show(false, "未授予相关权限", null, "去授权", object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // After returning from the settings page, onPageShow checks the grant again and
                // builds the list.
                XXPermissions.startPermissionActivity(this@SelectActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        })
    }
    // 排序方式：2 按类型，3 按时间，其余按名称（忽略大小写）
    private fun sortFileList(arrayList: MutableList<HomeFileModel>): List<HomeFileModel> {

        // Collections.sort is stable, so ties keep directory-listing order. Every listed entry has
        // flag 0, so sort type 2 leaves the list as listed.
        Collections.sort(arrayList, object : Comparator<HomeFileModel> {
            override fun compare(o1: HomeFileModel, o2: HomeFileModel): Int {
                var i = 0
                when (sortType) {
                    2 -> {
                        i = o1.flag.compareTo(o2.flag)
                    }
                    3 -> {
                        i = o1.time.compareTo(o2.time)
                    }
                    else -> {
                        // Lower-casing makes "android" sort before "Music", because "android" <
                        // "music".
                        i = o1.fileName.lowercase(Locale.getDefault()).compareTo(
                                o2.fileName.lowercase(
                                        Locale.getDefault()
                                )
                        )
                    }
                }
                // Collapses any comparison result to -1, 0 or 1.
                return if (i > 0) {
                    1
                } else if (i < 0) {
                    -1
                } else {
                    0
                }
            }
        })
        return arrayList
    }
    // 返回上一级目录，已在根目录时返回 false
    @SuppressLint("SetTextI18n")
    fun navigateUp(): Boolean {
        // Returning true reports the back event as handled, so the activity stays open.
        if (isNavigating) return true
        val currentPath = currentFile.absolutePath
        val rootPath = PathUtils.rootPath
        if (currentPath != rootPath) {
            // The parent is the text before the last "/". For root + "/Music/Rock" that gives root
            // + "/Music", and the header shows "返回上一级" above that path.
            val lastSlashIndex = currentPath.lastIndexOf("/")
            val parentPath = currentPath.substring(0, lastSlashIndex)

            val textView = findViewById<TextView>(ViewIds.tvHomeFolder)
            // Back at the root, the header shows only the root path, just as setupRecyclerView
            // sets it.
            if (parentPath == rootPath) {
                textView.text = rootPath
            } else {
                textView.text = "返回上一级\n$parentPath"
            }
            currentFile = File(parentPath)
            adapter.setList(buildFileList())
            refreshEmptyView()
            // The stack can be empty if navigation got above the depth tracked since the last
            // setupRecyclerView, so scrolling is skipped then.
            if (positionStack.size >0 ){
                findViewById<RecyclerView>(ViewIds.recyclerHome).scrollToPosition(positionStack.last())
                positionStack.removeLast()
            }

            return true
        }
        return false
    }

    // 返回键先回到上一级目录，在根目录（或列表还未建立）时关闭页面
    override fun onBackPressed() {
        if (!::currentFile.isInitialized || !navigateUp()) super.onBackPressed()
    }
}
