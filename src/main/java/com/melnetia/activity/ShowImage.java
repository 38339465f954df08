/*
 * Shows pictures full screen in one of two modes chosen in onCreate. A non-null "iconurl" extra
 * gives a single zoomable image that closes on tap. Otherwise it builds a swipeable pager from a
 * JSON array of picture records ("allpic") or a list of image URLs ("allpicfromlist"), and the
 * pager opens at the "picint" index. Each page is an inflated frame holding a counter and a
 * PhotoView that Glide fills. The download button loads the current page's image as a bitmap and
 * passes it to saveImageToGallery, which writes a JPEG and registers it with the media store.
 */
package com.melnetia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melnetia.R;
import com.melnetia.adapter.ImageAdapter;
import com.melnetia.application.MyApplication;
import com.melnetia.utils.ProgressBarUtils;
import com.melnetia.utils.ScreenUtils;
import com.melnetia.views.ChildViewPager;
import com.melnetia.views.NoteDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;

public class ShowImage extends Activity implements Serializable {

	/**
	 * Resolved once at class load: the external storage root when the state reads mounted,
	 * otherwise a fixed fallback path; SAVE_REAL_PATH appends a subfolder to it, while
	 * saveImageToGallery builds its own path.
	 */
	private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(
			Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
	private static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/good/savePic";

	private PhotoView img_icon;
	private ChildViewPager mPager;
	private TextView txt_no;
	private ImageView imgForList;

	private List<RelativeLayout> viewlist;

	private ArrayList<String> listimg;

	private ImageAdapter viewPagerAdapter;
	/**
	 * Set on each touch down and cleared by any movement; read on touch up to decide whether the
	 * gesture was a tap that closes the viewer.
	 */
	private boolean isClose;
	private PointF startPoint = new PointF();
	/**
	 * Picture records parsed from "allpic"; each object needs "thumb" and "title" strings, and the
	 * download handler indexes it by the pager's current item.
	 */
	private JSONArray joa;
	private String url;
	/**
	 * Holds the last bitmap Glide delivered for a download; reset to null on each click before the
	 * new load starts.
	 */
	private Bitmap saveBit;
	private ImageView img_download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Only the else branch sets up the pager, download button, permission dialog and touch
		// listener.
		if (getIntent().getStringExtra("iconurl") != null) {
			setContentView(R.layout.activity_showicon);
			img_icon = (PhotoView) findViewById(R.id.bigicon);

			img_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

			img_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// DiskCacheStrategy.SOURCE caches the downloaded original, and the app icon shows
			// until it arrives.
			Glide.with(this).load(getIntent().getStringExtra("iconurl")).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.icon)
					.into(img_icon);
		} else {
			// Runs before setContentView and only asks for storage access; the pager is built
			// whether or not access is granted.
			checkNeedPermissions();
			setContentView(R.layout.activity_showimage);
			mPager = (ChildViewPager) findViewById(R.id.pager);
			img_download = (ImageView) findViewById(R.id.img_download);

			if (!getIntent().getSerializableExtra("allpic").equals("")) {

				String pic = (String) getIntent().getSerializableExtra("allpic");
				try {
					joa = new JSONArray(pic);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				Bundle bundle = getIntent().getExtras();
				int piccode = bundle.getInt("picint");

				// Width and height both take the screen width, so pages are square; this one
				// LayoutParams object is shared by the pager and every inflated page.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
				param.width = ScreenUtils.getWidth(this);
				param.height = ScreenUtils.getWidth(this);

				mPager.setFocusable(true);
				mPager.setFocusableInTouchMode(true);
				mPager.requestFocus();

				viewlist = new ArrayList<>();
				RelativeLayout[] vFrames = new RelativeLayout[joa.length()];
				for (int i = 0; i < joa.length(); i++) {
					LayoutInflater flater = LayoutInflater.from(this);
					vFrames[i] = (RelativeLayout) flater.inflate(R.layout.item_showimage_viewpager, null);
					vFrames[i].setLayoutParams(param);
					TextView txtno = (TextView) vFrames[i].findViewById(R.id.txt_imgno);

					// The counter is one-based: the third of five records shows "3/5".
					txtno.setText((i + 1) + "/" + joa.length());

					PhotoView img_img = (PhotoView) vFrames[i].findViewById(R.id.bigicon);

					try {
						// Each record's "thumb" is a relative path appended to a fixed site
						// prefix; a record without it throws JSONException, which is printed, and
						// that page keeps the placeholder.
						Glide.with(ShowImage.this).load("http://www.autoportal.example/" + joa.getJSONObject(i).getString("thumb")).placeholder
								(R.drawable.default_pic).into(img_img);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					viewlist.add(vFrames[i]);

					// The title view belongs to the activity layout, not the page, so each pass
					// rewrites it and it ends up showing the last record's title, not the one at
					// piccode.
					TextView txt_imgtitle = (TextView) findViewById(R.id.txt_imgtitle);

					try {
						txt_imgtitle.setText(joa.getJSONObject(i).getString("title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				viewPagerAdapter = new ImageAdapter(viewlist);
				mPager.setAdapter(viewPagerAdapter);
				// Selects the page given by "picint"; the adapter has to be set before this call.
				mPager.setCurrentItem(piccode);

				img_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveBit = null;
						try {
							// The bitmap is requested again for the page shown at click time;
							// saving happens only in onResourceReady, once the load has finished.
							Glide.with(ShowImage.this).load("http://www.autoportal.example/" + joa.getJSONObject(mPager.getCurrentItem()).getString("thumb"))
									.asBitmap().
									into(new SimpleTarget<Bitmap>() {
										@Override
										public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
											saveBit = resource;
											// 图片加载完成后再保存
											if (saveImageToGallery(ShowImage.this, saveBit)) {
												Toast.makeText(ShowImage.this, "保存完成", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(ShowImage.this, "保存失败", Toast.LENGTH_SHORT).show();
											}
										}
									});
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				});

			}


			// Runs after the JSON branch and independently of it; when both extras hold pictures,
			// this branch's pages, adapter and download handler replace the earlier ones.
			if (!(getIntent().getStringArrayListExtra("allpicfromlist").size() == 0)) {


				listimg = getIntent().getStringArrayListExtra("allpicfromlist");
				Bundle bundle = getIntent().getExtras();
				int piccode = bundle.getInt("picint");

				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
				param.width = ScreenUtils.getWidth(this);
				param.height = ScreenUtils.getWidth(this);

				mPager.setFocusable(true);
				mPager.setFocusableInTouchMode(true);
				mPager.requestFocus();

				viewlist = new ArrayList<>();
				RelativeLayout[] vFrames = new RelativeLayout[listimg.size()];
				for (int i = 0; i < listimg.size(); i++) {
					LayoutInflater flater = LayoutInflater.from(this);
					vFrames[i] = (RelativeLayout) flater.inflate(R.layout.item_showimage_viewpager, null);
					vFrames[i].setLayoutParams(param);
					// txt_no, imgForList and url are fields overwritten on each pass, so after the
					// loop they refer to the last page.
					txt_no = (TextView) vFrames[i].findViewById(R.id.txt_imgno);

					txt_no.setText((i + 1) + "/" + listimg.size());

					imgForList = (ImageView) vFrames[i].findViewById(R.id.bigicon);

					url = listimg.get(i);

					ScreenUtils.getWidth(MyApplication.context);
					Glide.with(this).load(url).placeholder(R.drawable.default_pic).dontAnimate().into(imgForList);
					viewlist.add(vFrames[i]);
				}



				//照片标题
				TextView txt_imgtitle = (TextView) findViewById(R.id.txt_imgtitle);

				// Unlike the JSON branch, one title from the "title" extra serves every page.
				txt_imgtitle.setText(getIntent().getStringExtra("title"));

				viewPagerAdapter = new ImageAdapter(viewlist);
				mPager.setAdapter(viewPagerAdapter);
				mPager.setCurrentItem(piccode);

				img_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveBit = null;
						// Downloads by the URL at the current page index, so listimg order must
						// match page order.
						Glide.with(ShowImage.this).load(listimg.get(mPager.getCurrentItem())).asBitmap().
								into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
										saveBit = resource;
										// 图片加载完成后再保存
										if (saveImageToGallery(ShowImage.this, saveBit)) {
											Toast.makeText(ShowImage.this, "保存完成", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(ShowImage.this, "保存失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});


			}


			// Returning false leaves each event to the pager, so swipes still turn pages while
			// this listener watches for a tap.
			mPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							System.out.println(11);
							isClose = true;
							startPoint.set(event.getX(), event.getY());
							break;

						case MotionEvent.ACTION_MOVE:
							System.out.println(22);
							// dip2px of 0 dp yields 0 px, so a change of even one pixel in X or Y
							// clears isClose.
							if (Math.abs(event.getX() - startPoint.x) > DensityUtil.dip2px(getBaseContext(), 0)
									|| Math.abs(event.getY() - startPoint.y) > DensityUtil.dip2px(getBaseContext(), 0)) {
								isClose = false;
							}
							break;
						case MotionEvent.ACTION_UP:
							System.out.println(33);
							// Only a touch that did not move closes the viewer: a swipe has cleared
							// isClose, whatever its vertical change.
							if (isClose && (Math.abs(event.getX() - startPoint.x) <= DensityUtil.dip2px(getBaseContext(), 0)
									|| Math.abs(event.getY() - startPoint.y) <= DensityUtil.dip2px(getBaseContext(), 0))) {
								ShowImage.this.finish();
							}
							break;
					}
					return false;
				}
			});


		}

		// The loading indicator is not tied to any image load: it is shown in both modes and
		// cancelled by a fixed 2000 ms timer.
		ProgressBarUtils.create(this, "加载中……", true);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				ProgressBarUtils.cancel();
			}
		}, 2000);

    }

	/**
	 * Shows an explanation dialog when either storage permission is missing; only its confirm
	 * button requests both, with request code 1, and cancel just dismisses.
	 */
	private void checkNeedPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			final NoteDialog noteDialog = new NoteDialog(this);
			noteDialog.setTitle("权限使用说明")
					.setNote("存储：路行天下申请向您获取\"存储\"权限，以保证存取相册照片、下载文件等功能正常使用。")
					.setCancel("取消", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							noteDialog.dismiss();
						}
					})
					.setConfirm("确定", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							noteDialog.dismiss();
							ActivityCompat.requestPermissions(ShowImage.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
											Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
						}
					}).show();
		}
	}

    /**
     * Any touch that no child view consumes reaches the activity and closes it on the first event,
     * whatever its action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }


	public static class DensityUtil {
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// The cast truncates rather than rounds: density 1.5 and 3 dp gives 4.5, then 4 px.
			return (int) (dpValue * scale);
		}
	}


	/**
	 * Writes the bitmap as a JPEG at quality 60 into a fixed folder under the external storage
	 * root, named by the current time in milliseconds, then inserts that file into the system
	 * image store. Returns false only on IOException. mkdir creates just the last folder level, so
	 * a missing parent surfaces as the stream's FileNotFoundException.
	 */
	public static boolean saveImageToGallery(Context context, Bitmap bmp) {

		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "autoportal";
		File appDir = new File(path);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			// 其次把文件插入到系统图库
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
