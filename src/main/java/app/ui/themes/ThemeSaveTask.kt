/*
 * Runnable that fetches a theme's full image synchronously and hands the bitmap to the activity's
 * saveImage. It then posts a SaveResultRunnable to the UI thread: SUCCESS dismisses the loading
 * dialog if it is still showing, and ERROR shows a toast. loadImageSync blocks the thread that
 * calls run().
 */
package app.ui.themes

import android.widget.Toast

import com.dortanix.smsthemes.MainActivity
import com.dortanix.smsthemes.data.Theme
import com.messenger.sms.theme.football.R
import com.nostra13.universalimageloader.core.ImageLoader

import app.ui.themes.views.dialogs.ListenerHolder

class ThemeSaveTask(val activity: MainActivity, val theme: Theme, val loadingDialog: ListenerHolder) : Runnable {

    override fun run() {
        try {
            val bmp =
                ImageLoader.getInstance().loadImageSync(theme.image)
            // A null bitmap skips saving but still falls through to the SUCCESS result, so the
            // user sees no error.
            if (bmp != null) {
                val title = "adada"
                val extension = "webp"
                activity.saveImage(bmp, title, extension)
            }
            activity.runOnUiThread(SaveResultRunnable(SaveResultRunnable.SUCCESS, this))
        } catch (ex: Exception) {
            // On failure the dialog is dismissed here directly, and only the error toast is posted
            // to the UI thread.
            loadingDialog.dismiss()

            activity.runOnUiThread(SaveResultRunnable(SaveResultRunnable.ERROR, this))
            ex.printStackTrace()
        }
    }

    /**
     * mode selects the branch; any value other than SUCCESS or ERROR does nothing.
     */
    internal class SaveResultRunnable(private val mode: Int, private val owner: ThemeSaveTask) : Runnable {
        override fun run() {
            when (mode) {
                SUCCESS -> {
                    if (owner.loadingDialog.isShowing()) {
                        owner.loadingDialog.dismiss()
                    }
                }
                ERROR -> Toast.makeText(owner.activity, owner.activity.resources.getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
            }
        }

        companion object {
            const val SUCCESS = 0
            const val ERROR = 1
        }
    }

}
