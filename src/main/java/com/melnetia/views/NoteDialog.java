/*
 * Shows a non-cancelable message dialog whose title, message and up to two buttons are set through
 * chained setters before it is shown. onCreate reads the stored values, so setters called after
 * the first show do not reach the views. Button clicks are routed through onClick to the listener
 * given with each label. The dialog does not dismiss itself and leaves that to the listeners.
 */
package com.melnetia.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melnetia.R;

public class NoteDialog extends Dialog implements View.OnClickListener{
    private String title,note,confirm,cancel;
    private TextView txt_title,txt_note;
    private Button btn_cancel,btn_confirm;
    private View.OnClickListener mCancelListen,mConfirmListen;

    public NoteDialog setTitle(String title){
        this.title=title;
        return this;
    }
    public NoteDialog setNote(String note){this.note=note; return this;}
    public NoteDialog setConfirm(String names,View.OnClickListener confirmListener){
        this.confirm = names;
        this.mConfirmListen = confirmListener;
        return this;
    }
    public NoteDialog setCancel(String names,View.OnClickListener cancelListener){
        this.cancel = names;
        this.mCancelListen = cancelListener;
        return this;
    }

    public NoteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isnote);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // The window takes 85% of the display width, truncated, so a 1080-px display gives 918 px.
        params.width = (int) (outSize.x * 0.85);
        getWindow().setAttributes(params);
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_note = (TextView)findViewById(R.id.txt_note);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        // Both buttons start hidden and appear only when given a non-empty label. A dialog with
        // neither label therefore has no button, and as a non-cancelable dialog it cannot be
        // closed by back or outside taps.
        btn_cancel.setVisibility(View.GONE);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_confirm.setVisibility(View.GONE);
        // An empty title or note keeps whatever text the layout defines.
        if(!TextUtils.isEmpty(title))txt_title.setText(title);
        if(!TextUtils.isEmpty(note))txt_note.setText(note);
        if(!TextUtils.isEmpty(cancel)){
            btn_cancel.setText(cancel);
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(confirm)) {
            btn_confirm.setText(confirm);
            btn_confirm.setVisibility(View.VISIBLE);
        }
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The clicked button is passed on to its listener, and a button without a listener does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (mCancelListen != null)mCancelListen.onClick(v);
                break;
            case R.id.btn_confirm:
                if (mConfirmListen != null)mConfirmListen.onClick(v);
                break;
        }
    }
}
