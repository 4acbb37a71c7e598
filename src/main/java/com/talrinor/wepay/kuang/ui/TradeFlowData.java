/*
 * Holds the state shared by the fragments of one trade flow, handed to them as uiData. Earlier
 * pages write fields that later ones read. For example, ConfirmPayPwdFragment sets payPassword,
 * SetPayPwdFragment compares and sends it, and ProcessResultTimer fills processResult, processType
 * and bankCardIndex.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.maframe.UIData;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.TradeResultInfo;
import com.talrinor.wepay.kuang.model.BankCardBinResponse;
import com.talrinor.wepay.kuang.model.BankCardHolder;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CardHolderInfo;
import com.talrinor.wepay.kuang.model.PayResponse;
import com.talrinor.wepay.kuang.model.SelectMode;

public final class TradeFlowData implements UIData {

	private static final long serialVersionUID = 1L;
	public TradeInfo tradeInfo = null;
	public String cardHolderMobile = null;
	public String backupHolderMobile = null;
	public String bankCardNum = null;
	public BindCardResult processResult = null;
	public CardHolderInfo authInfo = null;
	public BankCardHolder bindInfo = null;
	/**
	 * -1 means no card is chosen. ProcessResultTimer replaces it with the bound card's index, or
	 * with 0 if that index is -1.
	 */
	public int bankCardIndex = -1;
	public PayResponse payResult = null;
	public TradeResultInfo tradeResult = null;
	/**
	 * Cleared each time ConfirmPayPwdFragment creates its view, and set again when a valid code is
	 * submitted there.
	 */
	public String payPassword = null;
	public BankCardBinResponse cardBinInfo;
	public boolean autoNext = true;
	public String bankCardCvv = null;
	public String bankCardValid = null;
	public String processType;
	public String processState = SelectMode.NONE;
	public String startStep = "START";

}
