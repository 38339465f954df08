/*
 * Stand-in for the share SDK's one-key share sheet (cn.sharesdk.onekeyshare.OnekeyShare), which
 * cannot be had: it keeps what the app sets; no share platform is installed here, so show()
 * opens no sheet and shares nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import com.melnetia.onekeyshare.ShareContentCustomizeCallback;

public class OnekeyShare {
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
    }
}
