package com.selsarix.mitee.doc.preview.v

/**
 * 可分页预览
 */
public interface IPageablePreviewCallback {

    /**
     	参数
     		Int page, 宿主视图的Pager操控逻辑为取值范围从0开始。
     		Int state, 0代表运动结束, 1代表运动中。
     	返回值
     	描述：选页回调
     */
    fun onPageSelect(page: Int, state: Int)
}
