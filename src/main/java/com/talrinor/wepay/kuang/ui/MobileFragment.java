/*
 * Payment screen for a user with bound cards. It shows the trade amount, merchant short name and
 * commodity name, and lets the user pick a card through a BankCardSelectFragment. The pick is
 * stored in the shared TradeFlowData.bankCardIndex, where -1 means none, and the card label is
 * refreshed from it in onViewStateRestored. The action bar's next button calls submit. For a card
 * that needs a CVV or a validity update, submit opens CompleteInfoFragment. Otherwise it calls
 * BankCardSignService.bindSavedCard with an inline handler that moves on to ConfirmFragment or
 * SignFailFragment according to the process code.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.bind.BankCardSignService;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessCodeChecker;
import com.talrinor.wepay.util.AmountFormatter;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPAmountTextView;
import com.talrinor.wepay.widget.CpToast;
import com.talrinor.wepay.widget.KeyboardHelper;
import com.talrinor.wepay.widget.dialog.ConfirmDialog;

public final class MobileFragment extends BaseFragment {
	CPActionBar actionBar = null;
	private TextView bankCardText = null;
	/**
	 * Shared trade state, cast from uiData in onCreateView; every other method assumes that has
	 * already run.
	 */
	TradeFlowData data = null;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		data = (TradeFlowData) uiData;
		AppEnvironment.trackScreen(getString(R.string.wepay_bury_no_fist_select_card), data.processType);
		View view = inflater.inflate(R.layout.wepay_fragment_mobile_jd, container, false);
		KeyboardHelper keyboard = new KeyboardHelper(activity, R.id.keyboard_view);

		actionBar = (CPActionBar) view.findViewById(R.id.bar_title);
		actionBar.setTitleText(TextFormatter.format(getString(R.string.wepay_title_mobile)));
		actionBar.setOperateText(getString(R.string.wepay_title_next));
		actionBar.setOperateVisibility(View.VISIBLE);
		actionBar.setOperateEnabled(true);
		actionBar.playOperateAnimation();
		actionBar.setOperateClickListener(nextClickListener);
		// The keyboard helper is registered as an extra listener on the operate button, alongside
		// nextClickListener.
		actionBar.addOperateListener(keyboard);
		// Closing asks for confirmation; OK finishes the activity, and cancel only dismisses the
		// dialog.
		actionBar.setCloseClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(activity).setOkListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						activity.finish();
					}
				}).setCancelListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
					}
				});
				dialog.setMessage(getString(R.string.wepay_dialog_quite));
				dialog.show();
			}
		});

		CPAmountTextView amountText = (CPAmountTextView) view.findViewById(R.id.txt_amount);
		amountText.setAmount(AmountFormatter.format(data.tradeInfo.tradeAmount));
		TextView recipientText = (TextView) view.findViewById(R.id.txt_recipient);
		// The merchant name replaces the layout text only when non-empty, so an empty or null name
		// leaves the layout default.
		if (!TextUtils.isEmpty(data.processResult.processResDto.merchantShortName)) {
			recipientText.setText(data.processResult.processResDto.merchantShortName);
		}

		TextView commodityText = (TextView) view.findViewById(R.id.txt_commodity);
		commodityText.setText(data.tradeInfo.tradeName);

		bankCardText = (TextView) view.findViewById(R.id.txt_select_bankcard);
		bankCardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				final BankCardSelectFragment selectFragment = new BankCardSelectFragment();
				selectFragment.clearAddNewFlag();
				selectFragment.setOnCardSelectListener(new BankCardSelectFragment.OnCardSelectListener() {
					@Override
					public final void onCardSelected(int index) {
						// Leaves the rotate fragment first, then stores the index; the label is
						// refreshed from data.bankCardIndex in onViewStateRestored.
						activity.backRotateFragment(false);
						data.bankCardIndex = index;
					}
				});

				activity.startRotateFragment(true, selectFragment);
			}
		});
		return view;
	}

	final private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			submit();		//既有的银行卡
		}
	};

	@Override
	public final void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Skips the label when no card is chosen or the card list is empty; the stored index is
		// used directly as the list position.
		if (data.bankCardIndex != -1 && !CollectionUtils.isEmpty(data.processResult.userBindBankCardResDtoList)) {
			BankCardInfo bankCardInfo = data.processResult.userBindBankCardResDtoList.get(data.bankCardIndex);
			bankCardText.setText(bankCardInfo.getCardInfoString());
		}
	}
	@Override
	public final void onResume() {
		super.onResume();
	}
	public final void submit() {
		// With no card chosen, pressing next does nothing.
		if (data.bankCardIndex == -1) {
			return;
		}
		
		if (!CollectionUtils.isEmpty(data.processResult.userBindBankCardResDtoList)) {
			BankCardInfo bankCard = data.processResult.userBindBankCardResDtoList.get(data.bankCardIndex);
			// A card missing its CVV or needing a new validity date goes to CompleteInfoFragment
			// with its index and "start" instead of being signed directly.
			if (bankCard.needCompleteCVV || bankCard.needUpdateValid) {
				final CompleteInfoFragment frag = new CompleteInfoFragment(data.bankCardIndex, "start");
				activity.startDialogFragment(frag);
			} else {
				BankCardSignService service = new BankCardSignService(activity);
				service.bindSavedCard(data.cardHolderMobile, null, null, bankCard, data.tradeInfo, false, 
				 new ResultHandler<BindCardResult>() {
						
						@Override
						protected final boolean onStart() {
							if (!activity.checkNetWork()) {
								activity.dismissProgress();
								return false;
							}
							// Disables next while the request runs so the card cannot be submitted
							// twice; onFinish re-enables it on every outcome that reaches it.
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
						protected final void onSuccess(BindCardResult result, String requestId) {
							// The response can arrive after the fragment is detached, and then
							// getView and the shared state must not be touched.
							if (!isAdded()) {
								return;
							}

							if (result == null || result.processResDto == null) {
								return;
							}

							if (ProcessCodeChecker.isPayPwdConfirm(result.processResDto.processCode) || ProcessCodeChecker.isSmsConfirm(result.processResDto.processCode))
							{
								// Unlike BindCardSignHandler, the card index is already in data,
								// so only the result, state, bind info and autoNext flag are
								// updated before moving forward with startFragment.
								data.processResult.update(result, true);
								data.processState = "signByBindBankCard";
								data.bindInfo = new BankCardHolder();
								data.autoNext = true;

								activity.startFragment(new ConfirmFragment());
							}
							// 签约失败 sign_failed
							else if (ProcessCodeChecker.isSignFail(result.processResDto.processCode)) {
								data.processResult.processResDto.signFailMessage = result.processResDto.signFailMessage;
								activity.startFadeInOutFragment(new SignFailFragment());
							}
						}

						@Override
						protected final void onFailure(int err, String errMsg) {
							// A failed request only shows a toast; the chosen card and the next
							// button stay as they were.
							CpToast.makeTextNearView(errMsg, getView()).show();
						}
					});
			}
		}
	}
}
