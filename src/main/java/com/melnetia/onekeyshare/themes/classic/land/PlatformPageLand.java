/*
 * Landscape variant of the classic platform page. It asks for sensor-driven landscape orientation
 * before the base page's own creation runs. It then supplies a landscape adapter whenever the base
 * page needs one for its platform list.
 */
package com.melnetia.onekeyshare.themes.classic.land;

import com.melnetia.onekeyshare.OnekeyShareThemeImpl;
import com.melnetia.onekeyshare.themes.classic.PlatformPage;
import com.melnetia.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	@Override
	public void onCreate() {
		requestSensorLandscapeOrientation();
		super.onCreate();
	}
	
	@Override
	protected PlatformPageAdapter createAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}
	
}
