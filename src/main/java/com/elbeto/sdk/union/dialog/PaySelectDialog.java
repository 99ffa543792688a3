/*
 * A dialog with two stacked buttons, one per pay type. A press hands that button's type number to
 * the listener, if one is set, and closes the dialog.
 */
package com.elbeto.sdk.union.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 支付方式选择：1=微信支付，2=支付宝。
 */
public class PaySelectDialog extends Dialog {
    private OnPayTypeSelectListener onPayTypeSelectListener;

    public PaySelectDialog(Context context) {
        super(context);
        setTitle("选择支付方式");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createButton(context, "微信支付", 1));
        layout.addView(createButton(context, "支付宝", 2));
        setContentView(layout);
    }

    private Button createButton(Context context, String text, final int payType) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a press only closes the dialog and the choice is lost.
                if (onPayTypeSelectListener != null) {
                    onPayTypeSelectListener.onPayTypeSelect(payType);
                }
                // Dismissed after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        return button;
    }

    public void setOnPayTypeSelectListener(OnPayTypeSelectListener listener) {
        this.onPayTypeSelectListener = listener;
    }

    public interface OnPayTypeSelectListener {
        void onPayTypeSelect(int payType);
    }
}
