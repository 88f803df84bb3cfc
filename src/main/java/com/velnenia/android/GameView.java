/*
 * SurfaceView that sends its surface callbacks to the Presenter and every touch straight to the
 * TouchBridge; it takes no focus, leaving that to the keyboard field.
 */
package com.velnenia.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

final class GameView extends SurfaceView
{
    private final TouchBridge touch;

    GameView(Context context, Presenter presenter, TouchBridge touchBridge)
    {
        super(context);
        touch = touchBridge;
        getHolder().addCallback(presenter);
        setFocusable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return touch.onTouch(event);
    }
}
