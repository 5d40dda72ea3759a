/*
 * A concrete manager that reports init as successful without doing any work. Every other call
 * falls through to the BaseImManagerImpl defaults.
 */
package com.selsarix.mitee.imlib.impl;

import android.content.Context;

import com.selsarix.mitee.imlib.IIMService;

/**
 * IM基础模板实现类
 */
public class SelsarixImManagerImpl extends BaseImManagerImpl {

    @Override
    public boolean initSDK(Context appContext, IIMService.IIMActionCallback<String> callback) {

        return true;
    }

    /**
     * Does nothing and never calls the callback.
     */
    @Override
    public void unInitSDK(Context appContext, IIMService.IIMActionCallback<String> callback) {
    }

}
