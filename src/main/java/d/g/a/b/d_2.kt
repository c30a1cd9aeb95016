package d.g.a.b

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/** Image downloader: a(url) opens the URL and decodes its bytes; null when they are no image. */
class d_2 {
    fun a(url: String): Bitmap? = URL(url).openStream().use { BitmapFactory.decodeStream(it) }

    companion object {
        private val instance = d_2()

        fun a(): d_2 = instance
    }
}
