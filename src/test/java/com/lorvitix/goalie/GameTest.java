package com.lorvitix.goalie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the game as Android does and plays the engine's part: commands go through cbValue and
 * cbValueVal to the 50 ms poll loop, and what reaches the engine stand-in is read from standard
 * error, which still shows on the console.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream console;
    ActivityController<Useless> controller;
    Useless game;

    @Before
    public void listenToEngine() {
        console = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                engine.write(b);
                console.write(b);
            }
        }, true));
    }

    @After
    public void restoreConsole() {
        System.setErr(console);
    }

    Useless launch() {
        controller = Robolectric.buildActivity(Useless.class).setup();
        game = controller.get();
        idle(500); // sounds load, and the poll loop starts
        return game;
    }

    /** Launches, and plays the GL thread's part: a 320x480 surface is created. */
    DemoRenderer startGL() {
        launch();
        DemoRenderer renderer = game.mGLView.mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 480);
        engineSaid();
        return renderer;
    }

    void send(int command, int value) {
        game.cbValueVal = value;
        game.cbValue = command;
        idle(50);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What reached the engine since the last call, one line a call; other output is left out. */
    String engineSaid() {
        StringBuilder said = new StringBuilder();
        for (String line : engine.toString().split("\n"))
            if (line.startsWith("engine: ")) said.append(line).append('\n');
        engine.reset();
        return said.toString();
    }
}
