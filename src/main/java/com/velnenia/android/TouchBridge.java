package com.velnenia.android;

import android.view.MotionEvent;

import com.client.mobile.TouchInput;

/** Relays Android touch to the engine: to a popup's hit test while a popup is open, and to the scene otherwise. */
final class TouchBridge {

  /** A popup's hit test in logical coordinates; true when the tap was consumed. */
  interface Tapper {
    boolean tap(int x, int y);
  }

  private final Presenter presenter;
  private volatile Tapper overlay;

  TouchBridge(Presenter presenter) {
    this.presenter = presenter;
  }

  /** Gives taps to the open popup, or back to the scene when cleared. */
  void setOverlay(Tapper tapper) {
    overlay = tapper;
  }

  /** Handles one touch event; always consumes it. */
  boolean onTouch(MotionEvent event) {
    int action = event.getActionMasked();

    // A popup is open: only a finished tap goes to it, and nothing is sent to the scene.
    Tapper over = overlay;
    if (over != null) {
      if (action == MotionEvent.ACTION_UP) {
        // The result is ignored: a tap outside the popup still never reaches the scene.
        over.tap(presenter.toLogicalX(event.getX()), presenter.toLogicalY(event.getY()));
      }
      return true;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN: {
        // For DOWN and UP, only the pointer at the action index changed.
        int i = event.getActionIndex();
        TouchInput.down(event.getPointerId(i), presenter.toLogicalX(event.getX(i)), presenter.toLogicalY(event.getY(i)));
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
        int i = event.getActionIndex();
        TouchInput.up(event.getPointerId(i), presenter.toLogicalX(event.getX(i)), presenter.toLogicalY(event.getY(i)));
        break;
      }
      case MotionEvent.ACTION_MOVE:
        // One MOVE carries every pointer. Only the latest position of each is sent; historical
        // samples are not.
        for (int i = 0; i < event.getPointerCount(); i++) {
          TouchInput.move(event.getPointerId(i), presenter.toLogicalX(event.getX(i)), presenter.toLogicalY(event.getY(i)));
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancel ends all pointers at once, so no id is sent.
        TouchInput.cancel();
        break;
      default:
        break;
    }
    return true;
  }
}
