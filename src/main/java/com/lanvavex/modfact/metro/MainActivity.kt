/*
 * Shows the main layout and starts Step1Activity when its next button is tapped; this screen sets
 * up no toolbar, up arrow or ad.
 */
package com.lanvavex.modfact.metro

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.button_next).setOnClickListener {
            startActivity(Intent(this, Step1Activity::class.java))
        }
    }
}
