package com.velnenia.android.emul.javax.management;

/**
 * Stub of the JDK's {@code javax.management.MBeanServer}.
 */
public interface MBeanServer extends MBeanServerConnection {}
