/*
 * Builds and shows an error dialog as soon as it is constructed, with msg as its text and outside
 * touches ignored; tapping OK dismisses it and, when isFininsh is true, also finishes the
 * activity.
 */
package com.zenderel.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenderel.R;

/**
 * 错误提示
 *
 */
public class ErrorDiaLog {

    public ErrorDiaLog(final Activity act, String msg, final boolean isFininsh) {

        if (null == act || act.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(act, R.style.SDKDialogStyle);
        View view = LayoutInflater.from(act).inflate(R.layout.dialog_error_msg,
                null);
        dialog.setContentView(view);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(msg);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isFininsh) {
                    act.finish();
                }
            }
        });

        // Checked again just before show, so a dialog is never attached to a finishing activity.
        if (!act.isFinishing())
            dialog.show();


    }

}
