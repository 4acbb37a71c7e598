/*
 * Checks BankCardUtils' credit, debit and name answers for the long and short type spellings, for
 * null and for a lower-case spelling. It then checks BankCardResponse.isNeedShowBankProtocol,
 * which holds for a credit type on a bank that has a credit agreement URL.
 */
package com.talrinor.wepay.kuang.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Card types come long (CREDIT/DEBIT) or short (CC/DC); the card-info screen rests on them. */
public class BankCardUtilsTest {

    /**
     * Joins the three answers into one string, so each case takes one assertion; for example CC
     * gives "true false 信用卡", and an unknown type gives an empty name, hence the trailing space.
     */
    static String kind(String type) {
        return BankCardUtils.isCreditCard(type) + " " + BankCardUtils.isDebitCard(type) + " "
                + BankCardUtils.getCardTypeName(type);
    }

    @Test
    public void creditAndDebitInBothSpellingsAndTheirNames() {
        assertEquals("true false 信用卡", kind("CREDIT"));
        assertEquals("true false 信用卡", kind("CC"));
        assertEquals("false true 储蓄卡", kind("DEBIT"));
        assertEquals("false true 储蓄卡", kind("DC"));
        assertEquals("false false ", kind(null));
        // Matching is case-sensitive: the lower-case spelling counts as neither credit nor debit.
        assertEquals("false false ", kind("credit"));

        // The bank's own agreement is offered for its credit cards only.
        BankInfo bank = new BankInfo();
        bank.creditCardAgreementUrl = "http://127.0.0.1/agreement";
        BankCardBinResponse card = new BankCardBinResponse();
        card.setBankInfo(bank);
        card.bankCardType = "CC";
        assertEquals(true, card.isNeedShowBankProtocol());
        card.bankCardType = "DEBIT";
        assertEquals(false, card.isNeedShowBankProtocol());
    }
}
