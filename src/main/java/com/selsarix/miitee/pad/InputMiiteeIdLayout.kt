/*
 * Wraps an inflated numeric entry field, a clear button, an error label and a connect button in
 * one frame. The host reads the text with getInputText, sets a callback that runs when connect is
 * tapped, and switches the error look with setErrorText and resetErrorState. A text watcher shows
 * the clear button only while the field holds text.
 */
package com.selsarix.miitee.pad

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tencent.trtc.screenshare.R

class InputMiiteeIdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Defaults to a no-op, so tapping connect before setCallback does nothing.
     */
    private var callback: () -> Unit = {}
    private val editText: EditText
    private val clearButton: ImageView
    private val bgView: View
    private val errorView: TextView
    private val connectButton: TextView

    fun setConnectText(text: String) {
        connectButton.text = text
    }

    /**
     * Pairs with resetErrorState, which hides the label, drops focus and restores the normal
     * background.
     */
    fun setErrorText(text: String) {
        errorView.visibility = View.VISIBLE
        errorView.text = text
        bgView.setBackgroundResource(R.drawable.shape_input_miitee_id_bg_failure)
    }

    fun resetErrorState() {
        errorView.visibility = View.GONE
        editText.clearFocus()
        bgView.setBackgroundResource(R.drawable.shape_input_miitee_id_bg_normal)
    }

    fun getInputText(): String {
        return editText.text.toString()
    }

    fun getEditText(): EditText {
        return editText
    }

    fun clearInput() {
        editText.setText("")
    }

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    /**
     * Inflates the layout into this frame and assigns every view field; these vals have no
     * initializers, so they must be set here.
     */
    init {
        val v = LayoutInflater.from(context).inflate(R.layout.pad_input_miitee_id_layout, this)
        editText = v.findViewById(R.id.input_edit)
        clearButton = v.findViewById(R.id.clear_miitee_id)
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        bgView = v.findViewById(R.id.bg_view)
        errorView = v.findViewById(R.id.miitee_error)
        editText.letterSpacing = 0.2f
        connectButton = v.findViewById(R.id.connect_btn)
        connectButton.setOnClickListener(this)
        clearButton.setOnClickListener(this)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: clearInput or the clear button sets empty text, so this fires with an
                // empty sequence and the button goes GONE.
                clearButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Views other than the connect and clear buttons are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            connectButton -> {
                callback()
            }

            clearButton -> {
                editText.setText("")
            }
        }
    }
}
