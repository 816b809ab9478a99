/*
 * Fills a RecyclerView with one MemberItemView per meeting member and turns taps on a row into
 * calls on an IOperationDelegate. The owner must call setMeetingInfo before any row binds, then
 * supplies the member list, the role and the delegate. A role change rebinds every row. Each bind
 * builds a fresh MemberItemPresenter for that member, attaches it to the row view and points it
 * back at this adapter, which forwards reorder requests to the delegate. Presenters are unbound
 * when a row is detached or recycled.
 */
package com.fenranor.sdk.ui.memberlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.memberlist.memberitem.MemberItemPresenter
import com.fenranor.sdk.ui.memberlist.memberitem.MemberItemView
import java.util.ArrayList

/**
 * 会议成员适配器
 */
class MemberListAdapter constructor(private val mContext: Context) :
    RecyclerView.Adapter<MemberListAdapter.MemberItemViewHolder>(),
    MemberItemPresenter.IResortDelegate {

    /**
     * This has no default value and onBindViewHolder reads it, so setMeetingInfo must run before
     * the first row binds or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mMeetingInfo: MeetingInfo

    /**
     * This stays null until setOperationDelegate is called. Every click handler and
     * reSortMemberList use safe calls, so taps do nothing while it is null.
     */
    private var mOperationDelegate: IOperationDelegate? = null

    // 绑定数据
    private var mMemberListDataSource: ArrayList<MeetingMember> =
        ArrayList<MeetingMember>()

    // 设置用户角色
    private var mRoleType = IMeetingEngine.RoleType.PARTICIPANT

    /**
     * Every lookup below is typed non-null, so the MemberItemView must contain all of these ids or
     * building the holder fails.
     */
    class MemberItemViewHolder constructor(mItemView: MemberItemView) :
        RecyclerView.ViewHolder(mItemView) {
        // 主容器（用来定位操作浮动）
        var memberItemLayout: ConstraintLayout =
            mItemView.findViewById<ConstraintLayout>(R.id.memberItemLayout)

        // 成员更多
        var memberMoreImageView: AppCompatImageView =
            mItemView.findViewById<AppCompatImageView>(R.id.memberMore)

        // 成员音频
        var memberAudioImageView: AppCompatImageView =
            mItemView.findViewById<AppCompatImageView>(R.id.memberAudio)

        // 成员视频
        var memberVideoImageView: AppCompatImageView =
            mItemView.findViewById<AppCompatImageView>(R.id.memberVideo)

        // 成员主讲
        var memberSpeakerImageView: AppCompatImageView =
            mItemView.findViewById<AppCompatImageView>(R.id.memberSpeak)

        // 成员昵称
        val memberNickNameTextVew: AppCompatTextView = mItemView.findViewById<AppCompatTextView>(R.id.memberName)
    }


    override fun getItemCount(): Int {
        return mMemberListDataSource.size
    }

    /**
     * 通知重新排序成员列表
     */
    override fun reSortMemberList() {
        // Each row's MemberItemPresenter calls this, because onBindViewHolder gives it this
        // adapter as its resort delegate. The actual reordering is left to the operation delegate.
        mOperationDelegate?.resortMemberList()
    }


    /**
     * 动态删除mMemberListDataSource中的数据
     */
    fun removeMemberSource(itemPosition: Int) {
        // Positions out of range are ignored without notice. With three members, position 3 or -1
        // removes nothing and sends no notification.
        if (itemPosition > -1 && itemPosition < mMemberListDataSource.size) {
            mMemberListDataSource.removeAt(itemPosition)
            notifyItemRemoved(itemPosition)
        }
    }

    /**
     * 设置会议详情
     */
    fun setMeetingInfo(meetingInfo: MeetingInfo) {
        // No notify call follows, so rows that are already bound keep presenters built with the
        // previous info until they rebind.
        mMeetingInfo = meetingInfo
    }

    /**
     * 设置数据源集合
     */
    fun setMemberListDataSource(mDataSource: ArrayList<MeetingMember>) {
        // The adapter keeps the caller's list object itself, so removeMemberSource changes that
        // same list and later outside edits show up without a notify.
        mMemberListDataSource = mDataSource
        notifyDataSetChanged()
    }

    fun setOperationDelegate(operationDelegate: IOperationDelegate?) {
        mOperationDelegate = operationDelegate
    }

    /**
     * 设置用户角色
     *
     * @param roleType
     */
    fun setRoleType(roleType: Int) {
        mRoleType = roleType
        // A full refresh is needed because the role decides the visibility of the more icon and
        // every click rule on each row.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MemberItemViewHolder, position: Int) {
        val member: MeetingMember = mMemberListDataSource[position]
        // Marking the holder not recyclable stops RecyclerView from handing this view to another
        // position while it is in that state.
        holder.setIsRecyclable(false) // 防止滑动过程中重用问题

        // 初始化MVP的View层
        val memberItemView: MemberItemView = holder.itemView as MemberItemView

        // 初始化MVP的Presenter层
        val memberItemMVPPresenter =
            MemberItemPresenter(mMeetingInfo, member)

        // 绑定到view上
        memberItemMVPPresenter.setResortDelegate(this)
        // A new presenter is made on every bind for this member. The previous one is released in
        // onViewDetachedFromWindow or onViewRecycled.
        memberItemView.bindPresenter(memberItemMVPPresenter)

        // 设置 更多 状态
        if (mRoleType == IMeetingEngine.RoleType.PARTICIPANT) {
            // Only PARTICIPANT hides the more icon; any other role value shows it.
            holder.memberMoreImageView.visibility = View.GONE
        } else {
            holder.memberMoreImageView.visibility = View.VISIBLE
        }


        // 设置麦克风状态
        memberItemView.onMicEnable(member.isAudioEnable)

        // 设置摄像头状态
        memberItemView.onVideoEnable(member.isVideoEnable)

        // 设置角色名称
        memberItemView.onRoleUpdate(member.role)

        // 设置昵称
        holder.memberNickNameTextVew.text = member.name

        /**
         * ------------------------------------ 操作绑定 ------------------------------------
         */

        // 主item
        holder.memberItemLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // PARTICIPANT can open the details panel only for its own row.
                if (mRoleType != IMeetingEngine.RoleType.PARTICIPANT || member.isSelf) {
                    // 管理员和自己可以点击 点击弹出详情页
                    mOperationDelegate?.showAllOperationItem(member)
                }
            }
        })


        // 设置音频
        holder.memberAudioImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // The own row always toggles local audio, whatever the role. Other rows need a
                // role other than PARTICIPANT.
                if (member.isSelf) {
                    // 操作本端音频
                    mOperationDelegate?.toggleLocalAudio()
                } else {
                    // The flag sent is the opposite of the member's state, read at the moment of
                    // the tap: if audio is on, open = false is sent.
                    if (mRoleType != IMeetingEngine.RoleType.PARTICIPANT) {
                        // 操作控制他端音频
                        mOperationDelegate?.openOtherAudio(member.uid, !member.isAudioEnable)
                    }
                }
            }
        })

        // 设置视频
        holder.memberVideoImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (member.isSelf) {
                    // 操作本端视频
                    mOperationDelegate?.toggleLocalVideo()
                } else {
                    if (mRoleType != IMeetingEngine.RoleType.PARTICIPANT) {
                        // 操作控制他端视频
                        if (member.isVideoEnable) {
                            LogHelper.log("MemberListAdapter", "关闭摄像头")
                        } else {
                            LogHelper.log("MemberListAdapter", "开启摄像头")
                        }
                        // This is the same inversion as for audio: isVideoEnable false sends open
                        // = true. The log lines above only record which way the change goes.
                        mOperationDelegate?.openOtherVideo(member.uid, !member.isVideoEnable)
                    }
                }
            }

        })

        // 设置主讲
        holder.memberSpeakerImageView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (mRoleType != IMeetingEngine.RoleType.PARTICIPANT) {
                    // 管理员才有操作权限
                    mOperationDelegate?.operationSpeaker(member)
                }

            }

        })

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MemberItemViewHolder {
        // Rows are built in code rather than inflated, and each takes the full width and the
        // height of its own content.
        val memberItemView = MemberItemView(mContext)
        memberItemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return MemberItemViewHolder(memberItemView)
    }

    override fun onViewDetachedFromWindow(holder: MemberItemViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // The cast holds because onCreateViewHolder only ever creates MemberItemView rows.
        val memberItemView = holder.itemView as MemberItemView
        // 解绑View
        memberItemView.unBindPresenter()
    }

    /**
     * Recycling also unbinds, so a row that is detached and then recycled calls unBindPresenter
     * twice.
     */
    override fun onViewRecycled(holder: MemberItemViewHolder) {
        super.onViewRecycled(holder)
        val memberItemView = holder.itemView as MemberItemView
        // 解绑View
        memberItemView.unBindPresenter()
    }
}
