/*
 * Lists the user's bound bank cards from the shared TradeFlowData, marks the one currently chosen
 * and passes a different choice to an OnCardSelectListener. onCreateView copies the card list and
 * chosen index out of state. It then fills the table in a Runnable posted 150 ms later, showing
 * the no-card text when the list is empty. The add-card link clears the chosen card in state and
 * opens BindCardFragment. The owner must call setOnCardSelectListener before a different card is
 * tapped, and can later call updateSelection and clearAddNewFlag.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.fragment.BaseFragment;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.SelectMode;
import com.talrinor.wepay.util.CollectionUtils;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.tableview.CPTableView;
import com.talrinor.wepay.widget.tableview.TableItem;

import java.util.List;

public final class BankCardSelectFragment extends BaseFragment
{
    CPTableView tableView;
    TextView emptyText = null;
    /**
     * Stays null when state holds no cards, and the posted Runnable then shows emptyText instead
     * of rows.
     */
    List<BankCardInfo> bankCards = null;
    OnCardSelectListener listener = null;
    /**
     * Row of the card already chosen. It keeps 0 unless state has cards, in which case it takes
     * state.bankCardIndex. A value of -1 matches no row, so nothing is preselected and every tap
     * goes to the listener.
     */
    int selectedIndex = 0;
    private CPActionBar actionBar = null;
    /**
     * Picks the startStep the add-card link writes: "ADDNEWCARD" when true, "START" when false.
     */
    boolean returnedFromAddCard = false;
    private TradeFlowData state = null;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.state = ((TradeFlowData)this.uiData);

        String viewTitle = getString(R.string.wepay_bury_select_bankcard);
        AppEnvironment.trackScreen(viewTitle, this.state.processType);

        View rootView = inflater.inflate(R.layout.wepay_fragment_select_bankcard, container, false);

        this.emptyText = ((TextView)rootView.findViewById(R.id.txt_no_card));
        this.actionBar = ((CPActionBar)rootView.findViewById(R.id.bar_title));
        this.actionBar.setTitleText(getString(R.string.wepay_title_bankcard_select));
        this.actionBar.setBackClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                BankCardSelectFragment.this.activity.backRotateFragment(false);
            }
        });
        rootView.findViewById(R.id.txt_add_new_bankcard).setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View v)
            {
                // Reset the selected card and start binding a new one
                BankCardSelectFragment.this.state.processState = SelectMode.NONE;
                BankCardSelectFragment.this.state.bankCardIndex = -1;
                BankCardSelectFragment.this.state.authInfo = null;
                BankCardSelectFragment.this.state.processResult.userBindBankCardResDtoList = null;
                // startStep is read from state by BindCardFragment.submit and sent with the
                // pre-sign request.
                if (BankCardSelectFragment.this.returnedFromAddCard)
                    BankCardSelectFragment.this.state.startStep = "ADDNEWCARD";
                else
                    BankCardSelectFragment.this.state.startStep = "START";
                BankCardSelectFragment.this.activity.startFragment(new BindCardFragment());
            }
        });
        if (!CollectionUtils.isEmpty(this.state.processResult.userBindBankCardResDtoList))
        {
            this.bankCards = this.state.processResult.userBindBankCardResDtoList;
            this.selectedIndex = this.state.bankCardIndex;
        }
        this.tableView = ((CPTableView)rootView.findViewById(R.id.tableview_jd_bankcard));
        // The rows are built 150 ms after onCreateView returns. bankCards and selectedIndex are
        // read when the Runnable runs, not when it is posted, and the click listener is attached
        // only at that point.
        this.tableView.postDelayed(new Runnable()
        {
            public void run()
            {
                if (!CollectionUtils.isEmpty(BankCardSelectFragment.this.bankCards))
                {
                    BankCardSelectFragment.this.emptyText.setVisibility(View.GONE);
                    for (int i = 0; i < BankCardSelectFragment.this.bankCards.size(); i++)
                    {
                        // Each row's position is its list index, so the index the click listener
                        // receives is also the index into bankCards and into the card list in
                        // state.
                        TableItem card = new TableItem(i, BankCardSelectFragment.this.bankCards.get(i).getCardInfoString());
                        card.enabled = true;
                        card.selected = false;
                        if (i == BankCardSelectFragment.this.selectedIndex)
                            card.selected = true;
                        BankCardSelectFragment.this.tableView.addItem(card);
                    }
                }
                else
                {
                    BankCardSelectFragment.this.emptyText.setVisibility(View.VISIBLE);
                }

                BankCardSelectFragment.this.tableView.setItemClickListener(new CPTableView.OnItemClickListener()
                {
                    public final void onItemClick(int index)
                    {
                        // Choosing the current card just goes back
                        if (index == BankCardSelectFragment.this.selectedIndex)
                        {
                            BankCardSelectFragment.this.activity.backRotateFragment(false);
                            return;
                        }
                        // listener must have been set through setOnCardSelectListener before this
                        // tap. The index is handed over unchanged, and this fragment does not
                        // write it to state.
                        BankCardSelectFragment.this.listener.onCardSelected(index);
                    }
                });
                BankCardSelectFragment.this.tableView.refresh();
            }
        }
        , 150L);

        return rootView;
    }

    public final void setOnCardSelectListener(OnCardSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears every highlight, then highlights the row at selectedIndex if bankCards has that many
     * entries. For example, with 3 cards an index of 2 highlights the last row, while 5 refreshes
     * with none highlighted. A negative index clears the highlight without calling refresh.
     * onCreateView must have run first, because tableView is used directly.
     */
    public final void updateSelection(int selectedIndex)
    {
        this.tableView.clearSelection();
        if (selectedIndex >= 0)
        {
            if ((this.bankCards != null) && (this.bankCards.size() > selectedIndex))
            {
                TableItem newElectedItem = this.tableView.getItem(selectedIndex);
                newElectedItem.setSelected(true);
            }
            this.tableView.refresh();
        }
    }

    public final void clearAddNewFlag()
    {
        this.returnedFromAddCard = false;
    }

    /**
     * Implemented by whoever owns this screen, it receives only positions other than
     * selectedIndex.
     */
    public static abstract interface OnCardSelectListener
    {
        public abstract void onCardSelected(int index);
    }

}
