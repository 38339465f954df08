/*
 * Wraps a caller-supplied layout with a loading overlay that plays a looping frame animation. The
 * overlay then either hides on success or shows a failure image and a retry button. Both layouts
 * are inflated into this frame, the overlay second so that it draws on top. Visibility changes are
 * posted to the view's message queue, and the retry button forwards to the registered reload
 * listener.
 */
package com.melnetia.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetia.R;

public class LoadingFramelayout extends FrameLayout {
	private RelativeLayout mLoadingView;
	private ImageView mIvLoading;
	private AnimationDrawable mAnimationDrawable;
	private Button mBtnReTry;
	private OnReloadListener mOnReloadListener;

	public LoadingFramelayout(Context context,int viewId) {
		super(context);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		mLayoutInflater.inflate(viewId, this);
		View view = mLayoutInflater.inflate(
				R.layout.fragment_loading_framelayout, this);
		mLoadingView = (RelativeLayout) view.findViewById(R.id.load_view);
		mIvLoading = (ImageView) view.findViewById(R.id.iv_loading);
		mBtnReTry = (Button) view.findViewById(R.id.btn_retry);
		// The click goes straight to the reload listener, so one must be set before the retry
		// button is shown.
		mBtnReTry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnReloadListener.onReload();
			}
		});
		init(context);
	}

	private void init(Context context) {
		// Four frames at 100 ms each, looping, give a 400 ms cycle.
		mAnimationDrawable = new AnimationDrawable();
		mAnimationDrawable.setOneShot(false);
		mAnimationDrawable.addFrame(
				getResources().getDrawable(R.drawable.loading_01), 100);
		mAnimationDrawable.addFrame(
				getResources().getDrawable(R.drawable.loading_02), 100);
		mAnimationDrawable.addFrame(
				getResources().getDrawable(R.drawable.loading_03), 100);
		mAnimationDrawable.addFrame(
				getResources().getDrawable(R.drawable.loading_04), 100);
		mIvLoading.setImageDrawable(mAnimationDrawable);
		// Starting is deferred to the view's queue rather than run inside the constructor.
		mIvLoading.post(new Runnable() {
			@Override
			public void run() {
				mAnimationDrawable.start();
			}
		});
	}

	public void completeLoading() {
		stopLoading();
		post(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}
	private void stopLoading(){
		mAnimationDrawable.stop();
	}
	public void startLoading() {
		post(new Runnable() {
			@Override
			public void run() {
				mBtnReTry.setVisibility(View.GONE);
				// The image is reset to the animation because loadingFailed replaces it with the
				// failure picture. The overlay's visibility is not changed here.
				mIvLoading.setImageDrawable(mAnimationDrawable);
				((AnimationDrawable) mIvLoading.getDrawable()).start();
			}
		});
	}

	public void loadingFailed() {
		stopLoading();
		post(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.VISIBLE);
				mIvLoading.setImageResource(R.drawable.loading_failed);
				mBtnReTry.setVisibility(View.VISIBLE);
			}
		});
	}
	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.mOnReloadListener = onReloadListener;
	}
	
	public interface OnReloadListener{
		void onReload();
	}
}
