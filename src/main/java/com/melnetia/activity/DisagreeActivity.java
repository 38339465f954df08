/*
 * Shown when the privacy policy is declined. One button reopens the policy dialog activity and
 * closes this screen; the other ends this activity together with the ones below it.
 */
package com.melnetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnetia.R;
import com.melnetia.activity.base.BaseActivity;

/**
 * 不同意隐私政策时显示：说明未同意无法使用本应用，可再次查看隐私政策或退出
 */
public class DisagreeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContentView(R.layout.activity_disagree);
        findViewById(R.id.btn_review).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DisagreeActivity.this, PrivateDialogActivity.class));
                // Finishing here means this screen is not left in the back stack underneath the
                // policy screen.
                finish();
            }
        });
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                finishAffinity();
            }
        });
    }
}
