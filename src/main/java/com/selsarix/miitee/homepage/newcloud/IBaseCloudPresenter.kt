package com.selsarix.miitee.homepage.newcloud

import android.view.View

/**
 * Common base of the cloud screen sub-presenters, each supplying the view the host places.
 */
interface IBaseCloudPresenter {

    fun getView(): View?;

    /**
     * Binds the host presenter and returns this presenter.
     */
    fun setHostPresenter(p:ICloudPresenter): IBaseCloudPresenter {
        return this;
    }

}
