/*
 * Supplies one VideoSinglePageFragment per PageEntity to a pager, with mData as the source for
 * count, lookup and page contents. setParams must run before any page is built, since getItem
 * reads the click handler and the notNull delegate throws while unset. Reordering or replacing the
 * list notifies the pager, while updateByPosition pushes data into an already cached fragment.
 */
package com.fenranor.sdk.ui.meeting.video.pagelist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenranor.sdk.ui.utils.IClickHandler
import java.util.Collections
import kotlin.properties.Delegates

class CustomPagerAdapter constructor(fragmentManager: FragmentManager, data: ArrayList<PageEntity>) :
    BasicPagerAdapter<PageEntity>(fragmentManager) {
    private var mData: ArrayList<PageEntity>
    private var mClickHandler: IClickHandler by Delegates.notNull()

    init {
        mData = data
    }

    override fun dataEquals(oldData: PageEntity, newData: PageEntity): Boolean {
        return oldData == newData
    }

    override fun getItem(position: Int): Fragment {
        return VideoSinglePageFragment.newInstance(mData[position].data, mClickHandler)
    }

    fun addData(position: Int, sessionEntity: PageEntity) {
        notifyDataSetChanged()
    }

    fun addData(sessionEntity: PageEntity) {
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * Positions at or past the end return null instead of throwing.
     */
    override fun getItemData(position: Int): PageEntity?{
        if(position >= mData.size) {
            return null
        }
        return mData[position]
    }

    /**
     * Matching uses PageEntity.equals, which compares only the data lists; returns -1 when no
     * equal entry exists.
     */
    override fun getDataPosition(data: PageEntity): Int {
        return mData.indexOf(data)
    }

    fun getCachedFragmentByPosition(position: Int) : VideoSinglePageFragment?{
        return getFragmentByPosition(position) as VideoSinglePageFragment?
    }

    fun moveData(from: Int, to: Int) {
        if (from == to) return
        Collections.swap(mData, from, to)
        notifyDataSetChanged()
    }

    /**
     * The entry moves to index 0 and those before it shift right, e.g. [A,B,C] with from 2 becomes
     * [C,A,B].
     */
    fun moveDataToFirst(from: Int) {
        val target = mData.removeAt(from)
        mData.add(0, target)

        notifyDataSetChanged()
    }

    fun setNewData(datas: ArrayList<PageEntity>) {
        mData = datas
        notifyDataSetChanged()
    }

    fun setParams(clickHandler: IClickHandler) {
        this.mClickHandler = clickHandler
    }

    fun getCurrentFragmentItem() : VideoSinglePageFragment{
        return getCurrentPrimaryItem() as VideoSinglePageFragment
    }

    /**
     * Out-of-range positions are ignored; otherwise the entry is replaced and a cached fragment,
     * if any, is updated in place without notifying the pager.
     */
    fun updateByPosition(position: Int, pageEntity : PageEntity){
        if(position < 0 || mData.size <= position)
            return

        mData[position] = pageEntity

        getCachedFragmentByPosition(position)?.updatePageData(pageEntity.data)
    }
}
