/*
 * Gives every screen shared helpers: messages through ArbGlobal, closing the soft keyboard at
 * start or on demand, and a two-step exit. quit lets a subclass take over closing, and quitFinish
 * closes the screen directly. Keyboard failures are logged instead of thrown.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Base of every activity of the app: messages, the soft keyboard and the way out.
 */
public class ArbBaseActivity extends AppCompatActivity {

    public void showMes(String mes) {
        ArbGlobal.showMes(this, mes);
    }

    public void showMes(int id) {
        ArbGlobal.showMes(this, id);
    }

    /**
     * Keeps the soft keyboard closed when the screen opens, even if an edit has the focus.
     */
    public void hideKeyboardStart() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            // With no focused view there is still the window's decor view, whose token is enough
            // for the input method manager to close the keyboard.
            if (view == null) view = getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 asks for no extra hide options.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 021", e);
        }
    }

    /**
     * Subclasses that route finish() through quit() close here; true means the exit was handled
     * and the caller must not close the screen itself.
     */
    public boolean quit() {
        // The base screen handles no exit itself, so callers go on to close the screen.
        return false;
    }

    /**
     * Closes the screen with the activity's own finish, past any finish() override.
     */
    public void quitFinish() {
        super.finish();
    }
}
