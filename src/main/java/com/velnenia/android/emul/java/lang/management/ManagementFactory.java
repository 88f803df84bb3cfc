package com.velnenia.android.emul.java.lang.management;

import com.velnenia.android.emul.javax.management.MBeanServer;
import com.velnenia.android.emul.javax.management.MBeanServerConnection;

import java.io.IOException;

/**
 * java.lang.management factory (minimal). Platform MXBeans are not available on Android, so
 * these methods return do-nothing stubs or throw IOException.
 */
public final class ManagementFactory {

    private ManagementFactory() {
    }

    /** Returns an MBean server that implements nothing. */
    public static MBeanServer getPlatformMBeanServer() {
        // Each call returns a new instance that overrides nothing.
        return new MBeanServer() {
        };
    }

    /** Always fails: platform MXBean proxies cannot be created here. */
    public static <T> T newPlatformMXBeanProxy(MBeanServerConnection conn,
                                               String name,
                                               Class<T> mxbeanInterface)
            throws IOException {
        // Every proxy request fails with this message, whatever interface is asked for.
        throw new IOException("Heap dumps are not available on Android");
    }
}
