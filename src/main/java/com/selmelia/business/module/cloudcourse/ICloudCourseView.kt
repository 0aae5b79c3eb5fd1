package com.selmelia.business.module.cloudcourse

import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry
import com.selmelia.business.module.base.IBaseView

interface ICloudCourseView : IBaseView {
    fun onRefreshBookedList(booklist: List<CloudCourseListEntry.DataBean.SessionListBean>)
    fun onRefreshAllCourseList(list: List<CloudCourseListEntry.DataBean.SessionListBean>)
    /** false: the server had no list to show. */
    fun onBookedListVisiable(visable: Boolean)
    fun onAllListVisiable(visable: Boolean)
    fun onBookedSuccess()
    fun onEnterTMRoom(data: EnterCloudCourseEntry.DataBean)
    /** roomId: the room number, which the TMPlus room takes as its "userId" extra */
    fun onEnterTMPlusRoom(roomId: String)
}
