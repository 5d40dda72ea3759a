/*
 * Lets a caller attach a RepositoryCallback for a pending repository result.
 */
package com.selsarix.miitee.repository.future;

import com.selsarix.miitee.repository.callback.RepositoryCallback;

/**
 * 回调方法的接口
 *
 * @param <T> 返回数据类型
 */
public interface InvocateFuture<T> {
    void setCallback(RepositoryCallback<T> repositoryCallback);
}
