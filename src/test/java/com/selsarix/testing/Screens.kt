package com.selsarix.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.selsarix.testing.PhoneUser.until
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The app's task as the system keeps it: the screens the app starts open on top (follow), and
 * when the top one finishes the one below comes back (back).
 */
class Screens {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayDeque<ActivityController<out Activity>>()

    val top: Activity get() = stack.last().get()

    /** Opens a screen as the launcher or a link would. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T {
        stack.lastOrNull()?.pause()?.stop()
        return Robolectric.buildActivity(type, intent).also { stack.addLast(it) }.setup().get()
    }

    /** Opens, on top, the next screen the app started (waiting for it). */
    @Suppress("UNCHECKED_CAST")
    fun follow(): Activity {
        var intent: Intent? = null
        until { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return launch(Class.forName(intent!!.component!!.className) as Class<Activity>, intent!!)
    }

    /** Opens the next screen of this type the app starts, passing over others (a permission's). */
    fun <T : Activity> follow(type: Class<T>): T {
        while (true) {
            var intent: Intent? = null
            until { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
            if (intent!!.component?.className == type.name) return launch(type, intent!!)
        }
    }

    /** The top screen finished: it goes, and the one below comes back. */
    fun back() {
        stack.removeLast().pause().stop().destroy()
        stack.lastOrNull()?.restart()?.resume()
    }

    /** The top screen is built again from its saved state, as the system does after a restart. */
    fun recreate(): Activity = stack.last().recreate().get()

    fun close() {
        while (stack.isNotEmpty()) {
            stack.removeLast().pause().stop().destroy()
        }
    }

    companion object {
        /** The texts a user sees in the view, in order (an empty field shows its hint). */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is EditText -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString())
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }.filter { it.isNotBlank() }
    }
}
