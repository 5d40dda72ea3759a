package com.selsarix.mitee.tv.net

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import java.io.ObjectInputStream
import java.io.Serializable
import java.util.LinkedList

/**
 * The LinkedList holding the points and the axis fields are kept here; only the axis fields are serialized.
 */
class NetworkChartData : Serializable {

    /**
     * A LinkedList makes adding or removing points at either end cheap.
     */
    @Transient
    var dataSet: LinkedList<ILineDataSet> = LinkedList()

    /**
     * 标题
     */
    var title = ""

    /**
     * 是否显示底部
     */
    var showBottom = false

    /**
     * 数据是否倒序
     */
    var reverse = false

    /**
     * 最大值
     */
    var max = 0f

    /**
     * 最小值
     */
    var min = 0f

    /**
     * 步长
     */
    var step = 0f

    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        dataSet = LinkedList()
    }
}
