/*
 * Shows the privacy prompt. Agreeing clears the show-privacy flag so later starts skip the prompt,
 * starts push through the app and opens the home screen; disagreeing just closes the screen. The
 * theme is applied before super.onCreate so the window is built with it.
 */
package com.welravan.member.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.theme.ActivityTheme
import app.util.PrivacyPrefs
import com.welravan.app.member.R
import com.welravan.member.app.Ding1DingApp

class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityTheme.style.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        findViewById<Button>(R.id.btn_agree)!!.setOnClickListener {
            PrivacyPrefs.setPrivacyShown(false)
            Ding1DingApp.instance.initPush()
            HomeActivity.launch(this)
            finish()
        }
        findViewById<Button>(R.id.btn_disagree)!!.setOnClickListener {
            finish()
        }
    }
}
