/*
 * Inflates the screen-share layout and forwards taps and the stop button to a presenter that
 * exists only between onStart and onStop. onStart builds a fresh presenter and attaches this view,
 * and onStop detaches and drops it. Clicks outside that span find a null presenter and are
 * ignored.
 */
package com.fenranor.sdk.ui.meeting.sharepublish

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fenranor.sdk.R

/**
 * Shown while this user shares the screen: a tap toggles the bars, the stop button ends the share.
 */
class DesktopPublishFragment : Fragment(), IDesktopPublishFragmentView {
    private var mPresenter: DesktopPublishFragmentPresenter? = null

    override fun getContext(): Context {
        // Needs an attached fragment: the cast throws when activity is null.
        return activity as Context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ml_fragment_desktop_publish, container, false)
        view.setOnClickListener { mPresenter?.onSingleTap() }
        view.findViewById<View>(R.id.stopPublishButton).setOnClickListener { mPresenter?.stopPublish() }
        return view
    }

    override fun onStart() {
        super.onStart()
        mPresenter = DesktopPublishFragmentPresenter(context).also { it.onAttach(this) }
    }

    override fun onStop() {
        mPresenter?.onDetach(this)
        mPresenter = null
        super.onStop()
    }
}
