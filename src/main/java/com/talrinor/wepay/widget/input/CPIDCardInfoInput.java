/*
 * A compound view that inflates its layout into itself in every constructor and keeps references
 * to the ID-number field, the name field and the name row.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrinor.wepay.R;

public class CPIDCardInfoInput extends LinearLayout {
    protected CPInput input = null;
    private EditText idCardNumInput=null;
    private EditText nameInput=null;
    
    private LinearLayout nameLayout=null;
    

    
    

    public CPIDCardInfoInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public CPIDCardInfoInput(Context context){
        super(context);
        initView(context);
    }

    public CPIDCardInfoInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated children children of this LinearLayout, and view is
        // this layout itself.
        View view= inflater.inflate(R.layout.wepay_cp_idcard_info_input, this, true);
        this.nameLayout = (LinearLayout)view.findViewById(R.id.layout_name);
        // The casts require the layout to give these ids EditText views.
        this.idCardNumInput = (EditText) view.findViewById(R.id.input_idcardnum);
        this.nameInput=(EditText)view.findViewById(R.id.input_name);
    }

}
