/*
 * Shows the meeting's members in a list with a name search, and runs host actions on a chosen
 * member through a shared operation dialog. A presenter feeds the list through the view-interface
 * callbacks while it is attached between onStart and onStop. The search key decides whether the
 * adapter shows the full list or a filtered copy, and every data update filters again while a key
 * is set. A tap on a member comes back from the adapter, is stored as the current member, and
 * opens the dialog with items built from the local user's permissions. The chosen item's string
 * resource id then picks a presenter call, some of them behind a confirmation dialog.
 */
package com.fenranor.sdk.ui.memberlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.dialog.DialogInfo.DialogType
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonOneCheckboxDialog
import com.fenranor.sdk.ui.dialog.memberoperation.IOperationItemClick
import com.fenranor.sdk.ui.dialog.memberoperation.MemberOperationDialog
import com.fenranor.sdk.ui.dialog.memberoperation.OperationItem
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.utils.KeyboardUtils
import com.fenranor.sdk.utils.MeetingRoleUtils
import com.fenranor.sdk.utils.StringUtils
import com.tbruyelle.rxpermissions3.RxPermissions

class MemberListFragment : Fragment(), IMemberListFragmentView, IOperationDelegate, IOperationItemClick {

    /**
     * Tag used for every log line written by this fragment.
     */
    private val TAG = "MemberListFragment"
    /**
     * Root view inflated in onCreateView; onStop and onDestroy read it, so any access before
     * onCreateView throws.
     */
    private lateinit var mView: View
    /**
     * Full member list; setMemberListDataSource stores the caller's list object itself, so later
     * removals here change that same object.
     */
    private var mMemberListDataSource: ArrayList<MeetingMember> = arrayListOf()
    /**
     * Filtered subset shown while a search key is set; its indices match adapter positions in that
     * mode, which removeDataSource relies on.
     */
    private var mSearchMemberListDataSource: ArrayList<MeetingMember> = arrayListOf()
    /**
     * Trimmed search text; empty means the adapter shows the full list. The text watcher sets it,
     * and the clean and cancel controls reset it to empty.
     */
    private var mSearchKey: String = ""
    /**
     * Built on first use and reused for later stop-share prompts.
     */
    private var mStopShareDialog: TwoButtonDialog? = null
    /**
     * Not private; onDestroy dismisses and clears this and the other dialog fields.
     */
    var mAllMuteMicDialog: TwoButtonOneCheckboxDialog? = null
    var mRequestMicPermissionDialog: TwoButtonDialog? = null
    /**
     * Rebuilt on every kick request; only the latest instance is kept.
     */
    private var mKickMemberDialog: TwoButtonOneCheckboxDialog ?= null
    var mRequestCameraPermissionDialog: TwoButtonDialog? = null

    var mAllMuteSpeakerDialog: TwoButtonDialog? = null
    var mAllUnMuteSpeakerDialog: TwoButtonDialog? = null

    private lateinit var mMemberListAdapter: MemberListAdapter
    /**
     * Created in onCreateView right after initViews, so a new presenter exists for each created
     * view.
     */
    lateinit var mMemberListPresenter: MemberListPresenter

    /**
     * Passed unchanged to the presenter's local audio and video toggles; stays null unless
     * setRxPermissions is called.
     */
    private var mRxPermissions: RxPermissions? = null

    /** 成员操作弹窗 **/
    private var mMemberOperationDialog: MemberOperationDialog ?= null
    /**
     * Member the operation dialog acts on; handlerOperationItem does nothing while it is null.
     */
    private var mCurOperationMember: MeetingMember ?= null
    /**
     * Rebuilt each time the set-main-venue confirmation is shown.
     */
    private var mSetMainVenueDialog: TwoButtonDialog ?= null
    /**
     * Last role received; null until setRoleType runs. The focus listener treats null as a
     * non-participant role and shows the bottom bar.
     */
    private var mRoleType: Int? = null

    /**
     * Casts the host activity, so this throws when the fragment has no activity.
     */
    override fun getContext(): Context {
        return activity as Context
    }

    override fun getFragmentContext(): Context {
        return context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its lists and fields, across configuration changes, while
        // onCreateView still rebuilds the view, adapter, dialog and presenter.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.ml_layout_member_list, container, false)
        initViews()
        mMemberListPresenter = MemberListPresenter(context)

        return mView
    }

    override fun onDestroy() {
        // Passes the application context taken from the search field to the keyboard helper before
        // the lists and dialogs are released.
        KeyboardUtils.fixInputMethodManagerLeak(mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).context.applicationContext)
        mMemberListDataSource.clear()
        mSearchMemberListDataSource.clear()
        mRxPermissions = null

        // Each dialog is dismissed and its reference cleared, so none outlives the fragment.
        mStopShareDialog?.dismiss()
        mStopShareDialog = null
        mAllMuteMicDialog?.dismiss()
        mAllMuteMicDialog = null
        mRequestMicPermissionDialog?.dismiss()
        mRequestMicPermissionDialog = null
        mMemberOperationDialog?.dismiss()
        mMemberOperationDialog = null

        mRequestCameraPermissionDialog?.dismiss()
        mRequestCameraPermissionDialog = null
        mAllUnMuteSpeakerDialog?.dismiss()
        mAllUnMuteSpeakerDialog = null
        mAllMuteSpeakerDialog?.dismiss()
        mAllMuteSpeakerDialog = null
        mSetMainVenueDialog?.dismiss()
        mSetMainVenueDialog = null
        mKickMemberDialog?.dismiss()
        mKickMemberDialog = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the adapter's and the dialog's references back to this fragment once its view is
        // gone.
        mMemberListAdapter.setOperationDelegate(null)
        mMemberOperationDialog?.removeOperationItemClick()
    }

    /**
     * resId is the string resource of the chosen item; it serves as the action key for
     * handlerOperationItem.
     */
    override fun onOperationItemClick(resId: Int) {
        LogHelper.debug(TAG, "onOperationItemClick title: ${context.getString(resId)}")
        handlerOperationItem(resId)
    }

    override fun onResume() {
        // Sets both focus flags on every resume so the search layout can hold focus in touch mode.
        view!!.findViewById<LinearLayout>(R.id.memberListSearchLayout).isFocusable = true
        view!!.findViewById<LinearLayout>(R.id.memberListSearchLayout).isFocusableInTouchMode = true
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The presenter is attached here and detached in onStop, so its view callbacks arrive only
        // while the fragment is started.
        mMemberListPresenter.onAttach(this)
    }

    override fun onStop() {
        super.onStop()
        // Clicking cancel clears the text, focus, keyboard and search key, so the list is back in
        // full mode before the presenter detaches.
        mView.findViewById<AppCompatTextView>(R.id.memberListSearchCancel).callOnClick()
        mMemberListPresenter.onDetach(this)
    }

    override fun openOtherAudio(uid: String, isOpen: Boolean) {
        mMemberListPresenter.openOtherAudio(uid, isOpen)
    }

    override fun openOtherVideo(uid: String, isOpen: Boolean) {
        mMemberListPresenter.openOtherVideo(uid, isOpen)
    }

    /**
     * Records the member in every case but shows the dialog, with its single unmute item, only
     * when the member's speaker is off.
     */
    override fun operationSpeaker(member: MeetingMember) {
        LogHelper.debug(TAG, "operationSpeaker member uid: ${member.uid} name: ${member.name}")
        mCurOperationMember = member
        if (!member.isSpeakerEnable) {
            var operationItems: ArrayList<OperationItem> = arrayListOf()
            operationItems.add(OperationItem(R.string.ml_member_unmute_speak))
            mMemberOperationDialog?.setOperationItems(operationItems)
            mMemberOperationDialog?.show()
        }
    }

    /**
     * Works out the adapter position from whichever list is shown. Example: with key "an", the
     * search list is [Ann, Dan] and the full list is [Bob, Ann, Dan]; removing Dan takes adapter
     * position 1 and drops him from both lists. A member not found leaves the adapter as it is but
     * is still removed from the full list.
     */
    override fun removeDataSource(member: MeetingMember) {
        if (mSearchKey.isNotEmpty()) {
            val position = mSearchMemberListDataSource.indexOf(member)
            if (position != -1) {
                mMemberListAdapter.removeMemberSource(position)
                mSearchMemberListDataSource.remove(member)
            }
        } else {
            val position = mMemberListDataSource.indexOf(member)
            if (position != -1) {
                mMemberListAdapter.removeMemberSource(position)
            }
        }
        mMemberListDataSource.remove(member)
    }

    override fun resortMemberList() {
        // Replaces the full list with the presenter's sorted list; while searching, the filter is
        // applied to it again.
        mMemberListDataSource = mMemberListPresenter.sortedMemberList
        if (mSearchKey.isNotEmpty()) {
            updateSearchResult()
        } else {
            mMemberListAdapter.setMemberListDataSource(mMemberListDataSource)
        }
    }

    override fun sendKeyEvent(keyCode: Int) {
        // Calls the interface's default implementation explicitly.
        super<IMemberListFragmentView>.sendKeyEvent(keyCode)
    }

    override fun setMeetingInfo(meetingInfo: MeetingInfo) {
        mMemberListAdapter.setMeetingInfo(meetingInfo)
    }

    override fun setMemberListDataSource(memberList: ArrayList<MeetingMember>) {
        // The header count uses the full list size even while a search filter is shown; view!!
        // throws if no view exists.
        view!!.findViewById<AppCompatTextView>(R.id.memberListCount).text = this.context.getString(R.string.ml_member_list_title, memberList.size)
        mMemberListDataSource = memberList
        if (mSearchKey.isNotEmpty()) {
            updateSearchResult()
        } else {
            mMemberListAdapter.setMemberListDataSource(memberList)
        }
    }

    override fun setRoleType(role: Int) {
        LogHelper.debug(TAG, "setRoleType role: $role")
        mMemberListAdapter.setRoleType(role)
        mRoleType = role
        // The search-focus listener also hides this bar, and on focus loss it brings the bar back
        // according to mRoleType.
        if (role == IMeetingEngine.RoleType.PARTICIPANT) {
            // 观众没有底部操作的权限
            mView.findViewById<ConstraintLayout>(R.id.memberListBottomLayout).visibility = View.GONE
        } else {
            mView.findViewById<ConstraintLayout>(R.id.memberListBottomLayout).visibility = View.VISIBLE
        }
        // Any role update closes an open member operation dialog, whose items were built for the old role.
        mMemberOperationDialog?.dismiss()
    }

    fun setRxPermissions(rxPermissions: RxPermissions?) {
        this.mRxPermissions = rxPermissions
    }

    /**
     * Rebuilds the items on each show, so they reflect the current permissions and member state.
     */
    override fun showAllOperationItem(member: MeetingMember) {
        LogHelper.debug(TAG, "showAllOperationItem member uid: ${member.uid} name: ${member.name}")
        mCurOperationMember = member
        mMemberOperationDialog?.setOperationItems(getOperationItems())
        mMemberOperationDialog?.show()
    }

    override fun toggleLocalAudio() {
        // The dialog action is built on this fragment and passed, together with the permissions
        // object, to the presenter.
        mMemberListPresenter.toggleLocalAudio(mRxPermissions, MicPermissionDialogAction(this))
    }

    override fun toggleLocalVideo() {
        mMemberListPresenter.toggleLocalVideo(mRxPermissions, CameraPermissionDialogAction(this))
    }

    /**
     * Each block is checked on its own, and items keep the order in which they appear below.
     * Example: the local member as participant, mic on, camera off, holding only
     * muteLocalAudioEnable and turnOnVideoSelfEnable, gets [mute mic, open video]. A null member
     * gives an empty list.
     */
    private fun getOperationItems(): ArrayList<OperationItem> {
        val memberPermissions = mMemberListPresenter.selfMemberPermissions
        var operationItems: ArrayList<OperationItem> = arrayListOf()
        mCurOperationMember?.apply {
            // 成员是否开启语音权限
            if (this.isAudioEnable) {
                // The local member may mute without muteOtherEnable when it holds
                // muteLocalAudioEnable.
                if (MeetingRoleUtils.hasPermission(memberPermissions, "muteOtherEnable") ||
                    (this.isSelf && MeetingRoleUtils.hasPermission(memberPermissions, "muteLocalAudioEnable"))) {
                    operationItems.add(OperationItem(R.string.ml_mute_mic))
                }
            }
            // 静音成员的语音权限
            if (!this.isAudioEnable) {
                // The local member always gets unmute, whatever its permissions.
                if (MeetingRoleUtils.hasPermission(memberPermissions, "unmuteOtherEnable") || this.isSelf) {
                    operationItems.add(OperationItem(R.string.ml_unmute_mic))
                }
            }
            // 成员是否开启视频权限
            if (!this.isVideoEnable) {
                if (MeetingRoleUtils.hasPermission(memberPermissions, "turnOnVideoOtherEnable") ||
                    (this.isSelf && MeetingRoleUtils.hasPermission(memberPermissions, "turnOnVideoSelfEnable"))) {
                    operationItems.add(OperationItem(R.string.ml_open_video))
                }
            }
            // 关闭成员视频权限
            if (this.isVideoEnable) {
                // The local member always gets close video, whatever its permissions.
                if (MeetingRoleUtils.hasPermission(memberPermissions, "turnOffVideoOtherEnable") || this.isSelf) {
                    operationItems.add(OperationItem(R.string.ml_close_video))
                }
            }
            // 设置或取消主持人
            if (MeetingRoleUtils.hasPermission(memberPermissions, "setMasterEnable") && this.role.type != IMeetingEngine.RoleType.ORGANIZER) {
                if (this.role.type == IMeetingEngine.RoleType.PARTICIPANT) {
                    operationItems.add(OperationItem(R.string.ml_appoint_host))
                } else {
                    operationItems.add(OperationItem(R.string.ml_cancel_host))
                }
            }
            // 转移主持人
            if (MeetingRoleUtils.hasPermission(memberPermissions, "transferRoleEnable") &&
                this.role.type == IMeetingEngine.RoleType.PARTICIPANT) {
                operationItems.add(OperationItem(R.string.ml_transfer_host))
            }
            // 设为主会场
            if (MeetingRoleUtils.hasPermission(memberPermissions, "mainVenueOperateEnable")) {
                // Compared with the presenter's main venue uid to choose between cancel and set.
                if (this.uid == mMemberListPresenter.mainVenueUid) {
                    operationItems.add(OperationItem(R.string.ml_cancel_main_venue))
                } else {
                    operationItems.add(OperationItem(R.string.ml_set_main_venue))
                }
            }
            // 静音成员的扬声器权限
            if (this.isSpeakerEnable && MeetingRoleUtils.hasPermission(memberPermissions, "muteOtherSpeakerEnable")) {
                operationItems.add(OperationItem(R.string.ml_member_mute_speak))
            }
            // 取消静音
            if (!this.isSpeakerEnable && MeetingRoleUtils.hasPermission(memberPermissions, "unmuteOtherSpeakerEnable")) {
                operationItems.add(OperationItem(R.string.ml_member_unmute_speak))
            }
            // 踢出成员权限
            if (MeetingRoleUtils.hasPermission(memberPermissions, "kickOutOtherEnable")
                && this.role.type == IMeetingEngine.RoleType.PARTICIPANT) {
                // The second argument is a color resource for this item's text.
                operationItems.add(OperationItem(R.string.ml_member_kick_out, R.color.ml_color_FF5151))
            }
        }
        return operationItems
    }

    /**
     * Dispatches on the item's string resource id; ids not listed here do nothing.
     */
    private fun handlerOperationItem(resId: Int) {
        mCurOperationMember?.let {
            when (resId) {
                R.string.ml_toolbar_desktop_stop_share -> {
                    // While publishing, sharing stops at once without a prompt; otherwise the user
                    // must confirm.
                    if (mMemberListPresenter.isPublishing()) {
                        mMemberListPresenter.stopDesktopShare()
                    } else {
                        if (mStopShareDialog == null) {
                            // 结束共享屏幕
                            mStopShareDialog = TwoButtonDialog(
                                context,
                                context.getString(R.string.ml_title_stop_share),
                                context.getString(R.string.ml_subtext_stop_share),
                                DialogType.STOP_DESKTOP_SHARE,
                                {
                                    mMemberListPresenter.stopDesktopShare()
                                },
                                {},
                                context.getString(R.string.ml_confirm_stop_text),
                                context.getString(R.string.ml_cancel_stop_text)
                            )
                        }
                        mStopShareDialog?.show()
                    }
                }
                R.string.ml_member_allow_speak -> {
                    mMemberListPresenter.requestSpeakOperation(it.uid, true)
                }
                R.string.ml_member_reject_speak -> {
                    mMemberListPresenter.requestSpeakOperation(it.uid, false)
                }
                R.string.ml_member_unmute_speak -> {
                    mMemberListPresenter.openOtherSpeaker(it.uid,true)
                }
                R.string.ml_member_mute_speak -> {
                    mMemberListPresenter.openOtherSpeaker(it.uid, false)
                }
                R.string.ml_mute_mic -> {
                    // For the local member, both mute and unmute call the same toggle, so the
                    // outcome follows the current local state rather than the item label.
                    if (it.isSelf) {
                        toggleLocalAudio()
                    } else {
                        mMemberListPresenter.openOtherAudio(it.uid, false)
                    }
                }
                R.string.ml_unmute_mic -> {
                    if (it.isSelf) {
                        toggleLocalAudio()
                    } else {
                        mMemberListPresenter.openOtherAudio(it.uid, true)
                    }
                }
                R.string.ml_open_video -> {
                    LogHelper.info(TAG, "开启摄像头")
                    if (it.isSelf) {
                        toggleLocalVideo()
                    } else {
                        mMemberListPresenter.openOtherVideo(it.uid, true)
                    }
                }
                R.string.ml_close_video -> {
                    LogHelper.info(TAG, "关闭摄像头")
                    if (it.isSelf) {
                        toggleLocalVideo()
                    } else {
                        mMemberListPresenter.openOtherVideo(it.uid, false)
                    }
                }
                R.string.ml_appoint_host -> {
                    mMemberListPresenter.operationHost(it.uid, true)
                }
                R.string.ml_cancel_host -> {
                    mMemberListPresenter.operationHost(it.uid, false)
                }
                R.string.ml_transfer_host -> {
                    mMemberListPresenter.transferHost(it.uid)
                }
                // Setting the main venue needs confirmation, while cancelling it at the item below
                // runs at once.
                R.string.ml_set_main_venue -> {
                    // 弹框提示
                    mSetMainVenueDialog = TwoButtonDialog(
                        context,
                        context.getString(R.string.ml_set_main_venue),
                        context.getString(R.string.ml_member_main_venue_info),
                        DialogType.MAIN_VENUE,
                        {
                            // it here is the member from the outer let; the it inside also below
                            // is the dialog.
                            mMemberListPresenter.setMainVenue(it.uid, true)
                        },
                        {}
                    ).also {
                        it.show()
                    }
                }
                R.string.ml_cancel_main_venue -> {
                    mMemberListPresenter.setMainVenue(it.uid, false)
                }
                // The member's name is shortened by StringUtils.truncateText before it goes into
                // the subtitle; the confirm callback reads the outer member's uid.
                R.string.ml_member_kick_out -> {
                    // 踢人判断
                    mKickMemberDialog = TwoButtonOneCheckboxDialog(
                        context,
                        context.getString(R.string.ml_member_kick_out),
                        context.getString(R.string.ml_member_kick_out_subText, StringUtils.truncateText(it.name)),
                        DialogType.KICK_OUT,
                        context.getString(R.string.ml_member_kick_out_forbid),
                        initialCheckState = false,
                        onConfirmCallback = { isForbidJoin ->
                            // The ban on joining again goes with the kick when the box is checked.
                            mMemberListPresenter.kickMember(it.uid, isForbidJoin)
                        },
                        onCancelCallback = {}
                        ).also { it.show() }
                }
            }
        }
    }

    /**
     * Suppressed because the list's touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // While the search field has focus, the bottom action bar is hidden and the cancel
                // and clean controls are shown. Losing focus reverses this, but the bar stays
                // hidden for the audience role.
                if (hasFocus) {
                    mView.findViewById<AppCompatTextView>(R.id.memberListSearchCancel).visibility = View.VISIBLE
                    mView.findViewById<AppCompatImageView>(R.id.memberListSearchClean).visibility = View.VISIBLE
                    mView.findViewById<ConstraintLayout>(R.id.memberListBottomLayout).visibility = View.GONE
                } else {
                    mView.findViewById<AppCompatTextView>(R.id.memberListSearchCancel).visibility = View.GONE
                    mView.findViewById<AppCompatImageView>(R.id.memberListSearchClean).visibility = View.GONE
                    mView.findViewById<ConstraintLayout>(R.id.memberListBottomLayout).visibility =
                        if (mRoleType == IMeetingEngine.RoleType.PARTICIPANT) View.GONE else View.VISIBLE
                }
            }
        }

        // A whitespace-only entry trims to empty and counts as no search, which reloads the
        // presenter's sorted list and switches to the empty layout when that list has no members.
        mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                LogHelper.debug(TAG, "afterTextChanged s: $s")
                mSearchKey = s.toString().trim()
                if (mSearchKey.isNotEmpty()) {
                    updateSearchResult()
                } else {
                    mMemberListDataSource = mMemberListPresenter.sortedMemberList
                    mMemberListAdapter.setMemberListDataSource(mMemberListDataSource)
                    if (mMemberListDataSource.size == 0) {
                        mView.findViewById<RecyclerView>(R.id.memberListRecycleView).visibility = View.GONE
                        mView.findViewById<LinearLayout>(R.id.memberListEmptyLayout).visibility = View.VISIBLE
                    } else {
                        mView.findViewById<RecyclerView>(R.id.memberListRecycleView).visibility = View.VISIBLE
                        mView.findViewById<LinearLayout>(R.id.memberListEmptyLayout).visibility = View.GONE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Enter only hides the keyboard; returning false lets the key event go on to default
        // handling.
        mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtils.hideKeyboard(mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText))
                }
                return false
            }
        })

        // Hides the keyboard when a touch starts on the list; returning false keeps scrolling and
        // item clicks working.
        mView.findViewById<RecyclerView>(R.id.memberListRecycleView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboard(mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText))
                }
                return false
            }
        })

        mView.findViewById<LinearLayout>(R.id.memberListEmptyLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                KeyboardUtils.hideKeyboard(mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText))
            }
        })

        // clear() fires the text watcher, which reloads the full list; the key and adapter are
        // then set again from mMemberListDataSource.
        mView.findViewById<AppCompatImageView>(R.id.memberListSearchClean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).text?.clear()
                mSearchKey = ""
                mMemberListAdapter.setMemberListDataSource(mMemberListDataSource)
            }
        })

        // Also drops focus, so the focus listener hides cancel and clean and shows the bottom bar
        // according to the role.
        mView.findViewById<AppCompatTextView>(R.id.memberListSearchCancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).text?.clear()
                mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText).clearFocus()
                KeyboardUtils.hideKeyboard(mView.findViewById<AppCompatEditText>(R.id.memberListSearchEditText))
                mSearchKey = ""
                mMemberListAdapter.setMemberListDataSource(mMemberListDataSource)
            }
        })

        mView.findViewById<AppCompatImageView>(R.id.memberListBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing the list is left to the presenter.
                mMemberListPresenter.hideMeetingMemberList()
            }
        })
        // Each bottom-bar listener gets this fragment, except the more button, which takes a
        // shared object.
        mView.findViewById<AppCompatButton>(R.id.memberMuteAll).setOnClickListener(MuteAllMicClickListener(this))
        mView.findViewById<AppCompatButton>(R.id.memberSpeakerMuteAll).setOnClickListener(MuteAllSpeakersClickListener(this))
        mView.findViewById<AppCompatButton>(R.id.memberSpeakerUnMuteAll).setOnClickListener(UnmuteAllSpeakersClickListener(this))
        mView.findViewById<AppCompatButton>(R.id.memberMore).setOnClickListener(MemberMoreClickListener)
    }

    /**
     * Listeners are installed first; they use the adapter only when an event fires, after it
     * exists.
     */
    private fun initViews() {
        initListener()

        var statusBarLayout = mView.findViewById<View>(R.id.statusLayout)
        var statusLayoutLp: ViewGroup.LayoutParams = statusBarLayout.layoutParams
        // Sizes the top spacer to the status bar height.
        statusLayoutLp.height = ScreenUtils.getStatusBarHeight()
        statusBarLayout.layoutParams = statusLayoutLp

        // 初始化列表
        mMemberListAdapter = MemberListAdapter(context)
        mMemberListAdapter.setOperationDelegate(this)
        mView.findViewById<RecyclerView>(R.id.memberListRecycleView).adapter = mMemberListAdapter
        mView.findViewById<RecyclerView>(R.id.memberListRecycleView).layoutManager = LinearLayoutManager(context)
        // One dialog serves every member; its items are replaced before each show.
        mMemberOperationDialog = MemberOperationDialog(context)
        mMemberOperationDialog?.setOperationItemClick(this)
    }
    /**
     * Case-insensitive substring match on name. Example: key "an" matches "Ann" and "DANIEL" but
     * not "Bob". When nothing matches, the list is hidden and the empty layout is shown.
     */
    private fun updateSearchResult() {
        mSearchMemberListDataSource = mMemberListDataSource.filter {
            it.name.contains(mSearchKey, true)
        } as ArrayList<MeetingMember>
        mMemberListAdapter.setMemberListDataSource(mSearchMemberListDataSource)
        if (mSearchMemberListDataSource.size == 0) {
            mView.findViewById<RecyclerView>(R.id.memberListRecycleView).visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.memberListEmptyLayout).visibility = View.VISIBLE
        } else {
            mView.findViewById<RecyclerView>(R.id.memberListRecycleView).visibility = View.VISIBLE
            mView.findViewById<LinearLayout>(R.id.memberListEmptyLayout).visibility = View.GONE
        }
    }
}
