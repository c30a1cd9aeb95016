/*
 * Runnable that builds a ThemeAdapter over the activity's items, stores it on the activity and
 * attaches it to the R.id.list RecyclerView.
 */
package app.ui.themes

import androidx.recyclerview.widget.RecyclerView

import com.dortanix.smsthemes.MainActivity
import com.messenger.sms.theme.football.R

class AdapterSetupTask(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.adapter = ThemeAdapter(activity.items, activity)
        val grid = activity.findViewById<RecyclerView>(R.id.list)
        grid.adapter = activity.adapter

    }
}
