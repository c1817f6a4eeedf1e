/*
 * Checks that a device id written to external storage is read back unchanged once its in-memory
 * copy is gone, as it would be in a new process.
 */
package com.zenretec.ads.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PAUniqueIdentifierTest {

    // The id is cached once computed; clearing it stands for a new process.
    @After
    public void forgetCachedId() throws Exception {
        // uID is private and static, so reflection is the only way to clear it; setting it to null
        // makes the next call compute the id again.
        Field field = PAUniqueIdentifier.class.getDeclaredField("uID");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void anIdStoredOnExternalStorageIsReadBackAsWritten() throws Exception {
        // Mounting the storage makes uniqueDeviceId use the external file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application context = RuntimeEnvironment.getApplication();
        forgetCachedId();
        String written = PAUniqueIdentifier.uniqueDeviceId(context);
        assertEquals(32, written.length());

        // Without this reset, the second call would return the cached value and would not test the
        // stored one.
        forgetCachedId();
        assertEquals(written, PAUniqueIdentifier.uniqueDeviceId(context));
    }
}
