/*
 * Shows a member's name and circular avatar in a dialog whose layout is supplied through
 * getLayoutId. onCreate copies the name and avatar keys from the arguments, and onViewCreated puts
 * them into the views.
 */
package com.selsarix.miitee.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.tencent.trtc.screenshare.R

public class MemberInfoDialog : CommonDialogFragment() {

    private var avatarView: ImageView? = null

    private var nameView: TextView? = null

    private var name:String?=""

    private var avatarUrl:String?=""

    var viewCache3 = mutableMapOf<Int, View?>()

    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.member_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            name = it.getString("name")
            avatarUrl = it.getString("avatar")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        avatarView = view.findViewById(R.id.avatar)
        nameView = view.findViewById(R.id.member_name)

        nameView?.setText(name)

        // TextUtils.isEmpty also returns true for null. So when the avatar key is missing or
        // empty, Glide loads nothing and the view keeps its layout default.
        if(!TextUtils.isEmpty(avatarUrl)){
            Glide.with(requireContext())
                .load(avatarUrl)
                .circleCrop()
                .into(avatarView!!)
        }
    }

    override fun clearViewCache() {
        viewCache3.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
