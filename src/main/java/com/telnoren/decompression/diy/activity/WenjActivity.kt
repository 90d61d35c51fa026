/*
 * Lets the user browse the folders below a starting folder, pick files or folders, and pass them
 * to another screen. Nothing is listed until all-files access is granted. initList then builds the
 * adapter from loadFiles, and each later change of folder replaces the adapter's list, clears the
 * picks and refreshes the empty view. mCurrentFile holds the folder on screen, and mPositions
 * keeps one scroll position for each level entered: opening a folder pushes one and navigateUp
 * pops it. The top bar's right button, the delete action and opening a file all read the adapter's
 * picks and items.
 */
package com.telnoren.decompression.diy.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.base.BaseActivity
import com.telnoren.decompression.diy.adapter.HomeFileAdapter
import com.telnoren.decompression.diy.entity.Acfinish
import com.telnoren.decompression.diy.entity.HomeFileModel
import com.telnoren.decompression.diy.util.FileOpener
import com.telnoren.decompression.diy.util.FileUtils
import com.telnoren.decompression.diy.util.PathUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import kotlin.concurrent.thread
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class WenjActivity : BaseActivity() {
    /**
     * The top of the tree. navigateUp and updateEmptyView compare mCurrentFile's absolute path
     * against it as a plain string to tell whether the screen is at the top.
     */
    private var rootPath: String? = PathUtils.rootPath
    private lateinit var adapter: HomeFileAdapter
    /**
     * Produces zero-padded year-month-day text, so comparing these strings (sort type 3) gives the
     * same order as comparing the dates.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private lateinit var mCurrentFile: File
    /**
     * A stack of adapter positions. Tapping a folder pushes the tapped row, and navigateUp scrolls
     * to the last entry and pops it. After entering two folders and going up twice, the list lands
     * on each tapped row in turn.
     */
    private val mPositions = LinkedList<Int>()
    /**
     * navigateUp checks this first. While it is true, going up is reported as handled but nothing
     * changes.
     */
    private var isLocked = false
    /**
     * Chooses the comparator in sortFiles: 1 sorts by name, 2 by flag and 3 by time string. No
     * code in this class changes it from 1.
     */
    private var sortType = 1
    private var selectedModel: HomeFileModel = HomeFileModel()
    var targetPath: String = ""
    /**
     * Receives a copy of the picked items when the encrypt icon is tapped.
     */
    private val fileModels: MutableList<HomeFileModel> = ArrayList()


    override fun getLayoutId(): Int = R.layout.activity_wenj


    override fun initData() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("选择文件")

        // 设置返回按钮点击事件
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        initStatusBar()


        // Flags 0 and 1 both start at PathUtils.rootPath. Any other value uses the "path" extra as
        // the starting folder.
        val flag = intent.getIntExtra("flag", 0)


        if (flag == 1){
            rootPath=PathUtils.rootPath
        }else if (flag == 0){
            rootPath=PathUtils.rootPath
        }else{
            val path = intent.getStringExtra("path")
            rootPath = path
        }


        val tv = findViewById<TextView>(R.id.tv_home_folder)
        tv.text = rootPath
        // Only a full grant builds the list. A partial grant or a denial leaves a button in the
        // empty view instead, and that button sends the user to grant the permission.
        val permissionRequest=XXPermissions.with(mActivity)
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissionRequest.request(object : OnPermissionCallback{
            override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {
                if(allGranted){
                    initList()
                }else{
                    showPermissionPrompt()
                }
            }

            override fun onDenied(permissions: MutableList<String>?, doNotAskAgain: Boolean) {
                super.onDenied(permissions, doNotAskAgain)
                showPermissionPrompt()
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.topbar_rightImagebtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Before all-files access the list and its adapter do not exist yet, so nothing is picked.
                val fileModels = if (::adapter.isInitialized) adapter.selectedItems else null
                if (fileModels != null && fileModels.isNotEmpty()) {
                    // 多个路径以 "' '" 连接
                    var paths = ""
                    for (fileModel in fileModels) {
                        paths = if(TextUtils.isEmpty(paths)) {
                            fileModel.folderPath
                        } else {
                            paths + "' '" + fileModel.folderPath
                        }
                    }
                    // YsActivity receives the joined paths, the number of picks and a save folder.
                    // The save folder comes from PathUtils.getParentPath applied to the first
                    // pick's path only.
                    this@WenjActivity.startActivity<YsActivity>(
                        Pair("path", paths),
                        Pair("size", fileModels.size),
                        Pair("savepath", PathUtils.getParentPath(fileModels[0].folderPath))
                    )
                } else {
                    val toast = Toast.makeText(this@WenjActivity, "请先选择", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })

        initStatusBar()
    }

    override fun onPermissionCheck() {
        super.onPermissionCheck()
        // Lists again only if all-files access is now held, and shows a loading state in the empty
        // view first. initList rebuilds the screen from rootPath.
        if(XXPermissions.isGranted(mActivity,"android.permission.MANAGE_EXTERNAL_STORAGE")){
            val qmuiEmptyView = findViewById<QMUIEmptyView>(R.id.EmptyView)
            qmuiEmptyView.show(true,"正在加载", null, null, null)
            initList()
        }
    }


    /**
     * Closes this screen when an Acfinish event is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun acClose(acFinish: Acfinish){
        finish()
    }

    /**
     * All three action icons share this listener, which compares the tapped view against each icon
     * looked up by id. If nothing is picked it only shows a toast, whichever icon was tapped.
     */
    private val actionClickListener = View.OnClickListener { it ->
        val selectedModels = adapter.selectedItems
        if (selectedModels.isEmpty()) {
            Toast.makeText(mActivity, "您还未选择文件或文件夹！", Toast.LENGTH_LONG).show()
            return@OnClickListener
        }
        when (it) {
            findViewById<ImageView>(R.id.iv_encrypt) -> {
                fileModels.clear()
                fileModels.addAll(selectedModels)
            }
            // Deleting runs only after the user confirms, and the listener dismisses the dialog
            // before showing the loading state.
            findViewById<ImageView>(R.id.iv_delete) -> buildConfirmDialog(object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    dialog.dismiss()
                    showLoading("正在删除...")
                    var deleted = true
                    // Deleting stops at the first failure. Items already removed stay removed from
                    // the adapter, and the toast then reports a partial or total failure. The files
                    // are deleted off the UI thread, and the list changes are posted back to it.
                    thread {
                        // Loops over a copy because the UI-thread posts below remove items from
                        // selectedModels while this loop is still running.
                        for (fileModel in ArrayList(selectedModels)) {
                            if (fileModel.getFile().isFile) {
                                deleted = FileUtils.deleteFile(fileModel.getFile().absolutePath)
                            } else {
                                deleted = FileUtils.deleteDirectory(fileModel.getFile().absolutePath)
                            }
                            if (!deleted) {
                                break
                            }
                            runOnUiThread {
                                adapter.remove(fileModel)
                                selectedModels.remove(fileModel)
                                updateEmptyView()
                            }
                        }
                        // This post is queued after every per-item removal. The toast and
                        // hideLoading therefore run once all removals made so far have been
                        // applied, and the result shown is that of the last deletion attempted.
                        runOnUiThread {
                            Toast.makeText(mActivity,
                                if (deleted) "删除成功！" else "删除失败（部分或全部）！",
                                Toast.LENGTH_LONG).show()
                            hideLoading()
                        }
                    }
                }
            })
        }
    }


    private object CancelDialogListener: QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
    /**
     * Builds a two-button confirm dialog. The given listener runs only on "确定" and has to dismiss
     * the dialog itself, as the delete listener does.
     */
    private fun buildConfirmDialog(listener: QMUIDialogAction.ActionListener) {
        val builder = QMUIDialog.MessageDialogBuilder(mActivity)
        builder.setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
        builder.addAction("取消", CancelDialogListener)
        builder.addAction("确定", listener)
        builder.show()
    }

    fun setSelectedModel(model: HomeFileModel) {
        selectedModel = model
    }

    /**
     * Lists the direct entries of mCurrentFile, skipping names that start with "." and any entry
     * named exactly "Android". A missing path, a plain file or a folder whose list() returns null
     * gives an empty list. The result is sorted before it is returned.
     */
    private fun loadFiles(): List<HomeFileModel> {
        val items: MutableList<HomeFileModel> = ArrayList()
        if (mCurrentFile.exists() && mCurrentFile.isDirectory) {
            val files = mCurrentFile.list() ?: return items
            for (filename in files) {
                if (filename.startsWith(".") || "Android".equals(filename)) {
                    continue
                }
                val path = mCurrentFile.absolutePath + "/" + filename
                val file = File(path)
                // Drops entries that disappear between listing the folder and building their
                // model.
                if (file.exists()) {
                    items.add(createModel(filename, file))
                }
            }
        }
        return sortFiles(items)
    }

    /**
     * Folders get flag 0, which onItemClick uses to decide to enter them. Files take their flag
     * and icon from setFlagAndIcon.
     */
    private fun createModel(filename: String, file: File): HomeFileModel {
        val model = HomeFileModel()
        model.setFileName(filename)
        model.setFile(file)
        model.setFolderPath(model.getFile().getAbsolutePath())
        model.setTime(dateFormat.format(model.getFile().lastModified()))
        if (model.getFile().isFile) {
            model.setFlagAndIcon()
        } else {
            val files = model.getFile().list()
            // Counts the folder's direct entries, hidden ones included, so three entries give
            // "3项". A folder that cannot be listed shows "0项".
            model.setCount(if (files != null) files.size.toString() + "项" else "0项")
            model.setFlag(0)
            model.setIcon(R.mipmap.ic_wjj)
        }
        return model
    }

    /**
     * Starts again from rootPath on every call, whether it comes from the grant callback or from
     * onPermissionCheck. Each call creates a new adapter and binds the icon listeners again.
     */
    private fun initList() {
        mCurrentFile = File(rootPath)
        // The list starts again at rootPath, so the header and the saved scroll positions do too.
        findViewById<TextView>(R.id.tv_home_folder).text = rootPath
        mPositions.clear()
        adapter = HomeFileAdapter(loadFiles())
        adapter.setListener(object : HomeFileAdapter.OnFileActionListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClick(model: HomeFileModel, position: Int) {
                // Flag 0 marks a folder. Its row position is saved before the list is replaced, so
                // navigateUp can scroll back to it.
                if (model.getFlag() == 0) {
                    mPositions.addLast(position)
                    val tv = findViewById<TextView>(R.id.tv_home_folder)
                    tv.text = "返回上一级\n" + model.getFolderPath()
                    mCurrentFile = model.getFile()
                    adapter.setList(loadFiles())
                    adapter.clearSelection()
                    if (adapter.itemCount > 0) {
                        val listView = findViewById<RecyclerView>(R.id.recycler_home)
                        listView.scrollToPosition(0)
                    }
                    updateEmptyView()
                } else {
                    openFile(model)
                }
            }

            override fun onItemLongClick(model: HomeFileModel, position: Int) {
            }
        })
        val layoutManager = LinearLayoutManager(mActivity)
        val listView = findViewById<RecyclerView>(R.id.recycler_home)
        listView.layoutManager = layoutManager
        listView.adapter = adapter
        // 更新空视图
        updateEmptyView()
        // 绑定事件
        bindListeners()
    }


    // 更新空视图
    private fun updateEmptyView() {
        // An empty folder at rootPath shows only a message. Deeper down, the empty view also
        // offers a button that calls navigateUp, because there is a level above to return to.
        if (adapter.itemCount > 0) {
            val emptyView = findViewById<QMUIEmptyView>(R.id.EmptyView)
            emptyView.hide()
        } else {
            if (mCurrentFile.absolutePath == rootPath) {
                val emptyView = findViewById<QMUIEmptyView>(R.id.EmptyView)
                emptyView.show("空文件夹", null)
            } else {
                val emptyView= findViewById<QMUIEmptyView>(R.id.EmptyView)
                emptyView.show(
                    false,
                    "空文件夹",
                    null,
                    "返回上级目录",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            navigateUp()
                        }
                    }
                )
            }
        }
    }

    // 显示权限提示
    private fun showPermissionPrompt() {
        val emptyView = findViewById<QMUIEmptyView>(R.id.EmptyView)
        emptyView.show(
            false,
            "未授予相关权限",
            null,
            "去授权",
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    XXPermissions.startPermissionActivity(this@WenjActivity,"android.permission.MANAGE_EXTERNAL_STORAGE")
                }
            }
        )
    }



    /**
     * Sorts in place and returns the same list. The comparator reduces any result to -1, 0 or 1.
     * With sortType 1, "b.txt" and "A.zip" are compared as "b.txt" and "a.zip", so A.zip comes
     * first.
     */
    private fun sortFiles(items: MutableList<HomeFileModel>): List<HomeFileModel> {
        Collections.sort(items) { a, b ->
            var result = 0
            when (sortType) {
                1 -> result = a.getFileName()!!.lowercase(Locale.getDefault())
                    .compareTo(b.getFileName()!!.lowercase(Locale.getDefault()))

                2 -> result = a.getFlag()!!.compareTo(b.getFlag())
                3 -> result = a.getTime()!!.compareTo(b.getTime())
            }
            if (result > 0) 1 else if (result < 0) -1 else 0
        }
        return items
    }

    // 解压确认对话框
    private fun showExtractDialog(model: HomeFileModel) {
        val builder = QMUIDialog.MessageDialogBuilder(mActivity)
        builder.setMessage("是否需要解压此文件？")
        builder.addAction("否", NoDialogListener)
        builder.addAction("是", object : QMUIDialogAction.ActionListener {
                override fun onClick(dialog: QMUIDialog, index: Int) {
                    setSelectedModel(model)
                    dialog.dismiss()
                    targetPath = model.getFolderPath()
                    this@WenjActivity.startActivity<JywjActivity>(
                        Pair("path", targetPath)
                    )
                }
            })
        builder.show()
    }

    private object NoDialogListener: QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }


    // 绑定列表事件
    private fun bindListeners() {
        // 返回上一级
        findViewById<TextView>(R.id.tv_home_folder).setOnClickListener { navigateUp() }

        // 选中项操作
        findViewById<ImageView>(R.id.iv_encrypt).setOnClickListener(actionClickListener)
        findViewById<ImageView>(R.id.iv_move).setOnClickListener(actionClickListener)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(actionClickListener)
    }

    @SuppressLint("SetTextI18n")
    fun navigateUp(): Boolean {
        if (isLocked) {
            return true
        }
        val path = mCurrentFile.absolutePath
        if (path != rootPath) {
            // The parent is everything before the last "/", so "/root/a/b" gives "/root/a". The
            // header shows rootPath on its own when the parent is the top, and the back prompt
            // otherwise.
            val parentPath = path.substring(0, path.lastIndexOf("/"))
            val textView = findViewById<TextView>(R.id.tv_home_folder)
            if (parentPath == rootPath) {
                textView.text = rootPath
            } else {
                textView.text = "返回上一级\n$parentPath"
            }
            mCurrentFile = File(parentPath)
            adapter.setList(loadFiles())
            // As on entering a folder, picks made below do not carry over to the parent's items.
            adapter.clearSelection()
            updateEmptyView()

            // 恢复滚动状态
            if (mPositions.size > 0) {
                val listView = findViewById<RecyclerView>(R.id.recycler_home)
                listView.scrollToPosition(mPositions.last)
                mPositions.removeLast()
            }
            return true
        }
        return false
    }


    /**
     * A file that has gone since listing is ignored without a message. Flag 1 asks before
     * extracting, flags 2 to 9 go to the matching FileOpener call, and any other flag uses
     * openOther. Any exception, such as having no app that can open the file, is logged and shown
     * as an error tip.
     */
    private fun openFile(model: HomeFileModel) {
        if (!model.getFile().exists()) return

        try {
            when (model.getFlag()) {
                1 -> showExtractDialog(model)
                2 -> FileOpener.openImage(mActivity, model.getFile())
                3 -> FileOpener.openVideo(mActivity, model.getFile())
                4 -> FileOpener.openAudio(mActivity, model.getFile())
                5 -> FileOpener.openText(mActivity, model.getFile())
                6 -> FileOpener.openPdf(mActivity, model.getFile())
                7 -> FileOpener.openArchive(mActivity, model.getFile())
                8 -> FileOpener.openWord(mActivity, model.getFile())
                9 -> FileOpener.openExcel(mActivity, model.getFile())
                else -> FileOpener.openOther(mActivity, model.getFile())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorTip(findViewById<TextView>(R.id.tv_home_folder), "未找到能打开当前文件的程序！")

        }
    }

    // 返回键先回到上一级目录，在根目录（或列表还未建立）时关闭页面
    override fun onBackPressed() {
        if (!::mCurrentFile.isInitialized || !navigateUp()) super.onBackPressed()
    }
}
