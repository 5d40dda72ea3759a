/*
 * Builds a screen from the activity_dev_mqtt layout and wires its two buttons, get_mqtt_document
 * and registerProperty, to private click handlers that receive the clicked view.
 */
package com.selsarix.mitee.tv.backdoor

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selsarix.mitee.tv.R

class DevMqttActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_mqtt)

        // The lookups must come after setContentView, because the views exist only once the layout
        // has been inflated into the activity.
        val mqttDocument: Button = findViewById(R.id.get_mqtt_document)
        mqttDocument.setOnClickListener { onMqttDocumentClick(it) }

        val registerProperty: Button = findViewById(R.id.registerProperty)
        registerProperty.setOnClickListener { onRegisterPropertyClick(it) }

        val mqttLog: TextView = findViewById(R.id.mqtt_log)
    }

    private fun onMqttDocumentClick(view: View) {
    }

    private fun onRegisterPropertyClick(view: View) {
    }

}
