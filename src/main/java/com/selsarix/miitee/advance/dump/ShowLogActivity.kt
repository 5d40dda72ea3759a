/*
 * Displays the full text of one log file in its own screen. Callers launch it through start, which
 * puts the file's absolute path and name into the intent. onCreate binds the views before
 * parseIntent reads those extras, so the view fields are already set when loadFileContent uses
 * them. The file is read line by line on the IO dispatcher inside lifecycleScope, and the finished
 * text is posted back on the main dispatcher, where the progress bar is also hidden. An empty
 * path, or a path to a file that does not exist, closes the activity at once.
 */
package com.selsarix.miitee.advance.dump

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.selsarix.miitee.util.StatusBarHelper
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShowLogActivity : BaseActivity() {
    var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_preview)
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        // initView must run before parseIntent; otherwise progressBar and logContentTv would still
        // be null, and the null-safe updates in loadFileContent would silently do nothing.
        initView()
        parseIntent()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        logContentTv = findViewById(R.id.logContent)
        progressBar = findViewById(R.id.logProgressBar)
    }

    private fun parseIntent() {
        val fileName = intent.getStringExtra("fileName")
        val path = intent.getStringExtra("filePath")
        Log.d(TAG, "ShowLogActivity, fileName=$fileName, filePath=$path")
        // When the fileName extra is missing or empty, the title keeps whatever text the layout
        // gives it.
        if (!TextUtils.isEmpty(fileName)) {
            val titleTv = findViewById<TextView>(R.id.title)
            titleTv.text = fileName
        }
        loadFileContent(path)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    var logContentTv: TextView? = null

    private fun loadFileContent(path: String?) {
        if (TextUtils.isEmpty(path)) {
            finish()
            return
        }
        val file = File(path)
        if (!file.exists()) {
            finish()
            return
        }
        // The bar is shown on the main thread before the read starts; only the success path hides
        // it again.
        progressBar?.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(file)))
                val sb = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line).append("\n")
                }
                // Views may only be touched on the main thread, so the text is set from a child
                // coroutine on Dispatchers.Main. If reading throws, this block never runs, no text
                // appears and the progress bar is left as it is.
                launch(Dispatchers.Main) {
                    logContentTv?.text = sb.toString()
                    progressBar?.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                FileUtil.close(reader)
            }
        }
    }

    companion object {
        val TAG = "MiteeLogDump"

        fun start(context: Context, file: File) {
            val intent = Intent()
            Log.d(TAG, "show log : $file")
            intent.setClass(context, ShowLogActivity::class.java)
            intent.putExtra("filePath", file.absolutePath)
            intent.putExtra("fileName", file.name)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
