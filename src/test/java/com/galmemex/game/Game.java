package com.galmemex.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmemex.DCActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;

/**
 * Stand-in for the game's native library: the shadows in this package receive the project's
 * native calls, print each one and keep it here for a test to read.
 */
public final class Game {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void receive(String call) {
        System.out.println("game <- " + call);
        calls.add(call);
    }

    /** Android launches the app, as its manifest declares it; the game has heard nothing yet. */
    public static DCActivity launch() {
        calls.clear();
        return Robolectric.buildActivity(DCActivity.class).setup().get();
    }

    /** Runs what was posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process for a bridge: its once-a-process flags are clear and the other named fields null. */
    public static void newProcess(Class<?> bridge, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field field = bridge.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof AtomicBoolean) {
                ((AtomicBoolean) field.get(null)).set(false);
            } else {
                field.set(null, null);
            }
        }
    }
}
