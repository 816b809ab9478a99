/*
 * Shows one participant's video in a floating, draggable window that can collapse into a short
 * bar. After the layout is inflated, initView works out the usable screen size, and clicks go to
 * mPresenter, which toggles the window between shown and hidden; onShowShareVideo then swaps the
 * child views between the expanded and folded states and clamps the window's position. The status
 * callbacks update matching icons on the video bar and on the mute overlay, and most of them skip
 * the update while the video container is GONE. Dragging needs setIsCanDrag(true) and keeps x and
 * y within [0, maxWidth] and [0, maxHeight], which only onShowShareVideo sets. Every drag position
 * is saved through the presenter.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.video

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.PlatformType
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.ui.widgets.TextDrawable
import com.fenranor.sdk.utils.ClickEventDelayUtils
import com.fenranor.sdk.utils.DisplayUtils
import com.fenranor.sdk.utils.UiUtils

import com.bumptech.glide.load.resource.bitmap.CircleCrop

import com.bumptech.glide.request.RequestOptions

import com.bumptech.glide.Glide

import kotlin.math.abs

open class BaseHostVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), IWindowVideoView, View.OnClickListener {

    private val TAG = "BaseHostVideoView"


    /**
     * Stays -1 until onShowShareVideo first gets past its zero-size check, and only that -1 test
     * is read, in onConfigurationChanged, to tell whether to lay out again after a rotation.
     */
    private var mDirection = -1

    private var mInternalVideoSurfaceView: SurfaceView? = null

    /**
     * Upper bounds for x and y, set in onShowShareVideo. While they are still 0, any drag is
     * clamped to (0, 0).
     */
    private var maxWidth: Int = 0
    private var maxHeight = 0
    /**
     * Height used in place of this.height when computing maxHeight for the folded bar.
     */
    private var flodHeight: Int = 0

    /**
     * Usable screen size, first set in initView. initWidthHeight may replace it, and the new size
     * is used from the next onShowShareVideo.
     */
    private var mScreenWidth = 0
    private var mScreenHeight = 0
    private var isCanDrag = false
    /**
     * Touch points are local to this view (ev.x, ev.y). The drag moves the view under the finger,
     * so the down point stays valid as the reference and lastX/lastY are not updated during moves.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Config from the last rotation. While it is null, onShowShareVideo stores 0 in mDirection.
     */
    private var oldConfig: Configuration? = null

    var mPresenter: BaseHostVideoPresenter? = null

    init {
        initView(context)
    }


    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ml_layout_share_video_view, this)
        // Both orientations compute the height the same way: with a navigation bar only the status
        // bar is subtracted, and without one the navigation bar height is subtracted as well. Only
        // the width source differs between the two.
        val configuration = resources.configuration

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mScreenWidth = ScreenUtils.getScreenWidth(context)

            mScreenHeight =
                if (DisplayUtils.hasNavigationBar(context)) {
                    DisplayUtils.rejectedNavHeight(context) - DisplayUtils.getStatusBarHeight(context)
                } else {
                    DisplayUtils.rejectedNavHeight(context) - DisplayUtils.getStatusBarHeight(context) - DisplayUtils.getNavigationBarHeight(
                        context
                    )
                }
        } else {
            mScreenWidth = DisplayUtils.getScreenWidth(context)
            mScreenHeight = if (DisplayUtils.hasNavigationBar(context)) DisplayUtils
                .rejectedNavHeight(context) - DisplayUtils.getStatusBarHeight(context) else DisplayUtils
                .rejectedNavHeight(context) - DisplayUtils.getStatusBarHeight(context) - DisplayUtils.getNavigationBarHeight(context)

        }

        flodHeight = context.resources.getDimension(R.dimen.ml_px_60).toInt()
        // Taps on the video area, the bottom bar and the mute overlay all go to onClick, which
        // toggles the window.
        findViewById<LinearLayout>(R.id.shareVideoContainer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.shareBottomLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.shareVideoMuteLayout).setOnClickListener(this)

    }


    override fun isShowing() = visibility == View.VISIBLE

    /**
     * The getter returns the stored surface only while it is still a direct child of
     * shareVideoContainer. If it has been moved elsewhere, the reference is dropped and null is
     * returned. The setter empties the container, detaches the new surface from its current
     * parent, adds it at full size and stores it; setting null just clears the container.
     */
    var surfaceView: SurfaceView?
        get() {
            return if (mInternalVideoSurfaceView?.parent == findViewById<LinearLayout>(R.id.shareVideoContainer)) {
                mInternalVideoSurfaceView
            } else {
                mInternalVideoSurfaceView = null
                null
            }
        }
        set(value) {
            findViewById<LinearLayout>(R.id.shareVideoContainer).removeAllViews()
            value?.let {
                if (value.parent != null) {
                    (value.parent as LinearLayout).removeView(value)
                }
                findViewById<LinearLayout>(R.id.shareVideoContainer).addView(value, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            }

            mInternalVideoSurfaceView = value
        }

    /**
     * Reading the getter may clear a stale reference first. The setter runs only when the surface
     * differs, so passing the current surface again does not remove and re-add it.
     */
    override fun configureSurfaceView(newSurfaceView: SurfaceView?) {
        if (surfaceView != null) {
            LogHelper.log(TAG, "this: ${surfaceView.hashCode()}, new: ${newSurfaceView.hashCode()}")
        }
        if (surfaceView != newSurfaceView) {
            surfaceView = newSurfaceView
        }
    }

    /**
     * When enabled, the level-0 icon is shown on both the bar and the overlay; when disabled, the
     * mute icon is shown. Nothing changes while the window is folded.
     */
    override fun onMicEnable(micEnable: Boolean) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            setVolumeIcon(findViewById(R.id.volumeIcon), micEnable)
            setVolumeIcon(findViewById(R.id.muteVolumeIcon), micEnable)
        }
    }

    private fun setVolumeIcon(icon: ImageView, enable: Boolean) {
        if (enable) {
            icon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ml_ic_mic_level_0
                )
            )
        } else {
            icon.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ml_ic_mic_mute
                )
            )
        }
    }

    override fun onMainVenueUpdate(main: Boolean) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            findViewById<ImageView>(R.id.mainLabel).visibility =
                if (main) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.muteMainLabel).visibility =
                if (main) View.VISIBLE else View.GONE
        }
    }

    /**
     * The host badge is shown for both HOST and ORGANIZER roles and hidden for all others.
     */
    override fun onRoleUpdate(role: IMeetingEngine.RoleInfo) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            val showHostIcon: Boolean =
                role.type == IMeetingEngine.RoleType.HOST || role.type == IMeetingEngine.RoleType.ORGANIZER
            findViewById<ImageView>(R.id.muteHostLabel).visibility =
                if (showHostIcon) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.hostLabel).visibility =
                if (showHostIcon) View.VISIBLE else View.GONE
        }
    }

    /**
     * The logic is inverted here: the speaker icons are shown when the speaker is disabled.
     */
    override fun onSpeakerEnable(speakerEnable: Boolean) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            findViewById<ImageView>(R.id.muteSpeakerIcon).visibility =
                if (speakerEnable) View.GONE else View.VISIBLE
            findViewById<ImageView>(R.id.speakerIcon).visibility =
                if (speakerEnable) View.GONE else View.VISIBLE
        }
    }

    override fun onNetworkBad(networkBad: Boolean) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            findViewById<ImageView>(R.id.badNetworkIcon).visibility =
                if (networkBad) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.muteBadNetworkIcon).visibility =
                if (networkBad) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only false has an effect here. True leaves the overlay in place until
     * onVideoFirstFrameRendered reports a frame.
     */
    override fun onVideoEnabled(videoEnable: Boolean) {
        if (!videoEnable) {
            findViewById<RelativeLayout>(R.id.shareVideoMuteLayout).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.shareBottomLayout).visibility = GONE
        }
    }

    /**
     * This callback has no check for a GONE container, so it changes visibility in the folded
     * state too.
     */
    override fun onVideoFirstFrameRendered(firstFrameRendered: Boolean) {
        findViewById<RelativeLayout>(R.id.shareVideoMuteLayout).visibility =
            if (firstFrameRendered) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.shareBottomLayout).visibility =
            if (firstFrameRendered) View.VISIBLE else View.GONE
    }

    override fun onVolumeUpdate(value: Int) {
        // Values 0 to 4 map to their own level icon, and every other value, such as -1 or 9, maps
        // to level 5.
        val resourceId = when (value) {
            0 -> R.drawable.ml_ic_mic_level_0
            1 -> R.drawable.ml_ic_mic_level_1
            2 -> R.drawable.ml_ic_mic_level_2
            3 -> R.drawable.ml_ic_mic_level_3
            4 -> R.drawable.ml_ic_mic_level_4
            else -> R.drawable.ml_ic_mic_level_5
        }
        findViewById<ImageView>(R.id.volumeIcon).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                resourceId
            )
        )
        findViewById<ImageView>(R.id.muteVolumeIcon).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                resourceId
            )
        )
    }

    /**
     * A name that arrives while folded is not stored. onShowShareVideo(false) resets the title to
     * the default string.
     */
    override fun setNickName(name: String) {
        if (findViewById<LinearLayout>(R.id.shareVideoContainer).visibility != View.GONE) {
            findViewById<TextView>(R.id.shareVideoTitle).text = name
            findViewById<TextView>(R.id.muteUserNickname).text = name
        }
    }


    /**
     * Device platforms get a fixed icon. For anything else, the first character of the nickname
     * becomes a round black-on-white placeholder while Glide loads the avatar URL with a circle
     * crop. An empty nickname falls back to the generic user icon. If Glide throws, the letter
     * drawable is set directly, and for an empty nickname that drawable is null, which clears the
     * image.
     */
    override fun setUserAvatar(userAvatar: String, nickname: String, platform: String) {
        if (PlatformType.isDevicePlatform(platform)) {
            findViewById<ImageView>(R.id.muteUserAvatar)
                .setImageResource(R.drawable.ml_icon_device)
        } else {
            var nickDefaultIcon: TextDrawable? = null
            if (nickname.isNotEmpty()) {
                val nickName: String = nickname.substring(0, 1)
                nickDefaultIcon = TextDrawable.builder().beginConfig()
                    .textColor(Color.BLACK)
                    .withBorder(UiUtils.getScaledDpSize(resources.getDimension(R.dimen.ml_px_2)))
                    .endConfig()
                    .buildRound(nickName, Color.WHITE)
            }

            try {
                if (nickDefaultIcon != null) {
                    Glide.with(context)
                        .load(userAvatar)
                        .apply(
                            RequestOptions
                                .bitmapTransform(CircleCrop())
                        )
                        .placeholder(nickDefaultIcon)
                        .into(findViewById<ImageView>(R.id.muteUserAvatar))
                } else {
                    Glide.with(context)
                        .load(userAvatar)
                        .apply(
                            RequestOptions
                                .bitmapTransform(CircleCrop())
                        )
                        .placeholder(R.drawable.ml_icon_user)
                        .into(findViewById<ImageView>(R.id.muteUserAvatar))
                }
            } catch (e: Exception) {
                findViewById<ImageView>(R.id.muteUserAvatar)
                    .setImageDrawable(nickDefaultIcon)

            }

        }
    }


    override fun onClick(v: View?) {
        // The toggle runs only when ClickEventDelayUtils.enableClickDelay300() returns true.
        if (ClickEventDelayUtils.enableClickDelay300()) {
            mPresenter?.toggleShareVideoShow()
        }
    }

    /**
     * Zero or negative values are ignored, which keeps the sizes computed in initView.
     */
    fun initWidthHeight(screenWidth: Int, screenHeight: Int) {
        if (screenWidth > 0) {
            this.mScreenWidth = screenWidth
        }
        if (screenHeight > 0) {
            this.mScreenHeight = screenHeight
        }
    }

    fun setIsCanDrag(canDrag: Boolean) {
        this.isCanDrag = canDrag
    }

    /**
     * Interception happens only while dragging is enabled. DOWN records the point but never
     * intercepts, so children still receive taps. A MOVE more than 10 px from the down point on
     * either axis takes over the gesture; for example, a down at (50, 50) and a move to (58, 62)
     * gives dy = 12, so it intercepts. Later moves then reach onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        if (isCanDrag) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    mTouchDownX = ev.x
                    mTouchDownY = ev.y
                    lastX = mTouchDownX
                    lastY = mTouchDownY
                }
                MotionEvent.ACTION_MOVE -> {
                    intercept = run {
                        if (abs(ev.x - lastX) > 10 || abs(ev.y - lastY) > 10) {
                            true
                        } else {
                            false
                        }
                    }
                }
                else -> {
                }
            }
        }
        return intercept
    }

    /**
     * Always returns true so that this view keeps receiving the gesture. Example: with x = 100,
     * lastX = 40 and ev.x = 70, deltaX is 30 and nextX is 130, capped at maxWidth.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (ev.action == MotionEvent.ACTION_MOVE) {
                val curX = ev.x
                val curY = ev.y
                val deltaX = (curX - lastX) // 偏移量
                val deltaY = curY - lastY

                var nextX = x + deltaX // 记录拖动后view的位置
                var nextY = y + deltaY
                if (nextX < 0) {
                    nextX = 0f
                }
                if (nextX > maxWidth) {
                    nextX = maxWidth.toFloat()
                }

                if (nextY < 0) {
                    nextY = 0f
                }
                if (nextY > maxHeight) {
                    nextY = maxHeight.toFloat()
                }

                x = nextX
                y = nextY
                // Every move step is saved, so the presenter always holds the latest position for
                // onShowShareVideo to restore.
                mPresenter?.saveLocation(nextX, nextY)
            }
        }
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        oldConfig = newConfig
        //如果旋转前是显示，旋转后更新视频窗尺寸
        if (mDirection != -1) {
            // Lays out again through the presenter's current shown state after a 50 ms post.
            // mScreenWidth and mScreenHeight are not recomputed here.
            postDelayed({
                mPresenter?.let {
                    onShowShareVideo(it.isshowShareVideo)
                }
            }, 50)
        }
    }

    override fun onShowShareVideo(showShareVideo: Boolean) {

        // The bounds depend on the measured size, so a call made before layout returns early and
        // leaves mDirection and the bounds unchanged.
        if (this.width == 0 || this.height == 0) {
            LogHelper.log(TAG, "onShowShareVideo width or height is zero")
            return
        }

        mDirection = oldConfig?.orientation
            ?: 0  //1为竖屏，2为横屏
        if (findViewById<RelativeLayout>(R.id.shareVideoLayout).visibility == View.GONE) {
            findViewById<RelativeLayout>(R.id.shareVideoLayout).visibility = View.VISIBLE
        }

        // Example: a screen width of 1080 and a view width of 360 give maxWidth = 720.
        maxWidth = mScreenWidth - this.width

        if (showShareVideo) {
            // Example: a screen height of 1800 and a view height of 640 give maxHeight = 1160.
            maxHeight = mScreenHeight - this.height

            findViewById<ImageView>(R.id.bottomBorder).visibility = View.GONE
            findViewById<ImageView>(R.id.showHideButton).visibility = View.GONE

            findViewById<ImageView>(R.id.border).visibility = View.VISIBLE

            // The overlay and bottom bar are restored from the presenter's first-frame flag,
            // because frame callbacks may have arrived while folded. A null presenter counts as no
            // frame.
            findViewById<RelativeLayout>(R.id.shareVideoMuteLayout).visibility =
                if (mPresenter?.activeVideoFirstFrameAvailable == true) View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.shareBottomLayout).visibility =
                if (mPresenter?.activeVideoFirstFrameAvailable == true) View.VISIBLE else View.GONE

            findViewById<LinearLayout>(R.id.shareVideoContainer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.hideButton).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.volumeIcon).visibility = View.VISIBLE

            mPresenter?.restoreUIState()

            // If expanding pushes the bottom edge past the usable height, y snaps to maxHeight and
            // that position is saved.
            if (this.y + this.height >= mScreenHeight) {
                this.y = maxHeight.toFloat()
                mPresenter?.saveLocation(x, y)
            }
        } else {

            // The folded bar is shorter than the view, so flodHeight is used instead and the bar
            // can move further down.
            maxHeight = mScreenHeight - flodHeight
            findViewById<ImageView>(R.id.border).visibility = View.GONE
            findViewById<ImageView>(R.id.bottomBorder).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.shareVideoContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.shareVideoMuteLayout).visibility = View.GONE

            findViewById<ImageView>(R.id.showHideButton).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.hideButton).visibility = View.GONE
            findViewById<ImageView>(R.id.volumeIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.speakerIcon).visibility = View.GONE
            findViewById<ImageView>(R.id.hostLabel).visibility = View.GONE
            findViewById<ImageView>(R.id.mainLabel).visibility = View.GONE
            findViewById<ImageView>(R.id.badNetworkIcon).visibility = View.GONE
            findViewById<TextView>(R.id.shareVideoTitle).text =
                context.resources.getString(R.string.ml_default_active_video_title)
            findViewById<LinearLayout>(R.id.shareBottomLayout).visibility = View.VISIBLE
        }

        // Restores the saved position. A negative coordinate counts as unset and is skipped. Only
        // the upper bound is applied; for example, a saved x of 900 with maxWidth 720 becomes 720.
        mPresenter?.let {
            if (it.x >= 0) {
                x = if (it.x < maxWidth) it.x else maxWidth.toFloat()
            }
            if (it.y >= 0) {
                y = if (it.y < maxHeight) it.y else maxHeight.toFloat()
            }
        }
    }


}
