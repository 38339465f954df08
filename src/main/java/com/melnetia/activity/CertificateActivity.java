/*
 * Lets a user activate a card code or view an already activated one. onCreate reads the code
 * stored under "active" by SharedPreferencesUtils. If it is empty, the entry form is shown;
 * otherwise the details view is shown and fetchCardRunnable loads the card on a new thread. The
 * activate button runs Check, and only if it passes does submitCardRunnable post the form as JSON
 * on a new thread. Both runnables write the shared fields recode, message and data before
 * signalling mHandler, which runs on the main thread to update views, show toasts or store the
 * code.
 */
package com.melnetia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnetia.R;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.utils.ToastCustom;
import com.melnetia.utils.ValidateUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateActivity extends Activity implements View.OnClickListener{

	private Button btn_active,btn_getcode;
	private EditText edit_code,edit_name,edit_phone,edit_job,edit_getcode;
	private ScrollView scl_unactive;
	private RelativeLayout lay_active;
	private LinearLayout lay_getcode;
	private ImageView img_title_left;
	private TextView txt_code,txt_name,txt_phone,txt_job,txt_category,txt_title_left;
	private String getCode = null;
	// 记录手机号的变量
	private String phoneNum = "";
	private Spinner spin_category;
	private ArrayAdapter<String> category_adapter;
	private List<String> list_category;
	/**
	 * Text of the chosen category. init sets it to the first entry and the spinner listener
	 * updates it, so it holds a value before the user touches the spinner; it is sent as
	 * "category" on submit.
	 */
	private String spin_category_name;
	/**
	 * data holds the "data" object of a successful info response. The worker thread sets it before
	 * sending message 3, so handler case 3 can read it.
	 */
	private JSONObject data,flagJson;
	//计时器
	private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate);
		init();
		// The default is "", and both null and an empty result are treated as "no code activated
		// yet", which selects the entry form.
		String activeCode = (String) SharedPreferencesUtils.get(this, "active", "");
		if(activeCode == null || "".equals(activeCode)){
			lay_active.setVisibility(View.GONE);
			scl_unactive.setVisibility(View.VISIBLE);
		}else{
			scl_unactive.setVisibility(View.GONE);
			lay_active.setVisibility(View.VISIBLE);
			try {
				// The info request runs off the main thread, and its result reaches the screen
				// only through mHandler messages 3 or 2.
				Thread ts = new Thread(fetchCardRunnable);
				ts.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		lay_active = (RelativeLayout) findViewById(R.id.linear_active);
		scl_unactive = (ScrollView) findViewById(R.id.scl_unactive);
		//左上角返回箭头
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		spin_category = (Spinner) findViewById(R.id.spin_category);
		// Fixed category labels. Index 0 is preselected below, so Check's category test passes
		// unless the list itself changes.
		String [] list = {"参展商","媒体","一汽集团"};
		list_category = new ArrayList<String>(
				 Arrays.asList(list));
		category_adapter =  new ArrayAdapter<String>(this, R.layout.spinner_item_text_black,list_category);
		category_adapter.setDropDownViewResource(R.layout.listitem_city);
		spin_category.setAdapter(category_adapter);
		spin_category.setClickable(true);
		spin_category.setSelection(0, true);
		spin_category_name = list_category.get(0).toString();
		spin_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spin_category_name = spin_category.getSelectedItem().toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is detached before setText because setText would fire onTextChanged
				// again and recurse without end. It is reattached afterwards, and the caret is
				// moved to the end because setText resets it. For example, typing "c12" becomes
				// "C12" with the caret after the 2.
				edit_code.removeTextChangedListener(this);
				edit_code.setText(s.toString().toUpperCase());
				edit_code.setSelection(s.toString().length());
				edit_code.addTextChangedListener(this);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_job = (EditText) findViewById(R.id.edit_job);
		btn_active = (Button) findViewById(R.id.btn_active);
		btn_active.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_title_left:
			finish();
			break;
		case R.id.txt_title_left:
			finish();
			break;
		case R.id.btn_active:
			// Only a form that passes Check is submitted, and each press starts a new request
			// thread.
			if(Check()){
				try {
					Thread ts = new Thread(submitCardRunnable);
					ts.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the trimmed fields in order and stops at the first failure, showing a two-second
	 * toast. The code must be non-empty, start with uppercase C and be exactly 10 characters:
	 * "C123456789" passes, while "C12345" fails the length test. Then category, name, job and
	 * phone must be non-empty, and the phone must pass ValidateUtils.isPhone.
	 */
	private boolean Check(){
		String code = edit_code.getText().toString().trim();
		String name = edit_name.getText().toString().trim();
		String phone = edit_phone.getText().toString().trim();
		String job = edit_job.getText().toString().trim();
		if(ValidateUtils.isEmpty(code)){
			ToastCustom.showToast(CertificateActivity.this, "展证二维码不能为空", 2000);
			return false;
		}
		if(!code.startsWith("C")){
			ToastCustom.showToast(CertificateActivity.this, "展证二维码必须以大写字母C开头", 2000);
			return false;
		}
		if(code.length()!=10){
			ToastCustom.showToast(CertificateActivity.this, "展证二维码不足10位", 2000);
			return false;
		}
		if(ValidateUtils.isEmpty(spin_category_name)){
			ToastCustom.showToast(CertificateActivity.this, "展证类别不能为空", 2000);
			return false;
		}
		if(ValidateUtils.isEmpty(name)){
			ToastCustom.showToast(CertificateActivity.this, "姓名不能为空", 2000);
			return false;
		}
		if(ValidateUtils.isEmpty(job)){
			ToastCustom.showToast(CertificateActivity.this, "职务不能为空", 2000);
			return false;
		}
		if(ValidateUtils.isEmpty(phone)){
			ToastCustom.showToast(CertificateActivity.this, "手机号不能为空", 2000);
			return false;
		}
		if(!ValidateUtils.isPhone(phone)){
			ToastCustom.showToast(CertificateActivity.this, "手机号格式不正确", 2000);
			return false;
		}
		return true;
	}
	
	/**
	 * Both are written by the worker runnables before they signal mHandler, and message is the
	 * text cases 1 and 2 display.
	 */
	private String recode = "";
	private String message = "";
	/**
	 * Built on the main thread with the no-argument constructor, so it runs on the main looper. It
	 * handles three cases: what 1 when the server accepts an activation, 2 when a request is
	 * rejected, and 3 when card info has been stored in data.
	 */
	private Handler mHandler = new Handler(){
		 @SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1://激活成功
				ToastCustom.showToast(CertificateActivity.this, message, 2000);
				try {
					// The entered code replaces any stored one under "active", so the next
					// onCreate opens the details view. Reflection exceptions from
					// SharedPreferencesUtils are caught and only printed, and the delayed finish
					// still follows.
					SharedPreferencesUtils.remove(CertificateActivity.this, "active");
					SharedPreferencesUtils.put(CertificateActivity.this, "active", edit_code.getText().toString().trim());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				//延迟两秒关闭页面
				new Handler().postDelayed(new Runnable(){  
				@Override  
				public void run() {
					finish();
				}
				}, 2000);
				break;
			case 2://请求失败
				ToastCustom.showToast(CertificateActivity.this, message, 2000);
				break;
			case 3://获取用户信息
				// The detail views are looked up here, when info arrives, because init binds only
				// the form and title views.
				txt_code = (TextView) findViewById(R.id.txt_code);
				txt_name = (TextView) findViewById(R.id.txt_name);
				txt_phone = (TextView) findViewById(R.id.txt_phone);
				txt_job = (TextView) findViewById(R.id.txt_job);
				txt_category = (TextView) findViewById(R.id.txt_category);
				try {
					String txtcode = "编码   "+data.get("code").toString();
					SpannableString spanbtncode = new SpannableString(txtcode);
					// Each line is a two-character label followed by three spaces, so the value
					// starts at index 5 and the span greys exactly the value. For example, "编码
					// C123456789" has length 15, so indices 5 to 15 are coloured.
					spanbtncode.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_txt)), 5,txtcode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_code.setText(spanbtncode);
					
					String txtcate = "类别   "+data.get("type").toString();
					SpannableString spanbtncate = new SpannableString(txtcate);
					spanbtncate.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_txt)), 5,txtcate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_category.setText(spanbtncate);
					
					String txtname = "姓名   "+data.get("name").toString();
					SpannableString spanbtnname = new SpannableString(txtname);
					spanbtnname.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_txt)), 5,txtname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_name.setText(spanbtnname);
					
					String txtphone = "手机   "+data.get("tel").toString();
					SpannableString spanbtnphone = new SpannableString(txtphone);
					spanbtnphone.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_txt)), 5,txtphone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_phone.setText(spanbtnphone);
					
					String txtjob = "职务   "+data.get("job").toString();
					SpannableString spanbtnjob = new SpannableString(txtjob);
					spanbtnjob.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_txt)), 5,txtjob.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_job.setText(spanbtnjob);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	//提交激活信息
	Runnable submitCardRunnable = new Runnable(){
		@Override
		public void run() {
			// Sends the form fields as a UTF-8 JSON body in a single POST, using a new
			// DefaultHttpClient per call.
			HttpPost httppost = new HttpPost("http://www.app.example/?m=app&c=app_chezhan_card&a=app_chezhan_card");
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", edit_code.getText().toString());
				obj.put("name", edit_name.getText().toString());
				obj.put("tel", edit_phone.getText().toString());
				obj.put("job", edit_job.getText().toString());
				obj.put("category", spin_category_name);
				StringEntity entity = new StringEntity(obj.toString(),"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();  
				HttpResponse httpResponse = httpClient.execute(httppost);  
				String messageString = EntityUtils.toString(httpResponse.getEntity());
				JSONObject messageObj = new JSONObject(messageString);
				// The response's own "code" field decides the outcome, not the HTTP status. "200"
				// sends message 1, and any other value sends message 2 with the server's message.
				// Any exception, including a body that is not JSON, is only printed and no message
				// is sent.
				recode = messageObj.getString("code");
				message = messageObj.getString("message");
				if (recode.equals("200")){
					//激活成功
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//激活码信息获取
	Runnable fetchCardRunnable = new Runnable(){
		@Override
		public void run() {
			HttpPost httppost = new HttpPost("http://www.app.example/?m=app&c=app_chezhan_card&a=app_chezhan_cardinfo");
			JSONObject obj = new JSONObject();
			try {
				// The stored code is read from SharedPreferencesUtils again, not from the form,
				// because the form is hidden in this mode.
				obj.put("code",(String)SharedPreferencesUtils.get(CertificateActivity.this, "active", ""));
				StringEntity entity = new StringEntity(obj.toString(),"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();  
				HttpResponse httpResponse = httpClient.execute(httppost);  
				String messageString = EntityUtils.toString(httpResponse.getEntity());
				JSONObject messageObj = new JSONObject(messageString);
				String codeString = messageObj.getString("code");
				if (codeString.equals("200")){
					// data is assigned before the message is sent, so handler case 3 always sees
					// the object from this response.
					data = messageObj.getJSONObject("data");
					mHandler.sendEmptyMessage(3);
				}else{
					message = messageObj.getString("message");
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
