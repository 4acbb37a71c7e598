/*
 * Replaces the system soft keyboard with an in-window KeyboardView offering an ID-card and a
 * number layout. The constructor loads both layouts, wires actionListener and keeps the system
 * keyboard hidden; bindEditText records each CPEditText's layout type and adds focus, click and
 * touch listeners that lead to showKeyboardFor. That method selects the layout and restarts a 500
 * ms timer, which reveals the view only if currentEditText still has focus. Key presses become
 * edits on the focused field, and a static list of weak references lets hideAll hide every live
 * helper.
 */
package com.talrinor.wepay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.input.CPEditText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 屏蔽系统键盘，使用自定义键盘
 */
@SuppressLint("NewApi")
public final class KeyboardHelper implements CPActionBar.OperateListener
{
    /**
     * Maps a bound field to its layout: 0 selects the ID-card keyboard, 1 the number keyboard, and
     * any other value leaves the current layout; only the first type bound for a field is kept.
     */
    private HashMap<EditText, Integer> keyboardTypes = new HashMap<EditText, Integer>();

    private KeyboardView keyboardView;

    // 用于注册用户点击回车键的事件回调监听器
    private OnClickListener enterClickListener = null;

    // 用于注册用户点返回退格键的事件回调监听器
    private OnKeyListener keyListener = null;

    private Keyboard idCardKeyboard;

    private Keyboard numberKeyboard;

    private boolean hideSuppressed = false;

    private CPEditText currentEditText = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * Held weakly so a helper still listed in instances does not keep its activity alive; once it
     * is cleared, key presses are dropped.
     */
    private WeakReference<Activity> activityRef;

    /**
     * A single 500 ms countdown whose onFinish does the work; cancel-then-start in showKeyboardFor
     * restarts the full delay on each request.
     */
    private CountDownTimer showTimer = null;

    private KeyboardStateListener listener = null;

    private OnKeyPressListener keyPressListener = null;

    public interface KeyboardStateListener
    {

    }

    public interface OnKeyPressListener
    {
        void onKeyPress(CPEditText edit, int code);
    }

    /**
     * Shared by all helpers; entries are weak and dead ones are pruned only when hideAll runs.
     */
    private static ArrayList<WeakReference<KeyboardHelper>> instances = new ArrayList<WeakReference<KeyboardHelper>>();

    public KeyboardHelper(Activity host, int keyboardId)
    {
        this.activityRef = new WeakReference<Activity>(host);
        inputMethodManager = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardView = (KeyboardView) host.findViewById(keyboardId);
        idCardKeyboard = new Keyboard(host, R.xml.wepay_idcard);// 键盘对象
        numberKeyboard = new Keyboard(host, R.xml.wepay_number);// 键盘对象

        // The ID-card layout stays active until showKeyboardFor picks another for a bound field.
        keyboardView.setKeyboard(idCardKeyboard);// 先设置身份证键盘
        keyboardView.setPreviewEnabled(false);
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(actionListener);
        // Stops the window from raising the system keyboard on its own; the touch listener also
        // hides it per field.
        host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        showTimer = new CountDownTimer(500, 500)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // Checked when the timer fires, so a field that lost focus during the delay does
                // not get the keyboard; currentEditText must already be set by bindEditText.
                if (currentEditText.isFocused())
                {
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView.setEnabled(true);
                }
            }
        };

        instances.add(new WeakReference<KeyboardHelper>(this));
    }

    public static void hideAll()
    {
        for (int i = 0; i < instances.size(); i++)
        {
            WeakReference<KeyboardHelper> ref = instances.get(i);
            if (ref == null || ref.get() == null)
            {
                // Removing and stepping i back keeps the next entry from being skipped after the
                // list shifts left.
                instances.remove(i);
                i--;
            } else
            {
                ref.get().hide();
            }
        }
    }

    // 键盘按键监听器
    private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener()
    {
        @Override
        public void swipeUp()
        {
        }

        @Override
        public void swipeRight()
        {
        }

        @Override
        public void swipeLeft()
        {
        }

        @Override
        public void swipeDown()
        {
        }

        @Override
        public void onText(CharSequence text)
        {
        }

        @Override
        public void onRelease(int primaryCode)
        {
        }

        @Override
        public void onPress(int primaryCode)
        {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes)
        {
            if (primaryCode == 1000)
            {
                return;
            }
            // With the activity gone there is no window to find the focused field in, so the key
            // is dropped.
            Activity host = activityRef.get();
            if (host == null)
            {
                return;
            }
            View focused = host.getWindow().getCurrentFocus();

            // Enter notifies the enter listener with the focused view, then the key listener, and
            // always ends by hiding the keyboard without changing the text.
            if (primaryCode == KeyEvent.KEYCODE_ENTER)// 点击回车键
            {
                if (enterClickListener != null && focused != null)
                {
                    enterClickListener.onClick(focused);
                }

                if (keyListener != null)
                {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                    keyListener.onKey(focused, event.getKeyCode(), event);
                }

                hide();

                return;
            }

            // other visiable character
            if (focused == null)
            {
                return;
            }

            if (!(focused instanceof CPEditText))
            {
                return;
            }
            CPEditText edit = (CPEditText) focused;

            Editable editable = edit.getText();
            int start = edit.getSelectionStart();

            // The enabled test is made on currentEditText, while the edit itself goes to the
            // focused view.
            if (currentEditText.isEnabled())
            {// 防止当前编辑框不可用时，继续响应用户事件
                if (keyPressListener != null)
                {
                    // Runs before the edit is applied, so the listener sees the text as it was.
                    keyPressListener.onKeyPress(edit, primaryCode);
                }
                if (primaryCode == KeyEvent.KEYCODE_DEL)// 按退格键
                {
                    // Deletes the one character before the cursor; with the cursor at 0 nothing is
                    // removed, but the key listener is still told.
                    if (editable != null && start > 0)
                    {
                        editable.delete(start - 1, start);
                    }
                    if (keyListener != null)
                    {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                        keyListener.onKey(focused, event.getKeyCode(), event);
                    }
                } else
                {// 正常情况下的输入
                    // Any other code is taken as a character value and inserted at the selection
                    // start, leaving any selected range in place; code 53 inserts "5".
                    editable.replace(start, start, Character.toString((char) primaryCode));
                }
            }
        }
    };

    public void showKeyboardFor(EditText editText)
    {
        this.hideSuppressed = false;
        if (this.keyboardTypes.containsKey(editText))
        {
            int type = this.keyboardTypes.get(editText);
            if (type == 0)
            {
                this.keyboardView.setKeyboard(this.idCardKeyboard);
            } else if (type == 1)
            {
                this.keyboardView.setKeyboard(this.numberKeyboard);
            }
        }

        // The layout switch above happens even when the keyboard is already visible, so moving
        // between fields of different types swaps keys with no delay.
        if (this.keyboardView.getVisibility() == View.VISIBLE)
        {
            return;
        }

        // Hides any system keyboard first, then restarts the timer so the custom keyboard appears
        // 500 ms after the latest request.
        this.inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 强制隐藏键盘
        this.showTimer.cancel();
        this.showTimer.start();
    }

    public void hide()
    {
        // Does not cancel showTimer, so a request made just before still shows the keyboard when
        // the timer fires, if the field is focused.
        this.keyboardView.setVisibility(View.GONE);
        this.keyboardView.setEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindEditText(final CPEditText editText, int type)
    {
        if (!this.keyboardTypes.containsKey(editText))
        {
            this.keyboardTypes.put(editText, type);
        }

        editText.setIsUseCustomKeyBoard(true);
        // The most recently bound field becomes current until a listener moves it.
        currentEditText = editText;
        // 编辑框获取焦点
        editText.addFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Disabled fields can gain focus without the keyboard appearing.
                    if (v.isEnabled())
                    {// 如果当前可用，才展示
                        currentEditText = (CPEditText) v;
                        showKeyboardFor(currentEditText);
                    }
                }
            }
        });
        // 编辑框点击
        editText.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Uses currentEditText, the field last focused while enabled or last bound, rather
                // than v.
                showKeyboardFor(currentEditText);
            }
        });
        // 编辑框触摸
        editText.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                EditText edittext = ((EditText) v);
                inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0); // 强制隐藏键盘
                int inType = edittext.getInputType(); // soft input type
                // Before Honeycomb the input type is cleared for this touch so the field cannot
                // bring up the system keyboard; the saved type is restored once the event is
                // handled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                {
                    edittext.setInputType(InputType.TYPE_NULL);
                } else
                {
                    // Both method names are tried by reflection with failures ignored, so
                    // whichever one exists on the running platform turns off the system keyboard
                    // on focus.
                    try
                    {
                        Method method =
                            EditText.class.getMethod("setSoftInputShownOnFocus", new Class[] { boolean.class });
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e)
                    {// ignore
                    }
                    try
                    {
                        Method method =
                            EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                        method.setAccessible(true);
                        method.invoke(edittext, false);
                    } catch (Exception e)
                    {// ignore
                    }
                }
                if (v != currentEditText)
                {
                    hideSuppressed = true;
                }
                // 按下时通知绑定的编辑框
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // The bound field is notified on press only, not on move or release.
                    editText.performEditClick();
                }
                // The event is still forwarded to the field so focus and cursor placement work,
                // and returning true stops the view from handling it a second time.
                edittext.onTouchEvent(event);
                edittext.setInputType(inType);
                return true;
            }
        });
    }

    public void setEnterListener(OnClickListener listener)
    {
        this.enterClickListener = listener;
    }

    public void setKeyPressListener(OnKeyPressListener listener)
    {
        this.keyPressListener = listener;
    }
}
