/*
 * Shows a subscribed desktop share with a small draggable video overlay, and serves as the view
 * that DesktopSubscribeFragmentPresenter drives through IDesktopSubscribeFragmentView.
 * onCreateView inflates the layout, sizes the overlay for the current orientation, and routes taps
 * and network-status queries from the root view to the presenter. onStart and onStop attach and
 * detach that presenter and bind the overlay to its share-video presenter, while onResume and
 * onPause switch the orientation detector on and off. The presenter calls back to swap the loading
 * and pause panels, set the publisher name, bind the share surface, move the lock hint and lock
 * orientation.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenranor.sdk.R
import com.fenranor.sdk.ui.meeting.desktopsubsribe.item.DesktopSubscribePresenter
import com.fenranor.sdk.ui.meeting.desktopsubsribe.video.activevideo.ActiveVideoView
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.utils.DisplayUtils
import com.fenranor.sdk.utils.OrientationDetector

class DesktopSubscribeFragment : Fragment(), IDesktopSubscribeFragmentView {

    /**
     * Created once per fragment object, so with retainInstance it survives activity re-creation
     * along with the fragment.
     */
    private val mDesktopSubscribePresenter = DesktopSubscribeFragmentPresenter()
    private var mLockAnimation: Animation? = null
    private var mUnlockAnimation: Animation? = null
    private var mOrientationDetector: OrientationDetector? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object, its presenter and its detector across activity re-creation,
        // but the view is still rebuilt each time.
        retainInstance = true
        // Built against the hosting activity; it is enabled only between onResume and onPause.
        mOrientationDetector = OrientationDetector(activity)

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.ml_fragment_desktop_subscribe, container, false)
        // The inflated view is passed in because requireView() cannot return it until onCreateView
        // has returned.
        refreshViewLayout(resources.configuration.orientation, view)
        initLockStatusAnimation()
        initUnlockStatusAnimation()
        // The root view reports single taps to the presenter and asks it for network availability
        // on demand through these lambdas.
        view.findViewById<DesktopSubscribeRootView>(R.id.shareContentRootLayout).apply {
            setOnSingleTap {
                mDesktopSubscribePresenter.onSingleTap()
            }

            setGetNetworkStatus {
                mDesktopSubscribePresenter.isNetworkAvailable()
            }

        }
        view.findViewById<View>(R.id.changeOrientation).setOnClickListener {
            // Toggles the lock: a portrait configuration requests landscape, and any other
            // orientation, such as landscape, requests portrait.
            setLandOrientationLock(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        }
        return view
    }

    override fun showLoadingView(show: Boolean) {
        // Pause is hidden first so the loading and pause panels never show together; the share tip
        // follows the loading flag.
        requireView().findViewById<LinearLayout>(R.id.pauseLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.loadingLayout).visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.shareTipLayout).visibility = if (show) View.VISIBLE else View.GONE

    }

    /**
     * Mirror of showLoadingView(true) with the pause panel in place of the loading panel.
     */
    override fun showPauseView() {
        requireView().findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.pauseLayout).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.shareTipLayout).visibility = View.VISIBLE
    }

    private fun initLockStatusAnimation() {
        // Fade-in over 500 ms, from fully transparent to opaque.
        mLockAnimation = AlphaAnimation(0.0f, 1.0f)
        mLockAnimation?.duration = 500
    }

    private fun initUnlockStatusAnimation() {
        // Fade-out over 1000 ms, from opaque to transparent.
        mUnlockAnimation = AlphaAnimation(1.0f, 0.0f)
        mUnlockAnimation?.duration = 1000
    }


    override fun configureSurfaceView(desktopSubscribePresenter: DesktopSubscribePresenter) {
        // Hands the share surface the presenter chosen by the caller; onDestroyView undoes this
        // with unBindPresenter.
        requireView().findViewById<DesktopSubscribeRootView>(R.id.shareContentRootLayout)?.getDesktopSubscribeView()?.bindPresenter(desktopSubscribePresenter)
    }

    override fun updatePublisherName(nickname: String) {
        requireView().findViewById<TextView>(R.id.desktopUserName).text = nickname
        requireView().findViewById<TextView>(R.id.pauseUserName).text = nickname
    }
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<DesktopSubscribeRootView>(R.id.shareContentRootLayout)?.getDesktopSubscribeView()?.unBindPresenter()

    }

    override fun onPause() {
        super.onPause()
        mOrientationDetector?.disable()
    }

    override fun onResume() {
        super.onResume()
        mOrientationDetector?.enable()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the presenter drives this view and the overlay only while the
        // fragment is started.
        mDesktopSubscribePresenter.onAttach(this)
        requireView().findViewById<ActiveVideoView>(R.id.shareVideoView).bindPresenter(mDesktopSubscribePresenter.getShareVideoPresenter())
    }

    override fun onStop() {
        super.onStop()
        mDesktopSubscribePresenter.onDetach(this)
        requireView().findViewById<ActiveVideoView>(R.id.shareVideoView).unBindPresenter()

    }

    /*
    * 设置是否锁定竖屏或者横屏
    * */
    override fun setLandOrientationLock(isLand: Boolean) {
        if (isLand) {
            //锁定横屏
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override fun onToolbarShow(show: Boolean) {
        // With the toolbar shown, the lock hint's top margin is the toolbar height plus the status
        // bar plus the ml_px_88 dimension; hidden, it is the toolbar height alone. Start, right
        // and bottom margins are carried over, with marginStart placed in setMargins' left slot.
        val toolbarHeight = (context.resources.getDimension(R.dimen.ml_px_60)).toInt()
        val params = requireView().findViewById<TextView>(R.id.markLockInfoText)?.getLayoutParams() as RelativeLayout.LayoutParams
        if (show) {
            params.setMargins(params.marginStart, toolbarHeight + ScreenUtils.getStatusBarHeight() + (context.resources.getDimension(R.dimen.ml_px_88)).toInt(), params.rightMargin, params.bottomMargin)
        } else {
            params.setMargins(params.marginStart, toolbarHeight, params.rightMargin, params.bottomMargin)
        }
        requireView().findViewById<TextView>(R.id.markLockInfoText)?.setLayoutParams(params)
    }

    override fun getContext(): Context {
        // Returns the hosting activity, so it needs the fragment to be attached; the cast throws
        // when activity is null.
        return activity as Context
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // No content view is passed, so the existing view from requireView() is resized in place.
        refreshViewLayout(newConfig.orientation)
    }

    private fun refreshViewLayout(orientation: Int, contentView: View? = null) {
        // Top margin starts at the ml_px_24 dimension; in portrait the status bar height is added
        // so the overlay clears it.
        var top = resources.getDimension(R.dimen.ml_px_24).toInt()
        val userName = (contentView ?: requireView()).findViewById<TextView>(R.id.desktopUserName)
        val pauseUserName = (contentView ?: requireView()).findViewById<TextView>(R.id.pauseUserName)
        val activeView = (contentView ?: requireView()).findViewById<ActiveVideoView>(R.id.shareVideoView)
        var wValue = 0
        var hValue = 0
        // The overlay keeps the same two dimensions and swaps them: landscape uses ml_px_366 wide
        // by ml_px_274 high, and portrait uses 274 by 366. The name labels get wider caps in
        // landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            wValue = resources!!.getDimension(R.dimen.ml_px_366).toInt()
            hValue = resources!!.getDimension(R.dimen.ml_px_274).toInt()
            userName.maxWidth = resources!!.getDimension(R.dimen.ml_px_832).toInt()
            pauseUserName.maxWidth = resources!!.getDimension(R.dimen.ml_px_832).toInt()
        } else {
            wValue = resources!!.getDimension(R.dimen.ml_px_274).toInt()
            hValue = resources!!.getDimension(R.dimen.ml_px_366).toInt()
            top += DisplayUtils.getStatusBarHeight(context)
            pauseUserName.maxWidth = resources!!.getDimension(R.dimen.ml_px_459).toInt()
            userName.maxWidth = resources!!.getDimension(R.dimen.ml_px_364).toInt()
        }
        activeView.setIsCanDrag(true)
        // The overlay is pinned to the top-end corner with the computed top margin and an ml_px_24
        // end margin.
        val layoutParams = RelativeLayout.LayoutParams(wValue, hValue)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.setMargins(0, top, resources!!.getDimension(R.dimen.ml_px_24).toInt(), 0)
        activeView.setLayoutParams(layoutParams)
        // Gives the overlay the screen width and the height that DisplayUtils.rejectedNavHeight
        // returns.
        activeView.initWidthHeight(DisplayUtils.getScreenWidth(context), DisplayUtils.rejectedNavHeight(context))
    }

    private fun showActiveVideo(show: Boolean) {
        // Keeps the overlay's visibility and its own onVisibilityChanged notice in step.
        if (show) {
            requireView().findViewById<ActiveVideoView>(R.id.shareVideoView)?.setVisibility(View.VISIBLE)
            requireView().findViewById<ActiveVideoView>(R.id.shareVideoView)?.onVisibilityChanged(true)
        } else {
            requireView().findViewById<ActiveVideoView>(R.id.shareVideoView)?.setVisibility(View.GONE)
            requireView().findViewById<ActiveVideoView>(R.id.shareVideoView)?.onVisibilityChanged(false)
        }
    }
}
