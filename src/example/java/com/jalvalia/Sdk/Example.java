package com.jalvalia.Sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The start. The game engine is the host that calls MainActivity, so this plays its part under
 * Robolectric: it starts the SDK server stand-in on a free loopback port and points the SDK at it,
 * launches MainActivity, calls Init and Login as the game's scripts do, and prints each message
 * that reaches Unity and the form that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        SdkServer server = Support.startServer();
        try {
            MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
            game.Init(0);
            game.Login(0, "");
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : Support.unityMessages()) {
                System.out.println("to Unity: " + message);
            }
            Intent form = shadowOf(game).getNextStartedActivity();
            System.out.println("form opened: " + (form == null ? "none" : form.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }
}
