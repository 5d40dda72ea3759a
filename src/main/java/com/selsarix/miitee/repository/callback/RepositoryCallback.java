package com.selsarix.miitee.repository.callback;

/**
 * repository调用生命周期管理
 *
 * @param <T> 返回数据类型
 */
public interface RepositoryCallback<T> {

    /**
     * 开始请求
     */
    void onStart();

    /**
     * 访问成功
     */
    void onSuccess(T data);

    /**
     * 访问失败
     *
     * @param e exception
     */
    void onFailed(Throwable e);

    /**
     * Gives onStart an empty body, so subclasses only need onSuccess and onFailed.
     */
    abstract class Default<T> implements RepositoryCallback<T> {
        @Override
        public void onStart() {

        }
    }
}
