/*
 * Collects the details needed to bind a new bank card. The user first picks a bank and card type
 * from a wheel, then fills in expiry, CVV2, holder name, ID number and phone in rows that are
 * shown according to the card type. Everything reads and writes the shared TradeFlowData taken
 * from uiData: the chosen card in cardBinInfo, the entered details in authInfo, and the phone in
 * cardHolderMobile. onCreateView wires the views, and onViewStateRestored then picks the starting
 * mode. submit() checks the fields in a fixed order and hands authInfo to BankCardSignService. Its
 * callback then opens the confirm screen or the sign-failure screen.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.util.InputUtils;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardUtils;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CardHolderInfo;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.image.CPImageView;
import com.talrinor.wepay.widget.input.CPCVVInput;
import com.talrinor.wepay.widget.input.CPEditText;
import com.talrinor.wepay.widget.input.CPIdcardInput;
import com.talrinor.wepay.widget.input.CPMobileInput;
import com.talrinor.wepay.widget.input.CPValidInput;
import com.talrinor.wepay.widget.picker.BankCardPicker;

/**
 * 绑定银行卡填写界面
 */
public final class CardInfoFragment extends BaseFragment {

	/**
	 * Header row for the chosen bank. Clicking it toggles between the picker and the holder
	 * fields, and its arrow image points up while the picker is open.
	 */
	private RelativeLayout bankCardLayout;
	private CPImageView bankLogo;
	private TextView bankNameText;
	private TextView bankCardTypeText;
	private ImageView arrowImage;

	/**
	 * Each input group below pairs a container, a title that focusChangeListener recolors, and the
	 * input. The container's visibility decides whether isInputComplete, focusFirstInvalid and
	 * submit consider that input at all.
	 */
	private LinearLayout validLayout;
	private TextView validTitle;
	private CPValidInput validInput;

	private LinearLayout cvv2Layout;
	private TextView cvv2Title;
	private CPCVVInput cvv2Input;

	private LinearLayout idCardLayout;
	private TextView idCardTitle;
	private CPIdcardInput idCardInput;

	private LinearLayout cardHolderLayout;
	private TextView cardHolderTitle;
	private CPEditText cardHolderInput;

	private LinearLayout mobileLayout;
	private TextView mobileTitle;
	private CPMobileInput mobileInput;

	private TextView talrinorAgreementText;
	private TextView bankAgreementText;

	/**
	 * Wheel of supported banks. It is visible only in picker mode, and in that mode
	 * holderInfoLayout is hidden.
	 */
	private BankCardPicker bankCardPicker;
	
	private CPActionBar actionBar = null;

	/**
	 * Trade state shared with the other fragments of the flow. It is assigned from uiData in
	 * onCreateView, and every other method dereferences it.
	 */
	private TradeFlowData cardInfo = null;

	/**
	 * holderInfoLayout holds all the holder rows and is hidden while the picker shows.
	 * validCvvLayout wraps the expiry and CVV2 rows, so it can be hidden when both of them are
	 * gone.
	 */
	private ViewGroup holderInfoLayout;
   	private ViewGroup validCvvLayout;

   	/**
   	 * Shared by both agreement links and told apart by view id. The platform link opens a web page
   	 * at AppEnvironment.agreementUrl, and the bank link opens an agreement chooser.
   	 */
   	private OnClickListener agreementClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txt_agreement_talrinor) {
				// 打开网银协议
				SpannableString title = TextFormatter
						.format(getString(R.string.wepay_title_agreement));
				WebViewFragment fragment = new WebViewFragment(title,
						AppEnvironment.agreementUrl, true);
				activity.startRotateFragment(true, fragment);
			} else if (v.getId() == R.id.txt_agreement_bank) {
				// 打开银行协议
				if (cardInfo.cardBinInfo != null) {
					AgreementSelectFragment agreementSelectFragment = new AgreementSelectFragment();
					activity.startRotateFragment(true, agreementSelectFragment);
				}
			}
		}
	};

	/**
	 * Shared by all five inputs. The InputTag stored on each input tells the listener which title
	 * to highlight when that input gains focus.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				InputTag tag = (InputTag) v.getTag();
				TextView title = tag.titleView;
				if (title != null) {
					title.setTextColor(getResources().getColor(
							R.color.wepay_txt_title_focused));
				}
			} else {
				// Losing focus resets all five titles, not just this input's own title. A title
				// stays highlighted only while some input holds focus.
				validTitle.setTextColor(getResources().getColor(
						R.color.wepay_txt_title_default));
				cvv2Title.setTextColor(getResources().getColor(
						R.color.wepay_txt_title_default));
				cardHolderTitle.setTextColor(getResources().getColor(
						R.color.wepay_txt_title_default));
				idCardTitle.setTextColor(getResources().getColor(
						R.color.wepay_txt_title_default));
				mobileTitle.setTextColor(getResources().getColor(
						R.color.wepay_txt_title_default));
			}
		}
	};

   	/**
   	 * Only afterTextChanged does any work. It turns the Next button on once every visible field
   	 * has text.
   	 */
   	private TextWatcher inputTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
   		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Once Next is enabled this watcher never disables it again. It returns early so the
			// animation is not replayed on every keystroke. showBankPicker and the request's
			// onStart are the places that switch it off.
			if (actionBar.isOperateEnabled()) {
				return;
			}
			
			if (!isInputComplete()) {
				return;
			}
			
			actionBar.setOperateEnabled(true);
		   	actionBar.playOperateAnimation();
		}
   		
   	};
   	
	private OnClickListener submitClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			submit();
		}
	};
   	
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// uiData must be a TradeFlowData whose processResult is already filled. The picker list
		// and the prefill values in showBankInfo are both read from it.
		cardInfo = (TradeFlowData) this.uiData;

		String name = getString(R.string.wepay_bury_cardinfo);
		AppEnvironment.trackScreen(name, cardInfo.processType);
		
		View root = inflater.inflate(R.layout.wepay_fragment_cardinfo_new, container, false);

		KeyboardHelper keyboardHelper = new KeyboardHelper(activity, R.id.keyboard_view);

		actionBar = (CPActionBar) root.findViewById(R.id.bar_title);
		actionBar.setTitleText(getString(R.string.wepay_title_cardinfo));
		actionBar.setOperateText(getString(R.string.wepay_title_next));
		actionBar.setOperateVisibility(View.VISIBLE);
		// Next starts disabled. afterTextChanged or showCardFields enable it once isInputComplete
		// holds.
		actionBar.setOperateEnabled(false);
		actionBar.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.backToFragment();
				// Clearing authInfo after going back means a later visit to this screen builds a
				// fresh CardHolderInfo instead of reusing old entries.
				cardInfo.authInfo = null;
			}
		});
		actionBar.setOperateClickListener(submitClickListener);
		actionBar.addOperateListener(keyboardHelper);

		// 银行卡布局
		bankCardLayout = (RelativeLayout) root.findViewById(R.id.layout_bankcard);
		// showBankPicker disables this row and showCardFields re-enables it. The row therefore
		// acts mainly as the way back into the picker from field mode.
		bankCardLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bankCardPicker.getVisibility() == View.VISIBLE) {
					showCardFields();
				} else {
					showBankPicker();
				}
			}
		});
		bankLogo = (CPImageView) root.findViewById(R.id.img_bank_logo);

		// 银行卡选择器
		bankCardPicker = (BankCardPicker) root.findViewById(R.id.layout_picker);
		// The picker offers only the banks listed in processResult.supportBankInfoResDtoList.
		bankCardPicker.setBankList(cardInfo.processResult.supportBankInfoResDtoList);
		// Fires while the wheel moves. The bank name and type text follow the wheel, but only
		// after a card has been chosen once; before that the hint text stays.
		bankCardPicker.setonBankCardChangeListener(new BankCardPicker.OnBankCardChangeListener() {
			@Override
			public void onBankCardChanged(BankCardBinResponse bankCard) {
				if (cardInfo.cardBinInfo != null) {
					bankNameText.setText(bankCard.getBankName());
					bankCardTypeText.setText(bankCard.getCardTypeName());

					bankNameText.setTextColor(getResources().getColor(R.color.wepay_txt_main));
					bankCardTypeText.setTextColor(getResources().getColor(R.color.wepay_txt_main));
				}
			}
		});

		// Fires when the user confirms a wheel entry. The entry is mapped through
		// processResult.getCardBinInfo, and only a non-null result switches to the holder fields.
		bankCardPicker.setOnBankCardSelectListener(new BankCardPicker.OnBankCardSelectListener() {
			@Override
			public void onBankCardSelected(BankCardBinResponse bankCard) {
				cardInfo.cardBinInfo = bankCard;
				// The first assignment is overwritten at once, so cardBinInfo ends up holding
				// whatever getCardBinInfo returns, which may be null. When it is null, authInfo is
				// left untouched and the picker stays open.
				cardInfo.cardBinInfo = cardInfo.processResult.getCardBinInfo(bankCard); // success
																						// or
																						// null

				if (cardInfo.cardBinInfo != null) {
					// Holder info created here is reused by submit(), which fills in the entered
					// values on top of these bank fields.
					if (cardInfo.authInfo == null) {
						cardInfo.authInfo = new CardHolderInfo();
					}

					cardInfo.authInfo.bankName = cardInfo.cardBinInfo.getBankName();
					cardInfo.authInfo.bankCodeEn = cardInfo.cardBinInfo.bankCodeEn;
					cardInfo.authInfo.bankCardType = cardInfo.cardBinInfo.bankCardType;

					showCardFields();
				}
			}
		});

		bankNameText = (TextView) root.findViewById(R.id.txt_bank);
		bankCardTypeText = (TextView) root.findViewById(R.id.txt_bankcard_type);
		arrowImage = (ImageView) root.findViewById(R.id.img_arrow);

		// Every row below sits inside this container, so showBankPicker hides them all at once.
		holderInfoLayout = (ViewGroup) root.findViewById(R.id.layout_holder_info);

		// 有效期布局
		validLayout = (LinearLayout) root.findViewById(R.id.layout_valid);
		validTitle = (TextView) root.findViewById(R.id.txt_valid_title);
		validInput = (CPValidInput) root.findViewById(R.id.input_valid);
		validInput.setBoldText(true);

		// One InputTag per input links it to its title for focus coloring, together with the id of
		// its format-error string.
		InputTag tag = new InputTag();
		tag.titleView = validTitle;
		tag.errorMessageRes = R.string.wepay_verify_valid;
		validInput.setTag(tag);
		validInput.addFocusChangeListener(focusChangeListener);
		validInput.addTextChangedListener(inputTextWatcher);
		// The expiry, CVV2, ID card and mobile inputs are bound to keyboardHelper. The holder name
		// is not; focusFirstInvalid opens a keyboard for it through InputUtils instead.
		keyboardHelper.bindEditText(validInput, 1);

		// CVV2布局
		cvv2Layout = (LinearLayout) root.findViewById(R.id.layout_cvv2);
		cvv2Title = (TextView) root.findViewById(R.id.txt_cvv2_title);
		cvv2Input = (CPCVVInput) root.findViewById(R.id.input_cvv2);
		cvv2Input.setBoldText(true);

		tag = new InputTag();
		tag.titleView = cvv2Title;
		tag.errorMessageRes = R.string.wepay_verify_cvv2;
		cvv2Input.setTag(tag);
		cvv2Input.addFocusChangeListener(focusChangeListener);
		cvv2Input.addTextChangedListener(inputTextWatcher);
		keyboardHelper.bindEditText(cvv2Input, 1);
		
		validCvvLayout = (ViewGroup) root.findViewById(R.id.layout_valid_cvv);

		// 姓名布局
		cardHolderLayout = (LinearLayout) root.findViewById(R.id.layout_card_holder_name);
		cardHolderTitle = (TextView) root.findViewById(R.id.txt_card_holder_name_title);
		cardHolderInput = (CPEditText) root.findViewById(R.id.input_card_holder_name);

		tag = new InputTag();
		tag.titleView = cardHolderTitle;
		// The name field only gets an emptiness check in submit(), so its tag carries -1 rather
		// than a message resource.
		tag.errorMessageRes = -1;
		cardHolderInput.setTag(tag);
		cardHolderInput.addFocusChangeListener(focusChangeListener);
		cardHolderInput.addTextChangedListener(inputTextWatcher);

		// 身份证布局
		idCardLayout = (LinearLayout) root.findViewById(R.id.layout_id_card);
		idCardTitle = (TextView) root.findViewById(R.id.txt_id_card_title);
		idCardInput = (CPIdcardInput) root.findViewById(R.id.input_id_card);
		idCardInput.setBoldText(true);

		tag = new InputTag();
		tag.titleView = idCardTitle;
		tag.errorMessageRes = R.string.wepay_verify_idcard;
		idCardInput.setTag(tag);
		idCardInput.addFocusChangeListener(focusChangeListener);
		idCardInput.addTextChangedListener(inputTextWatcher);
		keyboardHelper.bindEditText(idCardInput, 0);

		// 手机号布局
		mobileLayout = (LinearLayout) root.findViewById(R.id.layout_mobile);
		mobileTitle = (TextView) root.findViewById(R.id.txt_mobile_title);
		mobileInput = (CPMobileInput) root.findViewById(R.id.input_mobile);
		mobileInput.setBoldText(true);

		tag = new InputTag();
		tag.titleView = mobileTitle;
		tag.errorMessageRes = R.string.wepay_verify_mobile;
		mobileInput.setTag(tag);
		mobileInput.addFocusChangeListener(focusChangeListener);
		mobileInput.addTextChangedListener(inputTextWatcher);
		keyboardHelper.bindEditText(mobileInput, 1);

		// 协议
		talrinorAgreementText = (TextView) root.findViewById(R.id.txt_agreement_talrinor);
		// The platform agreement text is set once here. The bank agreement text is set in
		// showCardFields, and only when the chosen card asks for it.
		talrinorAgreementText.setText(TextFormatter.format(getString(R.string.wepay_content_agreement)));
		talrinorAgreementText.setOnClickListener(agreementClickListener);

		bankAgreementText = (TextView) root.findViewById(R.id.txt_agreement_bank);
		bankAgreementText.setOnClickListener(agreementClickListener);

		return root;
	}

	/**
	 * The saved cardBinInfo decides the mode after a rebuild. This guard also keeps
	 * showCardFields, which needs a non-null card, from running without one.
	 */
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (cardInfo.cardBinInfo != null) {
			showCardFields();
		} else {
			showBankPicker();
		}
	}

	/**
	 * Fills the bank row from cardBinInfo, or resets it to the hint and the default logo when no
	 * card is chosen. It then prefills holder fields that are still empty.
	 */
	private void showBankInfo() {
		if (cardInfo.cardBinInfo != null) {
			bankNameText.setText(cardInfo.cardBinInfo.getBankName());
			bankCardTypeText.setText(cardInfo.cardBinInfo.getCardTypeName());

			bankNameText.setTextColor(getResources().getColor(R.color.wepay_txt_main));
			bankCardTypeText.setTextColor(getResources().getColor(R.color.wepay_txt_main));
			
			bankLogo.setImageUrl(cardInfo.cardBinInfo.getBankLogo(), R.drawable.wepay_bank);
		} else {
			bankNameText.setText(getString(R.string.wepay_picker_bank));
			bankNameText.setTextColor(getResources().getColor(R.color.wepay_txt_hint));
			bankCardTypeText.setText("");

			bankLogo.setImageUrl(null, R.drawable.wepay_bank);
		}

		// Prefill happens only when the field is empty. Repeated calls from showBankPicker and
		// showCardFields therefore never overwrite what the user typed.
		if (!TextUtils.isEmpty(cardInfo.processResult.processResDto.securityCardHolderName) && TextUtils.isEmpty(cardHolderInput.getText())) {
			cardHolderInput.setText(cardInfo.processResult.processResDto.securityCardHolderName);
		}

		if (!TextUtils.isEmpty(cardInfo.processResult.processResDto.securityCardHolderIdCard) && TextUtils.isEmpty(idCardInput.getIdNum())) {
			idCardInput.setText(cardInfo.processResult.processResDto.securityCardHolderIdCard);
			idCardInput.setBoldText(true);
		}

		// The mobile field starts from cardHolderMobile, which submit() overwrites with the entered phone
		// number.
		if (TextUtils.isEmpty(mobileInput.getMobile())) {
			mobileInput.setText(cardInfo.cardHolderMobile);
			mobileInput.setBoldText(true);
		}
	}

	/**
	 * Switches to picker mode. The holder rows are hidden and Next is disabled until
	 * showCardFields runs again.
	 */
	private void showBankPicker() {
		bankCardPicker.setVisibility(View.VISIBLE);
		holderInfoLayout.setVisibility(View.GONE);
		
		actionBar.setOperateEnabled(false);
		if (cardInfo.cardBinInfo != null) {
			// Starts the wheel on the card already chosen, so reopening the picker does not jump
			// to the first bank.
			bankCardPicker.setDefaultWheelPosition(cardInfo.cardBinInfo);
		}

		arrowImage.setImageResource(R.drawable.wepay_ic_uparrow);
		bankCardLayout.setEnabled(false);
		bankCardPicker.show();
		showBankInfo();
	}

	/**
	 * Switches to field mode. It closes the picker, chooses which rows and which agreement to show
	 * for the chosen card, refreshes the bank row, moves focus, and enables Next if every visible
	 * field already has text.
	 */
	private void showCardFields() {
		bankCardPicker.hide();
		holderInfoLayout.setVisibility(View.VISIBLE);

		bankCardLayout.setEnabled(true);
		arrowImage.setImageResource(R.drawable.wepay_ic_downarrow);

		// Requires cardBinInfo to be non-null, because bankCardType is read before the null check
		// further down. A type that is neither credit nor debit leaves the visibility of the
		// expiry and CVV2 rows unchanged.
		if (BankCardUtils.isCreditCard(cardInfo.cardBinInfo.bankCardType)) { // 信用卡
			if (cardInfo.cardBinInfo.getCreditValid()) {
				validLayout.setVisibility(View.VISIBLE);
			} else {
				validLayout.setVisibility(View.GONE);
			}

			if (cardInfo.cardBinInfo.getCreditCVV()) {
				cvv2Layout.setVisibility(View.VISIBLE);
			} else {
				cvv2Layout.setVisibility(View.GONE);
			}
			
			// Example: a credit card with getCreditValid() true and getCreditCVV() false shows the
			// expiry row, hides the CVV2 row, and keeps the wrapper visible.
			if (validLayout.getVisibility() == View.GONE
					&& cvv2Layout.getVisibility() == View.GONE) {
				validCvvLayout.setVisibility(View.GONE);
			} else {
				validCvvLayout.setVisibility(View.VISIBLE);
			}

			idCardLayout.setVisibility(View.VISIBLE);
		} else if (BankCardUtils.isDebitCard(cardInfo.cardBinInfo.bankCardType)) { // 借记卡
			validLayout.setVisibility(View.GONE);
			cvv2Layout.setVisibility(View.GONE);
			validCvvLayout.setVisibility(View.GONE);
			
			idCardLayout.setVisibility(View.VISIBLE);
		}

		if (cardInfo.cardBinInfo != null) {
			// The card decides which single agreement link is shown: the bank's own protocol or
			// the platform agreement.
			if (cardInfo.cardBinInfo.isNeedShowBankProtocol()) {
				bankAgreementText.setVisibility(View.VISIBLE);
				talrinorAgreementText.setVisibility(View.GONE);

				bankAgreementText.setText(getString(R.string.wepay_content_agreement_bank));
			} else {
				talrinorAgreementText.setOnClickListener(agreementClickListener);
				talrinorAgreementText.setVisibility(View.VISIBLE);
				bankAgreementText.setVisibility(View.GONE);
			}

		}

		showBankInfo();

		focusFirstInvalid();
		// Next is only turned on here, never off. In picker mode showBankPicker has already
		// disabled it.
		if (isInputComplete()) {
			actionBar.setOperateEnabled(true);
		}
	}
	
	/**
	 * Focuses the first visible field that fails its check, in this order: expiry, CVV2, holder
	 * name, ID card, mobile. The name field is checked for emptiness only, and by the input's own
	 * visibility rather than its row's.
	 */
	private void focusFirstInvalid() {
		if (validLayout.getVisibility() == View.VISIBLE && !validInput.isValid()) {
			validInput.requestFocus();
		} else if (cvv2Layout.getVisibility() == View.VISIBLE && !cvv2Input.isValid()) {
			cvv2Input.requestFocus();
		} else if (cardHolderInput.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(cardHolderInput.getText())) {
			cardHolderInput.requestFocus();
			// The keyboard for the name field is shown 300 ms after the focus request rather than
			// at once.
			cardHolderInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputUtils.showKeyboard(cardHolderInput);
				}
			}, 300);
		} else if (idCardLayout.getVisibility() == View.VISIBLE && !idCardInput.isValid()) {
			idCardInput.requestFocus();
		} else if (mobileLayout.getVisibility() == View.VISIBLE && !mobileInput.isValid()) {
			mobileInput.requestFocus();
		}
	}

	/**
	 * Checks only that each visible field is non-empty. Format is checked by isValid() in submit().
	 */
	private boolean isInputComplete() {
		// Example: for a debit card the expiry and CVV2 rows are gone, so only the name, ID card
		// and mobile fields must be non-empty.
		if (validLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(validInput.getText())) {
				return false;
			}
		}
		
		if (cvv2Layout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(cvv2Input.getText())) {
				return false;
			}
		}

		if (cardHolderLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(cardHolderInput.getText())) {
				return false;
			}
		}

		if (idCardLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(idCardInput.getText())) {
				return false;
			}
		}

		if (mobileLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(mobileInput.getText())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Clears the warning state on all five inputs. submit() calls it before marking a single
	 * field, so at most one field shows a warning at a time.
	 */
	private void clearInputErrors() {
		validInput.clearWarning();
		cvv2Input.clearWarning();
		cardHolderInput.clearWarning();
		idCardInput.clearWarning();
		mobileInput.clearWarning();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Focus is recomputed whenever the fragment resumes, including on a return from a screen
		// opened on top of it.
		focusFirstInvalid();
	}
	
	/**
	 * The focus-change listener reads the title from this tag. errorMessageRes stores the string
	 * id given to each input in onCreateView.
	 */
	class InputTag {
		TextView titleView;
		int errorMessageRes;
	}

	/**
	 * Validates the visible fields, then sends the bind request. The checks stop at the first
	 * failure, so the user sees only one toast at a time.
	 */
	public final void submit() {
		/* 本地校验各个输入框 —— Begin */

		boolean check = true;

		// Order of checks: expiry, CVV2, ID card, mobile, then holder name. Each later check runs
		// only while check is still true.
		if (validLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(validInput.getText())) {
				CpToast.makeTextNearView(
						getString(R.string.wepay_verify_valid_void), getView())
						.show();
				check = false;
			} else if (!validInput.isValid()) {
				validInput.isWarning();
				CpToast.makeTextNearView(
						getString(R.string.wepay_verify_valid), getView())
						.show();
				// A format error clears every warning first and then marks only the failing input.
				// An empty field gets a toast but no warning mark.
				clearInputErrors();
				validInput.setWarning();
				check = false;
			}
		}

		if (check) {
			if (cvv2Layout.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(cvv2Input.getText())) {
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_cvv2_void),
							getView()).show();
					check = false;
				} else if (!cvv2Input.isValid()) {
					cvv2Input.isWarning();
					CpToast.makeTextNearView(getString(R.string.wepay_verify_cvv2),
							getView()).show();
					clearInputErrors();
					cvv2Input.setWarning();
					check = false;
				}
			}
		}

		if (check) {
			if (idCardLayout.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(idCardInput.getText())) {
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_idcard_void),
							getView()).show();
					check = false;
				} else if (!TextUtils.isEmpty(idCardInput.getText())
						&& !idCardInput.isValid()) {
					idCardInput.isWarning();
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_idcard), getView())
							.show();
					clearInputErrors();
					idCardInput.setWarning();
					check = false;
				}
			}
		}

		if (check) {
			if (mobileLayout.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(mobileInput.getText())) {
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_mobile_void),
							getView()).show();
					check = false;
				} else if (!mobileInput.isValid()) {
					mobileInput.isWarning();
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_mobile),
							getView()).show();
					clearInputErrors();
					mobileInput.setWarning();
					check = false;
				}
			}
		}

		// The name is checked last, and only for emptiness; it has no format rule here.
		if (check) {
			if (cardHolderLayout.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(cardHolderInput.getText())) {
					CpToast.makeTextNearView(
							getString(R.string.wepay_verify_cardholder_void),
							getView()).show();
					check = false;
				}
			}
		}

		if (!check) {
			// Focus goes to whatever focusFirstInvalid finds, using its own order, and nothing is
			// sent.
			focusFirstInvalid();
			return;
		}

		/* 本地校验各个输入框 —— End */

		if (cardInfo.authInfo == null) {
			cardInfo.authInfo = new CardHolderInfo();
		}

		// This repeats the bank fields set in the picker callback, so authInfo is complete even if
		// it was created just above.
		if (cardInfo.cardBinInfo != null) {
			cardInfo.authInfo.bankName = cardInfo.cardBinInfo.getBankName();
			cardInfo.authInfo.bankCodeEn = cardInfo.cardBinInfo.bankCodeEn;
			cardInfo.authInfo.bankCardType = cardInfo.cardBinInfo.bankCardType;
		}
		cardInfo.authInfo.bankCardNum = cardInfo.bankCardNum;
		// Expiry and CVV2 values are read even when their rows are hidden, so whatever those
		// inputs hold goes into authInfo.
		cardInfo.authInfo.validYear = validInput.getValidYear();
		cardInfo.authInfo.validMonth = validInput.getValidMonth();
		cardInfo.authInfo.valid = validInput.getValid();
		cardInfo.authInfo.cvv = cvv2Input.getCVV();
		cardInfo.authInfo.idCard = idCardInput.getIdNum();
		cardInfo.authInfo.userName = cardHolderInput.getText().toString();
		// The phone number is read back into the mobile field by showBankInfo and passed as the
		// first argument to the sign service.
		cardInfo.cardHolderMobile = mobileInput.getMobile();
		
		// The request result comes back through the ResultHandler below, which switches screens or
		// shows an error.
		BankCardSignService cardService = new BankCardSignService(activity);
		cardService.bindNewCard(cardInfo.cardHolderMobile, // 手机号
				cardInfo.backupHolderMobile,
				cardInfo.tradeInfo,
				cardInfo.authInfo, // 用户输入信息
				false,
				cardInfo.startStep,
				new ResultHandler<BindCardResult>() {

					@Override
					protected final boolean onStart() {

						// Without a network the request is cancelled by returning false, and Next
						// is left as it was.
						if (!activity.checkNetWork()) {
							activity.dismissProgress();
							return false;
						}

						// Next is disabled for the length of the request so that it cannot be sent
						// twice.
						actionBar.setOperateEnabled(false);
						activity.showNetProgress(null, getView());
						return true;
					}

					@Override
					protected final void onFinish() {
						actionBar.setOperateEnabled(true);
						activity.dismissProgress();
					}

					@Override
					protected final void onSuccess(BindCardResult responseInfo,
							String message) {
						// The response may arrive after the user has left this screen. Touching
						// views or starting fragments then would act on a detached fragment.
						if (!isAdded()) {
							// fragment is detached
							return;
						}


						if (responseInfo == null
								|| responseInfo.processResDto == null) {
							return;
						}

						// A process code asking for a pay password or an SMS confirmation moves
						// the flow to ConfirmFragment with fresh bind info and autoNext set. A
						// sign failure copies the message and opens SignFailFragment. Any other
						// code leaves the screen unchanged.
						if (ProcessCodeChecker.isPayPwdConfirm(responseInfo.processResDto.processCode)
								|| ProcessCodeChecker.isSmsConfirm(responseInfo.processResDto.processCode)) {
							cardInfo.processResult.update(responseInfo, false);
							cardInfo.processState = "signByNewBankCard";
							cardInfo.bindInfo = new BankCardHolder();
							cardInfo.autoNext = true;
							activity.startFragment(new ConfirmFragment());
						} else if (ProcessCodeChecker.isSignFail(responseInfo.processResDto.processCode)) {
							cardInfo.processResult.processResDto.signFailMessage = responseInfo.processResDto.signFailMessage;
							activity.startFadeInOutFragment(new SignFailFragment());
						}
					}

					@Override
					protected final void onFailure(int code,
							String message) {

						// On failure the server's message is shown near the view and the Next
						// button is made visible again.
						actionBar.showOperateButton();
						CpToast.makeTextNearView(message, getView())
								.show();
					}
				});
	}
}
