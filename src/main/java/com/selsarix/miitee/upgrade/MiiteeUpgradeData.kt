/*
 * Holds one upgrade descriptor that fastjson parses from the server response, with the property
 * names serving as the JSON keys. The main function fills a sample instance by hand.
 */
package com.selsarix.miitee.upgrade

import com.alibaba.fastjson.JSON
import java.io.Serializable
import java.text.SimpleDateFormat

public class MiiteeUpgradeData : Serializable {
    var way : Int = 0 // 更新方式：1-强制升级，2-提示更新
    var min_version : Int = 0 // 最低支持更新的版本
    var version_name : String? = null
    var version_code : Long = 0
    var url : String? = null
    var file_name : String? = null
    var file_size : Long = 0
    var md5 : String? = null
    var update_description : String? = null // 以全角"；"分隔，提示框中按行显示
    var update_date : String? = null
    @Transient
    var dateFormat : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    /**
     * Serializes the whole object back to JSON, so logging an instance prints every field.
     */
    override fun toString(): String {
        return JSON.toJSONString(this)
    }


}

// 测试代码
fun main() {
    val data = MiiteeUpgradeData()
    data.version_name = "1.0.7"
    data.version_code = 3000011L
    data.url = "https://downloads.example/app/Miitee_Mobile.apk"
    data.file_name = "Miitee_Mobile.apk"
    data.md5 = "145"
    data.file_size
}
