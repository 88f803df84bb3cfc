/*
 * Static gateway from the Android layer to the client's mobile classes. Status queries return null
 * or false until MobileMode is enabled, and the other calls pass straight through.
 */
package com.velnenia.android;

import com.client.graphics.panel.Canvas;
import com.client.graphics.panel.MobileKit;
import com.client.mobile.MobileMode;
import com.client.mobile.panels.DownloadScreen;
import com.client.mobile.panels.UpdateScreen;

final class MobileApi
{
    private MobileApi()
    {
    }

    static void setPhysicalSize(int width, int height)
    {
        MobileMode.setPhysicalSize(width, height);
    }

    static String loggedInName()
    {
        // Until boot enables MobileMode, Game's poll gets null here and shows the idle status
        // text.
        return MobileMode.enabled() ? MobileMode.loggedInName() : null;
    }

    static boolean reconnecting()
    {
        return MobileMode.enabled() && MobileMode.reconnecting();
    }

    static boolean loggedIn()
    {
        return MobileMode.enabled() && MobileMode.loggedIn();
    }

    static void requestLogout()
    {
        MobileMode.requestLogout();
    }

    static boolean closeWindow()
    {
        // False when mobile mode is off, so the back button then moves the task to the background.
        return MobileMode.enabled() && MobileMode.closeWindow();
    }

    static void sessionLogout()
    {
        MobileMode.sessionLogout();
    }

    static void appHidden()
    {
        MobileMode.appHidden();
    }

    static int fpsLimit()
    {
        return MobileMode.fpsLimit();
    }

    static void clearSpriteCaches()
    {
        MobileKit.clearCaches();
    }

    static DownloadScreen downloadScreen(int width, int height)
    {
        return new DownloadScreen(width, height);
    }

    static UpdateScreen updateScreen(int width, int height, String fromRevision,
        String toRevision, Runnable start, Runnable closeGame)
    {
        return new UpdateScreen(width, height, fromRevision, toRevision, start, closeGame);
    }

    static Canvas canvas(int[] pixels, int width, int height)
    {
        return new Canvas(pixels, width, 0, 0, width, height);
    }
}
