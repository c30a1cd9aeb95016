/*
 * Tests the path from a tap on a theme row to its dialog, and that dialog's three buttons. They
 * run on MainActivity with a 1000dp screen, while ContentServer serves the images. The save tests
 * poll the main looper until the background ThemeSaveTask ends, which is signalled by the dialog
 * closing or by a toast.
 */
package com.dortanix.smsthemes

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortanix.smsthemes.data.Theme
import com.messenger.sms.theme.football.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ContentServer
import stubs.waitUntil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ThemeDialogTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val base = activity.getString(R.string.content_base_url)

    /**
     * Runs after the field initializers. In a later test the port is already bound, so start
     * returns and the first server keeps serving.
     */
    init {
        ContentServer.start(base)
    }

    /**
     * Clicks a view of the most recently shown dialog, which is the one opened by the test.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun themeTapReachesTheDialogThroughTheLoadingScreen() {
        // Child 1 is the Stadium theme under the first title, since no ad row has come in.
        val row = activity.findViewById<RecyclerView>(R.id.list).getChildAt(1)
        row.findViewById<View>(R.id.container).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The tap must start LoadingAddActivity for result with the code that onActivityResult
        // checks.
        assertEquals(202, started.requestCode)
        // It is started with the tapped row's intent, so its extras come back in the result.
        val loading = Robolectric.buildActivity(LoadingAddActivity::class.java, started.intent).setup().get()
        // No ad service here: the interstitial fails after about a minute of main-looper time.
        waitUntil(Duration.ofSeconds(65)) { loading.isFinishing }
        val result = shadowOf(loading)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(activity.items[1], result.resultIntent.getSerializableExtra("item"))
        // The dialog opens only if these extras also carry the action "preview".
        shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun saveWritesTheFetchedImageAndDismissesTheDialog() {
        val theme = activity.items[1] as Theme
        // Opens the dialog directly, without going through the loading screen.
        activity.showThemeDialog(Dialog(activity), theme)
        val dialog = ShadowDialog.getLatestDialog()
        click(R.id.btn_save)
        // The dialog closing marks the end of the save thread.
        waitUntil { !dialog.isShowing }
        // The saved name is adada.webp, not the theme's name Stadium.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adada.webp")
        assertTrue(file.length() > 0)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anImageThatCannotBeWrittenShowsTheError() {
        // A directory at the file's path makes opening the output fail, so the save must end in an
        // error.
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "adada.webp").mkdirs()
        activity.showThemeDialog(Dialog(activity), activity.items[1] as Theme)
        click(R.id.btn_save)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
        // The dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun moreOpensTheWallpaperDialogWhoseButtonsOpenTheStoreAndClose() {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Child 3 is the Football Wallpapers title, the only one whose more view is visible.
        list.getChildAt(3).findViewById<View>(R.id.more).performClick()
        click(R.id.btn_open)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The wallpaper dialog's store package is com.dortanix.wallpaper, not a package from the
        // data file.
        assertEquals(Uri.parse("market://details?id=com.dortanix.wallpaper"), store.data)
        click(R.id.btn_close)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
