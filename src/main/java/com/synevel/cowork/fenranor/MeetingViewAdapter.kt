/*
 * Binds PreviewModel entries to meeting tiles in a RecyclerView, each tile showing live video or
 * an initial-letter avatar plus state badges. The tile's kind (content share, calling, or a normal
 * participant) decides which badges show, and each kind sets all five controls, so recycled
 * holders never keep another model's state. The adapter reads the caller's list directly and does
 * not copy it, so changes must be followed by notify calls. Cancelling an invite is passed out
 * through ItemListener.
 */
package com.synevel.cowork.fenranor

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenranor.maxme.model.MaxRoleType

class MeetingViewAdapter(
    context: Context,
    private val meetingList: MutableList<PreviewModel>,
    private val itemListener: ItemListener
) : RecyclerView.Adapter<MeetingViewAdapter.Holder>() {

    /**
     * Inflater is created once from the constructor context and reused for every tile.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * Implemented by the owner to act on the cancel button of a calling tile.
     */
    interface ItemListener {
        fun onCancelInvite(model: PreviewModel)
    }

    override fun getItemCount(): Int {
        return meetingList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val convertView = inflater.inflate(R.layout.meeting_view_item, parent, false)
        return Holder(convertView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = meetingList[position]
        // The role badge shows only for host or organizer; any other role hides it.
        if (model.role != MaxRoleType.ROLE_HOST && model.role != MaxRoleType.ROLE_ORGANIZER) {
            holder.roleFlag.visibility = View.GONE
        } else {
            holder.roleFlag.visibility = View.VISIBLE
        }

        holder.name.text = model.name

        // Video tiles reuse the model's own View, which may already belong to another tile or
        // container.
        if (isVideoEnabled(model)) {
            holder.avatarView.visibility = View.GONE
            val view = model.view
            if (view != null) {
                // Skipped when the view is already here, to avoid needless re-layout. Otherwise
                // the frame is cleared of a recycled tile's video and the view is detached from
                // its old parent, because addView throws if a View still has a parent.
                if (holder.meetingView.indexOfChild(view) == -1) {
                    holder.meetingView.removeAllViews()
                    (view.parent as ViewGroup?)?.removeView(view)
                    holder.meetingView.addView(view)
                }
            } else {
                // No view yet, so clear any leftover video from the recycled holder.
                holder.meetingView.removeAllViews()
            }
        } else {
            holder.avatarView.visibility = View.VISIBLE
            // A text-only avatar, for example "Alice" gives "A".
            holder.avatarView.text = getStartLetters(model.name)
            holder.meetingView.removeAllViews()
        }

        // Every branch sets the visibility of camera, mic, fullscreen, calling and cancel
        // controls, because holders are reused across models of different kinds.
        when (model.type) {
            ViewType.CONTENT_SHARE -> {
                holder.cameraState.visibility = View.GONE
                holder.micState.visibility = View.GONE
                holder.fullscreen.visibility = View.VISIBLE
                holder.calling.visibility = View.GONE
                holder.cancelInvite.visibility = View.GONE
                holder.fullscreen.setOnClickListener { }
            }

            ViewType.CALLING -> {
                holder.cameraState.visibility = View.GONE
                holder.micState.visibility = View.GONE
                holder.fullscreen.visibility = View.GONE
                holder.calling.visibility = View.VISIBLE
                // Only the inviter may cancel, so others see a calling tile without the button.
                holder.cancelInvite.visibility = if (model.isInviter) View.VISIBLE else View.GONE

                holder.cancelInvite.setOnClickListener {
                    itemListener.onCancelInvite(model)
                }

            }

            else -> {
                // Local and remote participants show camera and mic badges.
                holder.cameraState.visibility = View.VISIBLE
                holder.micState.visibility = View.VISIBLE
                holder.fullscreen.visibility = View.GONE
                holder.calling.visibility = View.GONE
                holder.cancelInvite.visibility = View.GONE

                // Enabled means on: a muted camera or mic shows its badge in the disabled state.
                holder.cameraState.isEnabled = !model.isCameraMute
                holder.micState.isEnabled = !model.isMute
            }
        }
    }

    /**
     * Content share always shows video; LOCAL or REMOTE show it only when the camera is not muted;
     * CALLING and any other kind always fall back to the avatar.
     */
    private fun isVideoEnabled(model: PreviewModel): Boolean {
        val type = model.type
        val isAttendee = type == ViewType.LOCAL || type == ViewType.REMOTE
        return type == ViewType.CONTENT_SHARE || (!model.isCameraMute && isAttendee)
    }

    /**
     * Empty text gives "". For letterCount 1, "Bob" gives "B", and a one-letter "B" is returned
     * whole because its length is not greater than 1.
     */
    private fun getStartLetters(text: String, letterCount: Int = 1): String {
        return if (TextUtils.isEmpty(text)) "" else (if (text.length > letterCount) text.substring(0, letterCount) else text)
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The !! makes binding fail right away if meeting_view_item lacks any of these ids.
         */
        val meetingView = view.findViewById<FrameLayout>(R.id.meeting_view)!!
        val avatarView = view.findViewById<TextView>(R.id.avatar_view)!!
        val roleFlag = view.findViewById<TextView>(R.id.role_flag)!!
        val name = view.findViewById<TextView>(R.id.name)!!
        val calling = view.findViewById<TextView>(R.id.calling)!!
        val cameraState = view.findViewById<ImageView>(R.id.camera_state)!!
        val micState = view.findViewById<ImageView>(R.id.mic_state)!!
        val fullscreen = view.findViewById<ImageView>(R.id.fullscreen)!!
        val cancelInvite = view.findViewById<TextView>(R.id.cancel_invite)!!

    }

}
