/*
 * Orders MeetingMember items by isSelf alone; any other element fails the cast.
 */
package com.fenranor.sdk.service.meeting

import com.fenranor.sdk.model.meeting.MeetingMember

import kotlin.comparisons.compareValues

/**
 * 自己优先排序的比较器
 * 用于对成员列表进行排序，将当前用户自己排在前面
 * 其他项目按照原有顺序排序
 *
 * @param T 需要排序的对象类型（MeetingMember）
 */
internal class SelfFirstComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // False sorts before true, so negating isSelf returns -1 when only o1 is self, 1 when only
        // o2 is, and 0 otherwise.
        return compareValues(!(o1 as MeetingMember).isSelf, !(o2 as MeetingMember).isSelf)
    }
}
