/*
 * Drives a settings screen that reads the stored login fields from SharedPreferencesUtils on view
 * creation and on each resume. It then shows either a login button or the user's name, round
 * avatar and logout row, along with the cache size and the current version name. Avatar downloads
 * run on background threads and pass the decoded Bitmap to the handler with what 2, which crops it
 * to a circle. A version check sends a GET request, stores the server version code, download URL
 * and mode in fields, and posts what 1 so the handler can compare versions and open the update
 * dialog. Confirming the update either opens the URL in WebViewActivity (mode "1") or starts and
 * binds DownloadService (mode "2"), whose binder is told to start once connected.
 */
package com.melnetia.fragment.set;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.AboutUsActivity;
import com.melnetia.activity.LoginActivity;
import com.melnetia.activity.MineActivity;
import com.melnetia.activity.QRActivity;
import com.melnetia.activity.QuestionActivity;
import com.melnetia.activity.ShowImage;
import com.melnetia.activity.webview.WebViewActivity;
import com.melnetia.application.MyApplication;
import com.melnetia.service.DownloadService;
import com.melnetia.utils.DataCleanManager;
import com.melnetia.utils.GoLogin;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * NewApi lint checks are suppressed for the whole class; the API 26 call in the update dialog is
 * guarded by an SDK_INT check.
 */
@SuppressLint("NewApi")
public class Fragment_set extends Fragment implements View.OnClickListener{

	private View view;
	/**
	 * Assigned only in onServiceConnected, after DownloadService has been bound from the update
	 * dialog.
	 */
	private DownloadService.DownloadBinder binder;
	private RelativeLayout relayout_clean;  //清除缓存
	private RelativeLayout relayout_aboutus;  //关于我们
	private RelativeLayout relayout_invite;  //我的二维码
	private RelativeLayout relayout_mine;   //我的详情
	private RelativeLayout relayout_customerservice;  //拨打客服
	private RelativeLayout relayout_private;  //隐私政策
	private RelativeLayout relayout_user;   //用户协议
	private RelativeLayout relayout_exit;  //退出登录
	private RelativeLayout relayout_checkVersion; //检查版本
	private RelativeLayout relayout_feedback; //意见反馈
	private Button btn_login;    //登录
	private TextView txt_cache;  //缓存大小
	private TextView txt_username;  //用户名称
	private TextView txt_checkVersion;  //检查升级版本号
	private ImageView img_icon;      //用户头像
	private String userphone = null;  //缓存的手机号码
	private String usericon = null;  //头像
	private String username = null; 
	private String nickname = null;  //用户名称
	/**
	 * Update mode from the server reply: "1" opens the URL in a web page and "2" starts
	 * DownloadService; any other value does neither but still sets isBindService.
	 */
	private String mode;
	/**
	 * Becomes true the first time the update dialog's confirm button runs, in any mode; onDestroy
	 * reads it to decide whether to unbind.
	 */
	private boolean isBindService = false;
	private String token;//存储的用户token值
	private int currentVersionCode;  //当前版本号
	/**
	 * Stays 0 until getVersion parses a reply; it is compared with currentVersionCode in handler
	 * case 1.
	 */
	private int serviceVersionCode;  // 服务器最新版本号
	private String currentVersionName; //当前版本名称
	private String url;   //升级下载链接
	/**
	 * One field reused for every navigation started from onClick.
	 */
	private Intent intent;  //Intent
	private Intent intent1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so layout attributes on the XML root are not resolved
		// against the container.
		view = inflater.inflate(R.layout.fragment_set,null);
		//获取当前版本号
        PackageManager pm = getActivity().getPackageManager();
		// On NameNotFoundException the name stays null and the code stays 0, so the label shows
		// "null" and any server code above 0 counts as newer.
		try {
			PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
			currentVersionName =pinfo.versionName; //获取版本名称
			currentVersionCode =pinfo.versionCode; //获取版本号
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		};
		// initView runs again from onResume, so a login or profile change made on another screen
		// shows when the user comes back.
		initView(view);
		return view;
	}
	
	 //页面数据请求
	private void initView(View v) {
		//文件中获取详情数据
		userphone = (String) SharedPreferencesUtils.get(getActivity(), "phone", "");
		// Each read defaults to an empty string, so the equals checks below never meet null; the
		// casts assume each key holds a String.
		usericon = (String)SharedPreferencesUtils.get(getActivity(), "icon", "");
		username = (String)SharedPreferencesUtils.get(getActivity(), "username", "");
		nickname = (String)SharedPreferencesUtils.get(getActivity(), "nickname", "");
		token = (String) SharedPreferencesUtils.get(getActivity(), "token", "");
		
		btn_login = (Button) v.findViewById(R.id.btn_login);
		txt_username = (TextView) v.findViewById(R.id.txt_username);
		img_icon = (ImageView) v.findViewById(R.id.img_icon);
		relayout_invite = (RelativeLayout) v.findViewById(R.id.relayout_invite);
		relayout_mine = (RelativeLayout) v.findViewById(R.id.relayout_mine);
		relayout_clean = (RelativeLayout) v.findViewById(R.id.relayout_clean);
		relayout_checkVersion = (RelativeLayout) v.findViewById(R.id.relayout_checkVersion);
		txt_checkVersion = (TextView) v.findViewById(R.id.txt_checkVersion);
        // The span runs from index 5 to the end, so the five-character heading keeps its colour
        // and only the bracketed part turns grey, e.g. " (当前版本:1.2)" for version name 1.2.
        SpannableStringBuilder builder = new SpannableStringBuilder("检查新版本 (当前版本:"+currentVersionName+")");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.lightgray));
        builder.setSpan(span, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt_checkVersion.setText(builder);
		relayout_feedback = (RelativeLayout) v.findViewById(R.id.relayout_feedback);
		relayout_aboutus = (RelativeLayout) v.findViewById(R.id.relayout_aboutus);
		relayout_customerservice = (RelativeLayout) v.findViewById(R.id.relayout_customerservice);
		relayout_private = (RelativeLayout) v.findViewById(R.id.relayout_private);
		relayout_user = (RelativeLayout) v.findViewById(R.id.relayout_user);
		relayout_exit = (RelativeLayout) v.findViewById(R.id.relayout_exit);
		// Hidden by default and shown again only in the logged-in branch, because initView runs
		// again on resume after a logout or login.
		relayout_exit.setVisibility(View.GONE);
		 //判断是否登录成功了
		if(!TextUtils.isEmpty(username)){
			img_icon.setVisibility(View.VISIBLE);
			// When iconData is set it is used as a complete image URL; otherwise the relative icon
			// path is appended to the site's base address.
			final String imageString =(String) SharedPreferencesUtils.get(getActivity(), "iconData", "");
			if(!imageString.equals("")){
				// Network access has to stay off the main thread, so the download runs on a new
				// thread and only posts the bitmap back for the handler to put in the ImageView.
				new Thread(){
					@Override
					public void run() {
						HttpURLConnection conn;
						try {
							conn = (HttpURLConnection)new URL(imageString).openConnection();
							// A timeout of 0 makes the connect wait with no time limit.
							conn.setConnectTimeout(0);
							conn.setDoInput(true);
							conn.connect();
							InputStream inStream = conn.getInputStream();
							// decodeStream returns null for data it cannot decode; handler case 2
							// skips null bitmaps.
							Bitmap bm = BitmapFactory.decodeStream(inStream);
							inStream.close();
							Message msg = new Message();
							msg.obj = bm;
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
				}.start();
			}else{
				if (!usericon.equals("")) {
					new Thread() {
						@Override
						public void run() {
							String iconUrl = "http://www.autoportal.example" + usericon;
							HttpURLConnection conn;
							try {
								conn = (HttpURLConnection)new URL(iconUrl).openConnection();
								conn.setConnectTimeout(0);
								conn.setDoInput(true);
								conn.connect();
								InputStream inStream = conn.getInputStream();
								Bitmap bm = BitmapFactory.decodeStream(inStream);
								inStream.close();
								Message msg = new Message();
								msg.obj = bm;
								msg.what = 2;
								handler.sendMessage(msg);
							} catch (IOException e) {
								e.printStackTrace();
							}
						 }
					}.start();
				} else {
					// With no remote avatar, the bundled drawable is set at once and no thread is
					// started.
					img_icon.setImageResource(R.drawable.icon);
				}
			}
			txt_username.setVisibility(View.VISIBLE);
			// A stored nickname is shown in place of the username when it is non-empty.
			if(!nickname.equals("")){
				txt_username.setText(nickname);
			}else{
				txt_username.setText(username);
			}
			btn_login.setVisibility(View.GONE);
			relayout_exit.setVisibility(View.VISIBLE);
		}else{
			img_icon.setVisibility(View.GONE);
			txt_username.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every call and replace the earlier ones with the same
		// fragment.
		img_icon.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		relayout_invite.setOnClickListener(this);
		relayout_mine.setOnClickListener(this);
		relayout_clean.setOnClickListener(this);
		relayout_checkVersion.setOnClickListener(this);
		relayout_feedback.setOnClickListener(this);
		relayout_aboutus.setOnClickListener(this);
		relayout_customerservice.setOnClickListener(this);
		relayout_private.setOnClickListener(this);
		relayout_user.setOnClickListener(this);
		relayout_exit.setOnClickListener(this);
		txt_cache = (TextView) v.findViewById(R.id.txt_cache);
		try {
			// Shows the formatted size of the app's internal cache directory; if this fails the
			// label keeps its previous text.
			txt_cache.setText(DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(getActivity().getCacheDir())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; it receives what 2 from the
	 * avatar threads and what 1 from getVersion.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The reply can arrive after the fragment has been detached, and then
				// getActivity() would be null for the dialog or toast.
				if (!isAdded()) {
					break;
				}
				// Only a strictly larger server code opens the dialog: current 12 with server 13
				// shows it, while 13 with 13 shows the up-to-date toast.
				if (currentVersionCode<serviceVersionCode) {
					showUpdateDialog();  //升级弹框
				}else {
					Toast.makeText(getActivity(), "当前已经是最新版本！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					img_icon.setImageBitmap(toRoundBitmap(bitmap));
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Draws an opaque circle sized to the shorter side, then draws the source scaled into that
	 * square with SRC_IN so only pixels inside the circle remain. A 200x300 bitmap gives a 200x200
	 * output with radius 100, and the whole source is stretched into the square rather than
	 * cropped.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = width < height ? width : height;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final RectF rectF = new RectF(0, 0, side, side);
		// The division is done in integers before the float conversion, so an odd side of 101
		// gives a radius of 50, not 50.5.
		float roundPx = side / 2;
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rectF, paint);
		return output;
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches a view id from the layout; clicks on other views fall through and do
		// nothing.
		switch (v.getId()) {
		case R.id.img_icon:   //头像点击大图
			// The image viewer is given a network URL, so it opens only when a connection is
			// available. It uses iconData first and otherwise builds the URL from the stored icon
			// path.
			if(NetWorkUtils.isNetworkAvailable(getActivity())){
				String iconString =(String) SharedPreferencesUtils.get(getActivity(), "iconData", "");
				intent = new Intent(getActivity(),ShowImage.class);
				if(!iconString.equals("")){
					intent.putExtra("iconurl", iconString);
				}else{
					intent.putExtra("iconurl", "http://www.autoportal.example"+ usericon);
				}
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(),"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_login:   //登录
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.relayout_checkVersion:    //检查最新版本
			 // getVersion reports its result through handler case 1; with no network the user gets
			 // only a toast.
			 if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                 getVersion();
             } else {
                 Toast.makeText(getContext(), " 当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
             }
			break;
		case R.id.relayout_invite: //我的二维码
			intent = new Intent(getActivity(), QRActivity.class);
			startActivity(intent);
			break;
		case R.id.relayout_feedback: //意见反馈
			intent = new Intent(getActivity(), QuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.relayout_aboutus: //关于我们
			intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.relayout_customerservice:   //拨打电话
			// The call, clear-cache and logout confirmations all reuse the isquit layout and
			// change only its title and the two buttons' listeners.
			final LinearLayout linearLayout2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isquit, null);
			final Dialog dialog2 = new AlertDialog.Builder(getActivity()).create();
			dialog2.show();
			dialog2.setContentView(linearLayout2);
			TextView txtTitle2 = (TextView) linearLayout2.findViewById(R.id.txt_title);
			txtTitle2.setText("确定拨打客服热线?");
			Button btnConfirm2 = (Button) linearLayout2.findViewById(R.id.btn_confirm);
			Button btnCancel2 = (Button) linearLayout2.findViewById(R.id.btn_cancel);
			btnCancel2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});
			btnConfirm2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog2.dismiss();
					try {
						// ACTION_DIAL only fills the dialer with the number and the user still
						// places the call, so no call permission is needed.
						Intent call = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"040000000000"));
						call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						startActivity(call);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.relayout_clean:   //清除缓存
			final LinearLayout linearLayout1 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isquit, null);
			final Dialog dialog1 = new AlertDialog.Builder(getActivity()).create();
			dialog1.show();
			dialog1.setContentView(linearLayout1);
			TextView txtTitle1 = (TextView) linearLayout1.findViewById(R.id.txt_title);
			txtTitle1.setText("确定要清除缓存吗?");
			Button btnConfirm1 = (Button) linearLayout1.findViewById(R.id.btn_confirm);
			Button btnCancel1 = (Button) linearLayout1.findViewById(R.id.btn_cancel);
			btnCancel1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			btnConfirm1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
					try {
						 // The cache label is refreshed from DataCleanManager straight after
						 // clearing, so the new size shows without waiting for a resume.
						 DataCleanManager.clearAllCache(getActivity());
						 txt_cache.setText(DataCleanManager.getTotalCacheSize(getActivity()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.relayout_exit:  //退出登录
			final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isquit, null);
			final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.show();
			dialog.setContentView(linearLayout);
			TextView txtTitle = (TextView) linearLayout.findViewById(R.id.txt_title);
			txtTitle.setText("确定退出?");
			Button btnConfirm = (Button) linearLayout.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) linearLayout.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					try {
						// Removing these keys makes the next initView treat the user as logged
						// out; the stored phone is not removed.
						SharedPreferencesUtils.remove(getActivity(),"iconString");
						SharedPreferencesUtils.remove(getActivity(),"password");
						SharedPreferencesUtils.remove(getActivity(), "icon");
						SharedPreferencesUtils.remove(getActivity(), "nickname");
						SharedPreferencesUtils.remove(getActivity(), "username");
						SharedPreferencesUtils.remove(getActivity(), "iconData");
						SharedPreferencesUtils.remove(getActivity(), "token");
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// The screen is reset directly here instead of by calling initView; username
					// is nulled so the profile row asks for a login.
					txt_username.setText(null);
					username = null;
					txt_username.setVisibility(View.GONE);
					img_icon.setVisibility(View.GONE);
					btn_login.setVisibility(View.VISIBLE);
					relayout_exit.setVisibility(View.GONE);
				}
			});
			break;
		case R.id.relayout_mine:   //我的资料
			// username can be null after a logout on this screen, so it is checked for null before
			// equals.
			if(username!=null&&!username.equals("")){
				if(NetWorkUtils.isNetworkAvailable(getActivity())){
					intent = new Intent(getActivity(), MineActivity.class); 
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(),"当前网络不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// When not logged in, the profile row shows the shared login prompt instead of
				// opening MineActivity.
				new GoLogin(getActivity()).showEnterDialog();
			}
			break;
		case R.id.relayout_private:
			intent = new Intent(getActivity(), WebViewActivity.class);
			// Both policy pages open in WebViewActivity, with the page title passed under img_url
			// and an empty id.
			intent.putExtra("url","http://www.autoportal.example/appfalv.php");
			intent.putExtra("img_url","隐私政策");
			intent.putExtra("id","");
    		startActivity(intent);
			break;
		case R.id.relayout_user:
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url","http://www.autoportal.example/apptreaty.php");
			intent.putExtra("img_url","用户协议");
			intent.putExtra("id","");
    		startActivity(intent);
			break;
		}
	}
	
	//判断是否有升级
	private void getVersion() {
	    // The callback writes serviceVersionCode, url and mode before posting what 1, so the
	    // handler reads values that are already set. A missing data object or key throws
	    // JSONException and nothing is posted, and a failed request is ignored, so in both cases
	    // the user sees no response.
	    HttpUtils httpUtils = new HttpUtils();
		String uri = "https://www.autoportal.example/?m=app&c=app_version&a=update_version";
	    httpUtils.send(HttpRequest.HttpMethod.GET, uri, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if(result!=null){
						JSONObject object1 = new JSONObject(result);
						JSONObject object = object1.getJSONObject("data");
						serviceVersionCode =object.getInt("vision");
						url =object.getString("URL");
						mode =object.getString("mode");
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	//升级对连框
	private void showUpdateDialog() {
		// The URL is stored on the application object before the dialog appears, so it is set even
		// if the user cancels.
		MyApplication.getInstance().setApkurl(url);
	    final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.isquit, null);
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		dialog.setContentView(linearLayout);
		TextView txtTitle = (TextView) linearLayout.findViewById(R.id.txt_title);
		txtTitle.setText("检测到新版本,是否下载更新?");
		Button btnConfirm = (Button) linearLayout.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button)linearLayout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//开启服务下载
				if(!isBindService){
					dialog.dismiss();
					// mode is compared with both values in turn; only one of the two branches can
					// match.
					if(mode.equals("1")){
						intent1 = new Intent(getActivity(), WebViewActivity.class);
						intent1.putExtra("url", url);
						startActivity(intent1);
					}
					if(mode.equals("2")){
						Intent intent =new Intent(getActivity(), DownloadService.class);
						// From API 26 a service started while the app may be in the background has
						// to be started with startForegroundService.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
							getActivity().startForegroundService(intent);  //8.0以上开启前台服务
				        }else{
				            getActivity().startService(intent);
				        }
						// The service is bound as well as started so that onServiceConnected
						// receives the binder and can call start on it.
						getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);//绑定服务
					}
					// Once this is set, taps on the confirm button of this or any later update
					// dialog do nothing, not even dismiss the dialog.
					isBindService = true;
				};
			}
		});
	};
	
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on DownloadService returning a DownloadBinder from onBind.
			binder = (DownloadService.DownloadBinder) service;
			binder.start();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//解除绑定
		if(isBindService){
			// Unbinding a connection that was never bound throws IllegalArgumentException, which
			// is caught below.
			try {
				getActivity().unbindService(conn);
			} catch (IllegalArgumentException e) {
				// the flag is also set when only the web page was opened and no service was bound
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// view was set in onCreateView, which runs before onResume; this rebuilds the login state,
		// avatar and cache size each time the fragment returns to the foreground.
		initView(view);
	}
}
