/*
 * Robolectric tests of the theme list on a 1000dp-tall screen, so every row is laid out as a child
 * of the RecyclerView. One test checks items against res/raw/themes.json and checks which title
 * rows show their "more" view. The other feeds two StubNativeAds and checks each ad row's texts
 * and which assets are hidden.
 */
package com.dortanix.smsthemes

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.themes.data.ThemeTitle
import com.dortanix.smsthemes.data.Theme
import com.messenger.sms.theme.football.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubNativeAd

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly started and resumed
     * activity.
     */
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val list = activity.findViewById<RecyclerView>(R.id.list)

    /**
     * childCount counts only laid-out rows; the tall screen qualifier makes it cover the whole
     * list.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun listsTheDataFileAndOnlyWallpapersShowMore() {
        val base = activity.getString(R.string.content_base_url)
        // The data file has two sections of two themes each, and the data classes compare field by
        // field.
        assertEquals(listOf(
            ThemeTitle("Football Themes"),
            Theme(base + "previews/stadium.png", base + "images/stadium.png", "com.dortanix.theme.stadium", "Stadium"),
            Theme(base + "previews/goal.png", base + "images/goal.png", "com.dortanix.theme.goal", "Goal"),
            ThemeTitle("Football Wallpapers"),
            Theme(base + "previews/pitch.png", base + "images/pitch.png", "com.dortanix.theme.pitch", "Pitch"),
            Theme(base + "previews/ball.png", base + "images/ball.png", "com.dortanix.theme.ball", "Ball")
        ), activity.items)
        // Only title rows have a more view, so this keeps exactly the two titles.
        val titles = rows().filter { it.findViewById<View>(R.id.more) != null }
        assertEquals(listOf("Football Themes" to View.GONE, "Football Wallpapers" to View.VISIBLE),
            titles.map { it.findViewById<TextView>(R.id.title).text.toString() to it.findViewById<View>(R.id.more).visibility })
        // 2 titles + 4 themes = 6 rows, since no ad arrives from the ad loader in this test.
        assertEquals(6, rows().size)
    }

    @Test
    fun nativeAdsShowAsRowsAndHideMissingAssets() {
        // Both ads go in at index 1, so Bare, sent second, ends up above Full.
        activity.onUnifiedNativeAdLoaded(StubNativeAd("Full", "Full body", ColorDrawable(), "Store", "Advertiser"))
        activity.onUnifiedNativeAdLoaded(StubNativeAd("Bare", "Bare body"))
        // Runs the work posted to the main looper, so the new rows are laid out before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val ads = rows().filter { it.findViewById<View>(R.id.ad_view) != null }
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        val shown = { row: View -> listOf(R.id.ad_app_icon, R.id.ad_store, R.id.ad_advertiser).map { row.findViewById<View>(it).visibility } }
        assertEquals(listOf("Bare" to "Bare body", "Full" to "Full body"), ads.map { text(it, R.id.ad_headline) to text(it, R.id.ad_body) })
        // Missing assets are made INVISIBLE rather than GONE.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), shown(ads[0]))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), shown(ads[1]))
        assertEquals("Advertiser", text(ads[1], R.id.ad_advertiser))
    }
}
