/*
 * Offers nine single-choice groups of car filters and sends the user's choices to the server as a
 * query. getDate fills each FlowRadioGroup from a fixed label array. Each button's id is its
 * index, and the first label, "不限", is checked. On submit, sendFilter turns every non-zero choice
 * into a query pair, and the reply goes through handler: message 1 opens FilterResultActivity with
 * the reply and the query, message 2 means no match or an unreadable reply, and message 3 means
 * the request failed. Setting the static flag makes the next onPause clear every group.
 */
package com.melnetia.fragment.findcar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnetia.R;
import com.melnetia.activity.FilterResultActivity;
import com.melnetia.utils.BtnClickUtils;
import com.melnetia.utils.NetWorkUtils;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.views.CreateRadioButton;
import com.melnetia.views.FlowRadioGroup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * 
 * 找车频道==>筛选Fragment
 * 
 */
public class Fragment_findcar_filter extends Fragment implements View.OnClickListener {

	// 静态标识，为true时在onPause中清空所有选项
	public static boolean flag = false;

	/**
	 * A label's index in its array is the code sent to the server. For example, "8-12万" is index 2
	 * and is sent as "&price=2", so reordering or inserting labels changes what is sent.
	 */
	private String[] price = { "不限", "8万以下", "8-12万", "12-18万", "18-25万",
			"25-40万", "40-80万", "80万以上" };
	private String[] jibie = { "不限", "微型", "小型", "中型", "中大型", "紧凑型", "豪华型",
			"MPV", "SUV" };
	private String[] yongtu = { "不限", "越野", "时尚", "家用", "代步", "休闲", "运动",
			"商务", "cross", "多功能" };
	private String[] nengyuan = { "不限", "汽油", "柴油", "纯电动", "油电混合",
			"油气混合", "插电式混动", "CNG" };
	private String[] pailiang = { "不限", "1.3L以下", "1.3L-1.6L", "1.7L-2.0L",
			"2.1L-3.0L", "3.0L以上" };
	private String[] biansuxiang = { "不限", "半自动", "自动", "手自一体", "无级变速",
			"双离合", "手动档" };
	private String[] guobie = { "不限", "国产", "日系", "韩系", "美系", "欧系" };
	private String[] zuoweishu = { "不限", "2座", "4-5座", "6-7座", "7座以上" };
	private String[] qudong = { "不限", "前驱", "后驱", "四驱" };

	private FlowRadioGroup flowPrice, flowJiBie, flowYongTu, flowNengYuan,
			flowPaiLiang, flowBianSuXiang, flowGuoBie, flowZuoWeiShu, flowQuDong;

	private Button btn_submit;
	private String param = "";
	/**
	 * Holds the reply text whose "code" was "200", for handing to FilterResultActivity.
	 */
	String getJson = "";
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_findcar_filter, null); // 获得fragmen的布局
		initView(view);
		getDate();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (flag) {
			// Once cleared, the groups stay empty until onCreateView runs getDate again. flag is
			// reset so only one pause clears them.
			removeAllView();
			flag = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void removeAllView() {
		if (flowPrice != null) {
			flowPrice.removeAllViews();
		}
		if (flowJiBie != null) {
			flowJiBie.removeAllViews();
		}
		if (flowYongTu != null) {
			flowYongTu.removeAllViews();
		}
		if (flowNengYuan != null) {
			flowNengYuan.removeAllViews();
		}
		if (flowPaiLiang != null) {
			flowPaiLiang.removeAllViews();
		}
		if (flowBianSuXiang != null) {
			flowBianSuXiang.removeAllViews();
		}
		if (flowGuoBie != null) {
			flowGuoBie.removeAllViews();
		}
		if (flowZuoWeiShu != null) {
			flowZuoWeiShu.removeAllViews();
		}
		if (flowQuDong != null) {
			flowQuDong.removeAllViews();
		}
	}

	// 获取数据
	private void getDate() {
		getPrice();
		getJiBie();
		getYongTu();
		getNengYuan();
		getPaiLiang();
		getBianSuXiang();
		getGuoBie();
		getZuoWeiShu();
		getQuDong();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Only a click that BtnClickUtils does not flag as a fast repeat goes on to the
			// network check.
			if (!BtnClickUtils.isFastDoubleClick()) {
				if (NetWorkUtils.isNetworkAvailable(getActivity())) {
					// Stays unclickable until the handler gets message 1, 2 or 3. Each also closes the
					// progress dialog.
					btn_submit.setClickable(false);
					ProgressBarUtils.create(getActivity(), " 提交中……", true);
					sendFilter();
				} else {
					Toast.makeText(getActivity(), "当前网络不可用,请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "请勿重复点击",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void sendFilter() {

		// Reset first so a second submit does not append to the first query.
		param = "";

		// Index 0 ("不限") adds nothing, so an unset group is left out of the query.
		int price = getFilter(flowPrice);
		if (price > 0) {
			param += "&price=" + price;
		}

		int jibie = getFilter(flowJiBie);
		if (jibie > 0) {
			param += "&level=" + jibie;
		}
		
		int yongtu = getFilter(flowYongTu);
		if (yongtu > 0) {
			param += "&use=" + yongtu;
		}
		
		int nengyuan = getFilter(flowNengYuan);
		if (nengyuan > 0) {
			param += "&ny=" + nengyuan;
		}
		
		int pailiang = getFilter(flowPaiLiang);
		if (pailiang > 0) {
			param += "&pl=" + pailiang;
		}
		
		int biansuxiang = getFilter(flowBianSuXiang);
		if (biansuxiang > 0) {
			param += "&bsx=" + biansuxiang;
		}
		
		int guobie = getFilter(flowGuoBie);
		if (guobie > 0) {
			param += "&gb=" + guobie;
		}
		
		int zuoweishu = getFilter(flowZuoWeiShu);
		if (zuoweishu > 0) {
			param += "&zws=" + zuoweishu;
		}
		
		int qudong = getFilter(flowQuDong);
		if (qudong > 0) {
			param += "&qd=" + qudong;
		}

		HttpUtils utils = new HttpUtils();
		// For example, price index 2 and drive index 3 give "...a=app_screening2&price=2&qd=3";
		// with nothing chosen the bare URL is sent.
		String url = "http://www.carapp.example/?m=app&c=app_car_data&a=app_screening2"
				+ param;
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							String json = arg0.result;
							if (json != null) {
								JSONObject object = new JSONObject(json);
								String code = object.getString("code");
								// Compared as a string, since getString returns a numeric 200 as
								// "200".
								if ("200".equals(code)) {
									getJson = json;
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that cannot be parsed or has no "code" field is reported the
							// same way as a non-200 code.
							handler.sendEmptyMessage(2);
						}
					}
				});

	}

	/**
	 * In each case the dialog is closed and the button re-enabled before the activity check, so
	 * the button works again even if no toast or screen follows.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ProgressBarUtils.cancel();
				btn_submit.setClickable(true);
				// The user may have left the screen before the reply came.
				if (getActivity() == null) {
					break;
				}
				intent = new Intent(getActivity(), FilterResultActivity.class);
				intent.putExtra("filterJson", getJson);
				intent.putExtra("param", param);
				startActivity(intent);
				break;
			case 2:
				ProgressBarUtils.cancel();
				btn_submit.setClickable(true);
				if (getActivity() == null) {
					break;
				}
				Toast.makeText(getActivity(), "没有符合条件的数据，请重试……", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 请求失败
				ProgressBarUtils.cancel();
				btn_submit.setClickable(true);
				if (getActivity() == null) {
					break;
				}
				Toast.makeText(getActivity(), "获取数据失败请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	// 获取每个选项的被选中状态,通过RadioButton控件来获取Id，进而获得当前选项的值。
	private int getFilter(FlowRadioGroup layout) {
		// Every button's id was set to its index, and the same ids repeat across the nine groups.
		// Whichever view is found therefore has the checked id, and the result is the checked
		// option's index into that group's label array.
		RadioButton button = (RadioButton) getActivity().findViewById(
				layout.getCheckedRadioButtonId());
		return button.getId();
	}

	// 初始化控件
	private void initView(View mview) {
		flowPrice = (FlowRadioGroup) mview.findViewById(R.id.layout_price);
		flowJiBie = (FlowRadioGroup) mview.findViewById(R.id.layout_jibie);
		flowYongTu = (FlowRadioGroup) mview.findViewById(R.id.layout_yongtu);
		flowNengYuan = (FlowRadioGroup) mview.findViewById(R.id.layout_nengyuan);
		flowPaiLiang = (FlowRadioGroup) mview.findViewById(R.id.layout_pailiang);
		flowBianSuXiang = (FlowRadioGroup) mview.findViewById(R.id.layout_biansuxiang);
		flowGuoBie = (FlowRadioGroup) mview.findViewById(R.id.layout_guobie);
		flowZuoWeiShu = (FlowRadioGroup) mview.findViewById(R.id.layout_zuoweishu);
		flowQuDong = (FlowRadioGroup) mview.findViewById(R.id.layout_qudong);
		btn_submit = (Button) mview.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Adds one button per label, with both tag and id set to the label's index, then checks the
	 * first one as the default. The eight methods below do the same for their own group and label
	 * array.
	 */
	private void getPrice() {
		for (int i = 0; i < price.length; i++) {
			String price_i = price[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					price_i);
			rb.setTag(i);
			rb.setId(i);
			// A drawable over a null bitmap stands in for the radio circle, so only the label text
			// shows.
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowPrice.addView(rb);
		}
		((RadioButton) flowPrice.getChildAt(0)).setChecked(true);
	}

	private void getJiBie() {
		for (int i = 0; i < jibie.length; i++) {
			String jibie_i = jibie[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					jibie_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowJiBie.addView(rb);
		}
		((RadioButton) flowJiBie.getChildAt(0)).setChecked(true);
	}

	private void getYongTu() {
		for (int i = 0; i < yongtu.length; i++) {
			String yongtu_i = yongtu[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					yongtu_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowYongTu.addView(rb);
		}
		((RadioButton) flowYongTu.getChildAt(0)).setChecked(true);
	}

	private void getNengYuan() {
		for (int i = 0; i < nengyuan.length; i++) {
			String nengyuan_i = nengyuan[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					nengyuan_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowNengYuan.addView(rb);
		}
		((RadioButton) flowNengYuan.getChildAt(0)).setChecked(true);
	}

	private void getPaiLiang() {
		for (int i = 0; i < pailiang.length; i++) {
			String pailiang_i = pailiang[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					pailiang_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowPaiLiang.addView(rb);
		}
		((RadioButton) flowPaiLiang.getChildAt(0)).setChecked(true);
	}

	private void getBianSuXiang() {
		for (int i = 0; i < biansuxiang.length; i++) {
			String biansuxiang_i = biansuxiang[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					biansuxiang_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowBianSuXiang.addView(rb);
		}
		((RadioButton) flowBianSuXiang.getChildAt(0)).setChecked(true);
	}

	private void getGuoBie() {
		for (int i = 0; i < guobie.length; i++) {
			String guobie_i = guobie[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					guobie_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowGuoBie.addView(rb);
		}
		((RadioButton) flowGuoBie.getChildAt(0)).setChecked(true);
	}

	private void getZuoWeiShu() {
		for (int i = 0; i < zuoweishu.length; i++) {
			String zuoweishu_i = zuoweishu[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					zuoweishu_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowZuoWeiShu.addView(rb);
		}
		((RadioButton) flowZuoWeiShu.getChildAt(0)).setChecked(true);
	}

	/**
	 * Last of the nine groups; its index goes into the query as "&qd=".
	 */
	private void getQuDong() {
		for (int i = 0; i < qudong.length; i++) {
			String qudong_i = qudong[i].toString();
			RadioButton rb = CreateRadioButton.createRadioButton(getActivity(),
					qudong_i);
			rb.setTag(i);
			rb.setId(i);
			rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			flowQuDong.addView(rb);
		}
		((RadioButton) flowQuDong.getChildAt(0)).setChecked(true);
	}
}
