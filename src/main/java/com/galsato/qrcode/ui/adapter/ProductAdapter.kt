/*
 * Lists saved Product records with a title, a subtitle, a save time and an icon picked by the
 * product's scheme. iconForScheme turns the scheme string into a mipmap name. onBindViewHolder
 * then resolves that name to a resource id at run time and sets it on the cover. Row taps report
 * the item view and the bound position to OnProductClickListener. The product list comes only from
 * the constructor, and no method here replaces it.
 */
package com.galsato.qrcode.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.BarcodeType

class ProductAdapter(private val recyclerView: RecyclerView,
                     products: List<Product>) :
        SafeRefreshAdapter<RecyclerView.ViewHolder>() {
    /**
     * Optional; taps are ignored while it is null.
     */
    private var listener: OnProductClickListener? = null
    /**
     * Used for resources and the package name when an icon name is resolved.
     */
    private val context: Context = recyclerView.context
    private var products: List<Product>? = products

    fun setListener(listener: OnProductClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return products?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads the constructor's list; it is never set to null here, so the assertion holds.
        val product = products!![position]
        val viewHolder = holder as ProductViewHolder
        viewHolder.title.text = product.title
        viewHolder.subtitle.text = product.subtitle
        viewHolder.saveTime.text = product.getTimeString()
        val iconName = iconForScheme(product.scheme)
        // getIdentifier searches the app package's mipmap resources by name and returns 0 when
        // none matches. Each name iconForScheme can return therefore needs a matching mipmap.
        val res = context.resources.getIdentifier(iconName, "mipmap", context.packageName)
        viewHolder.cover.setImageResource(res)

        viewHolder.itemView.setOnClickListener {
            // Passes the position captured at bind time along with the row view.
            listener?.onItemClick(viewHolder.itemView, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product, parent, false)
        return ProductViewHolder(view)
    }

    /**
     * Maps a barcode scheme to the name of its mipmap icon.
     */
    fun iconForScheme(scheme: String): String {
        // Checks schemes in order and returns on the first match. For example, a scheme equal to
        // BarcodeType.TEL.rawValue() returns "ic_telephone".
        if (scheme.equals(BarcodeType.SCAN.rawValue())) {
            return "ic_scan"
        } else if (scheme.equals(BarcodeType.BARCODE.rawValue())) {
            return "ic_barcode"
        } else if (scheme.equals(BarcodeType.TEXT.rawValue())) {
            return "ic_text"
        } else if (scheme.equals(BarcodeType.HTTP.rawValue())) {
            return "ic_internet_link"
        } else if (scheme.equals(BarcodeType.TEL.rawValue())) {
            return "ic_telephone"
        } else if (scheme.equals(BarcodeType.SMS.rawValue())) {
            return "ic_message"
        } else if (scheme.equals(BarcodeType.EMAIL.rawValue())) {
            return "ic_email_annex"
        } else if (scheme.equals(BarcodeType.VCARD.rawValue()) || scheme.equals(BarcodeType.MECARD.rawValue())) {
            // Both vCard and MeCard schemes share one icon.
            return "ic_vcard"
        } else if (scheme.equals(BarcodeType.BATCH.rawValue())) {
            return "ic_batch_maker"
        } else if (scheme.equals(BarcodeType.WIFI.rawValue())) {
            return "ic_internet_wifi"
        } else if (scheme.equals(BarcodeType.FACETIME.rawValue()) || scheme.equals(BarcodeType.FACETIMEAUDIO.rawValue())) {
            // The video and audio FaceTime schemes share one icon.
            return "ic_facetime"
        } else if (scheme.equals(BarcodeType.CALENDAR.rawValue())) {
            return "ic_calendar"
        } else if (scheme.equals(BarcodeType.MARKET.rawValue())) {
            return "ic_market"
        } else if (scheme.equals(BarcodeType.APPSTORE.rawValue())) {
            return "ic_appstore"
        }

        // Any scheme not matched above, including an unknown one, gets the text icon, the same one
        // TEXT uses.
        return "ic_text"
    }

    /**
     * Looks up the four row views once per holder, for reuse on every bind.
     */
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.img_cover)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
        val saveTime: TextView = itemView.findViewById(R.id.tv_savetime)
    }

    /**
     * The listener receives a position, not a Product, so the caller maps it back to its own list.
     */
    interface OnProductClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
