/*
 * Six one-character boxes that together take a six-character verification code, moving text and
 * focus between neighbours so they behave like one field. Each box has its own CodeInputWatcher,
 * linked to its previous and next box, which acts as text watcher, key listener and focus
 * listener. Typing past a box's one-character capacity pushes the extra into the next box,
 * deleting from a full box pulls a character back from the next one, and backspace at the start of
 * a box jumps to the previous box. getInputString joins the six boxes, and InputListener reports
 * edits, backspace at a box start and a filled last box.
 */
package com.jaltatia.vms.ui.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltatia.vms.R;

public class AccountVerifyCodeView extends LinearLayout {

    private EditText codeBox1;
    private EditText codeBox2;
    private EditText codeBox3;
    private EditText codeBox4;
    private EditText codeBox5;
    private EditText codeBox6;

    private View rootView;
    private InputListener inputListener;


    public AccountVerifyCodeView(Context context) {
        this(context, null);
    }

    public AccountVerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountVerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates the layout with this view as parent, so the six boxes become children of this
        // LinearLayout and are looked up once here for every watcher.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_account_verify_code, this);
        codeBox1 = rootView.findViewById(R.id.account_verify_code_et1);
        codeBox2 = rootView.findViewById(R.id.account_verify_code_et2);
        codeBox3 = rootView.findViewById(R.id.account_verify_code_et3);
        codeBox4 = rootView.findViewById(R.id.account_verify_code_et4);
        codeBox5 = rootView.findViewById(R.id.account_verify_code_et5);
        codeBox6 = rootView.findViewById(R.id.account_verify_code_et6);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Watchers are attached here, after inflation from a layout, rather than in the
        // constructor; every box has capacity 1, the first has no previous box and the last has no
        // next box.
        bindWatcher(codeBox1, new CodeInputWatcher(codeBox1, 1, null, codeBox2));
        bindWatcher(codeBox2, new CodeInputWatcher(codeBox2, 1, codeBox1, codeBox3));
        bindWatcher(codeBox3, new CodeInputWatcher(codeBox3, 1, codeBox2, codeBox4));
        bindWatcher(codeBox4, new CodeInputWatcher(codeBox4, 1, codeBox3, codeBox5));
        bindWatcher(codeBox5, new CodeInputWatcher(codeBox5, 1, codeBox4, codeBox6));
        bindWatcher(codeBox6, new CodeInputWatcher(codeBox6, 1, codeBox5, null));
        codeBox1.requestFocus();
    }

    public String getInputString() {
        // Joins the six boxes in order; empty boxes add nothing, so the result can be shorter than
        // six.
        return "" + codeBox1.getText() + codeBox2.getText() + codeBox3.getText() + codeBox4
                .getText() + codeBox5.getText() + codeBox6
                .getText();
    }

    private class CodeInputWatcher implements TextWatcher, OnKeyListener,
            OnFocusChangeListener {

        private EditText currentBox;
        private EditText prevBox;
        private EditText nextBox;
        /**
         * Number of characters this box holds; each box is created with 1.
         */
        private int index;
        /**
         * Snapshot taken in beforeTextChanged, used to undo a refused edit or to tell that the box
         * was full before a deletion.
         */
        private String previousText;
        /**
         * Set just before this watcher calls setText on its own box, so that the nested
         * afterTextChanged the call triggers is skipped once.
         */
        private boolean ignoreChange;

        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        public void afterTextChanged(Editable s) {

            if (ignoreChange) {
                ignoreChange = false;
                return;
            }

            int selectionStart = currentBox.getSelectionStart();
            int length = s.length();

            // Reported before the length check below, so edits that end up reverted are reported
            // too.
            if (inputListener != null) {
                inputListener.onInputChanged();
            }

            // A seventh character anywhere is refused: the box gets its previous text back, and
            // the cursor is shifted by the length difference between the edited and the previous
            // text.
            if (getInputString().length() > 6) {
                ignoreChange = true;
                int beforeLength = previousText.length();
                currentBox.setText(previousText);
                int afterLegnth = s.toString().length();
                int diff = afterLegnth - beforeLength;
                currentBox.setSelection(selectionStart - diff);
                return;
            }
            // text beyond the box capacity is moved to the next box
            if (length > index) {
                // Example: the box holds "4" and "7" is typed after it, so s is "47" with the
                // cursor at 2; the box keeps "4", "7" goes in front of the next box's text and
                // focus moves there. If "7" was typed before "4", the cursor is at 1, the box
                // keeps "7", "4" is pushed on and focus stays.
                ignoreChange = true;
                String followStr = s.toString().substring(index, length);
                String currStr = s.toString().substring(0, index);
                currentBox.setText(currStr);
                if (nextBox != null && selectionStart > index) {
                    // Setting the next box's text runs that box's own watcher, so a two-character
                    // result there cascades further right.
                    nextBox.setText(followStr + nextBox.getText().toString());
                    nextBox.requestFocus();
                    nextBox.setSelection(Math.min(length - index, 1));
                    // if user input some value,cursor will move to next box
                } else {
                    // The last box has no next box, so the extra text is dropped.
                    if (nextBox != null) {
                        nextBox.setText(followStr + nextBox.getText().toString());
                    }
                    currentBox.setSelection(Math.min(index, selectionStart));
                }
            }
            // a character was removed from a full box: pull text back from the next box
            String nextBoxText = null;
            if (nextBox != null) {
                nextBoxText = nextBox.getText().toString();
            }
            // Example: the boxes hold "4" and "7" and "4" is deleted; the first box becomes "7"
            // and the second empty, and the second box's watcher then pulls from the third,
            // shifting the rest left.
            if (previousText.length() == index && length < index && !TextUtils
                    .isEmpty(nextBoxText)) {
                int selectInBox = Math.min(nextBoxText.length(), index - s
                        .toString().length());
                currentBox.setText(s.toString() + nextBox.getText()
                        .toString()
                        .substring(0, selectInBox));
                nextBox.setText(nextBoxText.substring(selectInBox));
                currentBox.setSelection(Math.min(length, 1));
            }

            // Fires on any change that leaves the sixth box non-empty; the other boxes are not
            // checked.
            if (currentBox == codeBox6) {
                if (codeBox6.getText().length() != 0) {
                    if (inputListener != null) {
                        inputListener.onInputComplete();
                    }
                }
            }

        }

        public void onFocusChange(View v, boolean hasFocus) {
            // A box that gains focus while its previous box is empty hands focus back, posted so
            // that it runs after the current focus change; this repeats box by box, so focus never
            // lands past a gap.
            if (hasFocus) {
                if (prevBox != null && prevBox.getText()
                        .toString()
                        .length() < 1) {
                    prevBox.post(new Runnable() {
                        public void run() {
                            prevBox.requestFocus();
                        }
                    });
                } else {
                    // Otherwise the cursor goes to the end of the box's text.
                    currentBox.setSelection(currentBox.getText()
                            .toString()
                            .length());
                }
            }
        }

        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the release of backspace, in any box but the first, and only with the
            // cursor at the start of the box.
            if (prevBox != null && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                if (currentBox.getSelectionStart() == 0) {
                    if (inputListener != null) {
                        inputListener.onBackspaceOnEmpty();
                    }

                    prevBox.requestFocus();
                    int length = prevBox.getText().length();
                    if (length > 0) {
                        prevBox.setSelection(length);
                    }

                }
            }

            // Returning false leaves the key to the EditText's normal handling.
            return false;
        }

        private CodeInputWatcher(EditText currentBox, int index, EditText prevBox,
                                 EditText nextBox) {
            this.index = index;
            this.currentBox = currentBox;
            this.prevBox = prevBox;
            this.nextBox = nextBox;
        }

    }

    private void bindWatcher(EditText codeView, CodeInputWatcher watcher) {
        // One watcher object serves all three roles, so its state is shared between the text, key
        // and focus events of that box.
        codeView.addTextChangedListener(watcher);
        codeView.setOnKeyListener(watcher);
        codeView.setOnFocusChangeListener(watcher);
    }

    public void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so calling this while the keyboard is up hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface InputListener {

        // is called when backspace is released with the cursor at the start of a box
        void onBackspaceOnEmpty();

        /**
         * Called for every change not skipped by ignoreChange, including edits that are then
         * reverted.
         */
        void onInputChanged();

        /**
         * Called whenever an edit leaves the sixth box non-empty.
         */
        void onInputComplete();
    }
}
