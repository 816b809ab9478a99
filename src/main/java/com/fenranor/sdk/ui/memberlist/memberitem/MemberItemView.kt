/*
 * Renders one member-list row and acts as the IMemberItemView that MemberItemPresenter drives. The
 * constructor inflates the row layout into this ConstraintLayout. bindPresenter then detaches any
 * previous presenter and attaches a new one, after which the presenter's callbacks set the name,
 * avatar, badges and the mic, video and speaker icons. Each child-view property calls findViewById
 * on every read instead of caching the view.
 */
package com.fenranor.sdk.ui.memberlist.memberitem

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.model.meeting.PlatformType
import com.fenranor.sdk.ui.widgets.TextDrawable
import com.fenranor.sdk.utils.UiUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.util.LogHelper
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide

class MemberItemView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IMemberItemView {

    private var mMemberItemPresenter: MemberItemPresenter? = null
    private val memberItemAvatar: ImageView get() = findViewById(R.id.memberItemAvatar)
    private val memberSelf: View get() = findViewById(R.id.memberSelf)
    private val memberName: TextView get() = findViewById(R.id.memberName)
    private val memberMainVenue: View get() = findViewById(R.id.memberMainVenue)
    private val memberAudio: ImageView get() = findViewById(R.id.memberAudio)
    private val memberHost: View get() = findViewById(R.id.memberHost)
    private val memberSpeak: View get() = findViewById(R.id.memberSpeak)
    private val memberVideo: ImageView get() = findViewById(R.id.memberVideo)

    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the inflated children directly to this layout, which
        // lets the findViewById getters above find them.
        LayoutInflater.from(context).inflate(R.layout.ml_layout_member_item, this)
    }

    /**
     * Device platforms get a fixed icon. Otherwise Glide loads the avatar URL cropped to a circle.
     * The placeholder is a round drawable holding the nickname's first character ("Ann" gives
     * "A"), or the default user icon when the nickname is empty.
     */
    private fun setMemberAvatar(avatar: String, nickName: String, platform: String) {
        if (PlatformType.isDevicePlatform(platform)) {
            memberItemAvatar.setImageResource(R.drawable.ml_icon_device)
        } else {
            var textDrawable: TextDrawable? = null
            if (nickName.isNotEmpty()) {
                val tag = nickName.substring(0, 1)
                textDrawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.BLACK)
                        .withBorder(UiUtils.getScaledDpSize(resources.getDimension(R.dimen.ml_px_2)))
                        .endConfig()
                        .buildRound(tag, Color.WHITE)
            }
            try {
                if (textDrawable != null) {
                    Glide.with(context)
                            .load(avatar)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(textDrawable)
                            .into(memberItemAvatar)
                } else {
                    Glide.with(context)
                            .load(avatar)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .placeholder(R.drawable.ml_icon_user)
                            .into(memberItemAvatar)
                }
            } catch (e: Exception) {
                // If Glide throws, the text drawable is shown directly. With an empty nickname
                // that drawable is null, so the image is cleared.
                memberItemAvatar.setImageDrawable(textDrawable)
            }
        }
    }

    fun bindPresenter(itemPresenter: MemberItemPresenter) {
        // Detaching first means a reused row does not keep receiving updates from the previous
        // member's presenter.
        unBindPresenter()
        mMemberItemPresenter = itemPresenter
        mMemberItemPresenter?.onAttach(this)
    }

    override fun initMemberInfo(member: MeetingMember) {

        onChangeNickName(member.name)
        setMemberAvatar(member.avatar, member.name, member.platformType)
        if (member.isSelf) {
            // memberSelf marks the row of the local user.
            memberSelf.isVisible = true
        } else {
            memberSelf.isVisible = false
        }
    }

    override fun onChangeNickName(nickName: String) {
        LogHelper.log("onChangeNickName", "nickname:" + nickName)
        memberName.text = nickName;
        memberName.requestLayout();
    }

    override fun onMainVenueUpdate(mainVenue: Boolean) {
        if (mainVenue) {
            memberMainVenue.isVisible = true
        } else {
            memberMainVenue.isVisible = false
        }
    }

    override fun onMicEnable(enable: Boolean) {
        if (enable) {
            // An enabled mic shows the level-0 icon, the same one onVolumeUpdate uses for volume
            // 0, until volume updates arrive.
            memberAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_ic_member_mic_level_0))
        } else {
            memberAudio.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_ic_member_mic_mute))
        }
    }

    override fun onRoleUpdate(memberRole: IMeetingEngine.RoleInfo) {
        // Role types ORGANIZER and HOST both show the host badge. Every other type hides it.
        if (memberRole.type == IMeetingEngine.RoleType.HOST || memberRole.type == IMeetingEngine.RoleType.ORGANIZER) {
            memberHost.isVisible = true
        } else {
            memberHost.isVisible = false
        }
    }

    override fun onSpeakerEnable(enable: Boolean) {
        if (enable) {
            // An enabled speaker hides the indicator with INVISIBLE, which keeps its layout space
            // so the row does not shift. A disabled speaker shows the indicator.
            memberSpeak.visibility = View.INVISIBLE
        } else {
            memberSpeak.visibility = View.VISIBLE
        }
    }

    /**
     * 视频状态
     * */
    override fun onVideoEnable(enable: Boolean) {
        if (enable) {
            memberVideo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_icon_open_camera))
        } else {
            memberVideo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ml_icon_close_camera))
        }
    }

    override fun onVolumeUpdate(volumeLevel: Int) {

        var resId = R.drawable.ml_ic_member_mic_level_0
        // Levels 0 to 4 each map to their own icon. Any other value, such as 5, 9 or -1, falls
        // through to the level-5 icon.
        when(volumeLevel) {
            0-> resId = R.drawable.ml_ic_member_mic_level_0
            1-> resId = R.drawable.ml_ic_member_mic_level_1
            2-> resId = R.drawable.ml_ic_member_mic_level_2
            3-> resId = R.drawable.ml_ic_member_mic_level_3
            4-> resId = R.drawable.ml_ic_member_mic_level_4
            else -> resId = R.drawable.ml_ic_member_mic_level_5
        }

        memberAudio.setImageDrawable(ContextCompat.getDrawable(context, resId))
    }


    fun unBindPresenter() {
        // The delegate is cleared before detaching, so the old presenter cannot trigger a list
        // resort after this row has been handed to another member.
        mMemberItemPresenter?.setResortDelegate(null)
        mMemberItemPresenter?.onDetach(this)
        mMemberItemPresenter = null
    }
}
