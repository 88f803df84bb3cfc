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
  /** True while the scene holds pointers that it has not yet seen lifted or cancelled. */
  private boolean sceneDown;
  /** True when the current gesture began while a popup was open. */
  private boolean tapArmed;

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

    // A popup is open: only a finished tap that began on it goes to it, and the scene only
    // gets a cancel for a gesture it had already begun.
    Tapper over = overlay;
    if (action == MotionEvent.ACTION_DOWN) {
      tapArmed = over != null;
    }
    if (over != null) {
      if (sceneDown) {
        TouchInput.cancel();
        sceneDown = false;
      }
      if (action == MotionEvent.ACTION_UP && tapArmed) {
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
        sceneDown = true;
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP: {
        int i = event.getActionIndex();
        TouchInput.up(event.getPointerId(i), presenter.toLogicalX(event.getX(i)), presenter.toLogicalY(event.getY(i)));
        sceneDown = action != MotionEvent.ACTION_UP;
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
        sceneDown = false;
        break;
      default:
        break;
    }
    return true;
  }
}
