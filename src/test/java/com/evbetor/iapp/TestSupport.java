package com.evbetor.iapp;

import android.os.Looper;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.source.remote.ApiClient;
import com.evbetor.iapp.exception.ApiObserver;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.observers.TestObserver;
import stub.apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the API server replacement, started once on a free loopback port with the app
 * pointed at it, and the app's process-wide singletons reset so each test starts as a fresh
 * install.
 */
public final class TestSupport {

    private static ApiServer server;

    private TestSupport() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("iapp.api.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** The repository as the app gets it, on a fresh install with nobody signed in. */
    public static DataRepository repository() {
        server();
        clear(RepositoryProvider.class, "repository");
        clear(com.evbetor.iapp.data.source.DataRepository.class, "instance");
        ApiClient.getInstance().setAuthToken("");
        return RepositoryProvider.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs up a new phone number with the code the server issued, signed in afterwards. */
    public static String signUpNewPhone(DataRepository repository) {
        String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100_000_000L);
        first(repository.bindAccount(phone, "register"));
        first(repository.loginByThirdParty(phone, "secret1", "新书友", server().lastSmsCode(phone),
                "device"));
        return phone;
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the consumer has ended or has a value, for at most 60 s. */
    public static <C extends BaseTestConsumer<?, ?>> C await(C consumer) {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!consumer.isTerminated() && consumer.valueCount() == 0
                && System.currentTimeMillis() < end) {
            idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return consumer;
    }

    /** The first value of a stream, its error failing the test. */
    public static <T> T first(Observable<T> stream) {
        TestObserver<T> observer = await(stream.take(1).test());
        observer.assertNoErrors();
        List<T> values = observer.values();
        if (values.isEmpty()) {
            throw new AssertionError("no value");
        }
        return values.get(0);
    }

    /** The "code message" that ApiObserver turns a stream's failure into. */
    public static <T> String apiError(Observable<T> stream) {
        String[] failure = new String[1];
        stream.subscribeWith(new ApiObserver<T>() {
            @Override
            public void onSuccess(T t) {
            }

            @Override
            public void onError(int code, String message) {
                failure[0] = code + " " + message;
            }
        });
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (failure[0] == null && System.currentTimeMillis() < end) {
            idle();
        }
        return failure[0];
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        return condition.getAsBoolean();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The error a stream ends with. */
    public static <T> Throwable error(Observable<T> stream) {
        TestObserver<T> observer = await(stream.test());
        if (observer.errorCount() == 0) {
            throw new AssertionError("no error; values: " + observer.values());
        }
        return observer.errors().get(0);
    }
}
