/*
 * Feeds the load states to LoadStates.render with a DefaultLoadStateView and two callbacks that
 * record dialog shows and dismissals. It checks the view's visibility, its error text and the
 * callbacks' order. Over four renders the dialog is dismissed twice and then shown once, the show
 * coming last from LOADING_DIALOG.
 */
package com.selsarix.miitee.base.mvvm

import android.view.View
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.mvvm.BaseViewModel.LoadState
import com.selsarix.miitee.base.mvvm.view.DefaultLoadStateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoadStatesTest {

    @Test
    fun eachStateShowsOnTheViewOrTheDialog() {
        val context = RuntimeEnvironment.getApplication()
        val view = DefaultLoadStateView(context)
        val dialog = mutableListOf<String>()
        fun render(state: LoadState) = LoadStates.render(state, view, { dialog.add("show") }, { dialog.add("dismiss") })

        render(LoadState.LOADING)
        assertEquals(View.VISIBLE, view.visibility)

        render(LoadState.LOAD_ERROR)
        // The error text is the view's single TextView child; single fails if there are none or
        // several.
        val tips = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<TextView>().single()
        assertEquals(context.getString(R.string.load_state_error), tips.text.toString())

        render(LoadState.LOAD_FINISH)
        assertEquals(View.GONE, view.visibility)

        render(LoadState.LOADING_DIALOG)
        assertEquals(listOf("dismiss", "dismiss", "show"), dialog)
    }
}
