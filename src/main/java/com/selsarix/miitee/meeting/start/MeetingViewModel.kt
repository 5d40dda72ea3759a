package com.selsarix.miitee.meeting.start

import com.selsarix.miitee.base.mvvm.BaseViewModel

/**
 * 与会议相关的ViewModel
 */
class MeetingViewModel : BaseViewModel(){

}
