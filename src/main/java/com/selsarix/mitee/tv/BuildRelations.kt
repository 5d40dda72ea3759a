/*
 * Extension on MiteeTVActivity that pushes updated IM user info, then sends the relations data as
 * a JSON string to related users.
 */
package com.selsarix.mitee.tv

import com.alibaba.fastjson.JSON
import com.selsarix.mitee.imlib.manager.ImManager
import com.selsarix.mitee.tv.data.TVRelationsData
import com.selsarix.mitee.user.ImUserInfo

internal fun MiteeTVActivity.sendRelations(upImInfo: ImUserInfo, tvRelationsData: TVRelationsData) {
        //先更新IM用户信息
        ImManager.getInstance().updateUserInfo(upImInfo, null)
        //再通知关联用户
        notifyRelations(JSON.toJSONString(tvRelationsData))
}
