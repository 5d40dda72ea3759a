/*
 * Displays scan results that are passed as plain strings. start keeps only each HmsScan's
 * originalValue in a String array extra, and onCreate joins that array for display.
 */
package com.selsarix.miitee.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.selsarix.miitee.R
import com.selsarix.miitee.base.BaseActivity
import com.huawei.hms.ml.scan.HmsScan

/**
 * Shows the text of each code ScanActivity read, one to a line.
 */
class ScanResultActivity : BaseActivity() {

    companion object {
        fun start(context: Context, scans: Array<out HmsScan>) {
            val intent = Intent(context, ScanResultActivity::class.java)
            intent.putExtra(ScanActivity.SCAN_RESULT, scans.map { it.originalValue }.toTypedArray())
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        // A missing extra shows an empty text. Two codes A and B show as A, then a line break,
        // then B.
        val values = intent.getStringArrayExtra(ScanActivity.SCAN_RESULT) ?: emptyArray()
        findViewById<TextView>(R.id.scan_result).text = values.joinToString("\n")
        findViewById<TextView>(R.id.back).setOnClickListener { finish() }
    }
}
