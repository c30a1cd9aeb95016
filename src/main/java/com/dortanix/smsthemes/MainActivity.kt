/*
 * Builds the list's rows and handles what happens to them. items holds the rows in display order:
 * it is filled once from the data file in onCreate, and each arriving ad is inserted into it.
 * After each change an AdapterSetupTask built on the activity runs on the main thread.
 * showThemeDialog wires one dialog's open, save and close buttons through a ListenerHolder; save
 * starts a ThemeSaveTask on a new thread and hands it that holder. saveImage writes a bitmap into
 * the app's external pictures folder.
 */
package com.dortanix.smsthemes

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.dortanix.smsthemes.data.Theme
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.messenger.sms.theme.football.R

import app.ui.themes.AdapterSetupTask
import app.ui.themes.ThemeAdapter
import app.ui.themes.ThemeSaveTask
import app.ui.themes.data.ThemeTitle
import app.ui.themes.view.action.ActionListener
import app.ui.themes.views.dialogs.ListenerHolder

import org.json.JSONArray

import java.io.File

/**
 * The theme list: section titles and themes from res/raw/themes.json, and native ads as they
 * arrive. A tapped theme comes back from LoadingAddActivity as request 202 and opens its dialog.
 */
class MainActivity : AppCompatActivity(), UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    /**
     * Holds ThemeTitle, Theme and UnifiedNativeAd objects in the order they are shown; the tests
     * read it directly to check the list.
     */
    val items: MutableList<Any> = ArrayList()
    var adapter: ThemeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Opened from a notification: open the message's link.
        intent.getStringExtra("url")?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // The data file is read before the first adapter setup, so the list first appears with
        // every title and theme of the file.
        items.addAll(readThemes())
        // onCreate runs on the main thread, so runOnUiThread runs this task at once rather than
        // posting it.
        runOnUiThread(AdapterSetupTask(this))
        // Asks for one native ad; if it arrives, onUnifiedNativeAdLoaded gets it.
        AdLoader.Builder(this, getString(R.string.native_ad_unit_id)).forUnifiedNativeAd(this).build()
            .loadAd(AdRequest.Builder().build())
    }

    /** Each section of the data file gives its title row, then its themes. */
    private fun readThemes(): List<Any> {
        // The file's preview and image values are relative paths. They are prefixed with this
        // base, so "previews/goal.png" becomes base + "previews/goal.png", which is what the tests
        // expect.
        val base = getString(R.string.content_base_url)
        // Reads the whole raw file as one JSON array. Malformed JSON or a missing key throws
        // JSONException, and onCreate fails with it.
        val sections = JSONArray(resources.openRawResource(R.raw.themes).bufferedReader().use { it.readText() })
        val rows = ArrayList<Any>()
        for (i in 0 until sections.length()) {
            val section = sections.getJSONObject(i)
            // The title is added before its themes, so each section's themes follow its title row.
            // A section with an empty themes array still gives its title.
            rows.add(ThemeTitle(section.getString("title")))
            val themes = section.getJSONArray("themes")
            for (j in 0 until themes.length()) {
                val theme = themes.getJSONObject(j)
                rows.add(Theme(base + theme.getString("preview"), base + theme.getString("image"),
                    theme.getString("packageName"), theme.getString("name")))
            }
        }
        return rows
    }

    /** A native ad goes under the first section's title. */
    override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
        // Index 1 is just after the first title. Each ad is inserted there, so it pushes any
        // earlier ad down: with an ad A and then an ad B, the rows read [title, B, A, Stadium,
        // ...]. An empty data file leaves items empty, and this insert then throws
        // IndexOutOfBoundsException.
        items.add(1, ad)
        runOnUiThread(AdapterSetupTask(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with the action extra "preview" opens the dialog; the result code is not
        // checked. A null data gives no dialog. The "item" extra must be a Theme, or the cast
        // throws.
        if (requestCode == 202 && data?.getStringExtra("action") == "preview") {
            showThemeDialog(Dialog(this), data.getSerializableExtra("item") as Theme)
        }
    }

    /** Opens the theme on the store, saves its image (the dialog stays up until that ends) or closes. */
    fun showThemeDialog(dialog: Dialog, theme: Theme) {
        // The content must be set first; before that, the findViewById calls below find no views.
        dialog.setContentView(R.layout.dialog_theme)
        Glide.with(this).load(theme.preview).into(dialog.findViewById<ImageView>(R.id.preview))
        // The buttons map by position: btn_open is primary (kind 0), btn_save is secondary (1) and
        // btn_close is tertiary (2).
        val holder = ListenerHolder(dialog, dialog.findViewById(R.id.btn_open),
            dialog.findViewById(R.id.btn_save), dialog.findViewById(R.id.btn_close))
        holder.listener = ActionListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + theme.packageName)))
        }
        // The save runs off the main thread. The task gets the holder, through which the dialog
        // can be dismissed when the save ends.
        holder.secondaryListener = ActionListener { Thread(ThemeSaveTask(this, theme, it)).start() }
        holder.tertiaryListener = ActionListener { it.dismiss() }
        dialog.show()
    }

    fun saveImage(bmp: Bitmap, title: String, extension: String) {
        // The file name is title.extension, so "adada" and "webp" give adada.webp. An existing
        // file is overwritten. If a directory already has that name, opening the stream throws.
        File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$title.$extension").outputStream().use {
            // The upper-cased extension must name a CompressFormat constant: "webp" gives WEBP,
            // but "jpg" throws IllegalArgumentException because the constant is JPEG.
            bmp.compress(Bitmap.CompressFormat.valueOf(extension.uppercase()), 100, it)
        }
    }
}
