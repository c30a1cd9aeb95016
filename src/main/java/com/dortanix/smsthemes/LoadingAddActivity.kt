package com.dortanix.smsthemes

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.messenger.sms.theme.football.R

/**
 * A loading screen that shows an interstitial ad; when the ad is closed or fails to load it
 * finishes with RESULT_OK and the extras that it was started with.
 */
class LoadingAddActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        val interstitial = InterstitialAd(this)
        interstitial.adUnitId = getString(R.string.interstitial_ad_unit_id)
        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() = interstitial.show()
            override fun onAdClosed() = done()
            override fun onAdFailedToLoad(errorCode: Int) = done()
        }
        interstitial.loadAd(AdRequest.Builder().build())
    }

    private fun done() {
        setResult(RESULT_OK, Intent().putExtras(intent))
        finish()
    }
}
