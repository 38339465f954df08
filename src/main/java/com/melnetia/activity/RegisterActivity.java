/*
 * Runs the sign-up screen: the user asks for an SMS code for a phone number, fills in password,
 * code and user name, ticks the agreement box, and the form is posted as JSON. Asking for a code
 * starts a two-minute countdown on the code button and runs getChkcode on a new thread, which uses
 * phoneNum and records the request time in timestamp. Register later reuses both, so a code must
 * be requested before a sign-up can pass. check gates the register click, Register posts the form,
 * and its callbacks hand the server's outcome to mHandler, which shows it and, on code 200,
 * returns to LoginActivity.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.R;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.utils.AESUtils;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.utils.ValidateUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText edit_phone, edit_password, edit_repwd, edit_code,
			edit_name;
	private Intent intent;
	private ImageView img_close;
	private Button btn_getcode, btn_register, btn_tologin;
	private CheckBox chk_private;
	/**
	 * Mirrors the agreement checkbox through its listener; check refuses to submit until it is
	 * true.
	 */
	private boolean isAgree;
	private TextView txt_private, txt_error;
	private CountDownTimer timer;
	/**
	 * phoneNum holds the number the last code was requested for and is compared with the input in
	 * check; recode and message are written by the register callbacks and read by mHandler.
	 */
	private String getCode = null, recode = null, message = "",phoneNum="";
	private final int SHOWTIME = 1500;
	/**
	 * Millisecond time of the last code request; it goes into the code request's sign and is sent
	 * again in the register body.
	 */
	private long timestamp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(this);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_password = (EditText) findViewById(R.id.edit_pwd);
		edit_repwd = (EditText) findViewById(R.id.edit_repwd);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_username);
		chk_private = (CheckBox) findViewById(R.id.chk_private);
		chk_private
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAgree = isChecked;
					}
				});
		txt_private = (TextView) findViewById(R.id.txt_private);
		// The spans below index this 18-character string: 7 to 13 covers 用户服务协议 and 14 to 18
		// covers 隐私政策, so changing the wording means recomputing both ranges.
		SpannableString spannableString = new SpannableString("我已阅读并同意用户服务协议和隐私政策");
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLUE);
		ForegroundColorSpan span2 = new ForegroundColorSpan(Color.BLUE);
		spannableString.setSpan(span1, 7, 13,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(span2, 14, 18,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		// The clickable spans cover the same ranges as the colour spans; PrivateClickText sits on
		// 用户服务协议 and UserClickText on 隐私政策.
		spannableString.setSpan(new PrivateClickText(RegisterActivity.this),
				7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new UserClickText(RegisterActivity.this), 14,
				18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_private.setText(spannableString);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
		txt_private.setMovementMethod(LinkMovementMethod.getInstance());
		txt_private.setHighlightColor(Color.BLUE);

		txt_error = (TextView) findViewById(R.id.txt_error);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		btn_tologin = (Button) findViewById(R.id.btn_tologin);
		btn_tologin.setOnClickListener(this);

		// 120000 ms in total with one tick per second; the same timer is started again each time a
		// code is requested.
		timer = new MyCountDownTimer(2 * 60 * 1000, 1000);

	}

	/**
	 * Draws its range blue and underlined; a tap opens WebViewActivity with the agreement page
	 * URL, the title 用户协议 and an empty id.
	 */
	private class PrivateClickText extends ClickableSpan {
		private Context context;

		public PrivateClickText(RegisterActivity mainActivity) {
			context = mainActivity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
			intent.putExtra("url", "http://www.autoportal.example/apptreaty.php");
			intent.putExtra("img_url", "用户协议");
			intent.putExtra("id", "");
			startActivity(intent);
		}

	}

	/**
	 * Same styling as PrivateClickText; a tap opens WebViewActivity with the second page URL and
	 * the title 隐私政策.
	 */
	private class UserClickText extends ClickableSpan {
		private Context context;

		public UserClickText(RegisterActivity mainActivity) {
			context = mainActivity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
			intent.putExtra("url", "http://www.autoportal.example/appfalv.php");
			intent.putExtra("img_url", "隐私政策");
			intent.putExtra("id", "");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_getcode:
			// The button's label doubles as its state: while the timer runs it reads like 87秒, so
			// only the two idle labels let a new request through.
			String phone = btn_getcode.getText().toString();
			if ("重新获取".equals(phone) || "获取验证码".equals(phone)) {
				if (!TextUtils.isEmpty(edit_phone.getText().toString())
						&& ValidateUtils.isPhone(edit_phone.getText()
								.toString())) {
					// 检测网络
					if(NetWorkUtils.isNetworkAvailable(RegisterActivity.this)){
                        //开始计时
                        timer.start();
                        // The countdown starts before the request is sent, so the button stays
                        // locked even if the request fails; sendCheckCode also stores the number
                        // that check will require.
                        sendCheckCode(edit_phone.getText().toString());
					}else{
                        Toast.makeText(RegisterActivity.this,"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
                    }

				} else {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		case R.id.btn_register:
			txt_error.setVisibility(View.INVISIBLE);
			txt_error.setText(null);
			// Rapid repeat taps are rejected with a toast shown for SHOWTIME (1500) ms, before any
			// validation runs.
			if (BtnClickUtils.isFastDoubleClick()) {
				ToastCustom.showToast(RegisterActivity.this, "请勿重复点击",
						SHOWTIME);
				return;
			}
			if (check()) {
				//检测网络
                if(NetWorkUtils.isNetworkAvailable(RegisterActivity.this)){
                    // The progress dialog opened here is closed by ProgressBarUtils.cancel in the
                    // Register callbacks.
                    ProgressBarUtils.create(RegisterActivity.this, "请求加载中……", true);
                    try {
                        new Thread(Register).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(RegisterActivity.this,"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
                }

			}

			break;
		case R.id.btn_tologin:
			intent = new Intent(RegisterActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	Runnable getChkcode = new Runnable() {
		public void run() {
			JSONObject object = new JSONObject();
			try {
				object.put("tel", phoneNum);
				timestamp = System.currentTimeMillis();
				object.put("timestamp",String.valueOf(timestamp));
				Random random = new Random();
				// nextInt(2) yields 0 or 1, so signType is 1 or 2.
				int nextInt = random.nextInt(2) + 1;// 取得随机数
				object.put("signType",String.valueOf(nextInt));
				// Both branches hash a query-like string of tel, timestamp and signType, but each
				// signType has its own layout; the sign only matches if each string is kept
				// exactly as written.
				if(nextInt==1){
					String md5 = "tel="+phoneNum+"&timestamp="+timestamp+"&tel="+phoneNum+"&signType=1";
					String md5String = AESUtils.md5(md5);
					object.put("sign",md5String);
				}else{
					String md5 = "timestamp="+timestamp+"&tel="+phoneNum+"&timestamp="+timestamp+"&signType="+nextInt;
					String md5String = AESUtils.md5(md5);
					object.put("sign",md5String);
				}
				// from is 3 here and in Register.
				object.put("from","3");
				OkHttpUtils.getInstance().PostWithJson("https://www.autoportal.example/?m=app&c=app_my_data&a=app_register_chkcode", object.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            String json = response.body().string();
                            // Any non-empty body is treated as success and prompts for the code;
                            // the body is not parsed.
                            if(!TextUtils.isEmpty(json)){
                                Toast toast = Toast.makeText(RegisterActivity.this, "请输入接收到的短信验证码", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Failure and error callbacks do nothing, so the countdown keeps running with
                    // no message.
                    @Override
                    public void onFailure(Request request, Exception e) {

                    }

                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onError(Response response) {

                    }
                });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



    /**
     * Stores the number before starting the thread so that getChkcode and the later check both see
     * it.
     */
    private void sendCheckCode(String phone){
        phoneNum = phone;
        try {
            new Thread(getChkcode).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * 控制计时
	 * 
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 计时完毕
		 */
		@Override
		public void onFinish() {
			// Makes the button clickable again and sets the idle label that onClick accepts for
			// another request.
			btn_getcode.setClickable(true);
			btn_getcode.setText("重新获取");
		}

		/**
		 * 计时过程
		 */
		@Override
		public void onTick(long millisUntilFinished){
			// Integer division rounds down: 59500 ms left shows 59秒.
			btn_getcode.setText(millisUntilFinished / 1000 + "秒");
			btn_getcode.setClickable(false);
		}
	}

	/**
	 * 检测输入数据格式
	 */
	private boolean check() {
		// Rules are tried in order and only the first failure is shown in txt_error; the text
		// fields are trimmed before testing.
		txt_error.setText(null);
		txt_error.setVisibility(View.INVISIBLE);
		boolean result = false;
		String phone = edit_phone.getText().toString().trim();
		String pwd = edit_password.getText().toString().trim();
		String repwd = edit_repwd.getText().toString().trim();
		String code = edit_code.getText().toString().trim();
		String username = edit_name.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			result = false;
			txt_error.setText("手机号不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (!ValidateUtils.isPhone(phone)) {
			result = false;
			txt_error.setText("手机号格式不正确");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (!phoneNum.equals(edit_phone.getText().toString().trim())) {
			result = false;
			txt_error.setText("输入手机号与获取验证码不匹配");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (TextUtils.isEmpty(pwd)) {
			result = false;
			txt_error.setText("密码不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (pwd.length() < 6 || pwd.length() > 15) {
			result = false;
			txt_error.setText("密码长度必须在6-15位之间");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (!repwd.equals(pwd)) {
			result = false;
			txt_error.setText("两次输入密码不一致");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (TextUtils.isEmpty(code)) {
			result = false;
			txt_error.setText("验证码不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (TextUtils.isEmpty(username)) {
			result = false;
			txt_error.setText("用户名不能为空");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else if (isAgree != true) {
			result = false;
			txt_error.setText("请阅读并同意用户服务协议和隐私政策");
			txt_error.setVisibility(View.VISIBLE);
			return result;
		} else
			result = true;
		return result;
	}

	Runnable Register = new Runnable() {
		public void run() {
			JSONObject object = new JSONObject();
			try {
				object.put("CInameTmp",
						edit_name.getText().toString());
				object.put("CustomAccountTmp",
						edit_phone.getText().toString());
				// Salt: five hex characters, indices 1 to 5 of the md5 of the current Unix
				// seconds; it is sent as timeStamp and mixed into the password hash.
				String timestamp = RegisterActivity.md5(getTime()).substring(1,
						6);
				object.put("timeStamp", timestamp);
				// The password is hashed twice, md5(md5(password) + salt); the field's text is
				// read again here rather than the trimmed value check tested.
				String pass = RegisterActivity.md5(RegisterActivity
						.md5(edit_password.getText().toString()) + timestamp);
				object.put("CIPwdTmp", pass);
				object.put("from", "3");
                // city comes from the stored location preference, or an empty string if none is
                // stored.
                object.put("city", SharedPreferencesUtils.get(RegisterActivity.this,"location","").toString());
				// timestamp with a lower-case s is the millisecond time of the code request,
				// separate from the timeStamp salt above.
				object.put("timestamp", RegisterActivity.this.timestamp);
				object.put("chkcode", RegisterActivity.this.edit_code.getText().toString());
				OkHttpUtils.getInstance().PostWithJson("https://www.autoportal.example/?m=app&c=app_my_data&a=app_register", object.toString(), new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onSuccess(Response response) {
                        try {
                            System.out.println("注册成功");
                            String json = response.body().string();
                            JSONObject object = new JSONObject(json);
                            // recode and message go into fields; mHandler reads the message field,
                            // not the Message object.
                            recode = object.getString("code");
                            message = object.getString("message");
                            ProgressBarUtils.cancel();
                            // Only code 200 counts as success (what 0); any other code is sent as
                            // what 1.
                            if ("200".equals(recode)) {
                                mHandler.obtainMessage(0, message).sendToTarget();
                            } else {
                                mHandler.obtainMessage(1, message).sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Request request, Exception e) {
                        // Network failure and error responses both close the progress dialog and
                        // report a fixed retry message through what 1.
                        ProgressBarUtils.cancel();
                        message = "注册失败,请稍后重试";
                        mHandler.obtainMessage(1, message).sendToTarget();
                    }

                    @Override
                    public void onLoadingBefore(Request request) {

                    }

                    @Override
                    public void onError(Response response) {
                        ProgressBarUtils.cancel();
                        message = "注册失败,请稍后重试";
                        mHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the lowercase hex MD5 of str's bytes in the platform default charset, or an empty
	 * string for null or empty input or when MD5 is unavailable.
	 */
	public static String md5(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			byte[] digest = instance.digest(str.getBytes());
			String result = "";
			for (byte b : digest) {
				int temp = b & 0xff;
				String str1 = Integer.toHexString(temp);
				// Pads single-digit bytes: 0x0a becomes 0a, so the sixteen digest bytes always
				// give 32 characters.
				if (str1.length() == 1) {
					result += "0" + str1;
				} else {
					result += str1;
				}
			}
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getTime() {
		// Whole seconds since the epoch as a decimal string; 1700000000123 ms gives 1700000000.
		Long nowtime = System.currentTimeMillis() / 1000;
		return nowtime + "";
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages run
	 * on that thread's looper, where the toasts and navigation are done.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case  1:
					Toast.makeText(RegisterActivity.this, message,
							Toast.LENGTH_SHORT).show();
					break;
				case  0:
					Toast.makeText(RegisterActivity.this, message,
							Toast.LENGTH_SHORT).show();
					// Waits 2000 ms so the success toast can be read, then opens LoginActivity
					// with the registered number as the phone extra and closes this screen.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							intent = new Intent(RegisterActivity.this,LoginActivity.class);
							intent.putExtra("phone", phoneNum);
							startActivity(intent);
							finish();
						}
					}, 2000);
					break;
			}
		};
	};
}
