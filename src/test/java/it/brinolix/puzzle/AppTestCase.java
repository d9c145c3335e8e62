package it.brinolix.puzzle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.brinolix.utility.SoundManager;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the game's tests: each test starts with a fresh image loader and sound pool, as a new
 * process would, and can wait for the loader's background work.
 */
public abstract class AppTestCase {

    @After
    public void releaseSingletons() throws Exception {
        ImageLoader.getInstance().destroy();
        SoundManager.getInstance(RuntimeEnvironment.getApplication()).cleanup();
        // FileProvider keeps the cache folder of the first process that shared; each test has its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** The sound pool that SoundManager plays through, to see what it played. */
    protected static SoundPool pool() throws Exception {
        Field field = SoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Runs the main looper until condition holds, while background loads post their results. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when action ends the process with System.exit. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().startsWith("exit");
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
