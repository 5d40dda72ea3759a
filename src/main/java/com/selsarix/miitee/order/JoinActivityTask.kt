/*
 * Starts joining an activity for the activity's order room. When the room exists and has status 1,
 * it goes through joinActivityHelper with a callback that shows and then dismisses a loading
 * indicator. Otherwise it hands the room to createActivityHelper.
 */
package com.selsarix.miitee.order

import android.util.Log
import com.selsarix.miitee.R
import com.selsarix.mitee.create.JoinActivityCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class JoinActivityTask(private val activity: OrderDetailActivity){
    fun start(){
        Log.d("MiteeOrder", "start join, status="+activity.orderRoom?.status)
        if(activity.orderRoom!= null && activity.orderRoom?.status ==1){
            activity.joinActivityHelper.joinActivity(activity.orderRoom!!,object :JoinActivityCallback{
                override fun onJoinActivityEnd(
                    success: Boolean,
                    failReason: String,
                    failCode: Int
                ) {
                    Log.d("MiteeOrder", "onJoinActivityEnd, success="+success + ", failReason="+failReason)
                    // Loading UI is touched only through Dispatchers.Main, so it runs on the main
                    // thread whichever thread calls back.
                    GlobalScope.launch (Dispatchers.Main){
                        activity.dismissLoading()
                    }
                }

                override fun onJoinActivityStart() {
                    Log.d("MiteeOrder", "onJoinActivityStart")
                    GlobalScope.launch (Dispatchers.Main){
                        activity.showLoading(activity.getString(R.string.miitee_join_activitying))
                    }
                }
            })
        }else{
            // orderRoom may be null here and is passed as is.
            activity.createActivityHelper.joinActivity(activity,null,null,activity.orderRoom)
        }
    }
}
