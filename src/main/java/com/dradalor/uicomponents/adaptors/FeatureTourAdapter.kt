/*
 * Shows a swipeable feature tour, one page per FeatureInfoViewModel. instantiateItem inflates a
 * page, fills its image, title, description and link text, adds it to the container and returns
 * the view itself as the page key. isViewFromObject matches that key by identity, and destroyItem
 * removes it. Link taps go out through onItemLinkClickListener.
 */
package com.dradalor.uicomponents.adaptors

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dradalor.uicomponents.R
import com.dradalor.uicomponents.viewmodels.FeatureInfoViewModel

class FeatureTourAdapter(private val tourDetails: List<FeatureInfoViewModel>) : PagerAdapter() {

    /**
     * Gets link taps with a null parent view, the tapped link view, the page position and an id of
     * 0. While it is null, taps do nothing.
     */
    var onItemLinkClickListener: AdapterView.OnItemClickListener? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tourDetail: FeatureInfoViewModel = tourDetails[position]
        val inflater = LayoutInflater.from(container.context)
        val layout: View =
            inflater.inflate(R.layout.item_feature_tour, container, false)

        layout.findViewById<ImageView>(R.id.iv_feature).setImageResource(tourDetail.imageResource)
        layout.findViewById<TextView>(R.id.tv_title).text = tourDetail.title
        layout.findViewById<TextView>(R.id.tv_description).text = tourDetail.detail
        layout.findViewById<TextView>(R.id.tv_link).also {
            it.text = tourDetail.link.first
            // position is captured for each page, so every link reports the page it was built for.
            it.setOnClickListener { v ->
                onItemLinkClickListener?.onItemClick(null, v, position, 0)
            }
        }

        container.addView(layout)

        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        return tourDetails.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
