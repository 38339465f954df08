/*
 * Portrait variant of the classic platform page. It asks for sensor-driven portrait orientation
 * before the base page's own creation runs. It then supplies a portrait adapter whenever the base
 * page needs one for its platform list.
 */
package com.melnetia.onekeyshare.themes.classic.port;

import com.melnetia.onekeyshare.OnekeyShareThemeImpl;
import com.melnetia.onekeyshare.themes.classic.PlatformPage;
import com.melnetia.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	@Override
	public void onCreate() {
		requestSensorPortraitOrientation();
		super.onCreate();
	}
	
	@Override
	protected PlatformPageAdapter createAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}
	
}
