/*
 * Shows the entries of one directory as a vertical list, using a RecyclerView built in code and a
 * LogListAdapter. The owner sets path before the fragment is used; name appears only in log
 * messages. path is kept across recreation through the saved-state bundle. The list is filled by
 * refresh, which setUserVisibleHint calls each time the fragment becomes visible to the user, so
 * the directory is read again on every visit.
 */
package com.selsarix.miitee.advance.dump.list

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.component.VerticalItemDecoration
import java.io.File

class LogListFragment : Fragment() {
    var path: String? = null // 记录文件目录
    private var rootView: RecyclerView? = null
    var name = "name"
    /**
     * Created together with the fragment, so refresh can fill it before any view exists;
     * onViewCreated attaches it, and the RecyclerView then shows whatever it already holds.
     */
    private var adapter = LogListAdapter()
    private val TAG = "MiteeLogDump"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved value takes precedence. On first creation the bundle is null, so the path the
        // owner assigned is kept.
        path = savedInstanceState?.getString("path") ?: path
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("path", path)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = RecyclerView(requireContext())
        rootView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView?.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        rootView?.addItemDecoration(VerticalItemDecoration(requireContext(), 5))
        rootView?.adapter = adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Log.d(TAG, "setUserVisibleHint, isVisibleToUser=$isVisibleToUser, name=$name")
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            refresh()
        }
    }

    fun refresh() {
        Log.d(TAG, "load log list from: $path")
        if (TextUtils.isEmpty(path)) {
            return
        }
        val file: File = File(path)
        // listFiles returns null when path is not a readable directory, and the current list then
        // stays as it was. An empty directory gives an empty array, which clears the list.
        // Subdirectories are included, in whatever order listFiles returns them.
        val logs: Array<File> = file.listFiles() ?: return
        adapter.setLogList(logs.toList())
    }

    override fun onResume() {
        Log.d(TAG, "onResume, $name")
        super.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "onPause, $name")
        super.onPause()
    }
}
