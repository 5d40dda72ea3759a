/*
 * Callbacks a view implements to show the loading, finished, failed-with-message or empty-list
 * state.
 */
package com.selsarix.miitee.base.mvvm.view;

public interface LoadStateViewProvide {

    /**
     * 加载中
     */
    void showLoadingView();

    /**
     * 加载完成
     */
    void showLoadFinishView();
    /**
     * 加载失败
     */
    void showLoadingErrorView(String msg);

    /**
     * 列表为空
     */
    void showListEmptyView();
}
