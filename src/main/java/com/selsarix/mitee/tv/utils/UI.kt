/*
 * Puts com.selsarix.miitee.util.UI's members under this package's UI and adds nullable view
 * delegates; scaledSize hands on to dp.
 */
package com.selsarix.mitee.tv.utils

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty

/**
 * The large-screen side's UI helper: the sizes and coroutine shortcuts of
 * com.selsarix.miitee.util.UI, plus view lookups for property delegates. A delegate looks the
 * view up on each read, so it may be declared before setContentView.
 */
class UI {
    companion object : com.selsarix.miitee.util.UI() {
        fun scaledSize(value: Int) = dp(value)

        /**
         * Gives null while the view is not yet in the activity's layout, since each read searches
         * again.
         */
        fun <T : View> bindView(activity: Activity, id: Int) = ReadOnlyProperty<Any?, T?> { _, _ -> activity.findViewById(id) }
        fun <T : View> bindView(view: View?, id: Int) = ReadOnlyProperty<Any?, T?> { _, _ -> view?.findViewById(id) }
        fun <T : View> lazyFindView(activity: Activity, id: Int) = bindView<T>(activity, id)
        fun <T : View> capture(activity: Activity, id: Int) = bindView<T>(activity, id)
        /**
         * Takes the activity from the property's owner, so it can delegate only properties of an
         * Activity.
         */
        fun <T : View> initView(id: Int) = ReadOnlyProperty<Activity, T?> { activity, _ -> activity.findViewById(id) }
    }
}
