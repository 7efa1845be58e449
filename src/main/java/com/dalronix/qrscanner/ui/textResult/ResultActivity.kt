package com.dalronix.qrscanner.ui.textResult

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

// shows the text of a scanned code, handed in as the Intent extra "text"
class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = intent.getStringExtra("text")
            textSize = 18f
            setPadding(32, 32, 32, 32)
            setTextIsSelectable(true)
        })
    }
}
