/*
 * One-method callback that is handed a platform and that platform's share parameters object to
 * adjust.
 */
package com.melnetia.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 可以通过此接口对即将分享出去的内容进行处理，而且可以根据处理设置参数。
 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);

}
