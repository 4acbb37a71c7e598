/*
 * Builds a kept BindCardResult that holds a process code, a merchant name, a card list and a bank
 * list. It then merges three replies into it through update and checks, after each merge, which
 * fields were replaced and which survived. The second argument of update decides the card list:
 * with true the kept list stays when the reply has none, with false the reply's list is taken even
 * when it is null. A null or empty merchant name in a reply leaves the old name in place, a
 * non-empty one replaces it. The bank list and the card bin survive any reply that lacks them.
 */
package com.talrinor.wepay.kuang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BindCardResult.update: how the flow merges each later reply into the one it keeps. */
@RunWith(RobolectricTestRunner.class)
public class BindCardResultTest {

    /**
     * Builds a reply that holds only a ProcessResDto with the given code and merchant name; its
     * lists and card bin stay null.
     */
    private static BindCardResult reply(String code, String merchant) {
        BindCardResult result = new BindCardResult();
        result.processResDto = new ProcessResDto();
        result.processResDto.processCode = code;
        result.processResDto.merchantShortName = merchant;
        return result;
    }

    @Test
    public void updateTakesTheNextStepAndKeepsWhatTheReplyLacks() {
        BindCardResult kept = reply("selectBankCard", "示例商户");
        List<BankCardInfo> cards = Arrays.asList(new BankCardInfo());
        List<BankInfo> banks = Arrays.asList(new BankInfo());
        kept.userBindBankCardResDtoList = cards;
        kept.supportBankInfoResDtoList = banks;

        // A saved-card sign reply: no cards, banks or merchant name of its own.
        BindCardResult sign = reply("smsPayConfirm", null);
        // The kept result takes the reply's ProcessResDto object itself, and the old merchant name
        // is copied into it because the reply had none.
        kept.update(sign, true);
        assertSame(sign.processResDto, kept.processResDto);
        assertEquals("示例商户", kept.processResDto.merchantShortName);
        assertSame(cards, kept.userBindBankCardResDtoList);
        assertSame(banks, kept.supportBankInfoResDtoList);

        // A new-card reply takes its own (here no) card list and its card bin.
        BindCardResult presign = reply("inputBankCardInfo", "");
        presign.bankCardBinResDto = new BankCardBinResponse();
        // With false the card list follows the reply, so its null clears the kept list; the null
        // bank list and the empty merchant name do not replace the old values.
        kept.update(presign, false);
        assertEquals("inputBankCardInfo", kept.processResDto.processCode);
        assertEquals("示例商户", kept.processResDto.merchantShortName);
        assertNull(kept.userBindBankCardResDtoList);
        assertSame(presign.bankCardBinResDto, kept.bankCardBinResDto);
        assertSame(banks, kept.supportBankInfoResDtoList);

        // What the reply does carry replaces the old.
        BindCardResult full = reply("smsPayConfirm", "新商户");
        full.userBindBankCardResDtoList = cards;
        full.supportBankInfoResDtoList = Arrays.asList(new BankInfo());
        kept.update(full, false);
        assertEquals("新商户", kept.processResDto.merchantShortName);
        assertSame(cards, kept.userBindBankCardResDtoList);
        assertSame(full.supportBankInfoResDtoList, kept.supportBankInfoResDtoList);
        // The card bin from the presign reply is kept because this reply carries none, even with
        // false.
        assertSame(presign.bankCardBinResDto, kept.bankCardBinResDto);
    }
}
