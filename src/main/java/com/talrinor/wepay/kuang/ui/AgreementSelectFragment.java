/*
 * Lists the agreements a user can read during the payment flow and opens the chosen one in a
 * WebViewFragment. onCreateView reads the shared TradeFlowData from uiData and always adds the
 * general agreement row. It adds a bank agreement row only when cardBinInfo is set, then attaches
 * a click listener that turns the row position into a title and URL. Back returns through the
 * activity's rotate-back transition, and the fragment keeps nothing beyond its views and the state
 * reference.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.util.TextFormatter;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.tableview.CPTableView;
import com.talrinor.wepay.widget.tableview.TableItem;

public final class AgreementSelectFragment extends BaseFragment
{
    private transient CPActionBar actionBar = null;
    private CPTableView tableView;
    private TradeFlowData state = null;
    private View rootView;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // state must be assigned before the cardBinInfo check below and before any click, since
        // both read it through this field.
        this.state = ((TradeFlowData)this.uiData);
        this.rootView = inflater.inflate(R.layout.wepay_fragment_select_agreement, container, false);

        this.actionBar = ((CPActionBar)this.rootView.findViewById(R.id.bar_title));
        this.actionBar.setTitleText(getString(R.string.wepay_title_agreement_select));
        this.actionBar.setBackClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                AgreementSelectFragment.this.activity.backRotateFragment(false);
            }
        });
        this.tableView = ((CPTableView)this.rootView.findViewById(R.id.tableview_agreement));

        // The general agreement row is added first, which makes it position 0 in the click
        // listener whether or not the bank row follows.
        TableItem agreementItem = new TableItem(TextFormatter.toSpannable(getString(R.string.wepay_title_agreement)));
        this.tableView.addItem(agreementItem);

        // The bank's own agreement is only listed when card bin info is known
        if (this.state.cardBinInfo != null)
        {
            // Gets position 1, matching the click branch below. The bank name comes from the
            // cardBinInfo that BindCardFragment stored.
            TableItem bankAgreementItem = new TableItem(1, this.state.cardBinInfo.getBankName() + getString(R.string.wepay_title_bank_agreement));
            this.tableView.addItem(bankAgreementItem);
        }

        this.tableView.setItemClickListener(new CPTableView.OnItemClickListener()
        {
            public void onItemClick(int position)
            {
                // Position 0 opens AppEnvironment.agreementUrl. Position 1 exists only if
                // cardBinInfo was non-null here, and cardBinInfo is read again at click time for
                // the URL.
                if (position == 0)
                {
                    // Opens with a spannable title and a third argument false, while the bank
                    // branch uses the two-argument WebViewFragment constructor with a plain string
                    // title.
                    AgreementSelectFragment.this.activity.startFragment(new WebViewFragment(TextFormatter.toSpannable(AgreementSelectFragment.this.getString(R.string.wepay_title_agreement)), AppEnvironment.agreementUrl, false));
                }
                else if (position == 1)
                {
                    AgreementSelectFragment.this.activity.startFragment(new WebViewFragment(AgreementSelectFragment.this.getString(R.string.wepay_title_bank_agreement), AgreementSelectFragment.this.state.cardBinInfo.getBankProtocolUrl()));
                }
            }
        });
        // refresh runs once, after both rows and the click listener are in place.
        this.tableView.refresh();

        return this.rootView;
    }
}
