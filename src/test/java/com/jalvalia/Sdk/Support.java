package com.jalvalia.Sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;
import vn.ixvalia.core.LoginActivity;
import vn.ixvalia.core.R;
import vn.ixvalia.core.config.SdkConfig;

/** Drives the game as Unity does, with the SDK server stand-in on loopback. */
public final class Support {

    public static SdkServer startServer() throws IOException {
        SdkServer server = new SdkServer(new File("stubs/cards.txt"));
        SdkConfig.BASE_URL = server.start();
        return server;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(10);
        }
        fail("timed out");
    }

    /** Lets a worker thread post its message, then runs it: for checks that nothing happened. */
    public static void settle() {
        sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What reached Unity, as "gameObject.method: message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String lastUnityMessage() {
        List<String> messages = unityMessages();
        return messages.get(messages.size() - 1);
    }

    /** The game started and its SDK initialised. */
    public static ActivityController<MainActivity> startGame() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        game.get().Init(0);
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Login from the game opens the SDK's form, and the game pauses under it. */
    public static LoginActivity openLoginForm(ActivityController<MainActivity> game) {
        game.get().Login(0, "");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        game.pause();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Fills in the form, presses one of its buttons and waits for the form to close. */
    public static void submit(LoginActivity form, int button, String username, String password) {
        ((EditText) form.findViewById(R.id.et_username)).setText(username);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        form.findViewById(button).performClick();
        waitFor(form::isFinishing);
    }
}
