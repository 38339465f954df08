/*
 * Shows the about screen: the layout is inflated, a version label is filled from the installed
 * package's version name, and the screen closes when either title-bar back control is tapped.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetia.R;

/**
 * 关于我们：应用名称、版本和联系方式
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Both title-bar views share this listener, so onClick never checks which view fired.
        findViewById(R.id.img_title_left).setOnClickListener(this);
        findViewById(R.id.txt_title_left).setOnClickListener(this);
        TextView txt_version = (TextView) findViewById(R.id.txt_version);
        try {
            // If the package lookup throws, the label keeps its layout text and the error is only
            // printed.
            txt_version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
