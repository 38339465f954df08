/*
 * Hosts a two-page ViewPager of discount child fragments with two clickable tab labels, but only
 * after settling location permission. When fine location is missing, a NoteDialog explains why it
 * is needed: cancelling builds the pages straight away, while confirming asks the system, and the
 * result callback tries to resolve the user's city before building. The resolved city, with any
 * trailing 市 removed, is stored in the static city_situation and in shared preferences under
 * "location". initView can run several times per display, and each run replaces the pager's
 * fragments and adapter.
 */
package com.melnetia.fragment.discount;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.melnetia.R;
import com.melnetia.adapter.FragmentMainAdapter;
import com.melnetia.utils.SharedPreferencesUtils;
import com.melnetia.views.NoteDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 优惠fragment
 */
public class Fragment_discount extends Fragment implements OnClickListener{

	private TextView bargain;
	private View bargain_img;
	private TextView situation;
	private View situation_img;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	private Fragment Fragment_discount_bargain;
	private Fragment Fragment_discount_situation;
	private View view;
	/**
	 * This is static, so it keeps the last city resolved by any instance and stays null until one
	 * resolves.
	 */
	public static String city_situation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_discount, null);
		// Only fine location is checked here, whereas getLocation also accepts coarse location.
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED ){
			final NoteDialog noteDialog = new NoteDialog(getActivity());
			noteDialog.setTitle("权限使用说明")
					.setNote("位置：示例应用申请向您获取\"位置\"权限，以保证获取对应地区相关车型、经销商、优惠信息等功能正常使用。")
					.setCancel("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							noteDialog.dismiss();
							initView(view);
							// The posted message runs initView again on the handler's thread, so
							// the pages are built twice.
							handler.sendEmptyMessage(1);
						}
					})
					.setConfirm("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							noteDialog.dismiss();
							// The result callback does not look at this 100 code; any permission
							// result goes through the same loop.
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
						}
					}).show();
		}else {
			initView(view);
		}
		return view;
	}

	/**
	 * 获取位置信息
	 */
	private void getLocation() {
		// 获取地址管理器
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED){
			// Returning here skips the initView at the end, so the pager is only built by the
			// message the caller posts afterwards.
			return;
		}
		// This reads cached fixes only and never requests a new one. When both providers return
		// null, the city and the preference are left unchanged.
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(loc == null){
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
		List<Address> his = null;
		if(loc != null){
			try {
				// Only one result is asked for. An IOException from the geocoder leaves the list
				// null, so no city is stored.
				his = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(his != null && his.size()>0 && his.get(0).getLocality() != null){
			String szCity = his.get(0).getLocality();
			city_situation = szCity;
			// 去掉城市名末尾的“市”
			String lastChar = szCity.substring(szCity.length()-1, city_situation.length());
			if("市".equals(lastChar)){
				city_situation = szCity.substring(0, szCity.length()-1);
			}
			try {
				SharedPreferencesUtils.remove(getActivity(), "location");
				SharedPreferencesUtils.put(getActivity(), "location", city_situation);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		initView(view);
	}
	/**
	 * Only message 1 is handled, and it rebuilds the pages. The handler is bound to the thread
	 * that creates the fragment.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				initView(view);
			}
		}
	};

	/**
	 * Each call looks up the views again and creates new child fragments and a new adapter, so it
	 * can be repeated safely on the same layout.
	 */
	private void initView(View layout) {
		Log.e("1233","pppp");
		bargain = (TextView) layout.findViewById(R.id.txt_findcar_tab1);
		bargain_img=layout.findViewById(R.id.view_tab_bottom1);
		situation = (TextView) layout.findViewById(R.id.txt_findcar_tab2);
		situation_img=layout.findViewById(R.id.view_tab_bottom2);
		pager = (ViewPager) layout.findViewById(R.id.viewpager);
		situation.setOnClickListener(this);
		bargain.setOnClickListener(this);
		fragments=new ArrayList<Fragment>();
			// Insertion order fixes the pages: situation is page 0 and bargain is page 1.
			Fragment_discount_situation = new Fragment_discount_situation();
		fragments.add(Fragment_discount_situation);
		Fragment_discount_bargain= new Fragment_discount_bargain();
		fragments.add(Fragment_discount_bargain);
		FragmentMainAdapter adapter =new FragmentMainAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		adapter.setFragments(fragments);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				 
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// These colours change only on a page change, not on the initial
				// setCurrentItem(0). Position 0 highlights the tab1 label, and position 1
				// highlights tab2.
				if(position==0){
					bargain.setTextColor(getResources().getColorStateList(R.color.theme_color));
					bargain_img.setBackgroundColor(getResources().getColor(R.color.theme_color));
					situation.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
					situation_img.setBackgroundColor(getResources().getColor(R.color.white));
				}else if(position==1){
					bargain.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
					bargain_img.setBackgroundColor(getResources().getColor(R.color.white));
					situation.setTextColor(getResources().getColorStateList(R.color.theme_color));
					situation_img.setBackgroundColor(getResources().getColor(R.color.theme_color));
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// With one permission requested this runs once. On the granted path getLocation already
		// ends in initView, and the message then triggers another.
		for(int i = 0; i < permissions.length; i++){
			if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
				getLocation();
				handler.sendEmptyMessage(1);
			}else {
				initView(view);
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tab 1 opens page 0 and tab 2 opens page 1; any other view is ignored.
		switch (v.getId()) {
		case R.id.txt_findcar_tab1:
			pager.setCurrentItem(0);
			break;
		case R.id.txt_findcar_tab2:
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}
	
	
}
