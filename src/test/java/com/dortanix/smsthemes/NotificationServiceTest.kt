/*
 * Robolectric tests of NotificationService.onMessageReceived. send builds a RemoteMessage with a
 * scope and fixed texts, and each test reads what the shadow NotificationManager recorded. The
 * image test serves a PNG through ContentServer and waits for the asynchronous fetch. The last
 * test checks that MainActivity opens a notification's url.
 */
package com.dortanix.smsthemes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import com.dortanix.smsthemes.notifications.NotificationService
import com.google.firebase.messaging.RemoteMessage
import com.messenger.sms.theme.football.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ContentServer
import stubs.waitUntil

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = Robolectric.setupService(NotificationService::class.java)
    /**
     * The shadow records every posted notification and every created channel.
     */
    private val posted = shadowOf(service.getSystemService(NotificationManager::class.java))

    /**
     * The empty default image makes a text-only message; an image URL gives the big-picture path.
     */
    private fun send(scope: String, image: String = "", url: String = "https://example.com/x") = service.onMessageReceived(
        RemoteMessage.Builder("x").addData("scope", scope).addData("image", image).addData("url", url)
            .addData("title", "Title").addData("message", "Text").addData("package_name", "com.example").build()
    )

    @Test
    fun eachTextMessageOpensMainActivityWithItsOwnExtrasOnOneChannel() {
        send("install_app")
        send("install_app", url = "https://example.com/y")
        val taps = posted.allNotifications.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(setOf(MainActivity::class.java.name), taps.map { it.component!!.className }.toSet())
        // Sets are compared because the order of posting is not checked. Each tap intent carries
        // its own message's url, not the first one's.
        assertEquals(setOf("https://example.com/x", "https://example.com/y"), taps.map { it.getStringExtra("url") }.toSet())
        assertEquals("com.example", taps.first().getStringExtra("package_name"))
        // Two messages still give one channel.
        assertEquals(1, posted.notificationChannels.size)
    }

    @Test
    fun scopesPostOnlyWhenTheirRulesAllow() {
        send("rate")
        // A first rate message posts, with the flag unset.
        assertEquals(1, posted.allNotifications.size)
        // commit writes synchronously, so the flag is stored before the next send reads it.
        app.getSharedPreferences("smstheme", Context.MODE_PRIVATE).edit().putBoolean("rate", true).commit()
        send("rate")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.flash.sms.app" })
        send("install_sms")
        send("unknown")
        // The second rate message, install_sms once com.flash.sms.app is installed, and an unknown
        // scope each post nothing, so the count stays 1.
        assertEquals(1, posted.allNotifications.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageMessagePostsABigPicture() {
        val base = app.getString(R.string.content_base_url)
        ContentServer.start(base)
        send("install_app", base + "images/ball.png")
        // The image is fetched off the test thread, so the test polls the looper until a
        // notification is posted.
        waitUntil { posted.allNotifications.isNotEmpty() }
        val notification = posted.allNotifications.single()
        // EXTRA_TEMPLATE holds the class name of the style that was applied.
        assertEquals(Notification.BigPictureStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun mainActivityOpensTheUrlOfItsNotification() {
        val intent = Intent(app, MainActivity::class.java).putExtra("url", "https://example.com/x")
        // Starting with a url extra must start an ACTION_VIEW activity for that URI during setup.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/x"), opened.data)
    }
}
