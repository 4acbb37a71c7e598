package com.talrinor.wepay.kuang.ui;

import static com.talrinor.wepay.example.HostRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.util.AppImageCache;
import com.talrinor.wepay.example.HostActivity;
import com.talrinor.wepay.example.HostRun;
import com.talrinor.wepay.kuang.model.BindCardResult;
import com.talrinor.wepay.kuang.model.ProcessResDto;
import com.talrinor.wepay.widget.input.CPEditText;
import com.talrinor.wepay.widget.picker.WheelView;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 3, 8 and 9: paying with a new card from WePay.pay (no token) through the SDK's screens, typed
 * on the SDK's own keyboard; the sign-failure page; the help, agreement and bank-picker screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCardPaymentTest {
    /** The mock's bank logo: served from the image cache, never fetched. */
    static final String LOGO = "http://pic1.ooopic.com/00/86/32/01bOOOPIC9c.jpg";
    /**
     * A 2x2 bitmap put in the image cache under LOGO; assertSame later proves the shown logo came
     * from the cache.
     */
    static final Bitmap LOGO_BITMAP = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

    /**
     * Filled by the proxy selector from whichever thread opens a connection, hence the
     * synchronized list.
     */
    private final List<URI> offMachine = Collections.synchronizedList(new ArrayList<URI>());
    private ProxySelector systemProxies;

    /** Every HTTP connection asks the proxy selector: record any host but 127.0.0.1, send it nowhere. */
    @Before
    public void keepConnectionsOnThisMachine() {
        // Kept so the @After method can restore it.
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                offMachine.add(uri);
                // Any other host is sent to a proxy on this machine instead of its own address,
                // after being recorded.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void noConnectionLeftThisMachine() {
        // Restored before the assertion, so a failure still leaves the default selector in place.
        ProxySelector.setDefault(systemProxies);
        assertEquals(Collections.emptyList(), offMachine);
    }

    @Test
    public void payWithANewCardFromWePayPayToTheHost() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        WePayActivity pay = start(host);
        KeyboardView keyboard = pay.findViewById(R.id.keyboard_view);
        // 12 digits only; the mobile is typed next, so Next can be tried with a number that is too
        // short.
        type(pay, R.id.input_bankcardnum, "622202020000");
        // A condition that never holds makes settle run for its full 200 ms, letting pending work
        // finish.
        settle(() -> false, 200);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Next stays disabled while the mobile field is empty.
        assertFalse(view(pay, R.id.txt_bar_operate).isEnabled());
        type(pay, R.id.input_mobile, "13800138000");
        // The mobile number is grouped 3-4-4 as it is typed.
        assertEquals("138 0013 8000", text(pay, R.id.input_mobile));
        // Next is on once both are filled; a number of 12 digits is refused with its warning.
        next(pay);
        assertEquals(pay.getString(R.string.wepay_verify_bankcard), lastToast());
        assertTrue(((CPEditText) view(pay, R.id.input_bankcardnum)).isWarning());
        type(pay, R.id.input_bankcardnum, "1234567");
        // The 7 digits typed here append to the 12 already there, giving 19 digits grouped in
        // fours.
        assertEquals("6222 0202 0000 1234 567", text(pay, R.id.input_bankcardnum));
        next(pay);
        await(() -> top(pay) instanceof CardInfoFragment);

        // The bank, type and holder fields arrive filled from the presign reply.
        assertEquals("中国银行 信用卡 张三 110101199001011234 138 0013 8000", text(pay, R.id.txt_bank) + " "
                + text(pay, R.id.txt_bankcard_type) + " " + text(pay, R.id.input_card_holder_name) + " "
                + text(pay, R.id.input_id_card) + " " + text(pay, R.id.input_mobile));
        // The same bitmap object means the logo was served from the cache filled in start.
        assertSame(LOGO_BITMAP,
                ((BitmapDrawable) ((ImageView) view(pay, R.id.img_bank_logo)).getDrawable()).getBitmap());
        assertTrue(view(pay, R.id.layout_valid).isShown() && view(pay, R.id.layout_cvv2).isShown());
        view(pay, R.id.input_id_card).requestFocus();
        // The ID-card field's keyboard has an X key; the mobile field's keyboard does not.
        assertTrue(hasKey(keyboard.getKeyboard(), 'X'));
        view(pay, R.id.input_mobile).requestFocus();
        assertFalse(hasKey(keyboard.getKeyboard(), 'X'));
        // 1328 would read as month 13 and is refused with the expiry warning.
        type(pay, R.id.input_valid, "1328");
        type(pay, R.id.input_cvv2, "123");
        next(pay);
        assertEquals(pay.getString(R.string.wepay_verify_valid), lastToast());
        assertTrue(((CPEditText) view(pay, R.id.input_valid)).isWarning());
        // Four deletes clear 1328 before 1228 goes in, which shows as 12/28.
        type(pay, R.id.input_valid, "<<<<1228");
        assertEquals("12/28", text(pay, R.id.input_valid));
        next(pay);
        await(() -> top(pay) instanceof ConfirmFragment);

        // 4567 is the last four digits of the card number that was typed.
        assertEquals("使用中国银行储蓄卡(4567)付款,", text(pay, R.id.txt_bank_tip));
        assertTrue(view(pay, R.id.input_sms).isShown() && view(pay, R.id.layout_birthday).isShown());
        type(pay, R.id.input_sms_checkcode_info, "123456");
        type(pay, R.id.input_birthday, "0101");
        next(pay);
        await(() -> top(pay) instanceof PayResultFragment);

        assertEquals("付款成功！", text(pay, R.id.txt_result));
        assertTrue(text(pay, R.id.txt_tip).startsWith("我们强烈建议您设置"));
        assertTrue(view(pay, R.id.btn_set_pwd).isShown());
        assertEquals(pay.getString(R.string.wepay_finish), text(pay, R.id.btn_right));
        view(pay, R.id.btn_right).performClick();
        assertTrue(pay.isFinishing());
        HostRun.deliver(host, pay);
        assertEquals("paySuccess 付款成功！ 33334444",
                host.result.processCode + " " + host.result.payResultTitle + " " + host.result.token);

        // What the screens held went into the requests: start, presign, sign, pay.
        List<JsonObject> sent = new ArrayList<>();
        for (String request : ConfirmFragmentTest.sent()) {
            // Each log line starts with the 13 characters "mock request:", which are cut off to
            // leave the JSON.
            sent.add(JsonParser.parseString(request.substring(13)).getAsJsonObject());
        }
        // Index 0, the start request, is not checked; index 1 is presign, 2 is sign and 3 is pay.
        assertEquals("[13800138000, 6222020200001234567, START]",
                fields(sent.get(1), "uiCardHolderMobile", "uiBankCardNum", "uiPreSignSource"));
        // The sign request carries the mobile twice, the card number, the bank code and name, the
        // type, the expiry 1228 without its slash, the CVV and the holder's name.
        assertEquals("[13800138000, 13800138000, 6222020200001234567, BC, 中国银行, CREDIT, 1228, 123, 张三]",
                fields(sent.get(2), "uiCardHolderMobile", "backupHolderMobile", "uiBankCardNum", "uiBankCodeEn",
                        "uiCardBankName", "uiBankCardType", "uiBankCardValid", "uiBankCardCvv", "uiCardHolderName"));
        assertEquals("[13800138000, 6222020200001234567, BC, 1228, 123, 0101]",
                fields(sent.get(3), "uiCardHolderMobile", "uiBankCardNum", "uiBankCodeEn", "uiBankCardValid",
                        "uiBankCardCvv", "uiBirthday"));
    }

    @Test
    public void signFailureShowsTheRepliedMessageAndOkGoesBackToTryAgain() throws Exception {
        WePayActivity pay = toCardInfo(start(Robolectric.setupActivity(HostActivity.class)));
        type(pay, R.id.input_valid, "1228");
        type(pay, R.id.input_cvv2, "123");
        // The mock never answers signFail here: the sign handler CardInfoFragment passes gets one.
        BindCardResult reply = reply("signFail");
        reply.processResDto.signFailMessage = "签约失败：预留手机号不符";
        // handlerOf builds CardInfoFragment's own handler, so the crafted reply takes the same
        // path a real sign reply would.
        handlerOf(top(pay)).notifySuccess(reply, "");
        await(() -> top(pay) instanceof SignFailFragment);
        assertEquals("签约失败：预留手机号不符", text(pay, R.id.txt_content));
        view(pay, R.id.btn_sure).performClick();
        await(() -> top(pay) instanceof CardInfoFragment);
        // The expiry typed before the failure is still there, so Next goes on to ConfirmFragment
        // without retyping.
        assertEquals("12/28", text(pay, R.id.input_valid));
        next(pay);
        await(() -> top(pay) instanceof ConfirmFragment);
    }

    @Test
    public void helpAndAgreementPagesOpenAndGoBack() {
        WePayActivity pay = start(Robolectric.setupActivity(HostActivity.class));
        type(pay, R.id.input_bankcardnum, "6222020200001234567");
        view(pay, R.id.img_mobile_info).performClick();
        await(() -> top(pay) instanceof MobileInfoFragment);
        assertEquals(pay.getString(R.string.wepay_mobile_info_tip), text(pay, R.id.txt_mobile_tip));
        back(pay, BindCardFragment.class);
        // Returning from the help page keeps the card number typed before it.
        assertEquals("6222 0202 0000 1234 567", text(pay, R.id.input_bankcardnum));
        toCardInfo(pay);

        // A credit card whose bank has an agreement links to the agreement list.
        assertFalse(view(pay, R.id.txt_agreement_talrinor).isShown());
        view(pay, R.id.txt_agreement_bank).performClick();
        await(() -> top(pay) instanceof AgreementSelectFragment);
        assertEquals("[服务协议, 用户服务协议, 中国银行快捷支付服务协议]", HostRun.visibleTexts(top(pay).getView()).toString());
        // The agreement list's rows map in order to these URLs.
        String[] urls = {AppEnvironment.agreementUrl, "http://www.sohu.com"};
        for (int row = 0; row < 2; row++) {
            ((ViewGroup) view(pay, R.id.tableview_agreement)).getChildAt(row).performClick();
            await(() -> top(pay) instanceof WebViewFragment);
            assertEquals(urls[row], loadedUrl(pay));
            back(pay, AgreementSelectFragment.class);
        }
        // A failed page shows the error view; a tap reloads it and a good reload shows the page.
        Fragment agreements = top(pay);
        ((ViewGroup) view(pay, R.id.tableview_agreement)).getChildAt(0).performClick();
        await(() -> top(pay) instanceof WebViewFragment);
        WebView web = (WebView) view(pay, R.id.web_internal);
        // The WebViewClient callbacks are called directly to act out a failed load and then a good
        // reload; Robolectric's WebView loads no pages itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, AppEnvironment.agreementUrl, null);
        // An error between start and finish leaves the error view showing once the page finishes.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", AppEnvironment.agreementUrl);
        client.onPageFinished(web, AppEnvironment.agreementUrl);
        assertTrue(view(pay, R.id.webview_errorview).isShown());
        // Tapping the error view reloads; a start and finish with no error in between then show
        // the page.
        view(pay, R.id.webview_errorview).performClick();
        client.onPageStarted(web, AppEnvironment.agreementUrl, null);
        client.onPageFinished(web, AppEnvironment.agreementUrl);
        assertTrue(web.isShown());
        assertFalse(view(pay, R.id.webview_errorview).isShown());
        // Back to a screen by its class pops to the one already on the stack.
        pay.backToFragment(AgreementSelectFragment.class);
        // Compared by identity: the same fragment instance comes back, not a new one.
        await(() -> top(pay) == agreements);
        back(pay, CardInfoFragment.class);

        // A debit card links to the general agreement.
        view(pay, R.id.layout_bankcard).performClick();
        ((WheelView) view(pay, R.id.picker_bankcard_type)).setCurrentItem(1);
        view(pay, R.id.txt_select_bank).performClick();
        assertFalse(view(pay, R.id.txt_agreement_bank).isShown());
        view(pay, R.id.txt_agreement_talrinor).performClick();
        await(() -> top(pay) instanceof WebViewFragment);
        assertEquals(AppEnvironment.agreementUrl, loadedUrl(pay));
        back(pay, CardInfoFragment.class);
    }

    @Test
    public void bankPickerChoosesTheBankWhenThePresignReplyHasNoneAndShowsWhatItAsks() throws Exception {
        WePayActivity pay = start(Robolectric.setupActivity(HostActivity.class));
        handlerOf(top(pay)).notifySuccess(reply("inputBankCardInfo"), "");
        await(() -> top(pay) instanceof CardInfoFragment);
        // With no bank in the reply, the picker shows and the holder fields stay hidden.
        assertTrue(view(pay, R.id.layout_picker).isShown());
        assertFalse(view(pay, R.id.layout_holder_info).isShown());
        assertEquals(pay.getString(R.string.wepay_picker_bank), text(pay, R.id.txt_bank));
        WheelView types = (WheelView) view(pay, R.id.picker_bankcard_type);
        WheelView banks = (WheelView) view(pay, R.id.picker_bank);
        assertEquals("[信用卡, 储蓄卡]", Arrays.toString(types.getDisplayedValues()));
        assertEquals("[中国银行, 建设银行, 交通银行, 浦发银行, 华夏银行]", Arrays.toString(banks.getDisplayedValues()));
        // Credit cards: 交通银行 asks for the expiry only, 浦发银行 for the CVV only, 华夏银行 for neither.
        String[] shown = {"交通银行 信用卡 true false", "浦发银行 信用卡 false true", "华夏银行 信用卡 false false"};
        // Items 2 to 4 of the credit bank wheel are 交通银行, 浦发银行 and 华夏银行; every pass after the
        // first reopens the picker by tapping the bank row.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                view(pay, R.id.layout_bankcard).performClick();
            }
            banks.setCurrentItem(2 + i);
            view(pay, R.id.txt_select_bank).performClick();
            assertEquals(shown[i], text(pay, R.id.txt_bank) + " " + text(pay, R.id.txt_bankcard_type) + " "
                    + view(pay, R.id.layout_valid).isShown() + " " + view(pay, R.id.layout_cvv2).isShown());
        }
        view(pay, R.id.layout_bankcard).performClick();
        // Switching the type to 储蓄卡 swaps the bank wheel to the debit banks.
        types.setCurrentItem(1);
        assertEquals("[工商银行, 农业银行, 招商银行, 中信银行]", Arrays.toString(banks.getDisplayedValues()));
        // Item 2 of the debit list is 招商银行.
        banks.setCurrentItem(2);
        view(pay, R.id.txt_select_bank).performClick();
        // A debit card hides the whole expiry-and-CVV block.
        assertEquals("招商银行 储蓄卡 false", text(pay, R.id.txt_bank) + " " + text(pay, R.id.txt_bankcard_type)
                + " " + view(pay, R.id.layout_valid_cvv).isShown());
        // The choice reaches authInfo as the bank's code and the long spelling of the type.
        assertEquals("CMB DEBIT", pay.data.authInfo.bankCodeEn + " " + pay.data.authInfo.bankCardType);
    }

    /** Follows the host into the SDK until the card-and-mobile screen shows. */
    static WePayActivity start(HostActivity host) {
        WePayActivity pay = HostRun.follow(host);
        await(() -> top(pay) instanceof BindCardFragment);
        // Put in the cache once the first screen shows, before any card-info screen asks for the
        // logo.
        AppImageCache.getInstance().put(LOGO, LOGO_BITMAP);
        return pay;
    }

    static WePayActivity toCardInfo(WePayActivity pay) {
        // Types a card number only when the field is empty, so a number typed earlier is kept.
        if (text(pay, R.id.input_bankcardnum).isEmpty()) {
            type(pay, R.id.input_bankcardnum, "6222020200001234567");
        }
        type(pay, R.id.input_mobile, "13800138000");
        next(pay);
        await(() -> top(pay) instanceof CardInfoFragment);
        return pay;
    }

    static void await(BooleanSupplier shown) {
        settle(shown, 15000);
        // Fails the test if the screen did not show within 15 seconds; the extra 100 ms after it
        // lets the new screen's views settle.
        assertTrue(shown.getAsBoolean());
        settle(() -> false, 100);
    }

    static Fragment top(WePayActivity pay) {
        return pay.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View view(WePayActivity pay, int id) {
        // Looks up the id in the top screen only, so an id shared by several screens resolves to
        // the current one.
        return top(pay).getView().findViewById(id);
    }

    static String text(WePayActivity pay, int id) {
        return ((TextView) view(pay, id)).getText().toString();
    }

    static void next(WePayActivity pay) {
        view(pay, R.id.txt_bar_operate).performClick();
    }

    static void back(WePayActivity pay, Class<?> screen) {
        view(pay, R.id.img_bar_back).performClick();
        await(() -> screen.isInstance(top(pay)));
    }

    /** Taps the field, then the keys of the SDK's keyboard ('<' is delete). */
    static void type(WePayActivity pay, int fieldId, String keys) {
        view(pay, fieldId).requestFocus();
        KeyboardView.OnKeyboardActionListener keyboard = ReflectionHelpers.callInstanceMethod(
                pay.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char key : keys.toCharArray()) {
            // '<' becomes KEYCODE_DEL; every other character is sent as its own code.
            int code = key == '<' ? KeyEvent.KEYCODE_DEL : key;
            keyboard.onKey(code, new int[] {code});
        }
    }

    static boolean hasKey(Keyboard keyboard, int code) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Only the first code of each key is compared.
            if (key.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_tip)).getText().toString();
    }

    static String loadedUrl(WePayActivity pay) {
        return shadowOf((WebView) view(pay, R.id.web_internal)).getLastLoadedUrl();
    }

    static String fields(JsonObject request, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            // getAsString returns numbers and strings alike as text; a name missing from the
            // request makes get return null, which throws here.
            values.add(request.get(name).getAsString());
        }
        return values.toString();
    }

    static BindCardResult reply(String processCode) {
        BindCardResult reply = new BindCardResult();
        reply.processResDto = new ProcessResDto();
        reply.processResDto.processCode = processCode;
        return reply;
    }

    /** A new instance of the screen's own request handler (its only ResultHandler), bound to it. */
    @SuppressWarnings("unchecked")
    static ResultHandler<BindCardResult> handlerOf(Fragment screen) throws Exception {
        // Anonymous classes are named Outer$1, Outer$2 and so on; the loop tries them in turn
        // until one extends ResultHandler directly, and Class.forName throws once no class with
        // the next number exists.
        for (int i = 1; ; i++) {
            // Passing false loads each class without initializing it while probing.
            Class<?> inner = Class.forName(screen.getClass().getName() + "$" + i, false,
                    screen.getClass().getClassLoader());
            if (inner.getSuperclass() == ResultHandler.class) {
                Constructor<?> constructor = inner.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                // The constructor of an anonymous class declared in an instance method takes the
                // enclosing instance as its argument, here the screen.
                return (ResultHandler<BindCardResult>) constructor.newInstance(screen);
            }
        }
    }
}
