/*
 * Keeps the meeting's shared model (MeetingInfo, its config and SelfConfig) in step with callbacks
 * from the meeting and media engines, and shows the toasts and dialogs those events call for.
 * Engine callbacks arrive on engine threads; most hand their work to runOnServiceThread before
 * touching the member list, while a few write state directly on the calling thread. onResumed
 * registers this object with both engines and binds observers that turn model changes into UI
 * actions. These include finishing the activity on leave and returning to the app when a self
 * share ends. onPaused removes the same listeners and dismisses every dialog, so the two calls
 * must stay paired.
 */
package com.fenranor.sdk.service.meeting

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.util.LogHelper
import com.fenranor.maxme.model.MaxCameraStateReason
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.constants.MAXME_DISMISSED
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.model.meeting.AudioFocusStatus
import com.fenranor.sdk.model.meeting.DesktopShareState
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.model.user.LeaveType
import com.fenranor.sdk.model.user.LocalMediaStatus
import com.fenranor.sdk.model.user.SelfConfig
import com.fenranor.sdk.service.ReactiveService
import com.fenranor.sdk.ui.dialog.customdialog.OneButtonDialog
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonOneCheckboxDialog
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.PermissionUtil
import com.fenranor.sdk.utils.RoleUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Implements six engine observer interfaces at once, so a single instance is registered with each
 * engine and receives every callback listed below.
 */
internal class MeetingService(
  val context: Context,
  val appInfo: AppInfo,
  val meetingInfo: MeetingInfo,
  val selfConfig: SelfConfig,
  serviceThread: ScheduledExecutorService,
  workerThread: ScheduledExecutorService
) : ReactiveService(serviceThread, workerThread), IMeetingEngine.IMeetingObserver,
  IMediaEngine.IAudioObserver, IMediaEngine.IVideoObserver, IMediaEngine.IContentObserver,
  IMeetingEngine.IRoleObserver, IMeetingEngine.INetDetectionObserver {

  /**
   * The five audio bounds are ascending thresholds read by getVolumeLevel; each raw volume below a
   * bound maps to that bound's level.
   */
  companion object {
    private const val TAG = "MeetingService"
    private const val MIN_AUDIO = 1638.3500000000001
    private const val SMALL_AUDIO = 6553.400000000001
    private const val MIDDLE_AUDIO = 13106.800000000001
    private const val HIGH_AUDIO = 19660.2
    private const val VERY_HIGH_AUDIO = 26213.600000000002
    /**
     * Quiet period in milliseconds for the throttled local audio and video streams bound in
     * onResumed.
     */
    private const val IGNORE_INTERVAL = 600L
    /**
     * Join and leave toasts are shown only while the member list has at most this many entries.
     */
    private const val LIMIT_NUMBER = 10
  }

  private val mMeetingEngine = MLEngine.getMLEngine().meetingEngine

  val mMediaEngine = MLEngine.getMLEngine().mediaEngine
  /**
   * Dialog references are kept so a new request can dismiss the previous dialog, and so onPaused
   * can close whatever is still showing.
   */
  var mMainVenueRequestOpenLocalAudioDialog: TwoButtonOneCheckboxDialog? = null
  var mRequestMicPermissionDialog: TwoButtonDialog? = null
  var mRequestVideoPermissionDialog: TwoButtonDialog? = null
  var mRequestOpenLocalAudioDialog: TwoButtonDialog? = null
  var mRequestOpenLocalVideoDialog: TwoButtonDialog? = null
  private var mHostDialog: OneButtonDialog? = null

  private var mReconnectDisposable: CompositeDisposable? = CompositeDisposable()

  /**
   * Last meeting state seen by the screen-share combiner in onResumed; it is updated inside the
   * combiner on every emission.
   */
  private var mCurrentMeetingState = MeetingInfo.State.Video
  /**
   * Registers seven listeners here; onPaused removes the same seven, so adding one here needs a
   * matching removal there.
   */
  override fun onResumed() {
    mMeetingEngine.addMeetingEventListener(this)
    mMeetingEngine.addRoleEventListener(this)
    mMeetingEngine.addNetDetectionEventListener(this)
    mMeetingEngine.addAudioEventListener(this)
    mMediaEngine.addAudioEventListener(this)
    mMediaEngine.addVideoEventListener(this)
    mMediaEngine.addContentEventListener(this)

    //全员静音且本地未开麦时提示
    if (meetingInfo.isMeetingMuted && !meetingInfo.localAudioEnable) {
      CustomToast.show(context,
        context.getString(R.string.ml_text_host_put_you_mute),
        CustomToast.ToastPosition.CENTER
      )
    }

    // With no members cached yet, the engine's current list is pulled and fed through onUsers.
    // Otherwise only the self member's audio and video flags are re-synced from meetingInfo.
    if (meetingInfo.memberList.isEmpty()) {
      mMeetingEngine.getMembers()?.let {
        printLog("onResume members size=${it.size}")
        onUsers(it) //如果数据没有利用回调更新数据
      }
    } else {
      //同步本地音视频状态
      updateLocalMediaConfig(meetingInfo.localAudioEnable, meetingInfo.localVideoEnable)

    }

    // throttleWithTimeout passes only the last value after a 600 ms gap. For example, true, false,
    // true within 600 ms delivers only the final true.
    addBinder(meetingInfo.config.localVideoEnableObservable.throttleWithTimeout(
      IGNORE_INTERVAL,
      TimeUnit.MILLISECONDS
    ), LocalVideoUpdater(this))

    addBinder(
      meetingInfo.config.cameraOpenSuccessObservable.observeOn(AndroidSchedulers.mainThread()),
      CameraOpenSuccessHandler(this)
    )

    addBinder(meetingInfo.config.localAudioEnableObservable.throttleWithTimeout(
      IGNORE_INTERVAL,
      TimeUnit.MILLISECONDS
    ), AudioEnableHandler(this))

    addBinder(selfConfig.requestOpenLocalObservable.observeOn(AndroidSchedulers.mainThread()),
      MicPermissionRequester(this)
    )

    addBinder(selfConfig.requestOpenLocalVideoObservable.observeOn(AndroidSchedulers.mainThread()),
      CameraPermissionRequester(this
      )
    )
    // Emits true only when the previous state was ScreenShareStarter, the new state differs and
    // the app is in the background. Because mCurrentMeetingState is overwritten in the combiner,
    // an app-in-front emission with an unchanged state yields false. distinctUntilChanged drops
    // repeated equal results.
    addBinder(Observable.combineLatest(meetingInfo.meetingStateObservable,
      appInfo.appInFrontObservable,
      BiFunction<MeetingInfo.State, Boolean, Boolean> { newState, isAppInFront ->
        val isChange =
          mCurrentMeetingState == MeetingInfo.State.ScreenShareStarter && newState != mCurrentMeetingState && !isAppInFront
        mCurrentMeetingState = newState
        isChange
      }).distinctUntilChanged()
      .observeOn(AndroidSchedulers.mainThread()), {
      // By this point mCurrentMeetingState already holds the new state, so "lastState" logs the
      // state being moved to.
      printLog("self share stop lastState:${mCurrentMeetingState.toString()} isChange:$it")
      if (it) {
        printLog("self share stop")
        backToApp()
      }
    })

    // On leaving, the activity is finished first, and then the engine is told the meeting was
    // left.
    addBinder(selfConfig.isLeavingObservable.observeOn(AndroidSchedulers.mainThread()), {
      if (it) {
        printLog("isLeavingObservable true")
        MLApi.mActivityDelegate?.finishActivity()
        mMeetingEngine.onMeetingLeave()
      }
    })

    addBinder(selfConfig.leaveTypeObservable.observeOn(AndroidSchedulers.mainThread()), {
      printLog("leaveTypeObservable type:$it")
      MLApi.leaveCallBack?.invoke(it)
    })


  }

  /**
   * Each dialog is dismissed and then nulled, so a later show builds a new one against the current
   * activity.
   */
  override fun onPaused(exitCode: Int) {
    LogHelper.info(TAG, "onPaused exitCode: $exitCode")
    mMeetingEngine.removeMeetingEventListener(this)
    mMeetingEngine.removeRoleEventListener(this)
    mMeetingEngine.removeNetDetectionEventListener(this)
    mMediaEngine.removeAudioEventListener(this)
    mMediaEngine.removeVideoEventListener(this)
    mMediaEngine.removeContentEventListener(this)
    mMeetingEngine.removeAudioEventListener(this)
    mMainVenueRequestOpenLocalAudioDialog?.dismiss()
    mMainVenueRequestOpenLocalAudioDialog = null
    mRequestMicPermissionDialog?.dismiss()
    mRequestMicPermissionDialog = null
    mRequestVideoPermissionDialog?.dismiss()
    mRequestVideoPermissionDialog = null
    mRequestOpenLocalAudioDialog?.dismiss()
    mRequestOpenLocalAudioDialog = null
    mRequestOpenLocalVideoDialog?.dismiss()
    mRequestOpenLocalVideoDialog = null
    mHostDialog?.dismiss()
    mHostDialog = null
  }

  /**
   * Starts an implicit intent whose action is the current activity's package name plus ".action".
   * The activity reference must hold an Activity when this runs. FLAG_ACTIVITY_NEW_TASK is needed
   * because startActivity is called on a Context rather than an Activity.
   */
  private fun backToApp() {
    printLog("backToApp Will move to font")
    val intent = Intent()
    intent.action = "${(appInfo.mCurrentActivity.get() as Activity).packageName}.action"
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
  }


  /**
   * isMainVenue is computed once, from mainVenueUid at creation time. Every member built here
   * starts with isInitial set and the Video view state.
   */
  private fun createMeetingMember(user: IMeetingEngine.MaxMEUser) =
    MeetingMember(user.nickname,
      user.uid,
      user.userId,
      user.audioEnabled,
      user.speakerEnabled,
      user.videoEnabled,
      user.isSelf,
      MeetingMember.ViewState.Video,
      platformType = user.platformType,
      platformOSType = user.platformOSType,
      avatar = user.avatar,
      role = user.role,
      isLocalRecording = user.isLocalRecording,
      isMainVenue = user.uid == meetingInfo.mainVenueUid,
      isHandsUp = user.isHandsUp,
      handsUpTime = user.handsUpTime,
      permissions = user.permissions
    ).apply { this.isInitial = true }

  /**
   * Linear scan that returns the first member whose uid matches, or null.
   */
  internal fun findMember(fid: String) = meetingInfo.memberList.find { it.uid == fid }

  private fun findSelfMember() = meetingInfo.memberList.find { it.isSelf }

  /**
   * Targets the member whose uid equals meetingUID, which onUsers assigns. Before the first
   * onUsers call the lookup can fail, and then only a log is written.
   */
  private fun updateLocalMediaConfig(audio: Boolean, video: Boolean) {
    val member = findMember(meetingInfo.meetingUID)
    if (member == null) {
      printLogW("updateLocalMediaConfig can not find self, ignore update")
      printLog("updateLocalMediaConfig member(id: ${meetingInfo.meetingUID}) not found.")
    } else {
      member.isAudioEnable = audio
      member.isVideoEnable = video
      member.isInitial = true
    }
  }

  /**
   * Replaces the whole member list rather than merging it. For the self entry, local audio and
   * video are enabled only when the matching Android permission is granted, the meeting uid and
   * host flag are recorded, and the desktop publish state resets to IDLE.
   */
  override fun onUsers(users: CopyOnWriteArrayList<IMeetingEngine.MaxMEUser>) {
    runOnServiceThread {
      printLog("onUsers users size=${users.size}")
      printLog("onUsers meetingInfo.memberList before size=${users.size}")
      meetingInfo.memberList = users.map {
        createMeetingMember(it).apply {
          if (isSelf) {
            meetingInfo.config.localAudioEnable = if (PermissionUtil.hasPermission(context,
                Manifest.permission.RECORD_AUDIO
              )
            ) this.isAudioEnable else false
            meetingInfo.config.localVideoEnable = if (PermissionUtil.hasPermission(context,
                Manifest.permission.CAMERA
              )
            ) this.isVideoEnable else false
            meetingInfo.meetingUID = this.uid
            this.isInitial = true
            // Role types ORGANIZER and HOST both count as host for isSelfIsHost.
            meetingInfo.selfIsHost =
              this.role.type == IMeetingEngine.RoleType.HOST || this.role.type == IMeetingEngine.RoleType.ORGANIZER
            meetingInfo.updateSelfMemberRole(role)
            // Resetting to IDLE here changes how onMeetingInfoUpdate handles a Desktop state that
            // self owns: it becomes RESTART with the Video state instead of SHARING.
            MLComponentCenter.meeting?.desktopPublishInfo?.publishState =
              DesktopShareState.IDLE
          }
        }
      }.sortedWith(SelfFirstComparator<MeetingMember>()).toMutableList()
      meetingInfo.refreshIsReconnectMemberUpdate()
      printLog("onUsers meetingInfo.memberList after size=${users.size}")
    }
  }

  /**
   * The duplicate check relies on the list's contains. The size check runs after the add, so the
   * 10th member joining still gets a toast and the 11th does not.
   */
  override fun onUserJoined(user: IMeetingEngine.MaxMEUser) {
    runOnServiceThread {
      val meetingMember = createMeetingMember(user)

      if (!meetingInfo.memberList.contains(meetingMember)) {
        printLog("on user join add ${meetingMember.name} user.uid = ${user.uid}, user.userId = ${user.userId} audio = ${user.audioEnabled}, video = ${user.videoEnabled}")
        meetingInfo.addMember(meetingMember)
      } else {
        printLog("on user join ignore ${meetingMember.name}")
      }

      if (meetingInfo.memberList.size <= LIMIT_NUMBER) {
        CustomToast.show(context,
          context.getString(R.string.ml_user_join, user.nickname),
          CustomToast.ToastPosition.CENTER
        )
      }

    }
  }

  /**
   * The toast size check runs before removal, so the count includes the leaving member. Unknown
   * uids are ignored. Active video and audio uids pointing at the leaver are cleared.
   */
  override fun onUserLeaved(uid: String) {
    runOnServiceThread {
      findMember(uid)?.let {
        if (meetingInfo.memberList.size <= LIMIT_NUMBER) {
          CustomToast.show(context,
            context.getString(R.string.ml_user_leave, it.name),
            CustomToast.ToastPosition.CENTER
          )
        }
        printLog("memberList size: ${meetingInfo.memberList.size} member: ${it}")
        meetingInfo.removeMember(it)
        printLog("memberList size: ${meetingInfo.memberList.size}")
        if (meetingInfo.activeUid == uid) {
          meetingInfo.activeUid = ""
        }
        if (meetingInfo.activeAudioUserUid == uid) {
          meetingInfo.activeAudioUserUid = ""
        }
      }
    }
  }

  /**
   * Maps the engine's state to a UI state. Video, Whiteboard and viewing someone else's desktop
   * also move a running local share to PAUSE.
   */
  override fun onMeetingInfoUpdate(state: IMeetingEngine.InitMeetingState) {
    printLog("onMeetingInfoUpdate: state is ${state.state}, owner is ${state.stateOwner}, self is ${meetingInfo.meetingUID} out")
    runOnServiceThread {
      printLog("onMeetingInfoUpdate: state is ${state.state}, owner is ${state.stateOwner}, self is ${meetingInfo.meetingUID} in")
     var currentState =
        when (state.state) {
          IMeetingEngine.MeetingState.Video -> {
            resetPause()
            MeetingInfo.State.Video
          }
          IMeetingEngine.MeetingState.Whiteboard -> {
            resetPause()
            MeetingInfo.State.Whiteboard
          }
          // When self owns the desktop share: if the publish state is IDLE it becomes RESTART and
          // the UI stays in Video; any other value, including null when no meeting component
          // exists, becomes SHARING with ScreenShareStarter.
          IMeetingEngine.MeetingState.Desktop -> {
            if (state.stateOwner == meetingInfo.meetingUID) {
              val publishState = MLComponentCenter.meeting?.desktopPublishInfo?.publishState
              //自己是共享者但尚未发布时标记为重新开始
              if (publishState == DesktopShareState.IDLE) {
                MLComponentCenter.meeting?.desktopPublishInfo?.publishState =
                  DesktopShareState.RESTART
                MeetingInfo.State.Video
              } else {
                MLComponentCenter.meeting?.desktopPublishInfo?.publishState =
                  DesktopShareState.SHARING
                MeetingInfo.State.ScreenShareStarter
              }

            } else {
              resetPause()
              MeetingInfo.State.ScreenShareSubscriber
            }
          }
        }
      printLog("currentState = $currentState, stateOwner = ${state.stateOwner}")
      //桌面共享时同步发布者id
      if(currentState == MeetingInfo.State.ScreenShareSubscriber){
        MLComponentCenter.meeting?.desktopSubscribeInfo?.publisherUid = state.stateOwner
      }else{
        MLComponentCenter.meeting?.desktopSubscribeInfo?.publisherUid = ""
      }
      meetingInfo.state = currentState
    }
  }

  //正在共享时置为暂停
  private fun resetPause() {
    if (MLComponentCenter.meeting?.desktopPublishInfo?.publishState == DesktopShareState.SHARING) {
      MLComponentCenter.meeting?.desktopPublishInfo?.publishState =
        DesktopShareState.PAUSE
    }
  }

  /**
   * Maps suspend=true to PAUSE and false to SHARING for the subscribe-side share state.
   */
  override fun onDesktopSuspend(suspend: Boolean) {
    printLog("onDesktopSuspend suspend: $suspend")
    if (suspend) {
      onFinish(0, DesktopShareState.PAUSE)
    } else {
      onFinish(0, DesktopShareState.SHARING)
    }
  }

  /**
   * Shows a different toast to the sharer and to viewers; in any other state the warning is
   * dropped.
   */
  override fun onDesktopNetworkUnstable() {
    printLog("onDesktopNetworkUnstable state=${meetingInfo.state}")
    when (meetingInfo.state) {
      MeetingInfo.State.ScreenShareStarter -> {
        CustomToast.show(context,
          context.getString(R.string.ml_starter_desktop_network_bad),
          CustomToast.ToastPosition.CENTER
        )
      }
      MeetingInfo.State.ScreenShareSubscriber -> {
        CustomToast.show(context,
          context.getString(R.string.ml_subscriber_desktop_network_bad),
          CustomToast.ToastPosition.CENTER
        )
      }
      else -> {
      }
    }
  }

  /**
   * Only the first uid of the array is used as the active speaker; an empty array clears it.
   */
  override fun onActiveAudiosChanged(uidArray: Array<String>) {
    runOnServiceThread {
      if (uidArray.isNotEmpty()) {
        printLog("onActiveAudioChanged uid ${uidArray[0]}")
        meetingInfo.activeAudioUserUid = uidArray[0]
      } else {
        meetingInfo.activeAudioUserUid = ""
      }
    }
  }

  /**
   * Disabling active video also clears the first-frame flag and marks the frame size as OK.
   */
  override fun onActiveVideoEnabled(activeId: Int, uid: String, enabled: Boolean) {
    printLog("onActiveVideoEnabled activeId: $activeId uid: $uid enable: $enabled")
    runOnServiceThread {
      meetingInfo.activeUid = uid
      meetingInfo.activeVideoEnable = enabled
      if (!enabled) {
        meetingInfo.activeVideoFirstFrameRendered = false
        meetingInfo.activeVideoFrameSizeOK = true
      }
    }
  }

  override fun onActiveVideoFirstFrameRender(enabled: Boolean) {
    printLog("onActiveVideoFirstFrameRender on active video first frame enabled: $enabled")
    runOnServiceThread {
      meetingInfo.activeVideoFirstFrameRendered = enabled
    }
  }

  override fun onActiveVideoFrameSizeChanged(activeId: Int, ok: Boolean) {
    runOnServiceThread {
      meetingInfo.activeVideoFrameSizeOK = ok
    }
  }

  override fun onActiveVideoUserChanged(uid: String) {
    printLog("onActiveVideoUserChanged uid: $uid")
    runOnServiceThread {
      meetingInfo.activeUid = uid
    }
  }

  /**
   * reason=true is recorded as PHONE and false as OTHER_APP; onAudioDeviceFocusRegain sets GAIN.
   */
  override fun onAudioDeviceFocusLost(reason: Boolean) {
    meetingInfo.audioFocusStatus = if (reason) AudioFocusStatus.PHONE else AudioFocusStatus.OTHER_APP
  }

  override fun onAudioDeviceFocusRegain() {
    meetingInfo.audioFocusStatus = AudioFocusStatus.GAIN
  }

  /**
   * Self is muted only when it is not in the excluded set, is not the operator and currently has
   * audio on. Turning localAudioEnable off here feeds the throttled audio binder from onResumed.
   */
  override fun onAudioMutedAll(
    excludedUUIDs: Set<String>,
    operatorUUID: String,
    operatorUserID: String,
    operatorNickname: String
  ) {
    runOnServiceThread {
      findSelfMember()?.let {
        if (!excludedUUIDs.contains(it.uid) && it.uid != operatorUUID && it.isAudioEnable) {
          CustomToast.show(context,
            context.getString(R.string.ml_text_host_put_you_mute),
            CustomToast.ToastPosition.CENTER
          )
          meetingInfo.config.localAudioEnable = false
        }
      }
    }
  }

  /**
   * mainVenueUid is always stored. Toasts or the dialog follow only for a non-empty uid and a
   * known self member. If self becomes main venue with its microphone off, the open-audio dialog
   * is shown instead of a toast.
   */
  override fun onMainVenueChanged(uid: String, fromUid: String) {
    runOnServiceThread {
      meetingInfo.mainVenueUid = uid
      val member = findSelfMember()
      if (!TextUtils.isEmpty(uid) && member != null) {
        if (member.uid == uid) {
          if (member.isAudioEnable) {
            CustomToast.show(context,
              context.getString(R.string.ml_host_set_main_venue_self_info),
              CustomToast.ToastPosition.CENTER
            )
          } else {
            showMainVenueOpenAudioDialog(member.isVideoEnable)
          }
        } else {
          CustomToast.show(context,
            context.getString(R.string.ml_host_set_main_venue_info),
            CustomToast.ToastPosition.CENTER
          )
        }
      }
    }
  }

  /**
   * Lowers the hand for any uid; the toast is shown only when the rejected user is self.
   */
  override fun onUserRejectSpeaking(uid: String) {
    printLog("onUserRejectSpeaking on user reject speaking: $uid")
    runOnServiceThread {
      onUserHandsDown(uid)
      if (uid == meetingInfo.meetingUID) {
        CustomToast.show(context,
          context.getString(R.string.ml_host_reject_request_speaking),
          CustomToast.ToastPosition.CENTER
        )
      }
    }
  }

  /**
   * When self is permitted to speak, the speaker is turned on, but the microphone turns on only if
   * RECORD_AUDIO is granted.
   */
  override fun onUserPermitSpeaking(uid: String) {
    printLog("onUserPermitSpeaking on user permit speaking: $uid")
    runOnServiceThread {
      onUserHandsDown(uid)
      if (uid == meetingInfo.meetingUID) {
        meetingInfo.config.localSpeakerEnable = true
        meetingInfo.config.localAudioEnable =
          PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)
        CustomToast.show(context,
          context.getString(R.string.ml_host_permit_request_speaking),
          CustomToast.ToastPosition.CENTER
        )
      }
    }
  }

  /**
   * Runs on the calling thread. A value of 1 means enabled and any other value means disabled.
   * Each option updates meetingInfo only when it differs, so a repeated value is silent.
   */
  override fun onOptionsChanged(
    fromUid: String,
    operationTime: Long,
    options: Map<String, Int>
  ) {

    for (entry in options) {
      val key = entry.key
      val value = entry.value
      printLog("onOptionChanged key = $key， value = $value")
      val member = findMember(meetingInfo.meetingUID)
      when (key) {
        IMeetingEngine.MeetingOptions.LOCKED -> {
          val isMeetingLocked = value == 1
          if (meetingInfo.isMeetingLocked != isMeetingLocked) {
            meetingInfo.isMeetingLocked = isMeetingLocked
            // Lock and unlock toasts are skipped when self made the change.
            if (fromUid != meetingInfo.meetingUID) {
              if (isMeetingLocked) {
                CustomToast.show(context,
                  context.getString(R.string.ml_toast_meeting_locked),
                  CustomToast.ToastPosition.CENTER
                )
              } else {
                CustomToast.show(context,
                  context.getString(R.string.ml_toast_meeting_unlock),
                  CustomToast.ToastPosition.CENTER
                )
              }
            }
          }
        }
        IMeetingEngine.MeetingOptions.UNMUTE_SELF_ENABLED -> {
          val isUnmuteSelfEnable = value == 1
          if (meetingInfo.isUnmuteSelfEnable != isUnmuteSelfEnable) {
            meetingInfo.isUnmuteSelfEnable = isUnmuteSelfEnable
            // MUTED is read from the same options map; an absent key compares as null and gives
            // false.
            val muted = options[IMeetingEngine.MeetingOptions.MUTED] == 1
            //非普通参会者不提示
            val skip = member == null || (muted || member != null) && member.role.type != IMeetingEngine.RoleType.PARTICIPANT
            //仅对非主会场的参会者提示
            if (!skip && !member!!.isMainVenue) {
              if (isUnmuteSelfEnable) {
                CustomToast.show(context,
                  context.getString(R.string.ml_toast_unmute_self_enable),
                  CustomToast.ToastPosition.CENTER
                )
              } else {
                CustomToast.show(context,
                  context.getString(R.string.ml_toast_ban_unmute_self),
                  CustomToast.ToastPosition.CENTER
                )
              }
            }
          }
        }

        //白板共享操作
        IMeetingEngine.MeetingOptions.WHITE_BOARD_OPTION -> {
          val isEnable = value == 1
          if (this.meetingInfo.isOptionHostWhiteboardEnable != isEnable) {
            this.meetingInfo.isOptionHostWhiteboardEnable = isEnable
            printLog("isOptionHostWhiteboardEnable: $isEnable")
          }
        }
        //桌面共享操作
        IMeetingEngine.MeetingOptions.SHARE_OPTION -> {
          val isEnable = value == 1
          if (this.meetingInfo.isOptionHostShareEnable != isEnable) {
            this.meetingInfo.isOptionHostShareEnable = isEnable
            printLog("isOptionHostShareEnable: $isEnable")
          }
        }
        //打开视频
        IMeetingEngine.MeetingOptions.TURN_ON_VIDEO_SELF_ENABLE -> {
          val isEnable = value == 1
          if (this.meetingInfo.isTurnOnVideoSelfEnable != isEnable) {
            this.meetingInfo.isTurnOnVideoSelfEnable = isEnable
            printLog("isTurnOnVideoSelfEnable: $isEnable")
          }
        }
        //允许自己改名
        IMeetingEngine.MeetingOptions.ALLOW_SELF_CHANGE_NICKNAME -> {
          val isEnable = value == 1
          if (this.meetingInfo.isAllowSelfChangeNickNameEnable != isEnable) {
            this.meetingInfo.isAllowSelfChangeNickNameEnable = isEnable
            printLog("allowSelfChangeNickname: $isEnable")
          }
        }
      }
    }
  }

  /**
   * The member's permissions are updated, and then meeting-level whiteboard, share and mark flags
   * are derived from the permissions list passed in for this uuid, whichever member it names.
   */
  override fun onPermissionUpdate(uuid: String, permissions: ArrayList<String>) {
    runOnServiceThread {
      printLog("onPermissionUpdate start uuid: $uuid permissions: $permissions")
      findMember(uuid)?.let {
        it.permissions = permissions
      }
      val userPermission = findMember(uuid)
      printLog("onPermissionUpdate start uuid member: $userPermission")
      meetingInfo.updateMemberPermissions(uuid, permissions)
      printLog("onPermissionUpdate isOpenWhiteBoardEnable: ${RoleUtils.isOpenWhiteBoardEnable(permissions)}")
      printLog("onPermissionUpdate isCloseWhiteBoardEnable: ${RoleUtils.isCloseWhiteBoardEnable(permissions)}")
      printLog("onPermissionUpdate isOpenShareEnable: ${RoleUtils.isOpenShareEnable(permissions)}")
      printLog("onPermissionUpdate isCloseShareEnable: ${RoleUtils.isCloseShareEnable(permissions)}")
      printLog("onPermissionUpdate isMarkEnable: ${RoleUtils.isMarkEnable(permissions)}")
      meetingInfo.isOpenWhiteBoardEnable = RoleUtils.isOpenWhiteBoardEnable(permissions)
      meetingInfo.isCloseWhiteBoardEnable = RoleUtils.isCloseWhiteBoardEnable(permissions)
      meetingInfo.isOpenShareEnable = RoleUtils.isOpenShareEnable(permissions)
      meetingInfo.isCloseShareEnable = RoleUtils.isCloseShareEnable(permissions)
      meetingInfo.isMarkEnable = RoleUtils.isMarkEnable(permissions)
    }
  }

  /**
   * Each update compares the member's stored role (old) with the incoming role (new).
   * meetingInfo.updateMemberRole runs only after the loop; running it first would make old equal
   * new and suppress every dialog and toast.
   */
  override fun onUserRoleUpdate(roleUpdateInfos: ArrayList<IMeetingEngine.RoleUpdateInfo>) {
    printLog("onUserRoleUpdate")
    runOnServiceThread {
      roleUpdateInfos.forEach {
        meetingInfo.memberList.find { member -> member.uid == it.uid }?.let { member ->
          if (it.uid == meetingInfo.meetingUID) {//自己
            meetingInfo.selfIsHost = it.role.type == IMeetingEngine.RoleType.HOST || it.role.type == IMeetingEngine.RoleType.ORGANIZER
            var content = ""
            // PARTICIPANT to HOST for any reason other than DEFAULT shows the appointed dialog.
            // HOST to PARTICIPANT shows the cancelled dialog only when the reason is APPOINTED.
            if (member.role.type == IMeetingEngine.RoleType.PARTICIPANT && it.role.type == IMeetingEngine.RoleType.HOST && it.role.reason != IMeetingEngine.RoleReason.DEFAULT) {//被设为主持人
              content = context.getString(R.string.ml_text_be_appointed_to_host)
            } else if (member.role.type == IMeetingEngine.RoleType.HOST && it.role.type == IMeetingEngine.RoleType.PARTICIPANT && it.role.reason == IMeetingEngine.RoleReason.APPOINTED) {//被取消主持
              content = context.getString(R.string.ml_text_host_be_cancelled)
            }
            if (!TextUtils.isEmpty(content)) showHostDialog(content)
          } else {//其他人
            // For another member who became host, a toast appears only when self was not the
            // operator. APPOINTED and TRANSFERRED show the same text.
            if (member.role.type == IMeetingEngine.RoleType.PARTICIPANT && it.role.type == IMeetingEngine.RoleType.HOST && it.fromUid != meetingInfo.meetingUID) {
              val name = member.name
              val operatorName = meetingInfo.memberList.find { member -> member.uid == it.fromUid }?.name
              when {
                it.role.reason == IMeetingEngine.RoleReason.APPOINTED -> {
                  CustomToast.show(context,
                    context.getString(R.string.ml_toast_transfer_host_success, name),
                    CustomToast.ToastPosition.CENTER
                  )
                }
                it.role.reason == IMeetingEngine.RoleReason.TRANSFERRED -> {
                  CustomToast.show(context,
                    context.getString(R.string.ml_toast_transfer_host_success, name),
                    CustomToast.ToastPosition.CENTER
                  )
                }
              }
            }
          }
        }
      }
      meetingInfo.updateMemberRole(roleUpdateInfos)
    }
  }

  /**
   * Example: a volume of 5000 is not below 1638.35 but is below 6553.4, so it gives level 1. A
   * volume of 30000 passes every bound and gives level 5.
   */
  private fun getVolumeLevel(volume: Int): Int {
    val level = volume.toDouble()
    return when {
      level < MIN_AUDIO -> 0
      level < SMALL_AUDIO -> 1
      level < MIDDLE_AUDIO -> 2
      level < HIGH_AUDIO -> 3
      level < VERY_HIGH_AUDIO -> 4
      else -> 5
    }
  }

  /**
   * Stores the 0–5 level on the member; unknown uids are logged and skipped.
   */
  override fun onUserVolume(uid: String, volume: Int) {
    runOnServiceThread {
      findMember(uid)?.let {
        it.micVolume = getVolumeLevel(volume)
      } ?: run {
        printLogW("onUserVolume not found member, ignore update speaker volume")
        printLog("onUserVolume member(id: $uid) not found.")
      }
    }
  }

  override fun onVideoFrameSizeChanged(uid: String, ok: Boolean) {
    runOnServiceThread {
      findMember(uid)?.let {
        it.remoteVideoFrameSizeOK = ok
      } ?: run {
        printLogW("onVideoFrameSizeChanged not found member, ignore remote video onVideoFrameSizeChanged $ok")
        printLog("onVideoFrameSizeChanged member(id: $uid) not found.")
      }
    }
  }

  /**
   * If self's camera was changed by another member or an unknown operator, the change is applied
   * only when CAMERA is granted, and a toast names the operator's role. Changes to other members
   * always apply. When self changed its own camera, neither branch runs.
   */
  override fun onVideoOpen(
    uid: String,
    operatorUuid: String,
    operatorUserId: String,
    reason: MaxCameraStateReason,
    isOpen: Boolean
  ) {
    printLog("onVideoOpen on user isOpen video from vcs $uid isOpen = $isOpen reason: ${reason.name}")
    runOnServiceThread {
      // Closing the video of the member in the large view clears activeUid before the member
      // lookup.
      if (!isOpen && uid == meetingInfo.activeUid) {//当前大视图关闭视频
        meetingInfo.activeUid = ""
      }
      findMember(uid)?.let {
        val fromMember = findMember(operatorUuid) //操作者
        val fromUserName = fromMember?.name ?: ""
        // An unknown operator defaults to PARTICIPANT. The toast then uses the "someone" text with an
        // empty name.
        val fromRole = fromMember?.role?.type ?: IMeetingEngine.RoleType.PARTICIPANT
        if (it.isSelf && (fromMember == null || fromMember.isSelf.not())) {
          if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            it.isVideoEnable = isOpen
            meetingInfo.hasMemberVideoChange(it)
            meetingInfo.config.localVideoEnable = isOpen
            var content = ""
            // A host operator gets role-based text; anyone else gets text that includes their
            // name, which is empty for an unknown operator.
            when { //本地开启
              isOpen && RoleUtils.isHost(fromRole) -> {
                content = context.getString(R.string.ml_tip_host_put_your_camera)
              }
              isOpen && RoleUtils.isHost(fromRole).not() -> {
                content =
                  context.getString(R.string.ml_text_someone_open_your_video, fromUserName)
              }//本地关闭
              isOpen.not() && RoleUtils.isHost(fromRole) -> {
                content = context.getString(R.string.ml_text_host_close_your_camera)
              }
              isOpen.not() && RoleUtils.isHost(fromRole).not() -> {
                content =
                  context.getString(R.string.ml_text_someone_close_your_video, fromUserName)
              }
            }
            CustomToast.show(context, content, CustomToast.ToastPosition.CENTER)
          }
        } else if (!it.isSelf || fromMember != null && !fromMember.isSelf) {
          it.isVideoEnable = isOpen
          meetingInfo.hasMemberVideoChange(it)
          it.remoteVideoFrameSizeOK = true
          if (!isOpen) {
            it.remoteVideoFrameSizeOK = true
          }
        }
      } ?: {
        printLogW("onVideoOpen not found member $uid, ignore update video")
        printLog("onVideoOpen member(id: $uid) not found.")
      }()
    }
  }

  /**
   * activeAudioUserUid is cleared on the calling thread, before the service-thread work is queued.
   */
  override fun onAudioOpen(
    uid: String,
    fromId: String,
    fromUserId: String,
    fromNickname: String,
    isOpen: Boolean
  ) {
    printLog("onAudioOpen on user isOpen audio from vcs $uid isOpen = $isOpen")
    //关闭音频的成员若是当前说话者则清除
    if (!isOpen && uid == meetingInfo.activeAudioUserUid) {
      meetingInfo.activeAudioUserUid = ""
    }

    runOnServiceThread {
      findMember(uid)?.let {
        val fromMember = findMember(fromId)
        val fromRole = fromMember?.role?.type ?: IMeetingEngine.RoleType.PARTICIPANT
        // Self changed by someone else, or by an unknown operator: applied only with RECORD_AUDIO,
        // followed by a toast. A non-host's toast prefixes fromNickname onto the text.
        if (it.isSelf && (fromMember == null || fromMember.isSelf.not())) {
          if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            printLog("uid: $uid isOpen = $isOpen has RECORD_AUDIO permission")
            it.isAudioEnable = isOpen
            meetingInfo.hasMemberAudioChange(it)
            meetingInfo.config.localAudioEnable = isOpen
            val content = if (isOpen) {
              if (RoleUtils.isHost(fromRole)) {
                // A host's unmute text depends on whether self's speaker is currently on.
                if (it.isSpeakerEnable) {
                  context.getString(R.string.ml_tip_host_put_you_unmute)
                } else {
                  context.getString(R.string.ml_tip_host_put_you_unmute2)
                }
              } else {
                fromNickname + context.getString(R.string.ml_text_someone_cancel_your_mute)
              }
            } else {
              if (RoleUtils.isHost(fromRole)) {
                context.getString(R.string.ml_text_host_put_you_mute)
              } else {
                fromNickname + context.getString(R.string.ml_text_someone_put_you_mute)
              }
            }
            CustomToast.show(context, content.toString(), CustomToast.ToastPosition.CENTER)
            printLog("uid: $uid member.isAudioEnable = ${it.isAudioEnable}")
          } else {
            printLog("uid: $uid isOpen = $isOpen has not RECORD_AUDIO permission")
          }
        } else if (it.isSelf && (fromMember == null || fromMember.isSelf)) {
          printLog("uid: $uid meetingInfo.config.localAudioEnable = ${meetingInfo.config.localAudioEnable}")
          if (meetingInfo.config.localAudioEnable != isOpen) {
            meetingInfo.config.localAudioEnable =
              if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) isOpen else false
          }
          printLog("member.isSelf && fromMember?.isSelf != false uid: $uid member.isAudioEnable = ${it.isAudioEnable}")
        } else {
          it.isAudioEnable = isOpen
          meetingInfo.hasMemberAudioChange(it)
          printLog("uid: $uid member.isAudioEnable = ${it.isAudioEnable}")
        }
      } ?: run {
        printLogW("onAudioOpen not found member $uid, ignore update audio")
      }
    }
  }

  /**
   * Runs on the calling thread. A toast is shown when self is not excluded and its speaker state
   * differs from isOpen, or when self is not found. Every non-excluded member then takes the new
   * speaker state; a null exclusion list excludes nobody.
   */
  override fun onAudioSpeakerAllOpen(
    excludeUuids: Array<String>?,
    fromId: String,
    isOpen: Boolean
  ) {
    printLog("onAudioSpeakerAllOpen fromId=$fromId isOpen=$isOpen")
    if (!isOpen) {
      meetingInfo.activeAudioUserUid = ""
    }
    if (excludeUuids == null || !excludeUuids.contains(meetingInfo.meetingUID)) {
      val member = findMember(meetingInfo.meetingUID)
      if (member == null || member.isSpeakerEnable != isOpen) {
        val content = if (isOpen) {
          context.getString(R.string.ml_text_host_unmute_speaker_all)
        } else {
          context.getString(R.string.ml_text_host_mute_speaker_all)
        }
        CustomToast.show(context, content, CustomToast.ToastPosition.CENTER)
      }
    }

    meetingInfo.memberList.forEach {

      if (excludeUuids?.contains(it.uid) == true) {
        return@forEach
      }

        it.isSpeakerEnable = isOpen
        if (it.isSelf) {
          meetingInfo.config.localSpeakerEnable = isOpen
        }


    }

  }

  /**
   * The toast comparison reads isSpeakerEnable before it is overwritten at the end. It is shown
   * only when self's state actually changes and fromId is non-empty.
   */
  override fun onAudioSpeakerOpen(
    uid: String,
    fromId: String,
    fromNickname: String,
    isOpen: Boolean
  ) {
    runOnServiceThread {
      printLog("onAudioSpeakerOpen on user: $uid open speaker, from $fromId isOpen = $isOpen")
      findMember(uid)?.let {
        val fromMember = findMember(fromId)
        if (it.isSelf && (fromMember == null || fromMember.isSelf.not())) {
          if (meetingInfo.config.localSpeakerEnable != isOpen) {
            meetingInfo.config.localSpeakerEnable = isOpen
          }
          if (it.isSpeakerEnable != isOpen && fromId.isNotEmpty()) {
            val content = if (isOpen) {
              context.getString(R.string.ml_text_host_cancel_your_speaker_mute)
            } else {
              context.getString(R.string.ml_text_host_put_you_speaker_mute)
            }
            CustomToast.show(context, content, CustomToast.ToastPosition.CENTER)
          }
        } else if (it.isSelf && (fromMember == null || fromMember.isSelf)) {
          if (meetingInfo.config.localSpeakerEnable != isOpen) {
            meetingInfo.config.localSpeakerEnable = isOpen
          }
        }
        it.isSpeakerEnable = isOpen
      } ?: {
        printLogW("onAudioOpen not found member $uid, ignore update audio")
      }()
    }
  }

  /**
   * Only audio connections clear the reconnecting flag, and the write is posted to the main
   * thread.
   */
  override fun onConnect(type: MaxMediaType) {
    printLog("server connect - $type")
    if (type == MaxMediaType.TYPE_AUDIO) {
      AndroidSchedulers.mainThread().scheduleDirect {
        printLog("onConnect and isAudioReconnecting = false")
        selfConfig.isAudioReconnecting = false
      }
    }
  }

  /**
   * Reconnect events are ignored once leaving has started; only audio marks the reconnecting flag.
   */
  override fun onReconnecting(type: MaxMediaType) {
    if (selfConfig.isLeaving) return
    printLog("server reconnecting - $type")
    if (type == MaxMediaType.TYPE_AUDIO) {
      selfConfig.isAudioReconnecting = true
    }
  }

  /**
   * The first disconnect sets leaveType before isLeaving, so anything that reads leaveType once
   * isLeaving is true sees the cause. Later disconnects return early.
   */
  override fun onDisconnect(type: MaxMediaType) {
    printLog("disconnect - $type isInMeeting：${selfConfig.isInMeeting}")
    if (selfConfig.isLeaving) return
    selfConfig.leaveType = LeaveType.TYPE_DISCONNECT
    selfConfig.isLeaving = true
  }

  /**
   * The toast is shown in every case; leaving with MAXME_DISMISSED happens only while in the
   * meeting.
   */
  override fun onDismissMeeting() {
    printLog("onDismissMeeting on maxme leave manual")
    CustomToast.show(context,
      context.getString(R.string.ml_text_meeting_dismissed),
      CustomToast.ToastPosition.CENTER
    )
   if (selfConfig.isInMeeting) onLeaveMeeting(MAXME_DISMISSED)
  }

  /**
   * 主持人请求打开视频
   */
  override fun onRequestTurnOnVideo(
    operationTime: Long,
    fromUuid: String,
    fromUserId: String,
    nickName: String,
    autoAccept: Boolean
  ) {
    // blockingFirst waits for the first in-front value. Auto-accept is dropped when the app is not
    // in front or the app component is missing. Otherwise any pending video request dialog is
    // closed and AUTO_OPEN is set on the UI thread.
    if (autoAccept) {
      if (MLComponentCenter.app?.appInfo?.appInFrontObservable?.blockingFirst() != true) return
      runOnUIThread {
        mRequestOpenLocalVideoDialog?.dismiss()
        selfConfig.requestOpenLocalVideo = LocalMediaStatus.AUTO_OPEN
      }
    } else {
      showRequestOpenVideoDialog(fromUuid)
    }
  }

  override fun onRejectTurnOnVideo(fromUuid: String) {
    printLog("onRejectTurnOnVideo fromUid: $fromUuid")
    findMember(fromUuid)?.let {
      // Names longer than three characters are cut. For example, "Kristina" becomes "Kri...",
      // while "Bob" stays as it is.
      val name = if (it.name.length > 3) it.name.substring(0, 3) + "..." else it.name
      CustomToast.show(context,
        context.getString(R.string.ml_text_reject_open_camera, name),
        CustomToast.ToastPosition.CENTER
      )
    }
  }


  /**
   * 主持人请求取消静音
   */
  override fun onAudioUnmuteRequest(
    operationTime: Long,
    fromUid: String,
    fromUserId: String,
    fromNickname: String,
    autoAccept: Boolean
  ) {
    printLog("onAudioUnmuteRequest fromUuid: $fromUid")
    // Mirrors onRequestTurnOnVideo for the microphone: auto-accept requires the app to be in
    // front, and otherwise the request dialog is shown.
    if (autoAccept) {
      if (MLComponentCenter.app?.appInfo?.appInFrontObservable?.blockingFirst() != true) return
      runOnUIThread {
        mRequestOpenLocalAudioDialog?.dismiss()
        selfConfig.requestOpenLocalAudio = LocalMediaStatus.AUTO_OPEN
      }
    } else {
      showRequestOpenAudioDialog(fromUid)
    }
  }

  override fun onAudioUnmuteReject(fromUuid: String) {
    printLog("onAudioUnmuteReject fromUid: $fromUuid")
    findMember(fromUuid)?.let {
      // Same three-character truncation as onRejectTurnOnVideo; the name is placed before the
      // reject text.
      val name = if (it.name.length > 3) it.name.substring(0, 3) + "..." else it.name
      CustomToast.show(context,
        "$name ${context.getString(R.string.ml_text_reject_open_microphone)}",
        CustomToast.ToastPosition.CENTER
      )
    }
  }

  /**
   * Records per-member first-frame state; unknown uids only produce logs.
   */
  override fun onRemoteVideoFirstFrameRender(uid: String, enable: Boolean) {
    runOnServiceThread {
      findMember(uid)?.let {
        printLog("onRemoteVideoFirstFrameRender found member userId $uid remote video first frame userName: ${it.name} enable：$enable")
        it.remoteVideoFirstFrameRendered = enable
      } ?: {
        printLog("onRemoteVideoFirstFrameRender not found member, ignore remote video first frame render $enable")
        printLog("onRemoteVideoFirstFrameRender member(id: $uid) not found.")
      }()
    }
  }

  override fun onDesktopFrameSizeChanged(width: Int, height: Int) {
    printLog("onDesktopFrameSizeChanged with: $width height: $height")
  }

  override fun onDesktopShareFirstFrameRendered() {
    printLog("onDesktopShareFirstFrameRendered")
    onFinish(0, DesktopShareState.SHARING)
  }

  /**
   * err is only logged; the state is written to the subscribe info on the service thread.
   */
  private fun onFinish(err: Int, state: DesktopShareState) {
    printLog("finish share err $err, update share screen state $state out")
    runOnServiceThread {
      printLog("finish share err $err in")
      MLComponentCenter.meeting?.desktopSubscribeInfo?.subscribeShareState = state
    }
  }

  /**
   * Same 0–5 mapping as onUserVolume, applied to the member whose uid is meetingUID.
   */
  override fun onSelfVolume(volume: Int) {
    runOnServiceThread {
      findMember(meetingInfo.meetingUID)?.let {
        it.micVolume = getVolumeLevel(volume)
      } ?: run {
        printLogW("onSelfVolume not found current user, ignore update video")
        printLog("onSelfVolume member(id: ${meetingInfo.meetingUID}) not found.")
      }
    }
  }

  /**
   * exitCode and isRejoin are only logged; the engine's leave result code is logged when its
   * callback runs.
   */
  private fun onLeaveMeeting(exitCode: Int, isRejoin: Boolean = false) {
    printLog("onLeaveMeeting exitCode = $exitCode, isRejoin = $isRejoin")

    mMeetingEngine.leaveMeeting {
      printLog("onLeaveMeeting leave meeting result : ${it.code}")
    }
  }

  override fun onCancelMeeting() {
    printLog("onCancelMeeting")
    CustomToast.show(context,
      context.getString(R.string.ml_video_meeting_cancel),
      CustomToast.ToastPosition.CENTER
    )
  }

  /**
   * Sets the kick-out cause before isLeaving, and only while in the meeting, so later removals
   * outside a meeting do nothing.
   */
  override fun onRemovedByHost() {
    printLog("onRemovedByHost on Removed By Host.")
    if (selfConfig.isInMeeting) {
      selfConfig.leaveType = LeaveType.TYPE_KICK_OUT
      selfConfig.isLeaving = true
    }
  }

  /**
   * Gated on the app being in front; the dialog itself is built by MainVenueOpenAudioDialogAction
   * on the UI thread.
   */
  private fun showMainVenueOpenAudioDialog(videoEnable: Boolean) {
    if (MLComponentCenter.app?.appInfo?.appInFrontObservable?.blockingFirst() != true) return //不在前台则忽略
    runOnUIThread(MainVenueOpenAudioDialogAction(this, videoEnable))
  }

  /**
   * Any pending dialog is dismissed before a new one is built, so at most one is showing. The
   * current activity must be a FragmentActivity.
   */
  private fun showRequestOpenAudioDialog(uid: String) {
    if (MLComponentCenter.app?.appInfo?.appInFrontObservable?.blockingFirst() != true) return //不在前台则忽略
    runOnUIThread(RequestOpenAudioDialogAction(this, uid))
  }


  /**
   * Same foreground gate as the audio request; the dialog is built by
   * RequestOpenVideoDialogAction.
   */
  private fun showRequestOpenVideoDialog(uid: String) {
    if (MLComponentCenter.app?.appInfo?.appInFrontObservable?.blockingFirst() != true) return //不在前台则忽略
    runOnUIThread(RequestOpenVideoDialogAction(this, uid))
  }


  /**
   * Skipped only when the first in-front value is false. The old host dialog is always dismissed,
   * but a new one is shown only if the current activity is a FragmentActivity.
   */
  private fun showHostDialog(subText: String) {
    if (appInfo.appInFrontObservable.blockingFirst() == false) return
    runOnUIThread {
      mHostDialog?.dismiss()
      appInfo.mCurrentActivity.get()?.let {
        (it as? FragmentActivity)?.let { context ->
          mHostDialog = OneButtonDialog(context,
            subText
          )
          mHostDialog?.updateSubtext(subText)
          mHostDialog?.show()
        }
      }
    }
  }

  /**
   * Each log line is prefixed with the meeting id so output from different meetings can be told
   * apart.
   */
  internal fun printLog(msg: String) {
    LogHelper.info(TAG, "[ ${meetingInfo.meetingId} ] $msg")
  }

  private fun printLogW(msg: String) {
    LogHelper.warn(TAG, "[ ${meetingInfo.meetingId} ] $msg")
  }

  /**
   * Runs on the calling thread. Self's level is also copied to localNetworkSignal.
   */
  override fun onNetworkSignalChanged(uid: String, level: Int) {
    printLog("onNetworkSignalChanged uid: $uid signal: $level")
    findMember(uid)?.let {
      it.setNetworkLevel(level)
      if (it.isSelf) {
        this.meetingInfo.localNetworkSignal = level
      }
    } ?: {
      printLogW("onNetworkSignalChanged not found member($uid), ignore update network signal level")
    }()
  }

  /**
   * Acts only while local audio is off, so the negation always sets it to true. A null
   * rxPermissions counts as not granted and invokes the permission callback.
   */
  internal fun requestOpenLocalAudio(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
    if (!meetingInfo.config.localAudioEnable) {
      val isMicGranted: Boolean = rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) ?: false
      printLog("requestOpenLocalAudio isMicGranted:  $isMicGranted")
      if (isMicGranted) {
        meetingInfo.config.localAudioEnable = !meetingInfo.config.localAudioEnable
      } else {
        requestPermission()
      }
    }
  }

  /**
   * Video counterpart of requestOpenLocalAudio: it turns video on if CAMERA is granted, and
   * otherwise calls requestPermission.
   */
  internal fun requestOpenLocalVideo(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
    if (!meetingInfo.config.localVideoEnable) {
      val isCameraGranted: Boolean = rxPermissions?.isGranted(Manifest.permission.CAMERA) ?: false
      printLog("requestOpenLocalVideo isCameraGranted:  $isCameraGranted")
      if (isCameraGranted) {
        meetingInfo.config.localVideoEnable = !meetingInfo.config.localVideoEnable
      } else {
        requestPermission()
      }
    }
  }

  /**
   * Renames the first member with a matching uid on the service thread; unknown uids are ignored.
   */
  override fun onUserNameChanged(uid: String, nickname: String) {
    printLog("onUserNameChanged uid:$uid, nickname:$nickname")
    runOnServiceThread {
      meetingInfo.memberList.find { it.uid == uid }?.let {
        it.name = nickname
      }
    }
  }

}
