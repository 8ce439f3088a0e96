package com.evbetor.iapp;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.source.remote.ApiClient;
import com.evbetor.iapp.exception.ApiObserver;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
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

    /** Runs the step with the server stopped, then starts a fresh one (seed data only) on its port. */
    public static synchronized void whileServerDown(Runnable step) {
        int port = server().port();
        server.stop();
        try {
            step.run();
        } finally {
            server = ApiServer.start(port);
        }
    }

    /** Eleven minutes read today, as the reader records them (a span counts on the day it starts). */
    public static void readElevenMinutesToday(DataRepository repository) {
        long now = System.currentTimeMillis();
        long start = Math.max(now - 11 * 60_000L, com.evbetor.iapp.util.TimeUtil.startOfDay(now));
        repository.recordDuration(start, start + 11 * 60_000L);
    }

    /** The repository as the app gets it, on a fresh install with nobody signed in. */
    public static DataRepository repository() {
        server();
        clear(RepositoryProvider.class, "repository");
        clear(com.evbetor.iapp.data.source.DataRepositoryImpl.class, "instance");
        // Paper keeps each book it opened, in the files folder of the test that opened it.
        clear(io.paperdb.Paper.class, "mBookMap");
        ApiClient.getInstance().setAuthToken("");
        return RepositoryProvider.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs up a new phone number with the code the server issued, signed in afterwards. */
    public static String signUpNewPhone(DataRepository repository) {
        String phone = String.format("137%08d", (System.nanoTime() / 1000) % 100_000_000L);
        first(repository.getPhoneVerifyCode(phone, "register"));
        first(repository.register(phone, "secret1", "新书友", server().lastSmsCode(phone),
                "device"));
        return phone;
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.Map) {
                ((java.util.Map<?, ?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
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

    /** Lets the main looper's clock run on, so layout passes and posted work happen. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The texts of the text views shown under a view. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row of the list that shows the text. */
    public static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + ": " + shownTexts(list));
    }

    /** Taps the middle of a view shown in the list, as a finger would, and lets it settle. */
    public static void tap(RecyclerView list, View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        list.offsetDescendantRectToMyCoords(view, rect);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }
}
