/*
 * Shows the privacy consent prompt that MainActivity opens while the stored "isPrivate" value is
 * not "0". The message text gets two blue clickable ranges that open the privacy policy and the
 * user agreement pages in WebViewActivity. Agreeing stores "isPrivate" as "0", reports consent to
 * the SDK and finishes back to the main screen; disagreeing opens DisagreeActivity and finishes.
 */
package com.melnetia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.activity.base.BaseActivity;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.utils.SharedPreferencesUtils;
import com.mob.MobSDK;

import java.lang.reflect.InvocationTargetException;

public class PrivateDialogActivity extends BaseActivity{
    private TextView tv_value;
    private Button bt1;
    private Button bt2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutContentView(R.layout.activity_privatedialog);
        // Tapping outside the window does not close it, so the user must press one of the two
        // buttons.
        setFinishOnTouchOutside(false);

        tv_value = (TextView) findViewById(R.id.tv_value);
        bt1 = (Button)findViewById(R.id.bt1);
        bt2 = (Button) findViewById(R.id.bt2);

        String content = "感谢您下载并使用示例应用！\n我们响应国家法律要求，更新了隐私政策和用户协议，所以向您推送本提示。" +
                "\n我们保证会根据您使用的服务的具体功能需要来收集使用信息。" +
                "同时我们承诺决不会向任何第三方提供您的信息，除非得到您的授权。" +
                "若我们将信息用于您未授权的用途或目的，我们一定会事先征求您的同意。" +
                "您可以阅读我们完整的《隐私政策》和《用户协议》来了解具体情况。";
        // The span offsets below are fixed character indices into content, so any edit to the text
        // before or inside the two titles must move them too.
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.BLUE);
        // 为《隐私政策》和《用户协议》文字着色
        spannableString.setSpan(colorSpan, 151, 157, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan2, 158,164, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //为特定的部分添加ClickableSpan对象
        spannableString.setSpan(new PrivateClickText(this), 151, 157, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UserClickText(this), 158,164, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_value.setText(spannableString);
        //这句必须加上,为了使clicableSpan起作用
        tv_value.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops LinkMovementMethod from painting a colored block over a
        // tapped link.
        tv_value.setHighlightColor(getResources().getColor(android.R.color.transparent));

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivateDialogActivity.this, DisagreeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Removing and then putting rewrites the key; "0" is the exact value
                    // MainActivity checks, and the three catches cover the checked exceptions that
                    // SharedPreferencesUtils declares.
                    SharedPreferencesUtils.remove(PrivateDialogActivity.this, "isPrivate");
                    SharedPreferencesUtils.put(PrivateDialogActivity.this,"isPrivate","0");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                MobSDK.submitPolicyGrantResult(true);// 用户同意隐私政策后才允许收集个人信息
                finish();
            }
        });
    }
    /**
     * Each span class draws its range blue without underline and, when tapped, opens
     * WebViewActivity; the "img_url" extra carries the label text and "id" is empty.
     */
    private class UserClickText extends ClickableSpan {
        private Context context;
        public UserClickText(PrivateDialogActivity mainActivity) {

            context = mainActivity;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);       //设置所在文字变色
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivateDialogActivity.this, WebViewActivity.class);
            intent.putExtra("url", "http://www.autoportal.example/apptreaty.php");
            intent.putExtra("img_url", "用户协议");
            intent.putExtra("id", "");
            startActivity(intent);
        }
    }
    /**
     * Same as UserClickText, but for the privacy policy range and page.
     */
    private class PrivateClickText extends ClickableSpan {
        private Context context;
        public PrivateClickText(PrivateDialogActivity mainActivity) {
            context = mainActivity;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);       //设置所在文字变色
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivateDialogActivity.this, WebViewActivity.class);
            intent.putExtra("url", "http://www.autoportal.example/appfalv.php");
            intent.putExtra("img_url", "隐私政策");
            intent.putExtra("id", "");
            startActivity(intent);
        }
    }

}
