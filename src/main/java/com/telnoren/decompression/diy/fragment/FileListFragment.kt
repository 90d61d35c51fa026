/*
 * Lists files of one kind so the user can select several and send them to YsActivity for
 * compression. A fileType of 0 loads queryByType(0), and any other value loads
 * queryByCategory(fileType). The query runs on a worker thread and is handed to the adapter on the
 * UI thread. The compress button joins the selected paths into one string and passes it on with
 * the item count and a save folder. If nothing is selected, it shows a toast instead.
 */
package com.telnoren.decompression.diy.fragment

import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.App
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.ViewIds
import com.telnoren.decompression.diy.activity.YsActivity
import com.telnoren.decompression.diy.adapter.FileAdapter
import com.telnoren.decompression.diy.base.PageFragment
import com.telnoren.decompression.diy.entity.FileBean
import com.telnoren.decompression.diy.util.FileRepository
import com.telnoren.decompression.diy.util.PathUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.support.v4.startActivity
import java.util.ArrayList
import kotlin.concurrent.thread

class FileListFragment(private val fileType :Int) : PageFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_wj
    var files=ArrayList<FileBean>()

    val adapter:FileAdapter=FileAdapter(ArrayList())

    override fun initViews() {
        requireView().findViewById<RecyclerView>(ViewIds.rv).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.rv).setAdapter(adapter)
        loadFiles()


        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_compress).setOnClickListener {
            val list = adapter.getSelectedItems()
            if (list != null&&list.size!=0){
                // Paths are joined with the three-character separator quote, space, quote. For
                // example, /a/x.zip and /a/y.txt become /a/x.zip' '/a/y.txt, with no separator
                // before the first path.
                var addresslist:String = ""
                for(i in list){

                    if (TextUtils.isEmpty(addresslist)){
                        addresslist = i.path
                    }else{
                        addresslist += "' '"+i.path
                    }
                }
                // "size" carries the number of selected items. "savepath" is the parent folder of
                // the first selected item only, so selections from different folders are all saved
                // beside the first one.
                startActivity<YsActivity>("path" to addresslist
                    ,"size" to list.size, "savepath" to PathUtils.getParentPath(list.get(0).path))
            }else{
                val toast =  Toast.makeText(requireActivity(),"请先选择",Toast.LENGTH_SHORT)
                toast.show()
            }

        }


    }

    override fun onDestroyView() {
        super.onDestroyView()

    }



    private fun loadFiles() {
        showLoading("加载中")
        thread {
            // Only 0 takes the type query. Every non-zero fileType, negative ones included, goes
            // to queryByCategory.
            files = (if (fileType != 0) {
                FileRepository.getInstance(App.getContext()).queryByCategory(fileType)
            } else {
                FileRepository.getInstance(App.getContext()).queryByType(0)
            }) as ArrayList<FileBean>
            // A fragment detached before the query finishes has no activity, and the result is
            // dropped.
            activity?.runOnUiThread {
                adapter.setList(files)
                // The empty view is set on every load, after the new list has been handed to the
                // adapter.
                adapter.setEmptyView(R.layout.enptyview)
                refresh()
            }

        }
    }



}
