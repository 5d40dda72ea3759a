/*
 * While a user info object is present, re-runs personal space creation via the optional helper,
 * tagged "refreshTokenTask", then calls FileSyncHelper2's checkFileFromDiffServer with each
 * category name except CLOUD and UNKNOWN.
 */
package com.selsarix.miitee.cloud

import com.selsarix.miitee.data.cloud.FileCategory
import com.selsarix.mitee.user.UserInfoHelper

class RefreshTokenRunnable(val createHelper: PreCreateHelper?, val force: Boolean) :
    Runnable {
    override fun run() {
        if (UserInfoHelper.getMiteeUserInfo() != null) {
            // A null helper skips only the space creation; the category checks below still run.
            createHelper?.createPersonalSpace(true, force, "refreshTokenTask")
            //检验所有区域的状态
            for (category in FileCategory.values()) {
                if (category != FileCategory.CLOUD && category != FileCategory.UNKNOWN) {
                    FileSyncHelper2.getInstance().checkFileFromDiffServer(category.category_name)
                }
            }
        }
    }

}
