package com.evbetor.iapp.exception;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

/**
 * Observer for API streams: each item goes to onSuccess, and any error reaches onError as a code
 * and a message, never null.
 * <ul>
 * <li>ApiErrorException: its own code and message;</li>
 * <li>HttpException: the code and desc of the JSON error body the server sends
 * ({"code": ..., "desc": ...}), else the HTTP status and reason;</li>
 * <li>LoginExpiredException: -2 and its message;</li>
 * <li>IOException (no network, timeout): -1;</li>
 * <li>anything else: -3.</li>
 * </ul>
 */
public abstract class ApiObserver<T> extends DisposableObserver<T> {

    private static final int CODE_NETWORK = -1;
    private static final int CODE_LOGIN_EXPIRED = -2;
    private static final int CODE_UNKNOWN = -3;

    public abstract void onSuccess(T t);

    public abstract void onError(int code, String message);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiErrorException) {
            onError(((ApiErrorException) e).getCode(), messageOf(e, "请求失败"));
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ErrorBody body = readErrorBody(httpException);
            if (body != null && body.desc != null) {
                onError(body.code, body.desc);
            } else {
                onError(httpException.code(), messageOf(e, "请求失败"));
            }
        } else if (e instanceof LoginExpiredException) {
            onError(CODE_LOGIN_EXPIRED, messageOf(e, "登录已过期，请重新登录"));
        } else if (e instanceof IOException) {
            onError(CODE_NETWORK, "网络连接失败，请检查网络");
        } else {
            onError(CODE_UNKNOWN, messageOf(e, "未知错误"));
        }
    }

    @Override
    public void onComplete() {
    }

    private static String messageOf(Throwable e, String fallback) {
        return e.getMessage() != null ? e.getMessage() : fallback;
    }

    /**
     * Null when the response has no body or the body is not the server's error JSON.
     */
    private static ErrorBody readErrorBody(HttpException e) {
        if (e.response() == null) {
            return null;
        }
        ResponseBody errorBody = e.response().errorBody();
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(errorBody.string(), ErrorBody.class);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    private static final class ErrorBody {
        int code;
        String desc;
    }
}
