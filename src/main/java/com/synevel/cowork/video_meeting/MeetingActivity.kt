package com.synevel.cowork.video_meeting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import com.evrebex.synevel.log.NLog
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.base.BaseActivity
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.model.meeting.DesktopShareState
import com.fenranor.sdk.ui.fragment.MLFragment
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate

/**
 * The full-screen meeting: hosts the SDK's MLFragment and does for it what needs an activity
 * (screen-capture consent, finish, move to back). The SDK brings it back with "<package>.action".
 */
class MeetingActivity : BaseActivity(), IActivityDelegate {

    override fun getLayoutId(): Int = R.layout.ml_activity_meeting

    override fun initData() {
        val fragment = supportFragmentManager.findFragmentById(R.id.meetingContainer) as? MLFragment
            ?: MLFragment.newInstance().also {
                supportFragmentManager.beginTransaction().replace(R.id.meetingContainer, it).commitNow()
            }
        fragment.setActivityDelegate(this)
    }

    override fun onBackPressed() {
        MLApi.onBackPressed(this)
    }

    override fun applyPublishPermission() {
        val manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_PUBLISH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PUBLISH) return
        NLog.d(TAG, "screen capture consent: $resultCode")
        if (resultCode != Activity.RESULT_OK || data == null) {
            MLComponentCenter.meeting?.desktopPublishInfo?.publishState = DesktopShareState.IDLE
            return
        }
        // Consent given: hand it to the engine, switch the room to content share, then publish.
        val engine = MLEngine.getMLEngine()
        engine.mediaEngine.setMediaProjectionPermissionResultData(data)
        engine.meetingEngine.switchMeetingState(MaxMediaPattern.PATTERN_CONTENT_SHARE) { ret ->
            if (ret.code == 0) {
                engine.mediaEngine.startDesktopSharePublish { NLog.d(TAG, "startDesktopSharePublish: ${it.code}") }
            } else {
                MLComponentCenter.meeting?.desktopPublishInfo?.publishState = DesktopShareState.IDLE
            }
        }
    }

    override fun finishActivity() {
        // The SDK calls this just before it tears the meeting down: its screens go first, so that no
        // tile is laid out for a meeting that no longer exists.
        supportFragmentManager.findFragmentById(R.id.meetingContainer)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
        finish()
    }

    override fun moveToBack() {
        moveTaskToBack(true)
    }

    companion object {
        private const val TAG = "MeetingActivity"
        private const val REQUEST_PUBLISH = 101

        fun startMeetingActivity(context: Context) {
            context.startActivity(Intent(context, MeetingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
