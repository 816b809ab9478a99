/*
 * Lays out up to four video tiles in a RecyclerView without scrolling: each layout pass scraps
 * every child, then sizes and places each item by the item count and its index. One item fills the
 * view. With two, the first fills the view and the second is a small tile in the top-right corner
 * drawn over it. Three or four items tile around the view center, with orientation choosing the
 * tile proportions.
 */
package com.fenranor.sdk.ui.meeting.video.pagelist

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenranor.sdk.R
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemView
import com.fenranor.sdk.ui.utils.ScreenUtils
import kotlin.math.min

class CustomLinearLayoutManager constructor(private val context: Context) :
    LinearLayoutManager(context, HORIZONTAL, false) {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // Pre-layout passes are skipped, so no predictive animation positions are computed.
        if (itemCount < 0 || state.isPreLayout) {
            return
        }

        // Every pass detaches all views and re-adds each item, so no placement carries over from
        // the last pass; a null recycler throws here.
        detachAndScrapAttachedViews(recycler ?: throw NullPointerException())

        for (i in 0 until itemCount) {
            val childView = recycler.getViewForPosition(i)
            var childWidth = width
            var childHeight = height
            val margin = context.resources.getDimension(R.dimen.ml_px_24)
            var offset = margin

            (childView as? VideoItemView)?.surfaceView?.setZOrderMediaOverlay(itemCount == 2 && i == 1)
            when(itemCount){
                1 -> {
                    childWidth = width
                    childHeight = height
                }
                2 -> {
                    // The second of two items becomes the corner tile; its two dimensions swap
                    // with orientation, and in portrait its top offset also clears the status bar.
                    if(i == 1) {
                        childWidth = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            context.resources.getDimension(R.dimen.ml_px_366)
                        } else {
                            context.resources.getDimension(R.dimen.ml_px_274)
                        }.toInt()
                        childHeight = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            context.resources.getDimension(R.dimen.ml_px_274)
                        } else {
                            context.resources.getDimension(R.dimen.ml_px_366)
                        }.toInt()

                        if(context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE){
                            offset += ScreenUtils.getStatusBarHeight()
                        }

                        (childView as? VideoItemView)?.surfaceView?.setZOrderMediaOverlay(true)
                    }
                }
                else -> {
                    // Three or more items use half the shorter side for one tile edge and a 16:9
                    // ratio for the other, e.g. portrait 1080x1920 gives maxLength 1080,
                    // childWidth 540, childHeight 1080*16/9/2 = 960.
                    val maxLength = min(width, height)
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        childHeight = maxLength / 2
                        childWidth = maxLength * 16 / 9 / 2
                    } else {
                        childWidth = maxLength / 2//宽度应该位于正中间
                        childHeight = ((maxLength * 16 / 9) / 2)
                    }
                }
            }


            childView.layoutParams.width = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
            childView.layoutParams.height = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            addView(childView)
            measureChildWithMargins(childView, 0, 0)

            // Continuing the portrait example, 3 to 0 spans (0,0)-(540,960), 3 to 1 spans
            // (540,0)-(1080,960), and 3 to 2 is centered at (270,960)-(810,1920).
            when (itemCount to i) {
                //1人时单独处理
                1 to 0 -> layoutDecorated(childView, 0, 0, width, height)
                //2人时从右向左
                2 to 0 -> {
                    layoutDecorated(
                        childView, 0, 0, width,height
                    )
                }
                // The corner tile sits margin in from the right edge and offset down from the top,
                // where offset is margin plus the status bar height in portrait.
                2 to 1 -> {
                    layoutDecorated(
                        childView, (width - childWidth - margin).toInt(),
                        offset.toInt(),
                        (width - margin).toInt(),
                        (childHeight + offset).toInt()
                    )
                }
                3 to 0 -> layoutDecorated(
                    childView, width / 2 - childWidth, height / 2 - childHeight, width / 2,
                    height / 2
                )
                3 to 1 -> layoutDecorated(
                    childView, width / 2, height / 2 - childHeight,
                    width, height / 2
                )
                3 to 2 -> layoutDecorated(
                    childView, (width - childWidth) / 2,
                    height / 2, (width - childWidth) / 2 + childWidth,
                    height - (height / 2 - childHeight)
                )
                // Four items form a 2x2 block whose shared corner is the view center, each tile
                // reaching childWidth and childHeight away from it.
                4 to 0 -> layoutDecorated(
                    childView, width / 2 - childWidth, height / 2 - childHeight,
                    width / 2,
                    height / 2
                )
                4 to 1 -> layoutDecorated(
                    childView, width / 2,
                    height / 2 - childHeight,
                    width,
                    height / 2
                )
                4 to 2 -> layoutDecorated(
                    childView, width / 2 - childWidth,
                    height / 2,
                    width / 2,
                    height - (height / 2 - childHeight)
                )
                4 to 3 -> layoutDecorated(
                    childView, width / 2,
                    height / 2,
                    width,
                    height - (height / 2 - childHeight)
                )
            }
        }
    }
}
