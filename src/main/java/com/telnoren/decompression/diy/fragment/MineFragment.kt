package com.telnoren.decompression.diy.fragment

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telnoren.decompression.diy.R
import com.telnoren.decompression.diy.activity.AboutUsActivity
import com.telnoren.decompression.diy.activity.FeedbackActivity
import com.telnoren.decompression.diy.activity.PrivacyActivity
import com.telnoren.decompression.diy.activity.WjActivity
import com.telnoren.decompression.diy.activity.YPActivity
import com.telnoren.decompression.diy.adapter.IconAdapter
import com.telnoren.decompression.diy.base.PageFragment
import org.jetbrains.anko.support.v4.startActivity

/**
 * The "我的" tab: an icon grid opening the document and audio pickers, and rows opening the about,
 * feedback, privacy policy and user agreement pages.
 */
class MineFragment : PageFragment() {
    /**
     * Grid position 0 is the documents icon and 1 the audio icon; the click listener relies on
     * that order.
     */
    private val iconAdapter = IconAdapter(mutableListOf(R.mipmap.icon_wd, R.drawable.icon_audio))

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initViews() {
        // requireView throws when the fragment has no view yet, so this must run after the view is
        // created.
        val root = requireView()
        val icons = root.findViewById<RecyclerView>(R.id.rv_icons)
        // Two columns, so the two icons share a single row.
        icons.layoutManager = GridLayoutManager(mContext, 2)
        icons.adapter = iconAdapter
        // Only positions 0 and 1 act; an icon added to the adapter does nothing until it gets a
        // branch here.
        iconAdapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> startActivity<WjActivity>()
                1 -> startActivity<YPActivity>()
            }
        }
        root.findViewById<TextView>(R.id.tv_about_us).setOnClickListener {
            startActivity<AboutUsActivity>()
        }
        root.findViewById<TextView>(R.id.tv_feedback).setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        root.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            // 0 opens the privacy policy and 1 the user agreement, the same codes PrivacyDialog
            // passes.
            PrivacyActivity.launch(requireContext(), 0)
        }
        root.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            PrivacyActivity.launch(requireContext(), 1)
        }
    }
}
