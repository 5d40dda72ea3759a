/*
 * Base view model that owns a LoadState LiveData, created empty in the constructor, so subclasses
 * can post loading, finished, error or empty-list states to an observing view.
 */
package com.selsarix.miitee.base.mvvm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {
    protected static final String TAG = BaseViewModel.class.getSimpleName();

    public enum LoadState
    {
        LOADING,              // 加载中
        LOADING_DIALOG,       // 加载中，弹窗显示
        LOAD_FINISH,          // 加载完成
        LOAD_ERROR,           // 加载失败
        LOAD_LIST_EMPTY,      // 列表为空
    }


    //加载状态
    protected MutableLiveData<LoadState> loadStateLiveData;

    public BaseViewModel() {
        this.loadStateLiveData = new MutableLiveData<>();
    }
}
