package com.velnenia.android.emul.javax.management;

/**
 * Stub of the JDK's {@code javax.management.MBeanServerConnection}.
 */
public interface MBeanServerConnection {}
