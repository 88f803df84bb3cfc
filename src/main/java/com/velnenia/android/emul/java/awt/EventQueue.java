package com.velnenia.android.emul.java.awt;

/**
 * emulates java.awt.EventQueue
 *
 * <p>Events run through Host.post; this queue only stands as Toolkit's answer.
 */
public class EventQueue {
}
