package com.talrinor.wepay.base;

import com.talrinor.maframe.are.RunningEnvironment;

/**
 * Another name for the running environment: sAppContext is the field RunningEnvironment.init sets.
 */
public final class WepayContext extends RunningEnvironment {
}
