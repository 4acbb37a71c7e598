/*
 * Calls BankCardSignService.dispatchBindRequest in test mode, where replies come from the SDK's
 * mock, and records through a ResultNotifier what it is told. Six calls, each lacking one
 * precondition, must leave the record empty. Then each of the three signing kinds must report
 * start, followed by a reply naming the card that kind should send.
 */
package com.talrinor.wepay.kuang.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.example.HostRun;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.CardHolderInfo;
import com.talrinor.wepay.kuang.ui.TradeFlowData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS button's request: dispatchBindRequest repeats the sign request of the current kind of signing. */
@RunWith(RobolectricTestRunner.class)
public class DispatchBindRequestTest {
    /**
     * Shared by the notifier's callbacks and read by the checks; expect clears it before each
     * case.
     */
    final List<String> seen = new ArrayList<>();
    final ResultNotifier<BindCardResult> recorder = new ResultNotifier<BindCardResult>() {
        public boolean notifyStart() {
            seen.add("start");
            return true;
        }

        public void notifySuccess(BindCardResult result, String message) {
            seen.add(result.processResDto.bankCardMessage);
        }

        public void notifyFailure(int code, String message) {
            seen.add("failure " + message);
        }
    };

    @Test
    public void sendsTheSignRequestOfTheKindOfSigningOrNothing() {
        AppEnvironment.initEnvironment(RuntimeEnvironment.getApplication());
        AppEnvironment.testMode = true;
        BankCardSignService service = new BankCardSignService(RuntimeEnvironment.getApplication());
        TradeInfo trade = new TradeInfo();
        TradeFlowData flow = new TradeFlowData();
        flow.cardHolderMobile = "13800000000";
        flow.bankCardNum = "6222000011112222";
        CardHolderInfo newCard = new CardHolderInfo();
        newCard.bankCardNum = "6222000033334444";
        BankCardInfo saved = new BankCardInfo();
        saved.bankCardId = "7";

        // Nothing is sent and nothing called back: no trade, no or an unknown kind, a presign without
        // the typed card number, a new-card sign without the new card, a saved-card sign without the card.
        service.dispatchBindRequest(flow, saved, newCard, trade, recorder);
        // The call above ran with no processState assigned on this flow; the next call uses an
        // empty kind.
        flow.processState = "";
        service.dispatchBindRequest(flow, saved, newCard, trade, recorder);
        flow.processState = "PRESIGN";
        // PRESIGN with every other input present but the trade null.
        service.dispatchBindRequest(flow, saved, newCard, null, recorder);
        flow.bankCardNum = "";
        // PRESIGN with the typed card number empty.
        service.dispatchBindRequest(flow, null, null, trade, recorder);
        // Restored because the PRESIGN case in expect needs the typed number.
        flow.bankCardNum = "6222000011112222";
        flow.processState = "signByNewBankCard";
        service.dispatchBindRequest(flow, saved, null, trade, recorder);
        flow.processState = "signByBindBankCard";
        service.dispatchBindRequest(flow, null, newCard, trade, recorder);
        // Checked straight away; the list is printed in the message if anything was recorded.
        assertTrue(seen.toString(), seen.isEmpty());

        // Presign repeats with the typed card number, a new-card sign with the new card, a saved-card
        // sign with the saved card (the mock names the card it got in bankCardMessage).
        expect("PRESIGN", null, null, service, flow, trade, "(index2222)");
        // 4444 is the end of the new card's number; no saved card is passed.
        expect("signByNewBankCard", null, newCard, service, flow, trade, "(index4444)");
        // 7 is the saved card's id.
        expect("signByBindBankCard", saved, null, service, flow, trade, "(index7)");
    }

    void expect(String kind, BankCardInfo card, CardHolderInfo holder, BankCardSignService service,
            TradeFlowData flow, TradeInfo trade, String cardInReply) {
        seen.clear();
        flow.processState = kind;
        service.dispatchBindRequest(flow, card, holder, trade, recorder);
        // Waits, with a limit of 10000, for start and one reply; a failure entry in place of a
        // card fails the contains check, with the list shown.
        HostRun.settle(() -> seen.size() == 2, 10000);
        assertEquals("start", seen.get(0));
        assertTrue(kind + ": " + seen, seen.get(1).contains(cardInReply));
    }
}
