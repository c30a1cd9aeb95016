/*
 * Shows a mixed list of theme cards, section titles and native ads in a RecyclerView, choosing a
 * layout per item by its runtime type. getItemViewType maps ThemeTitle to 1, UnifiedNativeAd to 2
 * and everything else to 0. onCreateViewHolder inflates the matching layout for that number, and
 * onBindViewHolder casts both holder and item back by the same number. The two methods must stay
 * in step. Any item that is neither a ThemeTitle nor a UnifiedNativeAd must be a Theme, or the
 * cast in the binding step throws. Taps on a theme card start LoadingAddActivity for a preview. A
 * tap on the "more" label of a title containing "Wallpapers" opens a theme dialog on MainActivity.
 */
package app.ui.themes

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dortanix.smsthemes.LoadingAddActivity
import com.dortanix.smsthemes.MainActivity
import com.dortanix.smsthemes.data.Theme
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.messenger.sms.theme.football.R

import app.ui.themes.data.ThemeTitle

import org.koin.core.component.KoinComponent

class ThemeAdapter (private val items: List<Any>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    KoinComponent {
    /**
     * View type numbers for titles and ads; theme cards use the literal 0, which both
     * onCreateViewHolder and onBindViewHolder match directly.
     */
    private val titleViewType = 1
    private val adViewType = 2

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * Type checks run in order, so an item is a title if it is a ThemeTitle, an ad if it is a
     * UnifiedNativeAd, otherwise 0, which binding treats as a Theme.
     */
    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = items[position]
        return when {
            recyclerViewItem is ThemeTitle -> titleViewType
            recyclerViewItem is UnifiedNativeAd -> adViewType
            else -> 0
        }
    }

    /**
     * Re-reads the view type for the position and casts holder and item to match, relying on
     * onCreateViewHolder having built the holder class that fits that type.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)){
            0 -> {
                val holderTheme = holder as ThemeViewHolder
                val theme = items[position] as Theme
                // Glide loads theme.preview asynchronously into the card image, tied to the item
                // view's context.
                Glide.with(holder.itemView.context)
                    .load(theme.preview)
                    .into(holderTheme.preview)

                // A new listener is set on every bind, so a recycled card always opens the theme
                // it currently shows rather than an earlier one.
                holderTheme.container.setOnClickListener(ThemeClickListener(holder, theme))
            }
            titleViewType -> {
                val holderTitle = holder as TitleViewHolder
                val cat = items[position] as ThemeTitle
                holderTitle.title.text = cat.title
                // Both the label and its icon appear only for titles containing "Wallpapers"; for
                // example "Top Wallpapers" shows them, "New Themes" hides them with GONE, so they
                // take no space.
                holderTitle.more.visibility = if (cat.title.contains("Wallpapers")) View.VISIBLE else View.GONE
                holderTitle.moreButton.visibility = if (cat.title.contains("Wallpapers")) View.VISIBLE else View.GONE
                // The click casts the adapter's context to MainActivity, so this adapter must be
                // built with a MainActivity as its context.
                holderTitle.more.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (context as MainActivity).showThemeDialog(Dialog(context), Theme("","","com.dortanix.wallpaper", "4kwallpaper"))
                    }
                })

            }
            adViewType -> {
                val recyclerViewItem = items[position] as UnifiedNativeAd
                val adView = (holder as AdViewHolder).adView

                (adView.headlineView as TextView).text = recyclerViewItem.headline
                (adView.bodyView as TextView).text = recyclerViewItem.body

                val icon = recyclerViewItem.icon

                // Missing assets are set INVISIBLE rather than GONE, so the ad layout keeps its
                // size whether or not the icon, store or advertiser is present.
                if (icon == null) {
                    adView.iconView.visibility = View.INVISIBLE
                } else {
                    (adView.iconView as ImageView).setImageDrawable(icon.drawable)
                    adView.iconView.visibility = View.VISIBLE
                }

                if (recyclerViewItem.store == null) {
                    adView.storeView.visibility = View.INVISIBLE
                } else {
                    adView.storeView.visibility = View.VISIBLE
                    (adView.storeView as TextView).text = recyclerViewItem.store
                }

                if (recyclerViewItem.advertiser == null) {
                    adView.advertiserView.visibility = View.INVISIBLE
                } else {
                    (adView.advertiserView as TextView).text = recyclerViewItem.advertiser
                    adView.advertiserView.visibility = View.VISIBLE
                }

                // Registering the ad is done last, after every asset view has been filled.
                adView.setNativeAd(recyclerViewItem)
            }
        }
    }

    /**
     * The else branch covers titleViewType as well as any unknown number, so an unexpected type
     * gets a title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            0 -> {
                val v = LayoutInflater.from(context).inflate(R.layout.list_item_theme, parent, false)
                ThemeViewHolder(v)
            }
            adViewType -> {
                // The ad layout inflates from the parent's context, while the other two use the
                // adapter's context.
                val adUnifiedLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.ad_unified, parent, false)
                AdViewHolder(adUnifiedLayoutView)
            }
            else -> {
                val v = LayoutInflater.from(context).inflate(R.layout.list_theme_title, parent, false)
                TitleViewHolder(v)
            }
        }
    }

    /**
     * Only ever attached to ThemeViewHolder cards, which makes the cast in onClick hold; the theme
     * is captured at bind time.
     */
    private class ThemeClickListener(private val holder: RecyclerView.ViewHolder, private val theme: Theme): View.OnClickListener {
        override fun onClick(v: View) {
            // The extras "action" = "preview" and "item" = the theme tell LoadingAddActivity what
            // to show. The result comes back to MainActivity's activity result callback under
            // request code 202.
            val i = Intent((holder as ThemeViewHolder).container.context, LoadingAddActivity::class.java)
            i.putExtra("action", "preview")
            i.putExtra("item", theme)
            (holder.container.context as MainActivity).startActivityForResult(
                i,
                202
            )
        }
    }

    /**
     * Child views are looked up once when the holder is created, so binding only sets values and
     * does not search the layout again.
     */
    internal class ThemeViewHolder (v: View) : RecyclerView.ViewHolder(v) {
        val preview: AppCompatImageView = v.findViewById(R.id.preview)
        val container : CardView = v.findViewById(R.id.container)
    }
    internal class TitleViewHolder (v: View) : RecyclerView.ViewHolder(v) {
        val title: AppCompatTextView = v.findViewById(R.id.title)
        val more: AppCompatTextView = v.findViewById(R.id.more)
        val moreButton: AppCompatImageView = v.findViewById(R.id.btn_more)
    }
    /**
     * Wraps the ad_unified layout's UnifiedNativeAdView.
     */
    class AdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val adView: UnifiedNativeAdView = v.findViewById(R.id.ad_view)

        /**
         * Registers each asset view on the ad view up front, so binding can read headlineView,
         * bodyView and the rest. Binding casts them to TextView or ImageView, so the layout must
         * use those types.
         */
        init {
            adView.headlineView =  adView.findViewById(R.id.ad_headline)
            adView.bodyView =  adView.findViewById(R.id.ad_body)
            adView.iconView =  adView.findViewById(R.id.ad_app_icon)
            adView.storeView =  adView.findViewById(R.id.ad_store)
            adView.advertiserView =  adView.findViewById(R.id.ad_advertiser)

        }
    }
}
