/*
 * Hosts the meeting screen: it swaps child fragments for video, desktop-share publishing,
 * desktop-share viewing and the member list into R.id.fragmentContainer whenever the MLPresenter
 * calls the IMLView methods. The presenter is built in onStart, but only if MLComponentCenter has
 * both a meeting and a user. It is then attached and bound to the top and bottom menus, and onStop
 * unbinds and detaches it. Local video opens in onResume and closes in onPause. Between onStart
 * and onStop the window is kept awake. Child fragments are cached per key through weak references,
 * and permission results reach the presenter as audio and video enable flags.
 */
package com.fenranor.sdk.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.ui.meeting.desktopsubsribe.DesktopSubscribeFragment
import com.fenranor.sdk.ui.meeting.fragment.VideoFragment
import com.fenranor.sdk.ui.meeting.sharepublish.DesktopPublishFragment
import com.fenranor.sdk.ui.meeting.video.IActivityDelegate
import com.fenranor.sdk.ui.memberlist.MemberListFragment
import com.fenranor.sdk.ui.menu.bottom.BottomMenuView
import com.fenranor.sdk.ui.menu.top.TopMenuView
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.PermissionUtil
import com.fenranor.sdk.utils.statusbar.StatusBarUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import java.lang.ref.WeakReference

class MLFragment : Fragment(), IMLView {

    private var mView: View? = null

    /**
     * Maps a key to its child fragment. A WeakReference lets an unused fragment be collected, and
     * getFragmentByKey then builds a new one.
     */
    private val mFragmentCache = hashMapOf<String, WeakReference<Fragment?>>()
    private var mActivityDelegate: IActivityDelegate? = null

    private var mRxPermissions: RxPermissions? = null

    private var mPresenter: MLPresenter? = null

    /**
     * Returns the host activity typed as Context, so this is only valid while the fragment is
     * attached; when activity is null the cast throws.
     */
    override fun getContext(): Context {
        return activity as Context
    }

    companion object {
        private const val KEY_VIDEO = "com.fenranor.sdk.ui.fragment.KEY_VIDEO"
        private const val KEY_DESKTOP_SHARE_PUBLISH = "FRAGMENT_SHARE_PUBLISH"
        private const val KEY_DESKTOP_SHARE_SUBSCRIBE = "FRAGMENT_SHARE_SUBSCRIBE"
        private const val KEY_MEMBER_LIST = "KEY_MEMBER_LIST"
        private const val KEY_WHITEBOARD = "FRAGMENT_WHITEBOARD"
        /**
         * Both the audio and camera requests use this one code, and onRequestPermissionsResult
         * filters on it.
         */
        private const val REQUEST_PERMISSION_CODE = 100

        private const val TAG = "MLFragment"
        fun newInstance(): MLFragment {
            return MLFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once per fragment instance. onStart passes it to the bottom menu and
        // showMemberListFragment passes it to the member list; onDestroy drops it.
        mRxPermissions = RxPermissions(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.ml_fragment_container, container, false)
        return mView
    }

    override fun onDestroy() {
        mRxPermissions = null
        mFragmentCache.clear()
        super.onDestroy()
    }

    override fun onPause() {
        mPresenter?.closeLocalVideo()
        view!!.findViewById<TopMenuView>(R.id.topMenu).hideMeetingInfoDialog()
        view!!.findViewById<BottomMenuView>(R.id.bottomMenu).hideVideoSettingDialog()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // permissions and grantResults are parallel arrays, so one index covers both. For
            // example, permissions [CAMERA] with grantResults [PERMISSION_GRANTED] calls
            // setLocalVideoEnable(true).
            permissions.indices.forEach {
                if (permissions[it] == Manifest.permission.RECORD_AUDIO) {
                    mPresenter?.setLocalAudioEnable(grantResults[it] == PackageManager.PERMISSION_GRANTED)
                }
                if (permissions[it] == Manifest.permission.CAMERA) {
                    mPresenter?.setLocalVideoEnable(grantResults[it] == PackageManager.PERMISSION_GRANTED)
                }
            }
        }
    }

    override fun onResume() {
        mPresenter?.openLocalVideo()
        mPresenter?.closeFloatMeetingButton()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // With no meeting, this start creates no presenter, binds no menus and does not keep the
        // screen on.
        if (MLComponentCenter.meeting == null) {
            return
        }
        // The presenter survives stop/start cycles and is built only once, from the current user's
        // info. If the user is null, mPresenter stays null and the calls below do nothing.
        if (mPresenter == null && MLComponentCenter.user != null) {
            mPresenter = MLPresenter(context, MLComponentCenter.user!!.userInfo)
        }
        mPresenter?.onAttach(this)
        (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val topMenu = mView!!.findViewById<TopMenuView>(R.id.topMenu)
        val bottomMenu = mView!!.findViewById<BottomMenuView>(R.id.bottomMenu)
        mPresenter?.bindTopMenu(topMenu, mActivityDelegate)
        mPresenter?.bindBottomMenu(bottomMenu, mActivityDelegate)
        bottomMenu?.setRxPermissions(mRxPermissions)
        // The delegate reaches the presenter only if setActivityDelegate ran before this start.
        mActivityDelegate?.let {
            mPresenter?.setActivityDelegate(it)
        }
    }

    override fun onStop() {
        // Undoes the menu binding made in onStart before the presenter is detached.
        view!!.findViewById<TopMenuView>(R.id.topMenu).unBindPresenter()
        view!!.findViewById<BottomMenuView>(R.id.bottomMenu).unbindPresenter()
        mPresenter?.onDetach(this)
        (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onStop()
    }

    private fun setStatusBarMode(dark: Boolean) {
        activity?.let {
            if (dark) {
                StatusBarUtils.setStatusBarDarkMode(it.window)
            } else {
                StatusBarUtils.setStatusBarLightMode(it.window)
            }
        }
    }

    override fun release() {
        // Commits one removal transaction per child fragment. Below API 26 the children are left
        // in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            childFragmentManager.fragments.forEach {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }
    }

    /**
     * Maps a key to a new fragment instance. Any key not listed here returns null.
     */
    private fun createFragmentInternal(key: String): Fragment? {
        return when (key) {
            KEY_VIDEO -> {
                VideoFragment()
            }
            KEY_DESKTOP_SHARE_SUBSCRIBE -> {
                DesktopSubscribeFragment()
            }
            KEY_DESKTOP_SHARE_PUBLISH -> {
                DesktopPublishFragment()
            }
            KEY_MEMBER_LIST -> {
                MemberListFragment()
            }
            else -> {
                null
            }
        }
    }

    private fun getFragmentByKey(key: String): Fragment {
        // Reuses the cached fragment while it is still reachable. A new one is created and cached
        // only when the reference is missing or has been cleared.
        var fragment = mFragmentCache[key]?.get()
        if (fragment == null) {
            fragment = createFragmentInternal(key)
            mFragmentCache[key] = WeakReference(fragment)
        }
        return fragment!!
    }

    @SuppressLint("CommitTransaction")
    private fun showFragment(
        fragment: Fragment,
        key: String,
        addToBackStack: Boolean = false,
        withAnimation: Boolean = false
    ) {
        LogHelper.log(TAG, "showFragment key :$key addToBackStack: $addToBackStack isAdd: ${fragment.isAdded}")
        val transaction = childFragmentManager.beginTransaction()
        if (withAnimation) {
            // Sets the enter, exit, pop-enter and pop-exit animations in that order, so popping
            // the member list slides it back out.
            transaction.setCustomAnimations(
                R.anim.slide_right_in,
                R.anim.slide_right_out, R.anim.slide_left_in, R.anim.slide_left_out
            )
        }
        // replace takes out whatever fragment is in the container. With addToBackStack, popping
        // the entry brings the previous fragment back; without it, the swap cannot be undone from
        // the back stack.
        if (addToBackStack) {
            transaction.replace(R.id.fragmentContainer, fragment, key)
                .addToBackStack(key).commit()
        } else {
            transaction.replace(R.id.fragmentContainer, fragment, key).commit()
        }
    }

    override fun requestPermission(permission: String) {
        // If the permission is already held, nothing is requested and no result callback fires, so
        // the presenter's enable flags are left as they are. Permissions other than audio and
        // camera are ignored.
        if (!PermissionUtil.hasPermission(context, permission)) {
            when (permission) {
                Manifest.permission.RECORD_AUDIO -> {
                    requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_PERMISSION_CODE)
                }
                Manifest.permission.CAMERA -> {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION_CODE)
                }
            }
        }
    }

    fun setActivityDelegate(activityDelegate: IActivityDelegate?) {
        mActivityDelegate = activityDelegate
        // Also stored on MLApi, so code outside this fragment can reach the same delegate.
        MLApi.mActivityDelegate = activityDelegate
    }

    override fun showDesktopSharePublishFragment() {
        // Full-screen meeting content uses the dark status bar; the member list switches it to
        // light.
        setStatusBarMode(true)
        showFragment(getFragmentByKey(KEY_DESKTOP_SHARE_PUBLISH), KEY_DESKTOP_SHARE_PUBLISH)

    }

    override fun showDesktopShareSubscribeFragment() {
        setStatusBarMode(true)
        showFragment(getFragmentByKey(KEY_DESKTOP_SHARE_SUBSCRIBE), KEY_DESKTOP_SHARE_SUBSCRIBE)
    }

    override fun showMemberListFragment(show: Boolean) {
        if (show) {
            // The toolbar is hidden while the member list shows; showVideoFragment turns it back
            // on.
            mPresenter?.showToolbar(false)
            val memberListFragment = getFragmentByKey(KEY_MEMBER_LIST)
            (memberListFragment as MemberListFragment).setRxPermissions(mRxPermissions)
            showFragment(memberListFragment, KEY_MEMBER_LIST, true, true)
            setStatusBarMode(false)
        } else {
            setStatusBarMode(true)
            // Only the member list is pushed onto the back stack, so popping returns to the
            // fragment it replaced. popBackStackImmediate runs the pop synchronously, and nothing
            // is popped when the stack is empty.
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStackImmediate()
            }
        }
    }

    override fun showReconnectingStatus(reconnecting: Boolean) {
        val reconnectingTip: LinearLayout? = view!!.findViewById(R.id.reconnectingTip)
        // Shows the tip while reconnecting and hides it without keeping its space otherwise.
        reconnectingTip?.visibility = if (reconnecting) View.VISIBLE else View.GONE
    }

    override fun showToast(toast: String) {
        // Posts to the UI thread so the presenter may call this from any thread. When the fragment
        // is detached, activity is null and no toast appears.
        activity?.runOnUiThread {
            CustomToast.show(context, toast, CustomToast.ToastPosition.CENTER)
        }
    }

    override fun showVideoFragment() {
        setStatusBarMode(true)
        showFragment(getFragmentByKey(KEY_VIDEO), KEY_VIDEO)
        // Turns back on the toolbar that the member list hid.
        mPresenter?.showToolbar(true)
    }

    override fun showWhiteboardFragment() {
        setStatusBarMode(true)
        showFragment(getFragmentByKey(KEY_WHITEBOARD), KEY_WHITEBOARD)
    }
}
