package com.belsavik.pray.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.belsavik.pray.library.data.SharedUserData;
import com.belsavik.pray.library.database.LocationDataBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server, clears the library's static singletons and waits for tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrayTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The singletons outlive a test within the same class loader. An installed app is signed,
     * and the launcher logs its key hash at start.
     */
    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        SharedUserData.instance = null;
        Field db = LocationDataBase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Runs the main looper until the condition holds: tasks finish on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
