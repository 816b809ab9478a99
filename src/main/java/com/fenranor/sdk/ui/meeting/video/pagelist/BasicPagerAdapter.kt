package com.fenranor.sdk.ui.meeting.video.pagelist

import android.os.Parcelable
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager over a data list that keeps the pages it has built. A page whose data is no longer at its
 * position is rebuilt after notifyDataSetChanged; the others stay.
 */
abstract class BasicPagerAdapter<T>(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mFragments = SparseArray<Fragment>()
    private val mFragmentData = HashMap<Fragment, Pair<Int, T>>()
    private var mCurrentPrimaryItem: Fragment? = null

    abstract fun dataEquals(oldData: T, newData: T): Boolean

    abstract fun getItemData(position: Int): T?

    abstract fun getDataPosition(data: T): Int

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        mFragments.put(position, fragment)
        getItemData(position)?.let { mFragmentData[fragment] = Pair(position, it) }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (mFragments.get(position) === obj) {
            mFragments.remove(position)
        }
        mFragmentData.remove(obj)
        super.destroyItem(container, position, obj)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        mCurrentPrimaryItem = obj as Fragment
    }

    override fun getItemPosition(obj: Any): Int {
        val (position, data) = mFragmentData[obj] ?: return POSITION_NONE
        val current = getItemData(position) ?: return POSITION_NONE
        return if (getDataPosition(data) == position && dataEquals(data, current)) POSITION_UNCHANGED else POSITION_NONE
    }

    /** The pages are built again from the meeting's members, so no page state is kept for a re-created view. */
    override fun saveState(): Parcelable? = null

    fun getFragmentByPosition(position: Int): Fragment? = mFragments.get(position)

    fun getCurrentPrimaryItem(): Fragment? = mCurrentPrimaryItem
}
