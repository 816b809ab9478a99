/*
 * Renders one meeting participant's tile: a video SurfaceView in a container, plus labels and
 * icons that are duplicated on a mute layer shown when no video frame is drawn. bindPresenter
 * attaches a VideoItemPresenter after detaching any previous one. That presenter then drives the
 * tile through the IVideoItemView callbacks, and single and double taps are forwarded back to it.
 * Each callback writes both copies of an indicator, so either layer shows the same state. A
 * surface view is moved between tiles rather than shared, and the surfaceView getter forgets one
 * that has left this tile's container.
 */
package com.fenranor.sdk.ui.meeting.video.layout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.util.LogHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.PlatformType
import com.fenranor.sdk.ui.utils.SingleDoubleClickListener
import com.fenranor.sdk.ui.widgets.TextDrawable

import me.jessyan.autosize.utils.AutoSizeUtils

class VideoItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IVideoItemView {

    /**
     * Set only by bindPresenter and cleared by unBindPresenter; taps and the big-view border check
     * read it.
     */
    private var mVideoItemPresenter: VideoItemPresenter? = null
    /**
     * May be stale after the view is moved elsewhere, so the surfaceView getter checks its parent
     * before returning it.
     */
    private var mInternalVideoSurfaceView: SurfaceView? = null
    /**
     * Stored for callers through markWillRebind and needRebind; this class never acts on it.
     */
    private var needRebind: Boolean = false
    /**
     * While true, setBigView and updateActiveRect keep the green active border hidden.
     */
    private var isBigView = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ml_layout_video_item, this)
    }

    private fun setVolumeIcon(imageView: ImageView, isMicEnable: Boolean) {
        if (isMicEnable)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_ic_mic_level_0))
        else
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_ic_mic_mute))
    }

    /**
     * Unbinding first means a tile is never left attached to two presenters, and the tap listener
     * is re-installed after unBindPresenter de-initialised it.
     */
    fun bindPresenter(itemPresenter: VideoItemPresenter) {
        unBindPresenter()
        setOnClickListener(mSingleDoubleClickListener)
        mVideoItemPresenter = itemPresenter
        itemPresenter?.onAttach(this)
    }

    /**
     * Resets both layers' indicators, the nicknames, the avatar and the border, so nothing from a
     * previous participant remains.
     */
    override fun clearView() {
        findViewById<ImageView>(R.id.hostLabel).visibility = View.GONE
        findViewById<ImageView>(R.id.mainLabel).visibility = View.GONE
        findViewById<ImageView>(R.id.badNetworkIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.speakerIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.volumeIcon).visibility = View.GONE
        findViewById<TextView>(R.id.userNickname).text = ""
        findViewById<ImageView>(R.id.muteUserAvatar).setImageResource(R.drawable.ml_transparent)

        findViewById<ImageView>(R.id.muteHostLabel).visibility = View.GONE
        findViewById<ImageView>(R.id.muteMainLabel).visibility = View.GONE
        findViewById<ImageView>(R.id.muteBadNetworkIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.muteSpeakerIcon).visibility = View.GONE
        findViewById<ImageView>(R.id.muteVolumeIcon).visibility = View.GONE
        findViewById<TextView>(R.id.muteUserNickname).text = ""

        findViewById<ImageView>(R.id.greenBorder).visibility = View.GONE
    }


    override fun configureSurfaceView(surfaceView: SurfaceView?) {
        if (this.surfaceView != null) {
            LogHelper.d(TAG, "this: ${this.surfaceView?.hashCode() ?: 0}, new: ${surfaceView?.hashCode() ?: 0}")
        }
        // The comparison uses the getter, so a surface that another tile has taken reads as null
        // and is re-added here even if it is the same object.
        if (this.surfaceView != surfaceView) {
            setSurfaceViewInternal(surfaceView)
        }
    }

    val presenter: VideoItemPresenter?
        get() = mVideoItemPresenter

    /**
     * Reading returns null once the stored view is no longer a child of videoItemContainer, as
     * after another tile took it or onDetachedFromWindow emptied the container.
     */
    var surfaceView: SurfaceView?
        get() {
            if (mInternalVideoSurfaceView?.parent != this.findViewById<LinearLayout>(R.id.videoItemContainer)) {
                mInternalVideoSurfaceView = null
            }
            return mInternalVideoSurfaceView
        }
        set(surfaceView) = setSurfaceViewInternal(surfaceView)

    private fun setSurfaceViewInternal(surfaceView: SurfaceView?) {
        // The container holds at most one child; it is always cleared, and passing null just
        // leaves it empty.
        findViewById<LinearLayout>(R.id.videoItemContainer).removeAllViews()
        if (surfaceView != null) {
            // A view can have only one parent, so the surface is first removed from its current
            // container, which may be another tile's; the cast expects that parent to be a
            // LinearLayout.
            if (surfaceView.parent != null) {
                (surfaceView.parent as LinearLayout).removeView(surfaceView)
            }
            // -1 is MATCH_PARENT, so the video fills the container in both directions.
            findViewById<LinearLayout>(R.id.videoItemContainer).addView(surfaceView, LinearLayout.LayoutParams(-1, -1))
        }
        mInternalVideoSurfaceView = surfaceView
    }

    override fun isBigView(): Boolean{
        return isBigView
    }

    fun markWillRebind(need: Boolean){
        needRebind = need
    }

    fun needRebind(): Boolean{
        return needRebind
    }

    override fun onDetachedFromWindow() {
        LogHelper.i(
            TAG,
            "onDetachedFromWindow this: $this userNickname：${findViewById<TextView>(R.id.userNickname).text}/${findViewById<TextView>(R.id.muteUserNickname).text}"
        )
        // Releases the surface from this tile; the stored reference stays, but the getter then
        // reports null.
        findViewById<LinearLayout>(R.id.videoItemContainer).removeAllViews()
        super.onDetachedFromWindow()
    }

    override fun onMainVenueUpdate(isMainVenue: Boolean) {
        findViewById<ImageView>(R.id.muteMainLabel).visibility = if (isMainVenue) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.mainLabel).visibility = if (isMainVenue) View.VISIBLE else View.GONE
    }

    override fun onMicEnable(isMicEnable: Boolean) {
        setVolumeIcon(findViewById(R.id.muteVolumeIcon), isMicEnable)
        setVolumeIcon(findViewById(R.id.volumeIcon), isMicEnable)
    }

    override fun onNetworkBad(isNetworkBad: Boolean) {
        findViewById<ImageView>(R.id.muteBadNetworkIcon).visibility = if (isNetworkBad) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.badNetworkIcon).visibility = if (isNetworkBad) View.VISIBLE else View.GONE
    }

    override fun onRoleUpdate(roleInfo: IMeetingEngine.RoleInfo) {
        // Role types ORGANIZER and HOST both show the host label; every other type hides it.
        val isHost = roleInfo.type == IMeetingEngine.RoleType.HOST || roleInfo.type == IMeetingEngine.RoleType.ORGANIZER
        findViewById<ImageView>(R.id.muteHostLabel).visibility = if (isHost) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.hostLabel).visibility = if (isHost) View.VISIBLE else View.GONE
    }

    /**
     * Inverted: the speaker icon appears on both layers when the speaker is disabled.
     */
    override fun onSpeakerEnable(isSpeakerEnable: Boolean) {
        findViewById<ImageView>(R.id.muteSpeakerIcon).visibility = if (isSpeakerEnable) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.speakerIcon).visibility = if (isSpeakerEnable) View.GONE else View.VISIBLE
    }

    override fun onVideoEnabled(enable: Boolean) {
        LogHelper.d(TAG, "video enable：$enable")
        // Enabling video leaves the mute layer visible; only onVideoFirstFrameRendered(true) hides
        // it.
        if (!enable) {
            findViewById<RelativeLayout>(R.id.videoMuteLayout).visibility = View.VISIBLE
        }
    }

    override fun onVideoFirstFrameRendered(rendered: Boolean) {
        findViewById<RelativeLayout>(R.id.videoMuteLayout).visibility = if (rendered) View.GONE else View.VISIBLE
    }

    override fun onVolumeUpdate(volumeLevel: Int) {
        //0-5 共6个级别
        val volume = when (volumeLevel) {
            0 -> R.drawable.ml_ic_mic_level_0
            1 -> R.drawable.ml_ic_mic_level_1
            2 -> R.drawable.ml_ic_mic_level_2
            3 -> R.drawable.ml_ic_mic_level_3
            4 -> R.drawable.ml_ic_mic_level_4
            else -> R.drawable.ml_ic_mic_level_5
        }
        this.findViewById<ImageView>(R.id.muteVolumeIcon).setImageDrawable(ContextCompat.getDrawable(context, volume))
        this.findViewById<ImageView>(R.id.volumeIcon).setImageDrawable(ContextCompat.getDrawable(context, volume))
    }

    override fun sendKeyEvent(keyCode: Int) {
        super.sendKeyEvent(keyCode)
    }

    /**
     * Entering big view always hides the border; leaving it shows the border only if the presenter
     * reports active, and no presenter counts as inactive.
     */
    override fun setBigView(isBigView: Boolean) {
        this.isBigView = isBigView
        if (isBigView) {
            findViewById<ImageView>(R.id.greenBorder).visibility = View.GONE
        } else {
            val isActive = presenter?.isActive()?:false
            findViewById<ImageView>(R.id.greenBorder).visibility = if (isActive) View.VISIBLE else View.GONE
        }
    }

    /**
     * With isActive true the ml_title_active string is prepended, so a nickname Ann becomes that
     * string followed by Ann.
     */
    override fun setNickName(nickName: String, isActive: Boolean) {
        var localText = nickName
        if (isActive) {
            localText = resources.getString(R.string.ml_title_active) + localText
        }
        findViewById<TextView>(R.id.userNickname).text = localText
        findViewById<TextView>(R.id.muteUserNickname).text = localText
    }

    override fun setUserAvatar(avatar: String, nickName: String, platform: String) {
        // Device platforms get a fixed icon and no image load; other platforms load the avatar
        // with Glide, circle-cropped.
        if (PlatformType.isDevicePlatform(platform)) {
            findViewById<ImageView>(R.id.muteUserAvatar).setImageResource(R.drawable.ml_icon_device)
        } else {
            var textDrawable: TextDrawable? = null
            // A non-empty nickname gives a round white placeholder showing its first character in
            // black; an empty one falls back to the generic user icon.
            if (nickName.isNotEmpty()) {
                val title = nickName.substring(0, 1)
                textDrawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.BLACK)
                        .withBorder(AutoSizeUtils.dp2px(context, 1f))
                        .endConfig()
                        .buildRound(title, Color.WHITE)
            }
            // If starting the load throws, the badge is set directly; with an empty nickname that
            // drawable is null, so the avatar is cleared.
            try {
                if (textDrawable != null) {
                    Glide.with(context).load(avatar)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(textDrawable)
                            .into(this.findViewById(R.id.muteUserAvatar) as ImageView)
                } else {
                    Glide.with(context).load(avatar)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(R.drawable.ml_icon_user)
                            .into(this.findViewById(R.id.muteUserAvatar) as ImageView)
                }
            } catch (e: Exception) {
                findViewById<ImageView>(R.id.muteUserAvatar).setImageDrawable(textDrawable)
            }
        }
    }

    override fun showVolumeIcon() {
        findViewById<ImageView>(R.id.volumeIcon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.muteVolumeIcon).visibility = View.VISIBLE
    }

    /**
     * Taps reach whichever presenter is bound when they happen; with none bound they are ignored.
     */
    private val mSingleDoubleClickListener = object : SingleDoubleClickListener() {
        override fun onDoubleClick(v: View?) {
            mVideoItemPresenter?.onDoubleTap()
        }

        override fun onSingleClick(v: View?) {
            mVideoItemPresenter?.onSingleTap()
        }
    }

    /**
     * The presenter is detached before the reference is cleared; deInit runs even when none was
     * bound.
     */
    override fun unBindPresenter() {
        mVideoItemPresenter?.onDetach(this)
        mVideoItemPresenter = null
        mSingleDoubleClickListener.deInit()
    }

    /**
     * Same rule as setBigView: the border shows only for an active tile that is not the big view.
     */
    override fun updateActiveRect(activity: Boolean){
        findViewById<ImageView>(R.id.greenBorder).visibility = if (activity && !isBigView) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "VideoItemView"
    }
}
