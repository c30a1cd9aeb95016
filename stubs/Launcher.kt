// Stand-in for the Android device: starts the app's MainActivity under Robolectric with the
// stand-in content server, hands it one stand-in ad as the AdLoader would, and prints the rows
// that the list shows. Run: mvn -q test -Dtest=Launcher
package stubs

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortanix.smsthemes.MainActivity
import com.dortanix.smsthemes.data.Theme
import com.messenger.sms.theme.football.R
import app.ui.themes.data.ThemeTitle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Runs the main looper, by `step` of clock time a round, until done() holds; fails after 120 s (a failing ad load can take a minute). */
fun waitUntil(step: Duration = Duration.ZERO, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 120_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(if (step.isZero) 20 else 250)
        shadowOf(Looper.getMainLooper()).idleFor(step)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class Launcher {
    @Test
    fun start() {
        ContentServer.start(RuntimeEnvironment.getApplication().getString(R.string.content_base_url))
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.onUnifiedNativeAdLoaded(StubNativeAd("Stand-in ad", "Served by stubs/StubNativeAd"))
        val list = activity.findViewById<RecyclerView>(R.id.list)
        val previews = { (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<ImageView>(R.id.preview) } }
        runCatching { waitUntil { list.childCount > 0 && previews().all { it.drawable != null } } }
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println(when (val item = activity.items[list.getChildAdapterPosition(row)]) {
                is ThemeTitle -> "title: ${item.title}" +
                    if (row.findViewById<TextView>(R.id.more).visibility == 0) " [more]" else ""
                is Theme -> "theme: ${item.name}, preview loaded: ${row.findViewById<ImageView>(R.id.preview).drawable != null}"
                else -> "ad: " + row.findViewById<TextView>(R.id.ad_headline).text
            })
        }
    }
}
