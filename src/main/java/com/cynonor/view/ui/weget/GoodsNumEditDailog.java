/*
 * Dialog for editing a goods quantity with minus and plus buttons. The constructor inflates the
 * layout, binds its views to public fields, and wires the cancel, minus and plus buttons. The
 * caller sets the starting amount with setNum, attaches the confirm action with
 * setOkOnClickListener, and can read the amount back from numTxt.
 */
package com.cynonor.view.ui.weget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.common.StringUtils;

public class GoodsNumEditDailog extends Dialog {


    public EditText numTxt;
    public Button okBtn;
    public TextView price;
    public TextView num_current;

    public Button addBtn;
    public Button desBtn;

    /**
     * Keeps the display label and the editable field in step; both buttons call this for every
     * change.
     */
    public void setNum(String num) {
        num_current.setText(num);
        numTxt.setText(num);
    }

    public GoodsNumEditDailog(Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_edit_num_goods);

        numTxt = (EditText) findViewById(R.id.num_edt);
        desBtn = (Button) findViewById(R.id.des_btn);
        addBtn = (Button) findViewById(R.id.add_btn);
        okBtn = (Button) findViewById(R.id.ok);
        price = (TextView) findViewById(R.id.price);
        num_current = (TextView) findViewById(R.id.num_current);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        desBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or empty text does nothing; text that is not an integer makes
                // Integer.valueOf throw NumberFormatException.
                String numString = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numString.trim())) {
                    int num = Integer.valueOf(numString.trim());
                    // The amount never drops below 1, and once it is 1 the minus button is
                    // disabled. Example: 2 becomes 1 and the button turns off; a typed 0 stays 0
                    // and leaves the button enabled.
                    if (num > 1) {
                        num -= 1;
                        setNum("" + num);
                    }
                    if (num == 1) {
                        desBtn.setEnabled(false);
                    }
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numString = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numString.trim())) {
                    int num = Integer.valueOf(numString.trim());
                    // There is no upper bound, and any result above 1 re-enables minus; for
                    // example, 1 becomes 2.
                    num += 1;
                    setNum("" + num);
                    if (num > 1) {
                        desBtn.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * The confirm button does nothing until this is called, and it does not dismiss the dialog on
     * its own.
     */
    public void setOkOnClickListener(View.OnClickListener onClickListener) {
        okBtn.setOnClickListener(onClickListener);
    }

    /**
     * Only passes the theme on: no layout is set, and the public view fields stay null.
     */
    public GoodsNumEditDailog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected GoodsNumEditDailog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
