/*
 * Home screen with two tabs, both listing ChangeModel rows stored through LitePal. The tabs filter
 * by column ys equal to "1" or "2". Each tab tap sets type and flagSelected together and reloads.
 * initViews and every onResume also reload with the current type. The two buttons and every row
 * tap first request MANAGE_EXTERNAL_STORAGE through XXPermissions, and they act only in onGranted.
 * A row then opens JywjActivity when flagSelected is true, otherwise WenjActivity with flag 3,
 * passing the row's path either way.
 */
package com.telnoren.decompression.diy.fragment

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.ViewIds
import com.telnoren.decompression.diy.activity.JywjActivity
import com.telnoren.decompression.diy.activity.PicActivity
import com.telnoren.decompression.diy.activity.SPActivity
import com.telnoren.decompression.diy.activity.WenjActivity
import com.telnoren.decompression.diy.base.PageFragment
import com.telnoren.decompression.diy.adapter.ChangeModelAdapter
import com.telnoren.decompression.diy.entity.ChangeModel
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.jetbrains.anko.support.v4.startActivity
import org.litepal.LitePal

class HomeFragment : PageFragment() {
    /**
     * Starts at "2" with flagSelected false, the same state a tap on the compress tab leaves.
     */
    var type = "2"
    /**
     * Replaced on each loadList, and row clicks index it by adapter position, so it must match
     * what the adapter was last given.
     */
    var list = ArrayList<ChangeModel>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }


    private val adapter: ChangeModelAdapter = ChangeModelAdapter(ArrayList())
    override fun initViews() {
        requireView().findViewById<TextView>(ViewIds.tv_welcome).setText("欢迎使用，" + getString(R.string.app_name))
        // Sets type "1" and flagSelected true. loadList does not read flagSelected, so setting it
        // after the reload changes nothing about the query.
        requireView().findViewById<TextView>(ViewIds.tv_tab_decompress).setOnClickListener {
            requireView().findViewById<TextView>(ViewIds.tv_tab_decompress).setTextColor(resources.getColor(R.color.color156))
            requireView().findViewById<TextView>(ViewIds.tv_tab_compress).setTextColor(resources.getColor(R.color.coloa3r))
            type = "1"
            loadList(type)
            flagSelected = true
        }
        requireView().findViewById<TextView>(ViewIds.tv_tab_compress).setOnClickListener {
            requireView().findViewById<TextView>(ViewIds.tv_tab_compress).setTextColor(resources.getColor(R.color.color156))
            requireView().findViewById<TextView>(ViewIds.tv_tab_decompress).setTextColor(resources.getColor(R.color.coloa3r))
            type = "2"
            loadList(type)
            flagSelected = false
        }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_pic)
            .setOnClickListener {

                // Only onGranted is overridden, so a refusal starts nothing from this callback.
                val permissionRequest = XXPermissions.with(this).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                permissionRequest.request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        startActivity<PicActivity>()
                    }
                })


            }
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_sp)
            .setOnClickListener {
                val permissionRequest = XXPermissions.with(this).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                permissionRequest.request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {


                        startActivity<SPActivity>()
                    }
                })


            }
        requireView().findViewById<RecyclerView>(ViewIds.rv_home).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(ViewIds.rv_home).setAdapter(adapter)
        // flagSelected and list are read when permission is granted, not when the row is tapped. A
        // tab switch in between would change which screen opens and which row is read.
        adapter.setOnItemClickListener { adapter, view, position ->

            val permissionRequest = XXPermissions.with(this).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            permissionRequest.request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {

                    // For example, after a tap on the decompress tab, flagSelected is true and the
                    // row opens in JywjActivity. After a tap on the compress tab, or on first
                    // load, it opens in WenjActivity.
                    if (flagSelected) {
                        startActivity<JywjActivity>("path" to list.get(position).path)
                    } else {
                        startActivity<WenjActivity>(
                            "flag" to 3, "path" to list.get(position).path
                        )
                    }

                }
            })

        }
        loadList(type)
    }

    /**
     * Declared after initViews, but as a property it is initialized at construction, before any
     * click handler can read it.
     */
    private var flagSelected = false
    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Reloading here with the current tab's type makes rows saved while another screen was in
        // front appear on return.
        loadList(type)

    }

    fun loadList(type: String) {
        // The query runs synchronously on the calling thread, which is the main thread for all
        // callers in this file. The ? placeholder is bound to type. The cast requires LitePal to
        // return an ArrayList.
        list = LitePal.where("ys =?", type).find(ChangeModel::class.java) as ArrayList<ChangeModel>

        adapter.setList(list)
        // The empty view is set only when no rows match. Nothing in this method removes it when
        // later loads return rows.
        if (list == null || list.size ==0){
            adapter.setEmptyView(R.layout.enptyview)
        }
    }
}
