package com.selsarix.miitee.meeting.v2
