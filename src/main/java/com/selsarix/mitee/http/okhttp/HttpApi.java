/*
 * requestSync runs a call on the calling thread and returns a value, while request enqueues it and
 * reports through an HttpSubscribe. SYNC plugs requestSync into Retrofit, so interface methods
 * that return the envelope directly run at once. Both paths pass every body through checked. HTTP
 * failures carry the HTTP status as their code, and thrown failures carry
 * MiteeBaseResp.getExceptionType.
 */
package com.selsarix.mitee.http.okhttp;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.event.AccountTokenExpiredEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Runs the calls the wrappers build. A failure comes back as an envelope of the class the caller
 * names, with one of MiteeBaseResp's local codes, so callers read every outcome from code. An
 * answer that the token has expired is also posted as an AccountTokenExpiredEvent.
 */
public class HttpApi {

    /** The server's code for an access or refresh token that is invalid or has expired. */
    private static final int TOKEN_EXPIRED = 480001;

    private static final HttpApi INSTANCE = new HttpApi();

    /**
     * Lets an interface method return anything but a Call: the call then runs at once through
     * requestSync, with the method's return class as the failure's class.
     */
    public static final CallAdapter.Factory SYNC = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // For MiteeBaseResp<List<MiteeRoom>> the raw type is MiteeBaseResp, which becomes the
            // failure's class.
            Class<?> rawType = getRawType(returnType);
            if (rawType == Call.class) {
                // Returning null lets Retrofit try the next adapter factory, so methods declared
                // to return Call keep the usual behaviour.
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // The full declared generic type goes to the converter, not the raw class.
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // Runs immediately and blocks the calling thread until the answer or the
                    // failure arrives.
                    return getInstance().requestSync(call, rawType);
                }
            };
        }
    };

    public static HttpApi getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null only for a null call. Otherwise the body, or an instance of clazz carrying the
     * failure when clazz is a MiteeBaseResp, else null.
     */
    @SuppressWarnings("unchecked")
    public <T> T requestSync(Call<T> call, Class<?> clazz) {
        if (call == null) {
            return null;
        }
        try {
            Response<T> response = call.execute();
            // Retrofit leaves body null for a non-2xx answer, so a 500, for example, gives an
            // envelope with code 500 and the status message.
            if (response.body() != null) {
                return checked(response.body());
            }
            return (T) failure(clazz, response.code(), response.message());
        } catch (Exception e) {
            return (T) failure(clazz, MiteeBaseResp.getExceptionType(e), e.toString());
        }
    }

    /**
     * The body reaches onSuccess whatever its code; a failed request or an answer without a body
     * reaches onError.
     */
    public <T> void request(Call<T> call, HttpSubscribe<T> subscribe) {
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // With no subscriber the answer is dropped before checked runs, so an
                // expired-token body then posts no event.
                if (subscribe == null) {
                    return;
                }
                if (response.body() != null) {
                    subscribe.onSuccess(checked(response.body()));
                } else {
                    subscribe.onError(new HttpThrowable(response.code(), response.message(), null));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (subscribe != null) {
                    subscribe.onError(new HttpThrowable(MiteeBaseResp.getExceptionType(t), t.toString(), t));
                }
            }
        });
    }

    private static <T> T checked(T body) {
        // Only MiteeBaseResp bodies are inspected; each expired answer posts its own event, so
        // parallel calls can post several.
        if (body instanceof MiteeBaseResp && ((MiteeBaseResp<?>) body).code == TOKEN_EXPIRED) {
            EventBus.getDefault().post(new AccountTokenExpiredEvent());
        }
        return body;
    }

    private static Object failure(Class<?> clazz, int code, String msg) {
        // A null clazz, or one outside MiteeBaseResp, gives null; a ResponseBody method, for
        // example, fails as null.
        if (clazz == null || !MiteeBaseResp.class.isAssignableFrom(clazz)) {
            return null;
        }
        try {
            // Needs an accessible no-argument constructor; a class without one falls to the catch
            // and yields null.
            MiteeBaseResp<?> resp = (MiteeBaseResp<?>) clazz.newInstance();
            resp.code = code;
            resp.msg = msg;
            return resp;
        } catch (Exception e) {
            return null;
        }
    }
}
