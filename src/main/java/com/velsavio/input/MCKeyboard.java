/*
 * Drives a text-entry bar and the Android soft keyboard for native code: native callers show,
 * hide, style and configure the input through static methods, and edits, caret moves, action
 * presses and cancels flow back through native callbacks. View work runs on the host activity's
 * ThreadingContext.AndroidUi queue, and every native callback is queued on ThreadingContext.Main.
 * All state is static and is built once by init, which must run before any other method, since
 * each one dereferences activity, mEditText or mTextBarView. Placement works by re-running
 * displayTextBar on every global layout of the window: it reads the visible display frame and puts
 * the bar just above the keyboard. When the frame has not shrunk, it polls through timers and
 * delayedDisplayTextBar to detect a floating keyboard. Paired flags in TextConfiguration decide
 * whether the bar and the full-screen dismiss button may appear and whether they should appear
 * now.
 */
package com.velsavio.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.R;
import com.velsavio.framework.ThreadingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MCKeyboard extends AbstractActivityListener {
    private static final String TAG = "MCKeyboard";
    /**
     * Created when the class loads, so the no-argument Handler posts to the looper of whichever
     * thread first touches MCKeyboard; only setKeyboardInputVisibleDelayed uses it.
     */
    private static Handler mKeyboardHandler = new Handler();
    /**
     * The field inside the inflated text bar, assigned in init and null until then.
     */
    static CustomEditText mEditText = null;

    /**
     * Set by the first init call only; later calls keep the first instance and its activity.
     */
    private static MCKeyboard INSTANCE = null;
    /**
     * Full-screen transparent button laid under the text bar; a tap on it cancels input the same
     * way the back key does.
     */
    private static Button mDismissButton = null;

    private MCKeyboard() {
    }

    public static MCKeyboard getInstance() {
        return INSTANCE;
    }

    /**
     * These five flags are read only inside init while the views are built, so changing them
     * afterwards has no effect; when this one is false the bar starts INVISIBLE.
     */
    public static boolean mKEYBOARD_OVERRIDE_VISIBILITY = false;
    /**
     * When false, init sets IME options that keep the keyboard out of full-screen mode and label
     * its action as Done.
     */
    public static boolean mKEYBOARD_FULLSCREEN = true;
    /**
     * When true, init clears both current flags and queues a displayTextBar, so the bar and
     * dismiss button start hidden.
     */
    public static boolean mKEYBOARD_INPUT_HIDE = true;
    /**
     * Applies a one-line limit in init, but only when mSHOW_KEYBOARD_INPUT is false.
     */
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE = false;
    /**
     * When true, init makes the bar VISIBLE at once, overriding the INVISIBLE default.
     */
    public static boolean mSHOW_KEYBOARD_INPUT = false;

    /**
     * Host activity, also the owner of both event queues; set once by init.
     */
    static VelsavioAndroidActivity activity = null;
    /**
     * Shared by the UI-thread setters and the Main-thread handlers; its fields are plain values
     * with no locking.
     */
    static final TextConfiguration mTextConfiguration = new TextConfiguration();
    /**
     * Counts the sleeps in delayedDisplayTextBar; it is reset to 0 whenever that method settles.
     */
    private static int mCurrentNumberOfDelayedDisplayRetries = 0;
    /**
     * The first check comes mWaitingTimeBetweenRetries (100 ms) after displayTextBar, and each
     * retry then sleeps a fixed 100 ms. A floating keyboard is therefore assumed after about 100 +
     * 8 × 100 = 900 ms of an unshrunk frame.
     */
    private static int mMaxNumberOfDelayedDisplayRetries = 8;
    private static int mWaitingTimeBetweenRetries = 100;
    /**
     * Length in milliseconds of the alpha fade that ActualShowTextBar applies.
     */
    private static int mFadeInDuration = 250;
    /**
     * -1 means nothing is recorded. Otherwise these hold the frame width and bottom at which
     * displayTextBar last hid the bar after a full-width change, so that matching frames are
     * skipped.
     */
    private static int mWidthToIgnore = -1;
    private static int mHeightToIgnore = -1;

    /**
     * These are implemented in native code; every call site in this class queues them on
     * ThreadingContext.Main rather than calling them from the UI thread.
     */
    private static native void MkeyboardCursorChanged(int position);
    private static native void MkeyboardHeightChanged(float oldPercentage, float newPercentage);
    private static native void MkeyboardInputResponse(String text);
    static native void MkeyboardInputCanceled(String text);
    static native void MkeyboardInputClosed(String text);
    static native boolean MkeyboardInputActionPressed(String text);

    /**
     * EditText that reports caret moves and back-key cancels to native code and can block paste.
     */
    public static class CustomEditText extends EditText {
        private final Context context;
        @Override
        protected void onSelectionChanged(final int selStart, int selEnd){

            Log.d(TAG, String.format("onSelectionChanged selStart %d selEnd %d,keyCode", selStart, selEnd));
            // Only selStart is forwarded, so a ranged selection reports just its start.
            activity.queueEvent(ThreadingContext.Main, new Runnable() {
                public void run() {
                    MkeyboardCursorChanged(selStart);
                }
            });
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            Log.d(TAG, String.format("KEY: %d  MCKeyboard.mKeyboardIsVisible %b", keyCode, mKeyboardIsVisible));
            // 4 is KeyEvent.KEYCODE_BACK. Catching it before the IME lets one back press hide
            // everything and cancel input; when input is not marked visible, the key goes on to
            // normal handling.
            if (mKeyboardIsVisible && (keyCode == 4)) {
                Log.d(TAG, String.format("back key pressed"));
                // HideEverything runs here on the UI thread; the cancel callback then reads the
                // text as it stands when the Main queue runs.
                HideEverything();
                activity.queueEvent(ThreadingContext.Main, new Runnable() {
                    public void run() {
                        MkeyboardInputCanceled(mEditText.getText().toString());
                    }
                });
                // Consumed, so the IME and the activity do not also act on this back press.
                return true;
            }
            return false;
        }

        public CustomEditText(Context context, AttributeSet set) {
            super(context, set);
            // Kept to build the paste-disabled toast.
            this.context = context;
        }

        public CustomEditText(Context context) {
            super(context);
            this.context = context;
        }

        public CustomEditText(Context context, AttributeSet set, int i) {
            super(context, set, i);
            this.context = context;
        }
        @Override
        public boolean onTextContextMenuItem(int id) {
            // Stays false when paste is blocked, telling the caller the menu item was not handled.
            boolean consumed = false;
            switch (id) {
                case android.R.id.cut:
                    consumed = super.onTextContextMenuItem(id);
                    break;

                case android.R.id.copy:
                    consumed = super.onTextContextMenuItem(id);
                    break;

                // Both paste variants are gated by the same flag, which setDisablePaste sets.
                case android.R.id.pasteAsPlainText:
                case android.R.id.paste:
                    if (mTextConfiguration.mDisablePaste) {
                        Toast toast = Toast.makeText(context, "Paste is disabled", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        consumed = super.onTextContextMenuItem(id);
                    }
                    break;

                default:
                    consumed = super.onTextContextMenuItem(id);
                    break;
              }
            return consumed;
        }

    }

    /**
     * Each feature has a can-flag set by the public setters and a current flag toggled on show and
     * hide; displayTextBar shows the bar or the dismiss button only when both of its flags are
     * true.
     */
    static class TextConfiguration {
        public boolean mCanShowInputBar = false;
        public boolean mShowInputBar = false;
        /**
         * Class and variation sit in separate bit fields of InputType, so the sum equals a bitwise
         * OR. The result is plain text with the visible-password variation, the same value
         * setKeyboardInputTextType picks when both correction and completion are off.
         */
        public int mTextType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        /**
         * When set, an action press on empty text also sends the cancel callback.
         */
        public boolean mCancelOnEmpty = true;
        public boolean mDismissButtonEnabled = false;
        public boolean mCanShowDismissButtonEnabled = false;
        public boolean mDisablePaste = false;

    }
    /**
     * The inflated bar holding mEditText and the done button; its RelativeLayout params carry its
     * on-screen position.
     */
    private static View mTextBarView = null;
    private static Button mTextDoneButton = null;
    /**
     * Written from caller threads and read on the UI thread by onKeyPreIme and ActualShowTextBar;
     * it is true from a show call until a hide.
     */
    private static boolean mKeyboardIsVisible = false;

    /**
     * Repeat calls change nothing: the first caller's activity stays, and the views are built only
     * while mTextBarView is null.
     */
    public static void init (VelsavioAndroidActivity instance) {
        if (INSTANCE == null) {
            INSTANCE = new MCKeyboard();
            activity = instance;
        }

        if (mTextBarView == null) {
            Log.d(TAG, "Creating EditText");
            mDismissButton = new Button(instance);
            // MATCH_PARENT in both directions lets the button cover the whole main layout and
            // catch taps outside the bar.
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDismissButton.setLayoutParams(lparams);
            mDismissButton.setVisibility(View.GONE);
            mDismissButton.setBackgroundColor(Color.TRANSPARENT);
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "mDismissButton.onClick");
                    HideEverything();
                    activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            MkeyboardInputCanceled(mEditText.getText().toString());
                        }
                    });
                }
            });

            final View decorView = activity.getWindow().getDecorView();
            // Inflated against the main layout so the bar receives that layout's params type,
            // which the positioning methods cast to RelativeLayout.LayoutParams; attachToRoot is
            // false because the view is added explicitly below.
            mTextBarView = ((LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text_bar, instance.getMainLayout(), false);
            instance.getMainLayout().addView(mDismissButton);
            instance.getMainLayout().addView(mTextBarView);

            // The bar is added after the dismiss button, and bringToFront plus, on Lollipop and
            // later, the large elevation keep it drawn and touched above the other views of the
            // main layout.
            mTextBarView.bringToFront();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTextBarView.setElevation(1000);
            }

            mTextDoneButton = mTextBarView.findViewById(R.id.text_ok_button);
            mEditText = mTextBarView.findViewById(R.id.edit_text);

            // Starts with both current flags off and queues a displayTextBar, so the dismiss
            // button is hidden and the bar stays off.
            if (mKEYBOARD_INPUT_HIDE) {
                mTextConfiguration.mShowInputBar = false;
                mTextConfiguration.mDismissButtonEnabled = false;
                displayTextBar();
            }
            // Every layout pass of the window, including those caused by the keyboard opening,
            // closing or resizing, re-runs displayTextBar; this is how the bar follows the
            // keyboard.
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    displayTextBar();
                }
            });

            mEditText.addTextChangedListener (new TextWatcher ()
            {
                public void  afterTextChanged(Editable editable) { }

                public void   beforeTextChanged(CharSequence s, int start, int count, int after) { }

                // Fires on every edit, including setText from the show methods, and sends the full
                // current text rather than the changed range.
                public void   onTextChanged(CharSequence s, int start, int before, int count)
                {
                    activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            MkeyboardInputResponse(mEditText.getText().toString());
                        }
                    });
                }
            });

            mTextDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "OnClickListener");
                    // Runs on Main so the native action callback decides whether input closes. The
                    // order is: action pressed; then a cancel, if the text is empty and
                    // mCancelOnEmpty is set; then, only if native returned true, hide and the
                    // close callback. Empty text with a true result therefore sends both cancel
                    // and close.
                    activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            boolean closeKeyboard = MkeyboardInputActionPressed(mEditText.getText().toString());
                            if (mTextConfiguration.mCancelOnEmpty) {
                                if (mEditText.getText().toString().isEmpty())
                                {
                                    MkeyboardInputCanceled(mEditText.getText().toString());
                                }
                            }
                            if (!closeKeyboard) {
                                return;
                            }
                            HideEverything();
                            MkeyboardInputClosed (mEditText.getText().toString());
                        }
                    });
                }
            });

            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, final int actionId, final KeyEvent keyEvent) {
                    // Same sequence as the done button, but the views are hidden only for Done,
                    // Go, Next or an Enter key event; the close callback is still sent for other
                    // actions once native returns true.
                    activity.queueEvent(ThreadingContext.Main, new Runnable() {
                        public void run() {
                            boolean closeKeyboard =  MkeyboardInputActionPressed(mEditText.getText().toString());
                            if (mTextConfiguration.mCancelOnEmpty) {
                                if (mEditText.getText().toString().isEmpty()) {
                                    MkeyboardInputCanceled(mEditText.getText().toString());
                                }
                            }
                            if (!closeKeyboard) {
                                return;
                            }
                            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                                HideEverything();
                            } else if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_NEXT) {
                                HideEverything();
                            }
                            MkeyboardInputClosed(mEditText.getText().toString());
                        }
                    });
                    // Always consumed, so the editor's default action handling does not run.
                    return true;
                }
            });

            // Without the override the bar starts INVISIBLE, the state that displayTextBar and
            // delayedDisplayTextBar treat as not yet shown.
            if (! mKEYBOARD_OVERRIDE_VISIBILITY)
            {
                mTextBarView.setVisibility(View.INVISIBLE);
            }

            if (mSHOW_KEYBOARD_INPUT)
            {
                mTextBarView.setVisibility(View.VISIBLE);
            } else if (mKEYBOARD_INPUT_SINGLE_LINE) {
                mEditText.setMaxLines(1);
            }

            if (! mKEYBOARD_FULLSCREEN) {
                mEditText.setImeOptions (EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            }
            // Registers for activity lifecycle calls, so onPause hides the keyboard.
            instance.addListener (INSTANCE);
        }
    }

    /**
     * Resets topMargin to 0 and marks the bar INVISIBLE, the state that displayTextBar reads as
     * needing ActualShowTextBar; it does nothing when the bar is already invisible.
     */
    public static void HideTextBarOnly() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTextBarView.getLayoutParams();
        if (mTextBarView.getVisibility() != View.INVISIBLE)
        {
            // Stops a pending fade-in so it cannot draw the bar after it is hidden.
            mTextBarView.clearAnimation();
            Log.d(TAG, "mTextBarView HIDE");
            params.topMargin = 0;
            mTextBarView.setLayoutParams(params);
            mTextBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears both current flags, so the queued displayTextBar hides both the bar and the dismiss
     * button; it then closes the soft keyboard and marks input as not visible.
     */
    public static void HideEverything() {
        Log.d(TAG, String.format("HideEverything"));


        mTextConfiguration.mShowInputBar = false;
        mTextConfiguration.mDismissButtonEnabled = false;
        // Cancelling the pending timers first keeps a queued delayedDisplayTextBar from showing
        // the bar again after this hide.
        synchronized (timers) {
            for (Timer t : timers) {
                t.cancel();
                t.purge();
            }
            timers.clear();
        }
        displayTextBar();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
        mKeyboardIsVisible = false;
    }
    /**
     * mKeyboardIsVisible is set on the calling thread before the view work is queued, so
     * onKeyPreIme treats back as a cancel from this point on.
     */
    public static void keyboardInput_Show(final String text) {
        Log.d(TAG, String.format("keyboardInput_Show  text: %s", text));
        mKeyboardIsVisible = true;
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                // setText fires the TextWatcher, so native code receives this initial text back as
                // an input response.
                mEditText.setText(text);
                mTextConfiguration.mShowInputBar = true;
                mTextConfiguration.mDismissButtonEnabled = true;
                displayTextBar();

                // manually toggle on native ui thread
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard without a prior user tap; focus and a caret at
                // the end follow, so typing appends to the given text.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                mEditText.requestFocus();
                mEditText.setSelection(mEditText.getText().length());
            }
        });
    }

    /**
     * Places the bar flush above the keyboard. topMargin is the visible frame's bottom minus the
     * bar height, so a frame bottom of 1200 and a bar 100 tall give 1100, and the width matches
     * the frame. The params object is changed here on the calling thread, then applied on the UI
     * thread.
     */
    public static void ActualShowTextBar() {
        Log.d(TAG, String.format("ActualShowTextBar"));
        final View finalTextView = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();
        final Rect r = new Rect();

        activity.getMainLayout().getWindowVisibleDisplayFrame(r);
        params.topMargin = r.bottom - finalTextView.getHeight();
        params.width = r.width();
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                    mTextBarView.setVisibility(View.VISIBLE);
                    finalTextView.setLayoutParams(params);
                if ((mTextBarView.getAlpha() == 1) && mKeyboardIsVisible) {
                    // this means that the text bar is already visible. So just added a fade in
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(mFadeInDuration);
                    mTextBarView.setAnimation(animation);
                    Log.d(TAG, "mTextBarView SHOW - FADE IN START");
                }
            }
        });

        activity.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                // Reports the share of the main layout left above the keyboard, e.g. 1200 / 2000 =
                // 0.6; the old value is always sent as 0.
                MkeyboardHeightChanged(0, (float)r.bottom/finalActivity.getMainLayout().getHeight());
            }
        });
    }

    /**
     * Called from a Timer thread and synchronized on the class, so overlapping timers run it one
     * at a time and share the retry counter in turn. It acts only while the bar is invisible or
     * the visible frame reaches the layout's full height. A full-height frame is polled by
     * sleeping and recursing until mMaxNumberOfDelayedDisplayRetries is reached; it is then
     * treated as a floating keyboard that never shrinks the window.
     */
    public synchronized static void delayedDisplayTextBar() {

        Log.d(TAG, String.format("delayedDisplayTextBar %d", mCurrentNumberOfDelayedDisplayRetries));

        final VelsavioAndroidActivity finalActivity = activity;
        final View finalTextView = mTextBarView;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();
        final Rect r = new Rect();

        finalActivity.getMainLayout().getWindowVisibleDisplayFrame(r);

        // A frame shorter than the layout with the bar already visible means the bar is in place,
        // so only the counter is reset.
        if (
                (mTextBarView.getVisibility() == View.INVISIBLE) ||
                        (r.bottom == finalActivity.getMainLayout().getHeight())) {
            if (r.bottom == finalActivity.getMainLayout().getHeight()) {
                // After eight unchanged checks no docked keyboard is expected; the bar is shown at
                // the frame bottom only if its margin, width or visibility differ.
                if (mCurrentNumberOfDelayedDisplayRetries == mMaxNumberOfDelayedDisplayRetries) {
                    Log.d(TAG, "Floating Keyboard assumed!");
                    if (
                            (params.topMargin != r.bottom - finalTextView.getHeight()) ||
                                    (params.width != r.width()) ||
                                    (mTextBarView.getVisibility() == View.INVISIBLE)
                            )
                    {
                        ActualShowTextBar();
                    }
                    mCurrentNumberOfDelayedDisplayRetries = 0;
                } else {
                    try {
                        // Sleeps on the timer thread, not the UI thread; the finally block counts
                        // and retries even if the sleep is interrupted.
                        Thread.sleep (100);
                    }
                    catch (Exception e)
                    {
                    } finally {
                        ++mCurrentNumberOfDelayedDisplayRetries;
                        delayedDisplayTextBar();
                    }
                }
            }
            else {
                // The keyboard has shrunk the frame while the bar is invisible, so the bar is
                // shown if it is out of place.
                if (
                        (params.topMargin != r.bottom - finalTextView.getHeight()) ||
                                (params.width != r.width()) ||
                                (mTextBarView.getVisibility() == View.INVISIBLE)
                        )
                {
                    ActualShowTextBar();
                }
                mCurrentNumberOfDelayedDisplayRetries = 0;
            }
        }
        else {
            mCurrentNumberOfDelayedDisplayRetries = 0;
        }
    }

    /**
     * Pending display timers, guarded by synchronizing on the list itself; each timer removes
     * itself after it fires, and HideEverything cancels the rest.
     */
    static private List<Timer> timers = new ArrayList<>();

    /**
     * Applies the current flags on the UI thread, and the dismiss button follows its own flag
     * pair. With the bar allowed, a frame shorter than the main layout means a keyboard is on
     * screen. A misplaced invisible bar is then shown by ActualShowTextBar; a misplaced visible
     * one is hidden, and the layout pass that follows re-enters here and shows it in the new spot.
     * A full-height frame defers to delayedDisplayTextBar through a timer.
     */
    public static void displayTextBar() {
        Log.d(TAG, String.format("displayTextBar"));
        final View finalTextView = mTextBarView;
        final VelsavioAndroidActivity finalActivity = activity;

        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (mTextConfiguration.mDismissButtonEnabled && mTextConfiguration.mCanShowDismissButtonEnabled) {
                    mDismissButton.setVisibility(View.VISIBLE);
                    mDismissButton.setEnabled(true);
                } else {
                    mDismissButton.setVisibility(View.GONE);
                    mDismissButton.setEnabled(false);
                }

                if (mTextConfiguration.mShowInputBar && mTextConfiguration.mCanShowInputBar) {
                    Rect r = new Rect();

                    finalActivity.getMainLayout().getWindowVisibleDisplayFrame(r);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)finalTextView.getLayoutParams();
                    int screenHeight = finalActivity.getMainLayout().getHeight();

                    int barHeight = finalTextView.getHeight();
                    Log.d(TAG, String.format("r.bottom %d, r.top %d, r.left %d, r.right %d, r.width %d", r.bottom, r.top, r.left, r.right, r.width()));
                    Log.d(TAG, String.format("OLD params.topMargin %d, params.bottomMargin %d, params.leftMargin %d, params.rightMargin %d params.width %d", params.topMargin, params.bottomMargin, params.leftMargin, params.rightMargin, params.width));
                    Log.d(TAG, String.format("screen height: %d, barHeight: %d", screenHeight, barHeight));
                    // While dimensions are recorded, a frame whose bottom or width matches them is
                    // ignored, so the frame that caused the hide does not move the bar again.
                    if ((mHeightToIgnore != -1) &&
                            (mWidthToIgnore != 1) &&
                            ((r.bottom == mHeightToIgnore) ||
                                    (r.width() == mWidthToIgnore)))
                    {
                        Log.d(TAG, String.format("IGNORING - mHeightToIgnore %d, mWidthToIgnore %d", mHeightToIgnore, mWidthToIgnore));
                        return;
                    } else if ((params.topMargin != screenHeight - barHeight) &&
                            (mTextBarView.getVisibility() != View.INVISIBLE) &&
                            (r.width() != params.width) &&
                            (r.width() == finalActivity.getMainLayout().getWidth()))
                    {
                        mWidthToIgnore = r.width();
                        mHeightToIgnore = r.bottom;
                        Log.d(TAG, String.format("SETTING INGNORE DIMENSIONS- mHeightToIgnore %d, mWidthToIgnore %d", mHeightToIgnore, mWidthToIgnore));
                        HideTextBarOnly();
                        return;
                    }
                    else
                    {
                        // Any other frame clears the record.
                        mWidthToIgnore = -1;
                        mHeightToIgnore = -1;
                    }
                    //  Check if keyboard is visible
            if (r.bottom != screenHeight) {
                if ((params.topMargin != r.bottom - barHeight) ||
                        (params.width != r.width())) {
                    if (mTextBarView.getVisibility() == View.INVISIBLE) {
                        ActualShowTextBar();
                    } else {
                        HideTextBarOnly();
                    }
                }
            }
            else {
                // Each full-height frame schedules its own one-shot timer, which removes itself
                // from the list under the list lock after running.
                final Timer t = new Timer();
                synchronized (timers) {
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            delayedDisplayTextBar();
                            t.cancel();
                            synchronized (timers) {
                                timers.remove(t);
                            }
                        }
                   }, mWaitingTimeBetweenRetries);
                    // Added while the lock is still held, so a timer that fires at once waits for
                    // this add before it tries to remove itself.
                    timers.add (t);
                }
                }
            } else {
                // The bar is not allowed or not wanted now, so it is hidden.
                HideTextBarOnly();
                }
            }
        });
    }

    /**
     * Applied on the UI thread. Positions up to the text length are set, the length itself putting
     * the caret at the end; larger positions are only logged.
     */
    public static void setCaretPosition(final int position) {
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (position <= mEditText.getText().length()) {
                    Log.d("KeyboardInput", String.format("setCaretPosition position: %d in string %s", position,  mEditText.getText().toString()));
                    mEditText.setSelection (position);
                } else {
                    Log.e("KeyboardInput", String.format("setCaretPosition position: %d in string %s. Position is out of bonds.", position,  mEditText.getText().toString()));
                }
            }
        });
    }

    /**
     * Reads on the calling thread, not through the UI queue, so it reflects the selection at the
     * moment of the call.
     */
    public static int getCaretPosition() {
        int position = mEditText.getSelectionStart();

        Log.d(TAG, String.format("getCaretPosition position: %d", position));
        return position;
    }

    /**
     * Like keyboardInput_Show, but it replaces all input filters with a plain LengthFilter that
     * counts UTF-16 chars, unlike the grapheme counting of setKeyboardInputMaxLength. The text is
     * set before the filter, so the new filter does not cut it to maxLength.
     */
    public static void keyboardInput_Show_withMaxLengthLocked(final String text, final int maxLength){
        Log.d(TAG, String.format("keyboardInput_Show_withMaxLengthLocked text: %s  maxLength: %d", text, maxLength));
        mKeyboardIsVisible = true;
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setText(text);
                mTextConfiguration.mShowInputBar = true;
                mTextConfiguration.mDismissButtonEnabled = true;
                displayTextBar();

                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                mEditText.setFilters(filterArray);
                // manually toggle on native ui thread
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                mEditText.requestFocus();
                mEditText.setSelection(mEditText.getText().length());
            }
        });
    }

    /**
     * Computes a frame from an anchor point: left = x − width × anchorX, so x 300, width 200 and
     * anchorX 0.5 give 200; top is worked out the same way, and a height of 0 uses the bar's
     * current height.
     */
    public static void setKeyboardInputPosition(final float x, final float y, final float width, final float height, final float anchorX, final float anchorY) {
        Log.d(TAG, String.format("setKeyboardInputPosition x:%f  y:%f  width:%f  height:%f anchorX:%f anchorY:%f", x, y, width, height, anchorX, anchorY));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                final float actualHeight = (height == 0) ? mTextBarView.getHeight() : height;
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams((int) width, (int) actualHeight);

                rparams.leftMargin = (int) (x - (width * anchorX));
                rparams.topMargin = (int) (y - (actualHeight * anchorY));
            }
        });
    }

    /**
     * background and text are color ints; size goes to setTextSize, which reads it in scaled
     * pixels.
     */
    public static void setKeyboardInputStyle(final int background, final int text, final float size) {
        Log.d(TAG, String.format("setKeyboardInputStylebackground: %d   text: %d   size: %f ", background, text, size));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setBackgroundColor(background);
                mEditText.setTextColor(text);
                mEditText.setTextSize(size);
            }
        });
    }

    /**
     * Any nonzero value means show: both current flags are set and displayTextBar runs, but the
     * can-flags still decide whether anything appears.
     */
    public static void setKeyboardInputVisible(final int visible) {
        Log.d(TAG, String.format("setKeyboardInputVisible visible: %d", visible));
        mKeyboardIsVisible = (visible != 0);
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {

                if (visible == 0) {
                    mTextConfiguration.mShowInputBar = false;
                    mTextConfiguration.mDismissButtonEnabled = false;
                    displayTextBar();
                } else {
                    mTextConfiguration.mShowInputBar = true;
                    mTextConfiguration.mDismissButtonEnabled = true;
                    displayTextBar();
                }
            }
        });
    }


    /**
     * delay is in milliseconds; mKeyboardHandler posts the call, and setKeyboardInputVisible then
     * queues its own UI work.
     */
    public static void setKeyboardInputVisibleDelayed(final int visible, int delay) {
        Log.d(TAG, String.format("setKeyboardInputVisibleDelayed visible: %d  delay: %d", visible, delay));
        mKeyboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardInputVisible(visible);
            }
        }, delay);
    }

    /**
     * Through the TextWatcher, this also sends the new text back as an input response.
     */
    public static void setKeyboardInputText(final String text) {
        Log.d(TAG, String.format("setKeyboardInputText text: %s", text));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setText(text);
            }
        });
    }

    /**
     * Closes the soft keyboard and clears the visible flag but leaves the bar and the flags alone,
     * unlike HideEverything.
     */
    private static void hideKeyboardInput() {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextBarView.getWindowToken(), 0);
        mKeyboardIsVisible = false;
    }

    public static void keyboardInput_Hide() {
        keyboardInput_Hide(false);
    }
    /**
     * Reports the keyboard going from its current share of the main layout to 0 before hiding.
     * With immediate set to true the IME is hidden on the calling thread; otherwise it is hidden
     * on the UI queue.
     */
    public static void keyboardInput_Hide(final boolean immediate) {
        Log.d(TAG, String.format("keyboardInput_Hide"));
        Rect r = new Rect();
        activity.getMainLayout().getWindowVisibleDisplayFrame(r);
        // Fraction of the layout above the keyboard: a frame bottom of 1200 over a height of 2000
        // gives 0.6.
        final float startPercentage = (float) r.bottom/activity.getMainLayout().getHeight();
        activity.queueEvent(ThreadingContext.Main, new Runnable() {
            public void run() {
                MkeyboardHeightChanged(startPercentage, 0);
            }
        });
        if (immediate) {
            hideKeyboardInput();
        } else {

            activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                hideKeyboardInput();
            }
        });
        }
    }

    /**
     * 1 limits the field to one line; any other value sets 100 lines.
     */
    public static void setKeyboardInputSingleLine(final int singleLine) {
        Log.d(TAG, String.format("setKeyboardInputSingleLine %d", singleLine));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                int lines = (singleLine == 1) ? 1 : 100;
                mEditText.setMaxLines (lines);
            }
        });
    }

    /**
     * Color.argb takes alpha first, so the RGBA arguments are reordered; each component runs from
     * 0 to 255.
     */
    public static void setInputBackgroundColorRGBA(final int r, final int g, final int b, final int a) {
        Log.d(TAG, String.format("setInputBackgroundColorRGBA r: %d   g: %d   b: %d   a: %d", r, g, b, a));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                int color = Color.argb(a, r, g, b);
                mEditText.setBackgroundColor(color);
            }
        });
    }

    public static void setInputTextColorRGBA(final int r, final int g, final int b, final int a) {
        Log.d(TAG, String.format("setInputTextColorRGBA r: %d   g: %d   b: %d   a: %d", r, g, b, a));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                int color = Color.argb(a, r, g, b);
                mEditText.setTextColor(color);
            }
        });
    }

    /**
     * Sets both the can-flag and the current flag but queues no displayTextBar, so the change
     * shows on the next layout pass or show call.
     */
    public static void setShowInputBar(final boolean showInputBar) {
        Log.d(TAG, String.format("setShowInputBar show: %b", showInputBar));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mShowInputBar = showInputBar;
                mTextConfiguration.mCanShowInputBar = showInputBar;
            }
        });
    }

    public static void setCancelOnEmptyText(final boolean cancel) {
        Log.d(TAG, String.format("setCancelOnEmptyText cancel: %b", cancel));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mCancelOnEmpty = cancel;
            }
        });
    }

    /**
     * Like setShowInputBar, this takes effect at the next displayTextBar.
     */
    public static void setDismissButtonEnabled(final boolean enabled) {
        Log.d(TAG, String.format("setDismissButtonEnabled enabled: %b", enabled));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mCanShowDismissButtonEnabled = enabled;
                mTextConfiguration.mDismissButtonEnabled = enabled;
            }
        });
    }

    public static void setDisablePaste(final boolean disablePaste) {
        Log.d(TAG, String.format("setDisablePaste disablePaste: %b", disablePaste));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mTextConfiguration.mDisablePaste = disablePaste;
            }
        });
    }

    /**
     * Flags are added only for a value of exactly 1. A password also clears mCanShowInputBar,
     * which only setShowInputBar sets again. For example, password 0, autoCorrect 1 and
     * autoComplete 0 give TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_CORRECT. The type is stored,
     * applied to the field, and displayTextBar re-runs so the bar reflects the new can-flag.
     */
    public static void setKeyboardInputTextType(final int password, final int autoCorrect, final int autoComplete) {
        Log.d(TAG, String.format("setKeyboardInputTextType: password %d,  autoCorrect %d autoComplete %d", password, autoCorrect, autoComplete));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                if (password == 1) {
                    mTextConfiguration.mTextType = InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT;
                    // Don't show the Input Bar in this case
                    mTextConfiguration.mCanShowInputBar = false;
                } else {
                    // Turning off both correction and completion uses the visible password
                    // variation, which keyboards use to suppress suggestions. This variation is
                    // set together with the text class.
                    if (autoCorrect == 0 && autoComplete == 0) {
                        mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    } else {
                        mTextConfiguration.mTextType = InputType.TYPE_CLASS_TEXT;
                    }
                    if (autoCorrect == 1) {
                        mTextConfiguration.mTextType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                    }
                    if (autoComplete == 1)  {
                        mTextConfiguration.mTextType |= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
                    }
                }
                mEditText.setInputType(mTextConfiguration.mTextType);
                displayTextBar();
            }
        });
    }
    /**
     * Splits text[start, end) into pieces that approximate user-visible characters, so lengths can
     * be counted by grapheme. A high surrogate is held and joined with the next low one into a
     * code point. n counts base code points since the last cut: a zero-width joiner resets it to 0
     * so the next code point joins, a regional indicator sets it to 1 so flag letters stay
     * together, and VS16 or a skin-tone modifier leaves it unchanged. Once n passes 1, the piece
     * is cut before the current code point.
     */
    private static ArrayList<CharSequence> getGraphemes(CharSequence text, int start, int end) {
        int cp;
        long leading = 0;
        ArrayList<CharSequence> substrings = new ArrayList<>();

        // Pessimistic grapheme count.
        int n = 0;

        int index = start;

        // Exclusive end of the code points read so far; it advances only at a low surrogate or a
        // single char, so a surrogate pair adds 2 at once.
        int nextIndex = index;

        for (index = start; index < end; index++) {
            cp = (int) text.charAt(index);

            // check if we have a surrogate pair
            if ((cp & 0xfc00) == 0xd800) {
                leading = ((cp - 0xd800) << 10);
                continue;
            }

            int length = 1;

            if ((cp & 0xfc00) == 0xdc00) {
                cp = 0x10000 + cp - 0xdc00 + (int) leading;
                length = 2;
            }
            nextIndex += length;

            // Zero width joiner
            if (cp == 0x200D) {
                n = 0;
            // Variation Selector-16 and Fitzpatrick (skin color) modifiers do not count
            } else if ((cp != 0xfe0f) && (cp < 0x1f3fb || cp > 0x1f3ff)) {
                // Regional indicator symbol
                if ((cp >= 0x1f1e6) && (cp <= 0x1f1ff)) {
                    n = 1;
                } else {
                    n++;
                }
            }

            // Example: "ab" with start 0 and end 2. At 'a', n is 1 and nothing is cut. At 'b', n
            // is 2 and nextIndex is 2, so the cut falls at 1 and adds "a"; because the end is
            // reached, the rest, "b", is added too, giving two pieces.
            if ((n > 1) || ((end - nextIndex) == 0)) {
                int cut = nextIndex;
                if (n > 1) {
                    cut -= length;
                }
                substrings.add(text.subSequence(start, cut));
                start = cut;
                if (((end - nextIndex) == 0) && (start < end)) {
                    substrings.add(text.subSequence(start, end));
                    start = end;
                }
            }
        }

        return substrings;
    }

    /**
     * Limits length in graphemes counted by getGraphemes and replaces any earlier filters. filter
     * returns null to accept the edit, "" to reject it, or a prefix of the inserted text.
     */
    public static void setKeyboardInputMaxLength(final int maxLength){
        Log.d(TAG, String.format("setKeyboardInputMaxLength: %d", maxLength));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {

                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter() {
                    private final int mMax = maxLength;
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An edit that touches a high surrogate just before dstart or at dend − 1
                        // would split a pair, so it is rejected by returning the replaced text
                        // unchanged.
                        if ( ((dstart > 0) && Character.isHighSurrogate(dest.charAt(dstart - 1))) ||
                                ((dend > dstart) && Character.isHighSurrogate(dest.charAt(dend - 1))))
                        {
                            return dest.subSequence(dstart, dend);
                        }
                        // Graphemes that survive the edit: those before dstart plus those after
                        // dend.
                        int keep = getGraphemes(dest, 0, dstart).size() + getGraphemes(dest, dend, dest.length()).size();

                        if (keep >= mMax) {
                            return "";
                        }
                        int index = start;
                        // Example: with max 5, dest "abcd" and "xyz" inserted at the end, keep
                        // starts at 4 and "x" raises it to 5, so only "x" is accepted.
                        for (CharSequence grapheme : getGraphemes(source, start, end)) {
                            index += grapheme.length();
                            keep++;
                            if (keep >= mMax) {
                                return source.subSequence(start, index);
                            }
                        }
                        // All inserted graphemes fit below the limit, so the edit is accepted as
                        // it is.
                        return null;
                    }
                };

                mEditText.setFilters(FilterArray);
            }
        });
    }

    /**
     * options replaces the whole IME option value, including any that init set.
     */
    public static void setImeOptions(final int options){
        Log.d(TAG, String.format("setImeOptions: %d", options));
        activity.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            public void run() {
                mEditText.setImeOptions(options);
            }
        });
    }

    /**
     * Read on the calling thread rather than through the UI queue.
     */
    public static String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Leaving the activity hides the keyboard through the queued path and reports its height share
     * dropping to 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        keyboardInput_Hide();
    }
}
