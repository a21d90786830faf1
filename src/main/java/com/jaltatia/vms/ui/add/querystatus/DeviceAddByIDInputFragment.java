/*
 * Lets the user type a 17-character device ID across four fields of 5, 4, 4 and 4 characters, then
 * checks it and requests its status. One IdInputWatcher per field handles typing, deleting and
 * focus across fields. It spills extra characters into the next field, pulls characters back after
 * a deletion, and keeps focus from skipping an unfilled field. Submitting requires 17 characters
 * and a network connection. It stores the ID in the add-device producer and checks it as a QR-code
 * value through the app context. If the device type is supported, it asks the status presenter.
 * The presenter replies through onDeviceFound or showError.
 */
package com.jaltatia.vms.ui.add.querystatus;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltatia.vms.R;
import com.jaltatia.vms.app.VMSApplication;
import com.jaltatia.vms.producer.BaseAddDeviceProducer;
import com.jaltatia.vms.ui.add.DeviceAddBaseFragment;
import com.jaltatia.vms.ui.add.KeyboardVisibilityDetector;

import com.jaltatia.foundation.DisplayUtils;

public class DeviceAddByIDInputFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddView {
    /**
     * Taken from the host activity in initData and used both for the producer's device bean and
     * for the status requester.
     */
    private int addType;
    private Button confirmButton;
    private DeviceStatusPresenter presenter;
    private ImageView idImage;
    private EditText firstEdit;
    private EditText secondEdit;
    private EditText thirdEdit;
    private EditText fourthEdit;

    /**
     * One watcher object serves as text, key and focus listener for the same field, so its state
     * (previousText, ignoreChange) is per field.
     */
    private void bindWatcher(EditText editText, IdInputWatcher idInputWatcher) {
        editText.addTextChangedListener(idInputWatcher);
        editText.setOnKeyListener(idInputWatcher);
        editText.setOnFocusChangeListener(idInputWatcher);
    }

    private String getInputId() {
        // The four fields joined in order; the full ID is 17 characters when all are full.
        return new StringBuilder()
                .append(firstEdit.getText())
                .append(secondEdit.getText())
                .append(thirdEdit.getText())
                .append(fourthEdit.getText())
                .toString();
    }

    /**
     * Stops with a toast when fewer than 17 characters are present or there is no network. The ID
     * is stored in the producer before checkDevice, so the later add flow already holds it.
     */
    private void submitId() {
        DisplayUtils.hideSoftInput(getActivity());
        idImage.setVisibility(View.VISIBLE);

        String deviceId = getInputId();

        if (deviceId.length() < 17) {
            showToast(getResources().getString(R.string.device_add_id_length_error_tips));
            return;
        }
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(getResources().getString(R.string.device_add_id_network_error));
            return;
        }
        BaseAddDeviceProducer.getInstance().setDeviceBeanForAdd(deviceId, true, addType);
        checkDevice(deviceId);
    }

    private void checkDevice(String deviceId) {
        // A return of 0 is the only value treated as an accepted ID; the device type is then read
        // from the same onboarding state.
        int checkDeviceQrcodeRet = appContext.onboardSetQRCode(deviceId, true);
        int deviceType = appContext.onboardGetDeviceTypeByQRCode();
        // Device type 1 is not supported without a public cloud login
        if (checkDeviceQrcodeRet == 0
                && deviceType == 1
                && !appContext.isPublicCloudLogin()) {
            showNotSupportDevice();
            return;
        }
        // Status is requested only when the ID was accepted and the producer supports the type;
        // any other case gets the invalid-ID toast.
        if (checkDeviceQrcodeRet == 0 && BaseAddDeviceProducer.getInstance().supportDeviceType(deviceType)) {
            presenter.requestDeviceStatus();
        } else {
            showToast(getResources().getString(R.string.device_add_id_error));
        }
    }

    private void disableEnterKey(EditText editText) {
        // Swallows the Done action on the first three fields so it does nothing; only the fourth
        // field submits on Done.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }
                return false;
            }
        });
    }

    public void initData() {
        // Called from onCreate before any view exists. The cast means the fragment works only
        // inside DeviceAddByIDInputActivity.
        addType = ((DeviceAddByIDInputActivity) getActivity()).getAddType();
        appContext = VMSApplication.instance.getAppContext();
        presenter = new DeviceStatusRequester(this, addType);
    }

    public void initView(View view) {
        idImage = view.findViewById(R.id.device_add_input_id_iv);

        firstEdit = ((EditText) view.findViewById(R.id.device_add_id_input_1st_edt));
        secondEdit = ((EditText) view.findViewById(R.id.device_add_id_input_2nd_edt));
        thirdEdit = ((EditText) view.findViewById(R.id.device_add_id_input_3rd_edt));
        fourthEdit = ((EditText) view.findViewById(R.id.device_add_id_input_4th_edt));

        // Each AllCaps filter upper-cases typed letters, so the joined ID is always upper-case.
        firstEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        secondEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        thirdEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        fourthEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        disableEnterKey(firstEdit);
        disableEnterKey(secondEdit);
        disableEnterKey(thirdEdit);
        fourthEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitId();
                    return true;
                }
                return false;
            }
        });

        // The first field takes 5 characters and the rest 4, which adds up to the 17 that submitId
        // requires. Null neighbours mark the two ends of the chain.
        bindWatcher(firstEdit, new IdInputWatcher(firstEdit, 5, null, secondEdit));
        bindWatcher(secondEdit, new IdInputWatcher(secondEdit, 4, firstEdit, thirdEdit));
        bindWatcher(thirdEdit, new IdInputWatcher(thirdEdit, 4, secondEdit, fourthEdit));
        bindWatcher(fourthEdit, new IdInputWatcher(fourthEdit, 4, thirdEdit, null));
        confirmButton = ((Button) view.findViewById(R.id.device_id_input_confirm_btn));
        confirmButton.setOnClickListener(this);

        KeyboardVisibilityDetector keyboardVisibilityDetector = new KeyboardVisibilityDetector(getActivity(), view);
        // The ID picture is hidden while the keyboard is up and shown again when it closes.
        keyboardVisibilityDetector.addListener(new KeyboardVisibilityDetector.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardHidden() {
                idImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardShown() {
                idImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void dismissLoading2() {
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_id_input_confirm_btn:
                submitId();
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_add_id_input, container, false);
        initView(view);
        return view;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
    }

    @Override
    public void onDeviceFound() {
        ((DeviceAddByIDInputActivity) getActivity()).goToAddDeviceFlow();
    }

    @Override
    public void showLoading4() {
        showLoading(getString(R.string.device_add_id_loading));
    }

    @Override
    public void showError(int errorCode) {
        // Error code -15 gets the weak-network message; every other code gets the generic
        // invalid-ID message.
        if (errorCode == -15) {
            showToast(getResources().getString(R.string.scan_qrcode_network_weak));
        } else {
            showToast(getResources().getString(R.string.device_add_id_error));
        }
    }

    /**
     * Keeps one field within its length and in step with its neighbours. Calling setText on a
     * neighbour runs that neighbour's watcher too, so spills and refills can cascade along the
     * chain.
     */
    private class IdInputWatcher implements TextWatcher, View.OnKeyListener, View.OnFocusChangeListener {
        private EditText current;
        private EditText previous;
        private EditText next;
        private int maxLength;
        private String previousText;
        /**
         * Set just before this watcher rewrites its own field, so the nested afterTextChanged
         * fired by that setText returns early.
         */
        private boolean ignoreChange;

        private IdInputWatcher(EditText current, int maxLength, EditText previous, EditText next) {
            this.maxLength = maxLength;
            this.current = current;
            this.previous = previous;
            this.next = next;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the field before each edit, used to undo an overflow and to detect a
            // field that was full before a deletion.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (ignoreChange) {
                ignoreChange = false;
                return;
            }
            int currentCursorPosition = current.getSelectionStart();
            int length = s.length();

            //如果输入超过总长度,还原上一次输入的内容,光标定位到修改前的位置
            String deviceId = getInputId();

            updateConfirmButton();

            // Example: the total is 17 and one more character is pasted into a field that held 3,
            // so it now holds 4. The old 3-character text is restored, and the cursor moves back
            // by 4 minus 3, i.e. 1.
            if (deviceId.length() > 17) {
                ignoreChange = true;
                int previousTextLength = previousText.length();
                current.setText(previousText);

                int outTextLength = s.toString().length();
                current.setSelection(currentCursorPosition - (outTextLength - previousTextLength));
                return;
            }
            // Update input text when input text length out of max length.
            if (length > maxLength) {
                ignoreChange = true;
                String remainText = s.toString().substring(maxLength);
                current.setText(s.toString().substring(0, maxLength));
                // 把多余的字符回滚给下一个身后的editText
                if (next != null && currentCursorPosition > maxLength) {
                    next.setText(remainText + next.getText().toString());
                    next.requestFocus();
                    next.setSelection(length - maxLength < 4 ? (length - maxLength) : 4);
                } else {
                    // When the cursor stayed inside this field, or there is no next field, focus
                    // stays here and the cursor is clamped to maxLength.
                    if (next != null) {
                        next.setText(remainText + next.getText().toString());
                    }
                    // 光标位置不能超过最大长度
                    current.setSelection(currentCursorPosition > maxLength ? maxLength : currentCursorPosition);
                }
            }
            // 当删除字符时,把后面的字符填充上来,补齐到最大长度
            String nextText = null;
            if (null != next) {
                nextText = next.getText().toString();
            }

            // Example: deleting from "ABCD" gives "ABD" while the next field holds "EFGH".
            // addLength is min(4, 1) = 1, so this field becomes "ABDE" and the next becomes "FGH",
            // which in turn pulls from its own next field.
            if (previousText.length() == maxLength && s.toString().length() < maxLength && !TextUtils.isEmpty(nextText)) {
                int addLength = Math.min(nextText.length(), (maxLength - s.toString().length()));
                current.setText(s.toString() + next.getText().toString().substring(0, addLength));
                next.setText(nextText.substring(addLength));
                current.setSelection(currentCursorPosition);
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // image id not show when input is edit focus.
                idImage.setVisibility(View.GONE);

                // 如果之前输入框没有满,跳到未输入满的前一个editText
                String editResult = previous != null ? previous.getText().toString() : "";
                // Fields after the first check the previous field against 4, while the second
                // field checks the first against 5.
                int itemLength = previous == firstEdit ? 5 : 4;
                if (previous != null && editResult.length() < itemLength) {
                    // Posted so the focus change happens after the current focus handling
                    // finishes, moving the cursor back to the first unfilled field.
                    previous.post(new Runnable() {
                        @Override
                        public void run() {
                            previous.requestFocus();
                        }
                    });
                } else {
                    if (previous != null) {
                        previous.setBackgroundColor(getResources().getColor(R.color.device_add_gray_background));
                    }
                    current.setSelection(current.getText().toString().length());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // show soft input.
                    imm.showSoftInput(current, 0);
                    // Enabled on entering the last field, but updateConfirmButton below still sets
                    // the final state from the total length.
                    if (current == fourthEdit) {
                        confirmButton.setEnabled(true);
                    }
                }
                updateConfirmButton();
            } else {
                current.setBackgroundColor(getResources().getColor(R.color.device_add_gray_background));
                // Leaving the last field disables confirm until focus or text changes enable it
                // again.
                if (current == fourthEdit) {
                    confirmButton.setEnabled(false);
                }
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only on key release with the cursor at the start: backspace then moves to the end of
            // the previous field, so deleting continues across fields.
            if (this.previous != null
                    && keyCode == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_UP
                    && current.getSelectionStart() == 0) { //光标在文字前面,按下删除键时跳到前一个editText的末尾
                this.previous.requestFocus();
                int previousLength = this.previous.getText().length();
                if (previousLength > 0) {
                    this.previous.setSelection(previousLength);
                }
            }
            // Returning false leaves the key event to its normal handling, so a backspace with
            // text before the cursor still deletes.
            return false;
        }

        private void updateConfirmButton() {
            String deviceId = getInputId();
            // The confirm button is enabled only for a complete ID of at least 17 characters.
            confirmButton.setEnabled(deviceId.length() >= 17);
        }
    }
}
