/*
 * Rotates a list of home page operation entries through a TextSwitcher, showing one title every
 * five seconds, and opens the shown entry's url in a web page screen on click. loadOperatorData
 * fetches the list on an IO coroutine and stores it. It then clears pending handler messages on
 * the main thread and calls updateView, which shows the entry at index. With two or more entries,
 * updateView also queues a delayed message whose handler callback advances index and calls
 * updateView again. setSwitcher must be called before the fetch finishes for the rotation to
 * start.
 */
package com.selsarix.miitee.homepage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextSwitcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selsarix.miitee.R
import com.selsarix.miitee.login.SimpleWebViewActivity
import com.selsarix.mitee.http.ApiFactory
import com.selsarix.mitee.http.HttpConfig2
import com.selsarix.mitee.http.data.screen.MiteeTVOperationBean
import com.selsarix.mitee.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OperatorHelper(val context: Context) {
    private var operatorList:List<MiteeTVOperationBean>? = null
    /**
     * Position of the shown entry; it wraps to 0 after the last entry and is reset to 0 if a newer
     * list is shorter.
     */
    private var index = 0
    private var switcher: TextSwitcher? = null
    private var job: Job? = null

    /**
     * Any message advances index by one with wrap-around, whatever its what value: with 3 entries,
     * index 2 becomes 0. Nothing happens while the list is null.
     */
    val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        if(operatorList != null) {
            val s = operatorList!!.size
            if(s == index + 1) {
                index = 0
            } else {
                index++
            }
            updateView()
        }
        false
    })

    init {
        // The rotation ends with the screen: its destroy drops the pending redraw and the switcher.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                handler.removeCallbacksAndMessages(null)
                switcher = null
            }
        })
    }

    private fun updateView(){
        if(switcher?.visibility == View.GONE) {
            switcher?.visibility = View.VISIBLE
        }
        // Guards against a reloaded, shorter list: index 4 with a new list of 2 entries restarts
        // at 0.
        if (index >= (operatorList?.size ?: 0)) {
            index = 0
        }
        switcher?.setText(operatorList?.get(index)?.title)

        // Rebound after every setText because the switcher alternates between its child views, so
        // the listener must be on the one now shown.
        switcher?.currentView?.setOnClickListener {
            openOperatorPage()
        }

        // A single entry stays put; two or more keep the chain going, since each tick schedules
        // the next.
        if(operatorList?.size?:0 > 1) {
            // delay to update textView
            handler.sendEmptyMessageDelayed(1, 5000)
        }
    }

    private val listener:RequestListener<Drawable> = object:RequestListener<Drawable>{
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            Log.d("wes", "img load failed, e=$e ，model = $model ,isFirstResource = $isFirstResource")
            handler.sendEmptyMessageDelayed(0, 2000)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?,isFirstResource: Boolean): Boolean {
            Log.d("wes", "img load success, resource=$resource ，model = $model ,target = $target, dataSource = $dataSource isFirstResource =$isFirstResource")
            handler.sendEmptyMessageDelayed(1, 5000)
            return false
        }
    }
    fun openOperatorPage(){
        Log.d("wes", "start jump to operator page")
        // Reads index at click time, so the opened entry is the one currently displayed.
        val url = operatorList?.get(index)?.url
        if(url != null) {
            Log.e("wes", "url = $url")
            val i = Intent(context, SimpleWebViewActivity::class.java)
            i.putExtra("url", url)
            i.putExtra("title", context.getString(R.string.miitee_activity))
            // Starting an activity from a non-Activity context needs the new task flag.
            if (context !is Activity) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    fun loadOperatorData() {
        // Cancels an earlier fetch so a newer request replaces it.
        if (job != null) {
            job?.cancel()
            job = null
        }
        job = GlobalScope.launch(Dispatchers.IO) {
            val resp = ApiFactory.getApi(HttpConfig2.TV_OPERATION)?.getOperations(
                UserManager.getUserInfo()?.access_token, "miitee_mobile_home_opt"
            )
            if (resp != null && resp.isSuccess && !resp.data.isNullOrEmpty()) {
                Log.d("wes", "home page operation size ${resp.data.size}")
                setOperatorList(resp.data)

                GlobalScope.launch(Dispatchers.Main) {
                    switcher?.let {
                        // Drops the pending tick first so a reload does not leave two rotation
                        // chains running at once.
                        handler.removeCallbacksAndMessages(null)
                        updateView()
                    }
                }
            } else {
                Log.d("wes", "home page operation $resp")
                // A failed, null or empty response hides the switcher; the stored list is left as
                // it was.
                GlobalScope.launch(Dispatchers.Main) {
                    switcher?.visibility =  View.GONE
                }
            }
        }
    }

    fun setOperatorList(operatorList: List<MiteeTVOperationBean>?) {
        this.operatorList = operatorList
    }

    fun setSwitcher(switcher: TextSwitcher?) {
        this.switcher = switcher
    }

}
