package com.ixnevio.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers: running the main looper while background threads work, statics, printed output. */
public final class Wait {

    private static ByteArrayOutputStream out;

    private Wait() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for checks that nothing happens. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sets the named static fields back to null, or Integer.MIN_VALUE for an int. */
    public static void resetStatics(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (Modifier.isStatic(field.getModifiers())) {
                field.set(null, field.getType() == int.class ? (Object) Integer.MIN_VALUE
                        : field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /** From now on System.out is also kept, for what the stand-ins print; again, it starts afresh. */
    public static void captureOut() {
        if (out != null) {
            out.reset();
            return;
        }
        out = new ByteArrayOutputStream();
        final PrintStream console = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                console.write(buf, off, len);
            }
        });
    }

    public static String printed() {
        return out.toString();
    }

    /** Waits for the game to receive method and returns the last message it got there. */
    public static String game(final String method) throws InterruptedException {
        final Pattern pattern = Pattern.compile("UnitySendMessage GameCenter\\." + method + ": (.*)");
        until("the game's " + method, () -> pattern.matcher(printed()).find());
        Matcher m = pattern.matcher(printed());
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        out.reset();
        return last;
    }
}
