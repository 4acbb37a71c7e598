/*
 * Runs every ProcessCodeChecker check against every code the server sends. A check must match only
 * the code at its own index, so each check accepts its own code and rejects the other nine. Null,
 * empty, upper-case and unknown codes must match no check at all.
 */
package com.talrinor.wepay.kuang.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

/** The process codes the server (and MockHttpClient) send, each told apart from the others. */
public class ProcessCodeCheckerTest {

    @Test
    public void eachCodeTheServerSendsMatchesItsOwnCheckOnly() {
        // codes and checks are listed in the same order, because the test pairs them by index.
        String[] codes = {"inputCardAndMobile", "selectBankCard", "inputBankCardInfo", "smsPayConfirm",
                "payPwdPayConfirm", "signFail", "paySuccess", "payFail", "setPwdSuccess", "setPwdFail"};
        List<Predicate<String>> checks = Arrays.asList(ProcessCodeChecker::isInputCardAndMobile,
                ProcessCodeChecker::isSelectBankCard, ProcessCodeChecker::isCardInfo, ProcessCodeChecker::isSmsConfirm,
                ProcessCodeChecker::isPayPwdConfirm, ProcessCodeChecker::isSignFail, ProcessCodeChecker::isPaySuccess,
                ProcessCodeChecker::isPayFail, ProcessCodeChecker::isSetPwdSuccess, ProcessCodeChecker::isSetPwdFail);
        for (int c = 0; c < codes.length; c++) {
            for (int k = 0; k < checks.size(); k++) {
                // The message names the code and the check index, so a failure shows which pair
                // broke.
                assertEquals(codes[c] + " / check " + k, c == k, checks.get(k).test(codes[c]));
            }
        }
        for (String other : new String[] {null, "", "SIGNFAIL", "payError", "result"}) {
            for (Predicate<String> check : checks) {
                assertEquals(other, false, check.test(other));
            }
        }
    }
}
