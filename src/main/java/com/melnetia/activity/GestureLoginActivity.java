/*
 * Shows a login screen and, on creation, opens a raw socket on a background thread.
 * connectSocketRunnable connects to a fixed host and port, reads until the server closes the
 * stream, and prints each chunk to standard output. postTestRunnable posts a JSON body holding
 * testValue and reads the "code" field of a 200 response. Clicks on exit close the screen, and
 * password login opens LoginActivity.
 */
package com.melnetia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GestureLoginActivity extends Activity implements View.OnClickListener {

	private ImageView img_right_exit;
	private TextView txt_forget,txt_pwdlogin;
	private Intent intent;
	private String testValue = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturelogin);
		init();
		try {
			// The socket work needs its own thread because Android rejects network calls on the
			// main thread.
			Thread ts = new Thread(connectSocketRunnable);
			ts.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 连接服务器并打印收到的数据
	Runnable connectSocketRunnable = new Runnable(){
		@Override
		public void run() {
			try {
				System.out.println("准备连接");
				Socket client = new Socket("203.0.113.1", 1230);
				System.out.println("连接上了");
				
				InputStream in = client.getInputStream();
				int len = -1 ;  
				byte[] buf = new byte[4096] ;  
				String sb = null;
				System.out.println("接收到服务器的信息是：");
				// read blocks until bytes arrive and returns -1 only when the server closes its
				// side, so this thread lives as long as the connection stays open. Each chunk is
				// decoded with the platform default charset.
				while( (len = in.read(buf)) != -1){
					 System.out.println(new String(buf,0,len));
					 sb = sb + new String(buf,0,len);
				}
				System.out.println("已经结束接收信息……");
				client.close();
				in.close();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	};
	
	Runnable postTestRunnable = new Runnable(){
		@Override
		public void run() {
			HttpPost httppost = new HttpPost("http://www.app.example/?m=app&c=app_test&a=app_test");
			JSONObject obj = new JSONObject();
			try {
				obj.put("test", testValue);
				StringEntity entity = new StringEntity(obj.toString(),"UTF-8");
				httppost.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();  
				HttpResponse httpResponse = httpClient.execute(httppost);  
				// Only an HTTP 200 response is parsed as JSON; other statuses just print the
				// status line.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject messageObj = new JSONObject(strResult);
					messageObj.getString("code");
				} else {  
					System.out.println("Error Response: "+httpResponse.getStatusLine().toString());  
				}  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void init() {
		img_right_exit = (ImageView) findViewById(R.id.img_right_exit);
		img_right_exit.setOnClickListener(this);
		txt_forget = (TextView) findViewById(R.id.txt_forget);
		txt_forget.setOnClickListener(this);
		txt_pwdlogin = (TextView) findViewById(R.id.txt_pwdlogin);
		txt_pwdlogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Exit closes this screen. Password login opens LoginActivity on top of it, which leaves
		// this screen in the back stack.
		case R.id.img_right_exit:
			finish();
			break;
		case R.id.txt_pwdlogin:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
