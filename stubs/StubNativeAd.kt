// Stand-in for a native ad of the ad service, which can't be had here: it serves the headline,
// body, icon, store and advertiser that it is given, and nothing else.
package stubs

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.MuteThisAdListener
import com.google.android.gms.ads.MuteThisAdReason
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.dynamic.ObjectWrapper

class StubNativeAd(
    private val headline: String, private val body: String, private val icon: Drawable? = null,
    private val store: String? = null, private val advertiser: String? = null
) : UnifiedNativeAd() {
    override fun getHeadline() = headline
    override fun getBody() = body
    override fun getStore() = store
    override fun getAdvertiser() = advertiser
    override fun getIcon(): NativeAd.Image? = icon?.let {
        object : NativeAd.Image() {
            override fun getDrawable() = it
            override fun getUri(): Uri = Uri.EMPTY
            override fun getScale() = 1.0
        }
    }

    // UnifiedNativeAdView.setNativeAd unwraps this one.
    override fun zzjo(): Any = ObjectWrapper.wrap(Any())
    override fun zzjt(): Any? = null
    override fun getImages(): List<NativeAd.Image> = emptyList()
    /**
     * These assets come back null or empty, and the click, impression and mute calls do nothing. A
     * served ad instead carries its own call to action, images, rating and price, and reports
     * clicks and impressions to the ad service.
     */
    override fun getCallToAction(): String? = null
    override fun getStarRating(): Double? = null
    override fun getPrice(): String? = null
    override fun getVideoController(): VideoController? = null
    override fun getAdChoicesInfo(): NativeAd.AdChoicesInfo? = null
    override fun getMediationAdapterClassName(): String? = null
    override fun isCustomMuteThisAdEnabled() = false
    override fun getMuteThisAdReasons(): List<MuteThisAdReason> = emptyList()
    override fun muteThisAd(reason: MuteThisAdReason?) {}
    override fun setMuteThisAdListener(listener: MuteThisAdListener?) {}
    override fun getExtras() = Bundle()
    override fun destroy() {}
    override fun setUnconfirmedClickListener(listener: UnconfirmedClickListener?) {}
    override fun cancelUnconfirmedClick() {}
    override fun enableCustomClickGesture() {}
    override fun isCustomClickGestureEnabled() = false
    override fun recordCustomClickGesture() {}
    override fun performClick(bundle: Bundle?) {}
    override fun recordImpression(bundle: Bundle?) = false
    override fun reportTouchEvent(bundle: Bundle?) {}
    override fun getMediaContent(): MediaContent? = null
    override fun getResponseInfo(): ResponseInfo? = null
    override fun setOnPaidEventListener(listener: OnPaidEventListener?) {}
}
