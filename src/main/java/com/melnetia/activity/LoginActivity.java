/*
 * Runs a two-request sign-in screen that takes a phone number or account name, a password and the
 * agreement checkbox. The login button checks the fields and the network, shows a progress dialog
 * and starts getTimeStamp on a new thread. Its callback keeps the server's timeStamp and starts
 * Login, which posts the account and a salted password hash. Login's callback stores the reply in
 * the message and data fields and signals mHandler. On the UI thread, mHandler writes the account
 * details to shared preferences, returns result code 1 and closes the screen two seconds later;
 * other controls clear fields, exit, or open recovery, registration or agreement pages.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.OkHttpUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ValidateUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText edit_username, edit_password;
	private ImageView img_username_del, img_pwd_del;
	private Button btn_login, btn_login_reg;
	private TextView txt_findpwd, txt_private;
	private CheckBox chk_private;
	private ImageView img_right_exit;
	/**
	 * Reused for both the password recovery launch and the registration launch.
	 */
	private Intent intent;
	private String recode = "";
	/**
	 * Written by both network callbacks and read by mHandler to show the server's text; the
	 * handler reads this field, not the object passed with the message.
	 */
	private String message = "";
	private String phone = "";
	private String phones = "";
	private String token = "";
	/**
	 * Mirrors the agreement checkbox; Check refuses to log in while it is false, which it is until
	 * the box is first checked.
	 */
	private boolean isAgree;
	/**
	 * Filled from the data value of the first response and mixed into the password hash by Login,
	 * so Login must only run after getTimeStamp has succeeded.
	 */
	private String timeStamp = "";
	/**
	 * The user object from an accepted Login reply; it is set before message 0 is sent so the
	 * handler can read username, tel1, image and nickname from it.
	 */
	private JSONObject data;

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread; what 0 means the server accepted the login and 1 means it refused it.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				ProgressBarUtils.cancel();
				Toast.makeText(LoginActivity.this, message,
						Toast.LENGTH_SHORT).show();
				// Which value comes from the input depends on its form: a phone-shaped input is
				// saved as phone with the server's username beside it, any other input is saved as
				// username with the server's tel1 as phone. Each key is removed before it is put
				// again.
				try {
					if (ValidateUtils.isPhone(edit_username.getText().toString()
							.trim())) {
						SharedPreferencesUtils.remove(
								LoginActivity.this, "phone");
						SharedPreferencesUtils.put(LoginActivity.this,
								"phone", edit_username.getText().toString()
										.trim());
						SharedPreferencesUtils.remove(
								LoginActivity.this, "username");
						try {
							SharedPreferencesUtils.put(LoginActivity.this,
									"username",
									data.get("username").toString()
											.trim());
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					} else {
						SharedPreferencesUtils.remove(
								LoginActivity.this, "username");
						SharedPreferencesUtils.put(LoginActivity.this,
								"username", edit_username.getText().toString()
										.trim());
						SharedPreferencesUtils.remove(
								LoginActivity.this, "phone");
						try {
							SharedPreferencesUtils.put(LoginActivity.this,
									"phone", data.get("tel1").toString()
											.trim());
						} catch (final JSONException e) {
							e.printStackTrace();
						}
					}
					// The saved password is a single MD5 of the trimmed input, not the salted
					// value that was sent to the server.
					SharedPreferencesUtils.remove(LoginActivity.this,
							"password");
					SharedPreferencesUtils.put(LoginActivity.this,
							"password", md5(edit_password.getText()
									.toString().trim()));
					SharedPreferencesUtils.remove(LoginActivity.this,
							"icon");
					SharedPreferencesUtils.remove(LoginActivity.this,
							"nickname");
					// The icon key is only written when image is non-empty, so after the removal
					// above an empty image leaves no icon stored; a missing image key throws
					// before nickname is written.
					try {
						if(!data.get("image").toString().equals("")){
							SharedPreferencesUtils.put(LoginActivity.this,
									"icon", data.get("image").toString()
											.trim());
						}
						SharedPreferencesUtils.put(LoginActivity.this,
								"nickname", data.get("nickname")
										.toString().trim());
					} catch (final JSONException e) {
						e.printStackTrace();
					}
					SharedPreferencesUtils.remove(LoginActivity.this,
							"token");
					SharedPreferencesUtils.put(LoginActivity.this, "token",
							token);
					// Reuses the launching intent to carry the stored values back; each extra is
					// read back from preferences, falling back to an empty string when the key is
					// absent.
					final Intent intent = getIntent();
					intent.putExtra("userphone", (String) SharedPreferencesUtils
							.get(LoginActivity.this, "phone", ""));
					intent.putExtra("username", (String) SharedPreferencesUtils
							.get(LoginActivity.this, "username", ""));
					intent.putExtra("nickname", (String) SharedPreferencesUtils
							.get(LoginActivity.this, "nickname", ""));
					intent.putExtra("usericon", (String) SharedPreferencesUtils
							.get(LoginActivity.this, "usericon", ""));
					intent.putExtra("token", (String) SharedPreferencesUtils
							.get(LoginActivity.this, "token", ""));
					// Only this path sets a result, code 1; leaving the screen any other way keeps
					// the activity's default result.
					setResult(1, intent);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Closing waits two seconds, so the success toast appears over this screen first.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						LoginActivity.this.finish();
					}
				}, 2000);
				break;
			// A refused login only closes the progress dialog and shows the server message; both
			// fields stay filled for another attempt.
			case 1:
				ProgressBarUtils.cancel();
				Toast.makeText(LoginActivity.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	/**
	 * Binds the views, pre-fills the account field and wires listeners; the text watchers are
	 * attached after the pre-fill, so they do not react to it.
	 */
	private void initView() {
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);
		img_username_del = (ImageView) findViewById(R.id.img_username_del);
		img_pwd_del = (ImageView) findViewById(R.id.img_pwd_del);
		img_right_exit = (ImageView) findViewById(R.id.img_right_exit);

		img_username_del.setOnClickListener(this);
		img_pwd_del.setOnClickListener(this);
		img_right_exit.setOnClickListener(this);

		try {
			phones = getIntent().getStringExtra("phone");
			final String phone_num = (String) SharedPreferencesUtils.get(
					LoginActivity.this, "phone", "");
			// An account passed in the launching intent's phone extra takes priority over the
			// phone saved by an earlier login; only the saved-phone branch shows the delete icon.
			if (phones != null && !phones.equals("")) {
				edit_username.setText(phones);
			} else if (!phone_num.equals("")) {
				edit_username.setText(phone_num);
				img_username_del.setVisibility(View.VISIBLE);
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
		}

		edit_username.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			// The delete icon stays visible while the field holds at least one character, e.g.
			// typing one digit shows it and clearing the field hides it.
			public void afterTextChanged(final Editable s) {
				if (s == null || "".equals(s)) {
					img_username_del.setVisibility(View.GONE);
				} else {
					if (s.length() < 1) {
						img_username_del.setVisibility(View.GONE);
					} else {
						img_username_del.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		edit_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable s) {
				if (s == null || "".equals(s)) {
					img_pwd_del.setVisibility(View.GONE);
				} else {
					if (s.length() < 1) {
						img_pwd_del.setVisibility(View.GONE);
					} else {
						img_pwd_del.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		chk_private = (CheckBox) findViewById(R.id.chk_private);
		chk_private
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						isAgree = isChecked;
					}
				});

		txt_private = (TextView) findViewById(R.id.txt_private);
		// Characters 7 to 13 of this text name the user service agreement and 14 to 18 the privacy
		// policy; each range gets a blue colour and a clickable span, PrivateClickText for the
		// first and UserClickText for the second.
		final SpannableString spanStr = new SpannableString(
				"我已阅读并同意用户服务协议和隐私政策");
		final ForegroundColorSpan span = new ForegroundColorSpan(
				Color.BLUE);
		final ForegroundColorSpan span_key = new ForegroundColorSpan(
				Color.BLUE);
		spanStr.setSpan(span, 7, 13,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(span_key, 14, 18,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new PrivateClickText(this), 7, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new UserClickText(this), 14, 18,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_private.setText(spanStr);
		// The clickable spans only receive taps once LinkMovementMethod is set on the view.
		txt_private.setMovementMethod(LinkMovementMethod.getInstance());
		txt_private.setHighlightColor(Color.BLUE);

		txt_findpwd = (TextView) findViewById(R.id.txt_findpwd);
		txt_findpwd.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_login_reg = (Button) findViewById(R.id.btn_login_reg);
		btn_login_reg.setOnClickListener(this);
	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.img_right_exit:
			finish();
			break;
		case R.id.img_username_del:
			edit_username.setText(null);
			break;
		case R.id.img_pwd_del:
			edit_password.setText(null);
			break;
		// The typed value is forwarded to password recovery only when it looks like a phone
		// number; this screen then finishes, as it also does when opening registration.
		case R.id.txt_findpwd:
			intent = new Intent(LoginActivity.this, FindPwdActivity.class);
			if (ValidateUtils.isPhone(edit_username.getText().toString()
					.trim())) {
				phone = edit_username.getText().toString().trim();
				intent.putExtra("phone", phone);
			}
			startActivity(intent);
			finish();
			break;
		case R.id.btn_login_reg:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_login:
			// Guards run in order: rapid repeat tap, field check, network; the dialog is shown and
			// the timestamp request started off the UI thread only when all three pass.
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (Check()) {
					if (NetWorkUtils.isNetworkAvailable(this)) {
						ProgressBarUtils.create(LoginActivity.this,
								" 登录中……", true);
						try {
							new Thread(getTimeStamp).start();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(LoginActivity.this, "当前网络不可用,请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(LoginActivity.this, "请勿重复点击", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	/**
	 * Validates the trimmed fields in order username, password, agreement, and toasts the first
	 * failure only; e.g. an empty username with the box unchecked reports just the username.
	 */
	private boolean Check() {
		final String user = edit_username.getText().toString().trim();
		final String pwd = edit_password.getText().toString().trim();
		if (ValidateUtils.isEmpty(user)) {
			Toast.makeText(LoginActivity.this, "手机号不可为空", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			if (ValidateUtils.isEmpty(pwd)) {
				Toast.makeText(LoginActivity.this, "密码不可为空", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				if (!isAgree) {
					Toast.makeText(LoginActivity.this, "请阅读并同意用户服务协议和隐私政策",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * First request: posts account= followed by the raw username text. When the reply's code is
	 * the string 200, it keeps the data string as timeStamp and starts Login on another thread;
	 * any other code cancels the dialog and shows a generic error toast.
	 */
	Runnable getTimeStamp = new Runnable() {
		public void run() {
			try {
				final String JSONString = "account="
						+ edit_username.getText().toString();
				OkHttpUtils
						.getInstance()
						.PostWithJson(
								"http://www.appserver.example/?m=app&c=app_my_data&a=app_login_code",
								JSONString,
								new OkHttpUtils.MyCallBack() {
									// A network failure or an error response cancels the dialog
									// and shows the generic error toast; neither case starts
									// Login.
									public void onFailure(Request request,
											Exception e) {
										ProgressBarUtils.cancel();
										Toast.makeText(LoginActivity.this,
												"登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
									}

									public void onLoadingBefore(
											Request request) {
									}

									public void onSuccess(Response response) {
										try {
											final String result = response
													.body().string();
											Log.e("1233jjjj", result);
											final JSONObject objs = new JSONObject(
													result);
											// This local recode hides the field of the same name,
											// so only Login's reply updates the field.
											final String recode = objs
													.getString("code");
											message = objs
													.getString("message");
											if (!recode.equals("200")) {
												ProgressBarUtils.cancel();
												Toast.makeText(
														LoginActivity.this,
														"登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
												return;
											} else {
												timeStamp = objs
														.getString("data");
												try {
													new Thread(Login).start();
												} catch (final Exception e) {
													e.printStackTrace();
												}
											}
										} catch (final JSONException e) {

										} catch (final IOException e) {

										}
									}

									public void onError(Response response) {
										ProgressBarUtils.cancel();
										Toast.makeText(LoginActivity.this,
												"登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Second request: sends the account under CustomAccount1 when it looks like a phone number,
	 * otherwise under CustomAccountNickname, plus the salted hash, then passes the outcome to
	 * mHandler.
	 */
	Runnable Login = new Runnable() {
		// 执行服务
		public void run() {
			final JSONObject obj = new JSONObject();
			try {
				if (ValidateUtils
						.isPhone(edit_username.getText().toString().trim())) {
					obj.put("CustomAccount1", edit_username.getText()
							.toString());
				} else {
					obj.put("CustomAccountNickname", edit_username.getText()
							.toString());
				}
				// The hash is MD5 of the MD5 of the untrimmed password joined with timeStamp: for
				// password p and timeStamp t it sends md5(md5(p) + t).
				obj.put("CustomPwd1", md5(md5(
						edit_password.getText().toString()) + timeStamp));
				OkHttpUtils
						.getInstance()
						.PostWithJson(
								"http://www.appserver.example/?m=app&c=app_my_data&a=app_login",
								obj.toString(), new OkHttpUtils.MyCallBack() {
									public void onFailure(Request request,
											Exception e) {
										ProgressBarUtils.cancel();
										Toast.makeText(LoginActivity.this,
												"登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
									}

									public void onLoadingBefore(
											Request request) {
									}

									public void onSuccess(Response response) {
										try {
											String result = response
													.body().string();
											final JSONObject objs = new JSONObject(
													result);
											recode = objs.getString("code");
											message = objs
													.getString("message");
											// data is assigned before the message is posted, and
											// message was set just above, so the handler sees both
											// when it runs.
											if ("200".equals(recode)) {
												data = objs
														.getJSONObject("data");
												mHandler.obtainMessage(0,
														message).sendToTarget();
											} else {
												mHandler.obtainMessage(1,
														message).sendToTarget();
											}
										} catch (final JSONException e) {

										} catch (final IOException e) {

										}
									}

									public void onError(Response response) {
										ProgressBarUtils.cancel();
										Toast.makeText(LoginActivity.this,
												"登录出错,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters
	 * when it succeeds; null or empty input returns an empty string, as does a missing MD5
	 * algorithm.
	 */
	public static String md5(final String string) {
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			final byte[] bytes = md5.digest(string.getBytes());
			String result = "";
			for (final byte b : bytes) {
				// Masking with 0xff maps a negative byte into 0 to 255, and one-digit values are
				// zero-padded, e.g. byte 10 gives a and then 0a, while byte -1 gives ff.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
			return result;
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 隐私政策点击事件
	private class UserClickText extends ClickableSpan {

		@SuppressWarnings("unused")
		private Context context;

		public UserClickText(LoginActivity mainActivity) {
			context = mainActivity;
		}

		/**
		 * Draws the span text blue and underlined, replacing the default link colour.
		 */
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(true);
		}

		/**
		 * Opens WebViewActivity on the privacy policy page, passing the same text as img_url and
		 * title and an empty id.
		 */
		public void onClick(View widget) {
			Intent intent = new Intent(LoginActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", "http://www.appserver.example/appfalv.php");
			intent.putExtra("img_url", "隐私政策");
			intent.putExtra("title", "隐私政策");
			intent.putExtra("id", "");
			startActivity(intent);
		}

	}

	// 用户协议点击事件
	private class PrivateClickText extends ClickableSpan {

		@SuppressWarnings("unused")
		private Context context;

		public PrivateClickText(LoginActivity mainActivity) {
			context = mainActivity;
		}

		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(Color.BLUE);
			ds.setUnderlineText(true);
		}

		/**
		 * Opens WebViewActivity on the user agreement page; it differs from UserClickText only in
		 * URL and title.
		 */
		public void onClick(View widget) {
			Intent intent = new Intent(LoginActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", "http://www.appserver.example/apptreaty.php");
			intent.putExtra("img_url", "用户协议");
			intent.putExtra("title", "用户协议");
			intent.putExtra("id", "");
			startActivity(intent);
		}

	}

}
