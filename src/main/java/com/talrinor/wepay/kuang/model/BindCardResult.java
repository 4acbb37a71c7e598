/*
 * Holds the flow's merged server state: the current step's ProcessResDto plus the bound-card and
 * supported-bank lists, with getCardBinInfo and getInternalIndexByBankCardId looking up entries in
 * those lists.
 */
package com.talrinor.wepay.kuang.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the start, presign, sign and resend requests. The flow keeps one instance and merges
 * later replies into it with update.
 */
public class BindCardResult implements Serializable {

    private static final long serialVersionUID = 1L;

    // Left null when the reply has none; callers treat that as a failed reply
    public ProcessResDto processResDto;
    public List<BankCardInfo> userBindBankCardResDtoList;
    // Only the start reply carries the bank list
    public List<BankInfo> supportBankInfoResDtoList;
    // Only a presign without SMS carries the card bin
    public BankCardBinResponse bankCardBinResDto;

    /**
     * Takes the next step from other. keepCards true (saved-card flows) keeps the bound-card list
     * that bankCardIndex points into; false (new-card flows) takes other's list. The bank list, the
     * card bin and the merchant name are kept when other has none.
     */
    public void update(BindCardResult other, boolean keepCards) {
        // The old step is kept only to carry its merchant name forward; if other has no step,
        // processResDto becomes null.
        ProcessResDto old = processResDto;
        processResDto = other.processResDto;
        // E.g. an old name "A" and a new step with an empty name give the new step "A"; a
        // non-empty new name is kept.
        if (old != null && processResDto != null && TextUtils.isEmpty(processResDto.merchantShortName)) {
            processResDto.merchantShortName = old.merchantShortName;
        }
        if (!keepCards) {
            // Even a null list from other replaces the current one here.
            userBindBankCardResDtoList = other.userBindBankCardResDtoList;
        }
        if (other.supportBankInfoResDtoList != null) {
            supportBankInfoResDtoList = other.supportBankInfoResDtoList;
        }
        if (other.bankCardBinResDto != null) {
            bankCardBinResDto = other.bankCardBinResDto;
        }
    }

    /**
     * Attaches the supported bank with the same bankCodeEn to bin and returns bin, or returns null
     * when bin is null or no bank matches.
     */
    public BankCardBinResponse getCardBinInfo(BankCardBinResponse bin) {
        if (bin == null || supportBankInfoResDtoList == null) {
            return null;
        }
        for (BankInfo bankInfo : supportBankInfoResDtoList) {
            // The first bank with an equal code wins; the supported bank list itself is not
            // changed.
            if (bankInfo.bankCodeEn.equals(bin.bankCodeEn)) {
                // bin is changed in place, so the caller's object gains the bank as well.
                bin.setBankInfo(bankInfo);
                return bin;
            }
        }
        return null;
    }

    /**
     * Index in userBindBankCardResDtoList of the card named by processResDto.bankCardId, or -1.
     */
    public int getInternalIndexByBankCardId() {
        if (processResDto == null || processResDto.bankCardId == null
                || userBindBankCardResDtoList == null) {
            return -1;
        }
        for (int i = 0; i < userBindBankCardResDtoList.size(); i++) {
            // The step's id is the receiver of equals, so bound cards with a null id never match;
            // the first match is returned.
            if (processResDto.bankCardId.equals(userBindBankCardResDtoList.get(i).bankCardId)) {
                return i;
            }
        }
        return -1;
    }

}
