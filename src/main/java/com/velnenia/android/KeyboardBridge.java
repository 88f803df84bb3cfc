/*
 * Turns IME and hardware key input from a one-pixel, invisible field into TouchInput calls.
 * Committed or finished composing text becomes text events, deletions become backspace presses,
 * and the editor action becomes Enter. show and hide post to the view's thread; show picks number
 * or text input and restarts the IME so the new type applies.
 */
package com.velnenia.android;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.client.mobile.TouchInput;

// Hidden text field that forwards soft and hardware keyboard input to the client.
final class KeyboardBridge extends EditText
{
    /**
     * Key codes equal to the java.awt.event.KeyEvent VK_BACK_SPACE and VK_ENTER values, passed to
     * TouchInput.key.
     */
    private static final int VK_BACK_SPACE = 8;
    private static final int VK_ENTER = 10;

    /**
     * Written in the posted show runnable and read whenever the IME asks for a connection.
     */
    private volatile boolean numeric;

    // Text the IME is still composing; typed once the composition finishes.
    private String composing = "";

    KeyboardBridge(Context context)
    {
        super(context);
        setAlpha(0f);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCursorVisible(false);
        setBackground(null);
    }

    void show(final boolean number)
    {
        post(() -> {
            numeric = number;
            setInputType(inputType());
            requestFocus();
            InputMethodManager imm =
                getContext().getSystemService(InputMethodManager.class);
            if (imm != null)
            {
                // restartInput makes the IME call onCreateInputConnection again, picking up the
                // new input type.
                imm.restartInput(this);
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    void hide()
    {
        post(() -> {
            InputMethodManager imm =
                getContext().getSystemService(InputMethodManager.class);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
        });
    }

    private int inputType()
    {
        // Numbers only, or plain text with suggestions turned off.
        return numeric
            ? InputType.TYPE_CLASS_NUMBER
            : InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info)
    {
        info.inputType = inputType();
        info.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_ACTION_DONE;
        // Reset for each new connection so leftover composition from an earlier one is never
        // typed.
        composing = "";
        // With fullEditor false the field keeps no real text; every edit is forwarded to the
        // client as it happens.
        return new BaseInputConnection(this, false)
        {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition)
            {
                // A commit replaces the pending composition, so the same characters are not sent
                // again by finishComposingText.
                composing = "";
                if (text != null && text.length() > 0)
                    TouchInput.text(text.toString());
                return true;
            }

            @Override
            public boolean setComposingText(CharSequence text, int newCursorPosition)
            {
                // Only stored; nothing reaches the client until the text is committed or the
                // composition finishes.
                composing = text == null ? "" : text.toString();
                return true;
            }

            @Override
            public boolean finishComposingText()
            {
                if (!composing.isEmpty())
                {
                    TouchInput.text(composing);
                    composing = "";
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength)
            {
                // Each character deleted before the cursor becomes one backspace press;
                // afterLength is not used.
                for (int i = 0; i < beforeLength; i++)
                    TouchInput.key(VK_BACK_SPACE);
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode)
            {
                TouchInput.key(VK_ENTER);
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event)
            {
                // Only key-down events are handled, so each press types once.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    handleKey(event);
                return true;
            }
        };
    }

    private boolean handleKey(KeyEvent event)
    {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_DEL)
        {
            TouchInput.key(VK_BACK_SPACE);
            return true;
        }
        if (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER)
        {
            TouchInput.key(VK_ENTER);
            return true;
        }
        int unicode = event.getUnicodeChar();
        // getUnicodeChar is 0 for keys without a character; those return false and fall through to
        // the default handling in onKeyDown.
        if (unicode > 0)
        {
            TouchInput.text(String.valueOf((char)unicode));
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return handleKey(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        // Reporting a text editor lets the soft keyboard attach to this view.
        return true;
    }
}
