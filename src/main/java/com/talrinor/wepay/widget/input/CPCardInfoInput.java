/*
 * Builds a bank card entry form from five text fields: card number, expiry, CVV, ID number and
 * name. A bank card lookup result passed to setBankcardBin is matched against the list from
 * setBankList and becomes currentBin. If there is no match, a pair of wheel pickers lets the user
 * choose the card type and the bank instead. Once the card part is complete, the card number
 * slides left so only its last four characters show, the expiry and CVV fields appear as the bin
 * requires, and then the ID section opens. A valid ID slides the same way and reveals the name
 * field. Call setBankList and setKeyBoard before setBankcardBin, because showBankPicker calls
 * keyboardHelper.hide().
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.CardValidator;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.util.InputUtils;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankCardUtils;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.image.CPImageView;
import com.talrinor.wepay.widget.picker.OnWheelChangedListener;
import com.talrinor.wepay.widget.picker.WheelView;
import com.talrinor.wepay.widget.picker.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps currentBin in step with what is typed, and stores the X position and slide distance of
 * each collapse so the matching restore can move the field back.
 */
public class CPCardInfoInput extends LinearLayout {
    private CPBankCardInput bankCardInput = null;
    private CPValidInput validInput = null;
    private CPCVVInput cvvInput = null;
    private CPIdcardInput idcardInput = null;
    private CPInput nameInput = null;
    private ViewGroup idLayout = null;
    private CPImageView bankLogo = null;
    private View pickerLayout = null;
    private WheelView bankTypePicker = null;
    private WheelView bankPicker = null;
    private KeyboardHelper keyboardHelper = null;
    private TextView selectBankText = null;
    /**
     * True while the field is slid left to show its last four characters. A tap on the number or
     * ID field checks these flags to decide whether to restore.
     */
    private boolean bankNumCollapsed = false;
    private boolean idNumCollapsed = false;
    /**
     * Written by a collapse and read, then zeroed, by the matching restore. An origin is the
     * field's X before sliding; a shift is the X it slides to.
     */
    private float bankNumOriginX = 0F;
    private float bankNumShift = 0F;
    private float idOriginX = 0F;
    private float idShift = 0F;

    /**
     * Set by setBankList and read by attachBankInfo and filterBanks. When it is null or empty, no
     * bin matches and both picker lists are empty.
     */
    private List<BankInfo> bankList = null;
    private CardInfoListener listener = null;

    /**
     * Position 0 of the type wheel is treated as CREDIT and position 1 as DEBIT by
     * selectBankClickListener and bankTypeChangedListener.
     */
    private final String bankTypes[] = new String[]{"信用卡", "储蓄卡"};

    /**
     * Null until a lookup result matches bankList or the user picks a bank. Every getter for bank
     * name, code and type returns null while it is null.
     */
    private BankCardBinResponse currentBin = null;

    /**
     * Installed on the custom keyboard by setKeyBoard. Any key on the card number field drops
     * currentBin and resets the logo, so checkCardComplete returns false until a new bin arrives.
     */
    private KeyboardHelper.OnKeyPressListener keyPressListener = new KeyboardHelper.OnKeyPressListener() {
        @Override
        public final void onKeyPress(CPEditText editText, int code) {
            if (editText.getId() == R.id.input_bankcardnum) {
                currentBin = null;
                bankLogo.setImageUrl(null, R.drawable.wepay_icon_card);
                // hide the bank picker once a typed (not deleted) digit leaves the number invalid
                if (code != KeyEvent.KEYCODE_DEL && !CardValidator.isBankCardNum(bankCardInput.getBankCardNum())) {
                    if (pickerLayout.isShown()) {
                        pickerLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Shared by all five text fields, so every edit in any of them runs the checks below.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            // Emptying the card number while a card field is focused closes the ID section and
            // puts back the default card icon.
            if (hasFocusedCardField() && TextUtils.isEmpty(bankCardInput.getBankCardNum())) {
                setIdInputsEnable(false);
                bankLogo.setImageUrl(null, R.drawable.wepay_icon_card);
            }
            // Moves focus from expiry to CVV as soon as the expiry is a valid date, but only when
            // the bin asks for both.
            if (currentBin != null && currentBin.getCreditCVV() && currentBin.getCreditValid() && validInput.hasFocus()
                    && CardValidator.isValidDate(validInput.getValid())) {
                InputUtils.focusAndShow(cvvInput);
            }
            // A complete card part opens the ID section and moves focus into it. Because the check
            // needs a card field focused, typing in the ID or name field does not reopen it.
            if (hasFocusedCardField() && checkCardComplete()) {
                setIdInputsEnable(true);
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(android.view.View v, boolean hasFocus) {
            // Only the card number field uses this listener. The field is full width while focused
            // and wrapped when not.
            EditText editText = (EditText) v;
            if (hasFocus) {
                editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // Focusing the number while it is slid left brings it back into full view and
                // hides the ID section until the card part is complete again.
                if (bankNumCollapsed) {
                    restoreBankNumber();
                    idLayout.setVisibility(View.GONE);
                }
            } else {
                editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // The picker is hidden on focus loss only when the number is valid and a
                // CardInfoListener has been set.
                if (CardValidator.isBankCardNum(bankCardInput.getBankCardNum()) && listener != null) {
                    pickerLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * When the number is collapsed, the tap does nothing here; the focus listener does the restore
     * instead.
     */
    private CPEditText.OnEditClickListener bankNumEditClickListener = new CPEditText.OnEditClickListener() {
        @Override
        public final void onEditClick() {
            if (!bankNumCollapsed) {
                pickerLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Tapping a collapsed ID number slides it back and hides the name field (see restoreIdNumber).
     */
    private CPEditText.OnEditClickListener idEditClickListener = new CPEditText.OnEditClickListener() {
        @Override
        public final void onEditClick() {
            if (idNumCollapsed) {
                restoreIdNumber();
            }
        }
    };

    /**
     * Shows the system soft input for the name field. Unlike the other four fields, it is not
     * bound to the custom keyboard in setKeyBoard.
     */
    private View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(android.view.View v, boolean hasFocus) {
            EditText edit = (EditText) v;
            InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                imm.showSoftInput(edit, 0);
            }
        }
    };

    /**
     * Builds a new bin from the two wheel positions, rather than from a lookup, and attaches the
     * chosen bank from bankList.
     */
    private View.OnClickListener selectBankClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            BankCardBinResponse bin = new BankCardBinResponse();
            if (bankTypePicker.getCurrentItem() == 0) {
                bin.bankCardType = "CREDIT";
            } else if (1 == bankTypePicker.getCurrentItem()) {
                bin.bankCardType = "DEBIT";
            }
            // The bank wheel was filled from filterBanks of the same type, so its position indexes
            // the same list in the same order. With no bank of the type the picker stays open.
            List<BankInfo> banks = filterBanks(bin.bankCardType);
            // A type with no supporting bank gives an empty list, so there is nothing to index and
            // the picker stays open.
            if (banks.isEmpty()) {
                return;
            }
            pickerLayout.setVisibility(View.GONE);
            // attachBankInfo takes the first entry in bankList with this code. If two entries
            // share a code, the first one listed is attached, even if the second was chosen.
            bin.bankCodeEn = banks.get(bankPicker.getCurrentItem()).bankCodeEn;
            currentBin = attachBankInfo(bin);
            // updateCardLayout reads currentBin without a null check, so it depends on the code
            // here having come from bankList.
            updateCardLayout();
        }
    };

    /**
     * Refills the bank wheel with the names of banks that support the newly selected type, in
     * bankList order. This keeps a bank wheel position equal to the index into the same
     * filterBanks list.
     */
    private OnWheelChangedListener bankTypeChangedListener = new OnWheelChangedListener() {
        @Override
        public final void onChanged(final int newIdx) {
            String[] bankNames = null;
            if (newIdx == 0 || newIdx == 1) {
                List<BankInfo> bankInfos = null;
                if (newIdx == 0) {
                    bankInfos = filterBanks("CREDIT");
                } else {
                    bankInfos = filterBanks("DEBIT");
                }
                bankNames = new String[bankInfos.size()];
                for (int i = 0; i < bankInfos.size(); i++) {
                    bankNames[i] = bankInfos.get(i).bankName;
                }
            }
            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(getContext(), bankNames);
            wheelAdapter.setItemResource(R.layout.wepay_cp_picker_bank);
            wheelAdapter.setItemTextResource(R.id.txt_picker);
            bankPicker.setViewAdapter(wheelAdapter);
            bankPicker.setCyclic(true);
            bankPicker.setVisibleItems(3);
            // Resetting to the first bank keeps the selected position inside the new, possibly
            // shorter list.
            bankPicker.setCurrentItem(0);
        }
    };

    /**
     * Set as the custom keyboard's enter listener. It acts only when enter comes from the ID
     * field: an invalid ID shows an error toast, and a valid one slides the ID left and moves on
     * to the name.
     */
    private View.OnClickListener idClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.equals(idcardInput)) {
                if (!isIdNumValid()) {
                    CpToast.makeText((getResources().getString(R.string.wepay_idnum_error))).show();
                } else {
                    collapseIdNumber();
                }
            }
        }
    };

    public CPCardInfoInput(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        // All three constructors inflate and wire the same child views, so the fields exist before
        // any setter runs.
        initViews(context);
    }

    public CPCardInfoInput(android.content.Context context) {
        super(context);
        initViews(context);
    }

    public CPCardInfoInput(android.content.Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this layout and each findViewById
     * searches the inflated children.
     */
    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.wepay_cp_card_info_input, this, true);
        bankCardInput = ((CPBankCardInput) view.findViewById(R.id.input_bankcardnum));
        bankCardInput.setHintTextColor(getResources().getColor(R.color.wepay_txt_hint));
        // The card number field gets the shared watcher plus its own focus and edit-click
        // listeners. The ID field gets only an edit-click listener, and the name field only a
        // focus listener.
        bankCardInput.addTextChangedListener(textWatcher);
        bankCardInput.addFocusChangeListener(focusListener);
        bankCardInput.setEditClickListener(bankNumEditClickListener);
        validInput = ((CPValidInput) view.findViewById(R.id.input_valid));
        validInput.setHintTextColor(getResources().getColor(R.color.wepay_txt_hint));
        validInput.addTextChangedListener(textWatcher);
        cvvInput = ((CPCVVInput) view.findViewById(R.id.input_cvv));
        cvvInput.setHintTextColor(getResources().getColor(R.color.wepay_txt_hint));
        cvvInput.addTextChangedListener(textWatcher);
        nameInput = ((CPInput) view.findViewById(R.id.input_name));
        nameInput.setHintTextColor(getResources().getColor(R.color.wepay_txt_hint));
        nameInput.addTextChangedListener(textWatcher);
        nameInput.addFocusChangeListener(nameFocusListener);
        idLayout = ((ViewGroup) view.findViewById(R.id.layout_id));
        idcardInput = ((CPIdcardInput) view.findViewById(R.id.input_idcardnum));
        idcardInput.setHintTextColor(getResources().getColor(R.color.wepay_txt_hint));
        idcardInput.addTextChangedListener(textWatcher);
        idcardInput.setEditClickListener(idEditClickListener);
        bankLogo = ((CPImageView) view.findViewById(R.id.img_bank_logo));
        pickerLayout = view.findViewById(R.id.layout_picker);
        bankTypePicker = ((WheelView) view.findViewById(R.id.picker_bankcard_type));
        bankPicker = ((WheelView) view.findViewById(R.id.picker_bank));
        selectBankText = ((TextView) view.findViewById(R.id.txt_select_bank));
        selectBankText.setOnClickListener(selectBankClickListener);
    }

    /**
     * A null helper is ignored and leaves keyboardHelper null, which showBankPicker would then
     * dereference. The ID field is bound with a different mode value than the three card fields.
     */
    public void setKeyBoard(KeyboardHelper keyboardHelper){
        if(keyboardHelper == null)
            return;
        this.keyboardHelper = keyboardHelper;
        keyboardHelper.setKeyPressListener(keyPressListener);
        if(bankCardInput != null)
            keyboardHelper.bindEditText(bankCardInput, 1);
        if(validInput != null)
            keyboardHelper.bindEditText(validInput, 1);
        if(cvvInput != null)
            keyboardHelper.bindEditText(cvvInput, 1);
        if(idcardInput != null)
            keyboardHelper.bindEditText(idcardInput, 0);
        // Enter on the keyboard is routed to idClickListener, which ignores presses from any field
        // but ID.
        keyboardHelper.setEnterListener(idClickListener);
    }

    public String getBankCardNum(){
        return bankCardInput.getBankCardNum();
    }

    public String getCVV(){
        return cvvInput.getCVV();
    }

    public String getIdCard(){
        return idcardInput.getIdNum();
    }

    public String getName(){
        return nameInput.getText().toString();
    }

    /**
     * The three bank getters below read currentBin, so they return null before a match and after
     * any key press in the number field.
     */
    public String getBankName(){
        return currentBin != null ? currentBin.getBankName() : null;
    }

    public String getBankCodeEn(){
        return currentBin != null ? currentBin.bankCodeEn : null;
    }

    public String getBankCardType(){
        return currentBin != null ? currentBin.bankCardType : null;
    }

    public String getValid(){
        return validInput.getValid();
    }

    /**
     * Year and month come from fixed positions in the expiry string, month first. For "1226",
     * getValidMonth gives "12" and getValidYear gives "26". Both return null when isValidDate
     * rejects the string.
     */
    public String getValidYear(){
        String valid = getValid();
        return !CardValidator.isValidDate(valid) ? null : valid.substring(2, 4);
    }

    public String getValidMonth(){
        String valid = getValid();
        return !CardValidator.isValidDate(valid) ? null : valid.substring(0, 2);
    }

    /**
     * Stores the list itself. Later calls to attachBankInfo and filterBanks see any changes made
     * to it afterwards.
     */
    public void setBankList(List<BankInfo> banks){
        bankList = banks;
    }

    /**
     * A null bin, or one whose bank is not in bankList, means there is no lookup result, so the
     * user picks the type and bank from the picker instead.
     */
    public void setBankcardBin(BankCardBinResponse info){
        // The assignment inside the condition means an unmatched bin also sets currentBin to null,
        // which discards any earlier match before the picker opens.
        if(info == null || (currentBin = attachBankInfo(info)) == null) {
            showBankPicker();
            return;
        }
        // A matched bin decides which fields appear next and whether the number collapses.
        updateCardLayout();
    }

    /**
     * The interface declares no methods; the focus listener only checks whether a listener is set.
     */
    public void setCardInfoListener(CardInfoListener listener){
        this.listener = listener;
    }

    /**
     * False without a bin or with an invalid number. For a credit card, the expiry and CVV are
     * checked only when the bin asks for them. Debit and other types need only a valid number.
     */
    private boolean checkCardComplete(){
        if(currentBin != null) {
            if(!CardValidator.isBankCardNum(bankCardInput.getBankCardNum()))
                return false;
            if(BankCardUtils.isCreditCard(currentBin.bankCardType)) {
                if(currentBin.getCreditValid() && !CardValidator.isValidDate(validInput.getValid()))
                    return false;
                if(currentBin.getCreditCVV() && !CardValidator.isCvv(cvvInput.getCVV()))
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Hides the custom keyboard, shows the picker and closes the ID section. The bank wheel is
     * filled by bankTypeChangedListener when the type wheel's position changes.
     */
    private void showBankPicker(){
        keyboardHelper.hide();
        pickerLayout.setVisibility(View.VISIBLE);
        idLayout.setVisibility(View.GONE);
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(getContext(), bankTypes);
        wheelAdapter.setItemResource(R.layout.wepay_cp_picker_bank);
        wheelAdapter.setItemTextResource(R.id.txt_picker);
        bankTypePicker.addChangingListener(bankTypeChangedListener);
        bankTypePicker.setViewAdapter(wheelAdapter);
        bankTypePicker.setVisibleItems(3);
        bankTypePicker.setCurrentItem(0);
    }

    /**
     * Searches bankList in order for the first entry with the same bankCodeEn and attaches it to
     * the given object, then returns that same object. A null info, an empty list or no match
     * returns null.
     */
    public final BankCardBinResponse attachBankInfo(BankCardBinResponse info){
        if(!CollectionUtils.isEmpty(bankList) && info != null)
            for(BankInfo bank : bankList){
                if(bank.bankCodeEn.equals(info.bankCodeEn)) {
                    info.setBankInfo(bank);
                    return info;
                }
            }
        return null;
    }

    /**
     * Needs a non-null currentBin. A credit card that asks for expiry or CVV slides the number and
     * reveals those fields. A credit card asking for neither, or a debit card, opens the ID
     * section directly. Any other type changes nothing.
     */
    private void updateCardLayout(){
        bankLogo.setImageUrl(currentBin.getBankLogo(), R.drawable.wepay_icon_card);
        if(BankCardUtils.isCreditCard(currentBin.bankCardType)) {
            if(currentBin.getCreditValid() || currentBin.getCreditCVV()) {
                bankNumCollapsed = true;
                bankCardInput.setFormated(false);
                int chars = bankCardInput.getBankCardNum().length();
                float originX = bankCardInput.getX();
                // The shift divides the measured width by the digit count, so it assumes the shown
                // text has that many equally wide characters.
                float textWidth = bankCardInput.getPaint().measureText(bankCardInput.getText().toString());
                // shift left so that only the last four characters stay in view
                final float shift = originX - textWidth * (float)(chars - 4) / chars;
                bankNumOriginX = originX;
                bankNumShift = shift;
                TranslateAnimation animation = new TranslateAnimation(0.0F, shift, 0.0F, 0.0F);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation){
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation){
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation){
                        bankCardInput.setX(shift);
                        bankCardInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        if(currentBin != null) {
                            if(currentBin.getCreditCVV()) {
                                cvvInput.setVisibility(View.VISIBLE);
                                InputUtils.focusAndShow(cvvInput);
                            }
                            if(currentBin.getCreditValid()) {
                                validInput.setVisibility(View.VISIBLE);
                                // Expiry is focused after CVV, so when both are required the
                                // expiry field ends up holding focus.
                                InputUtils.focusAndShow(validInput);
                            }
                            // The ID section opens here only if every required field is already
                            // valid. Otherwise the text watcher opens it later.
                            if(currentBin.getCreditCVV() && currentBin.getCreditValid()) {
                                if(CardValidator.isValidDate(validInput.getValid()) && CardValidator.isCvv(cvvInput.getCVV())) {
                                    idLayout.setVisibility(View.VISIBLE);
                                }
                            } else if(currentBin.getCreditCVV()) {
                                if(CardValidator.isCvv(cvvInput.getCVV())) {
                                    idLayout.setVisibility(View.VISIBLE);
                                }
                            } else if(currentBin.getCreditValid() && CardValidator.isValidDate(validInput.getValid())) {
                                idLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(300L);
                bankCardInput.startAnimation(animation);
            } else {
                // A credit card that needs no expiry or CVV goes straight to the ID section
                // without collapsing.
                setIdInputsEnable(true);
            }
        } else
        if(BankCardUtils.isDebitCard(currentBin.bankCardType)) {
            setIdInputsEnable(true);
        }
    }

    /**
     * Enabling opens the section and focuses the ID field. Disabling only hides the section and
     * leaves focus where it is.
     */
    private void setIdInputsEnable(boolean enable){
        if(enable) {
            idLayout.setVisibility(View.VISIBLE);
            InputUtils.focusAndShow(idcardInput);
        } else {
            idLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the same slide as updateCardLayout but focuses neither expiry nor CVV. It also
     * closes the ID section when a required field is invalid, and collapses an already valid ID so
     * the name field gets focus. onRestoreInstanceState uses it to rebuild the collapsed view.
     */
    public final void collapseBankNumber(){
        bankNumCollapsed = true;
        bankCardInput.setFormated(false);
        int chars = bankCardInput.getBankCardNum().length();
        float originX = bankCardInput.getX();
        float textWidth = bankCardInput.getPaint().measureText(bankCardInput.getText().toString());
        // shift left so that only the last four characters stay in view
        final float shift = originX - textWidth * (float)(chars - 4) / chars;
        bankNumOriginX = originX;
        bankNumShift = shift;
        TranslateAnimation animation = new TranslateAnimation(0.0F, shift, 0.0F, 0.0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation){
            }

            @Override
            public final void onAnimationRepeat(Animation animation){
            }

            @Override
            public final void onAnimationEnd(Animation animation){
                bankCardInput.setX(shift);
                bankCardInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                if(currentBin != null) {
                    if(currentBin.getCreditCVV())
                        cvvInput.setVisibility(View.VISIBLE);
                    if(currentBin.getCreditValid())
                        validInput.setVisibility(View.VISIBLE);
                    if(currentBin.getCreditCVV() && currentBin.getCreditValid()) {
                        if(CardValidator.isValidDate(validInput.getValid()) && CardValidator.isCvv(cvvInput.getCVV())) {
                            idLayout.setVisibility(View.VISIBLE);
                            if(CardValidator.isIdNum(idcardInput.getIdNum()))
                                collapseIdNumberAndFocusName();
                        } else
                        {
                            idLayout.setVisibility(View.GONE);
                        }
                    } else if(currentBin.getCreditCVV()) {
                        if(CardValidator.isCvv(cvvInput.getCVV())) {
                            idLayout.setVisibility(View.VISIBLE);
                            if(CardValidator.isIdNum(idcardInput.getIdNum()))
                                collapseIdNumberAndFocusName();
                        } else
                        {
                            idLayout.setVisibility(View.GONE);
                        }
                    } else if(currentBin.getCreditValid()) {
                        if(CardValidator.isValidDate(validInput.getValid())) {
                            idLayout.setVisibility(View.VISIBLE);
                            if(CardValidator.isIdNum(idcardInput.getIdNum()))
                                collapseIdNumberAndFocusName();
                        } else
                        {
                            idLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300L);
        bankCardInput.startAnimation(animation);
    }

    /**
     * Wraps the ID field's width before measuring it. After the slide, it reveals the name field
     * and focuses it. collapseIdNumberAndFocusName performs the same steps.
     */
    public final void collapseIdNumber(){
        idcardInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        idNumCollapsed = true;
        // Counts the displayed text through getText, unlike the bank number, which counts
        // getBankCardNum. With 18 characters, a width of 360 and an origin of 40, shift = 40 - 360
        // * 14 / 18 = -240.
        int chars = idcardInput.getText().length();
        float originX = idcardInput.getX();
        float textWidth = idcardInput.getPaint().measureText(idcardInput.getText().toString());
        // shift left so that only the last four characters stay in view
        final float shift = originX - textWidth * (float)(chars - 4) / chars;
        idOriginX = originX;
        idShift = shift;
        TranslateAnimation animation = new TranslateAnimation(0.0F, shift, 0.0F, 0.0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation){
            }

            @Override
            public final void onAnimationRepeat(Animation animation){
            }

            @Override
            public final void onAnimationEnd(Animation animation){
                idcardInput.setX(shift);
                nameInput.setVisibility(View.VISIBLE);
                InputUtils.focusAndShow(nameInput);
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300L);
        idcardInput.startAnimation(animation);
    }

    public final void collapseIdNumberAndFocusName(){
        idcardInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        idNumCollapsed = true;
        int chars = idcardInput.getText().length();
        float originX = idcardInput.getX();
        float textWidth = idcardInput.getPaint().measureText(idcardInput.getText().toString());
        // shift left so that only the last four characters stay in view
        final float shift = originX - textWidth * (float)(chars - 4) / chars;
        idOriginX = originX;
        idShift = shift;
        TranslateAnimation animation = new TranslateAnimation(0.0F, shift, 0.0F, 0.0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation){
            }

            @Override
            public final void onAnimationRepeat(Animation animation){
            }

            @Override
            public final void onAnimationEnd(Animation animation){
                idcardInput.setX(shift);
                nameInput.setVisibility(View.VISIBLE);
                InputUtils.focusAndShow(nameInput);
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300L);
        idcardInput.startAnimation(animation);
    }

    @Override
    public Parcelable onSaveInstanceState(){
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.idLayoutVisible = idLayout.getVisibility() == View.VISIBLE;
        if(currentBin != null)
            state.bankLogoUrl = currentBin.getBankLogo();
        state.pickerVisible = pickerLayout.getVisibility() == View.VISIBLE;
        state.bin = currentBin;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable){
        // The cast requires the state this view produced in onSaveInstanceState.
        SavedState state = (SavedState)parcelable;
        super.onRestoreInstanceState(state.getSuperState());
        if(state.idLayoutVisible) {
            idLayout.setVisibility(View.VISIBLE);
        } else {
            idLayout.setVisibility(View.GONE);
        }
        bankLogo.setImageUrl(state.bankLogoUrl, R.drawable.wepay_icon_card);
        // Reopening the picker goes through showBankPicker, so keyboardHelper must already be set
        // when state is restored.
        if(state.pickerVisible)
            showBankPicker();
        else
            pickerLayout.setVisibility(View.GONE);
        currentBin = state.bin;
        // Posting runs the collapse later on the UI thread, after the current restore pass, so the
        // fields hold their restored text when measured.
        post(new Runnable() {
            @Override
            public final void run(){
                // Any non-debit type that is not a credit card, or a credit card needing expiry or
                // CVV, collapses the number if it is valid. A debit card, or a credit card needing
                // neither, collapses the ID instead, once both the number and the ID are valid.
                if(currentBin != null)
                    if(!BankCardUtils.isDebitCard(currentBin.bankCardType) &&
                            (!BankCardUtils.isCreditCard(currentBin.bankCardType) ||
                                    currentBin.getCreditCVV() || currentBin.getCreditValid())) {
                        if(CardValidator.isBankCardNum(bankCardInput.getBankCardNum())) {
                            collapseBankNumber();
                        }
                    } else if(CardValidator.isBankCardNum(bankCardInput.getBankCardNum()) &&
                            CardValidator.isIdNum(idcardInput.getIdNum()))
                    {
                        if(CardValidator.isIdNum(idcardInput.getIdNum()))
                            collapseIdNumberAndFocusName();
                    }
            }
        });
    }

    /**
     * Covers the number, expiry and CVV fields. Focus in ID or name does not count.
     */
    private boolean hasFocusedCardField(){
        if(bankCardInput.isFocused())
            return true;
        if(validInput.isFocused())
            return true;
        if(cvvInput.isFocused())
            return true;
        return false;
    }

    private boolean isIdNumValid(){
        if(!CardValidator.isIdNum(idcardInput.getIdNum()))
            return false;
        return true;
    }

    /**
     * Turns formatting off for the slide back and turns it on again at the end, once the field
     * stands at its origin.
     */
    private void restoreBankNumber(){
        bankNumCollapsed = false;
        bankCardInput.setFormated(false);
        // This animates from the stored shift back to the stored origin, then clears both. A
        // second restore without a collapse in between therefore moves the field to X 0. The
        // field already stands at the stored shift, so the animation runs from 0 to the distance
        // between the two.
        final float shift = bankNumShift;
        final float origin = bankNumOriginX;
        bankNumOriginX = 0.0F;
        bankNumShift = 0.0F;
        TranslateAnimation animation = new TranslateAnimation(0.0F, origin - shift, 0.0F, 0.0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation){
                // Expiry and CVV disappear as soon as the slide back starts, so they do not sit
                // beside a number that is widening.
                if(cvvInput.isShown())
                    cvvInput.setVisibility(View.GONE);
                if(validInput.isShown())
                    validInput.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation){
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                bankCardInput.setX(origin);
                bankCardInput.setFormated(true);
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300L);
        bankCardInput.startAnimation(animation);
    }

    private void restoreIdNumber(){
        // Widens the ID field to match its parent again, clears the stored positions as
        // restoreBankNumber does, hides the name field when the slide starts and fixes X at the
        // origin when it ends.
        idcardInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        idNumCollapsed = false;
        final float shift = idShift;
        final float origin = idOriginX;
        idOriginX = 0.0F;
        idShift = 0.0F;
        TranslateAnimation animation = new TranslateAnimation(0.0F, origin - shift, 0.0F, 0.0F);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                nameInput.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationRepeat(Animation animation){
            }

            @Override
            public final void onAnimationEnd(Animation animation){
                idcardInput.setX(origin);
            }
        });
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300L);
        idcardInput.startAnimation(animation);
    }

    /**
     * Returns a new list that keeps bankList order: banks flagged supportCredit for CREDIT,
     * supportDebit for DEBIT. A bank with both flags appears in both lists. Any other type, or an
     * empty bankList, gives an empty list.
     */
    private List<BankInfo> filterBanks(String type) {
        final List<BankInfo> wheelBanks = new ArrayList<BankInfo>();
        if ("CREDIT".equals(type)) {
            if (!CollectionUtils.isEmpty(bankList)) {
                for (BankInfo bankInfo : bankList) {
                    if (bankInfo.supportCredit) {
                        wheelBanks.add(bankInfo);
                    }
                }
            }
        } else if ("DEBIT".equals(type)) {
            if (!CollectionUtils.isEmpty(bankList)) {
                for (BankInfo bankInfo : bankList) {
                    if (bankInfo.supportDebit) {
                        wheelBanks.add(bankInfo);
                    }
                }
            }
        }
        return wheelBanks;
    }

    /**
     * Carries the form's visible state across view recreation. writeToParcel and the Parcel
     * constructor must use the same field order: int, string, int, serializable.
     */
    public static class SavedState extends android.view.View.BaseSavedState{

        SavedState(Parcelable parcelable){
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel out, int flags){
            super.writeToParcel(out, flags);
            // Booleans are written as 1 or 0 and read back as "not zero".
            out.writeInt(idLayoutVisible ? 1 : 0);
            out.writeString(bankLogoUrl);
            out.writeInt(pickerVisible ? 1 : 0);
            // writeSerializable needs BankCardBinResponse to be Serializable. A null bin is
            // written and read back as null.
            out.writeSerializable(bin);
        }

        boolean idLayoutVisible;
        String bankLogoUrl;
        boolean pickerVisible;
        BankCardBinResponse bin;

        /**
         * The Parcelable framework finds this CREATOR by name to rebuild the state through the
         * private Parcel constructor.
         */
        public static final android.os.Parcelable.Creator<SavedState> CREATOR = new android.os.Parcelable.Creator<SavedState>() {
            @Override
            public final CPCardInfoInput.SavedState createFromParcel(Parcel in) {
                return new CPCardInfoInput.SavedState(in);
            }

            @Override
            public final CPCardInfoInput.SavedState[] newArray(int size){
                return new CPCardInfoInput.SavedState[size];
            }

        };

        /**
         * Reads the fields in the order writeToParcel wrote them. Reordering either side shifts
         * every field read after the change.
         */
        private SavedState(Parcel in) {
            super(in);
            idLayoutVisible = in.readInt() != 0;
            bankLogoUrl = in.readString();
            pickerVisible = in.readInt() != 0;
            bin = (BankCardBinResponse) in.readSerializable();
        }

    }

    /**
     * Has no methods; an instance only matters as non-null in the card number focus listener.
     */
    public static interface CardInfoListener{
    }

}
