/*
 * Shows a full-screen splash ad, then moves on to MainActivity. The ad view is created in
 * onCreate, given a 720 by 1280 size for its slot, wired to a listener and added to the container.
 * Failure, dismissal and the click branch each start MainActivity and finish the splash. onDestroy
 * releases the ad view.
 */
package com.jalvetra.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.adroi.sdk.AdSize;
import com.adroi.sdk.AdView;
import com.adroi.sdk.AdViewListener;

/**
 * 闪屏
 */
public class SplashActivity extends Activity{
	
    private RelativeLayout container;//广告容器
    private boolean isClick = false;//是否点击广告
    private AdView splashAdview ;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		container = (RelativeLayout) findViewById(R.id.splashcontainer);
		
		splashAdview = new AdView(this, AdSize.SplashAd, "YOUR_AD_SLOT_ID");
		// Registers the splash size under the same slot id passed to the AdView.
		AdView.setAdSize("YOUR_AD_SLOT_ID", 720, 1280);//设置闪屏广告尺寸720X1280
		splashAdview.setListener(new AdViewListener(){
			@Override 
			public void onAdSwitch() {
				Log.d("splash_ad", "onAdSwitch");
			}
			
			@Override
			public void onAdShow() {
			    Log.d("splash_ad", "onAdShow");
			}
			
			@Override 
			public void onAdReady() {
			  //广告数据准备就绪，这里不做处理
			  Log.d("splash_ad", "onAdReady");
			}
			
			@Override
			public void onAdFailed(String reason) {
			    Log.d("splash_ad", "onAdFailed");
			    // Failure still continues to the main screen, so the app opens whether or not an
			    // ad loads.
			    startActivity(new Intent(SplashActivity.this, MainActivity.class));
			    finish();
			}
			
			@Override 
			public void onAdDismissed() {
			    Log.d("splash_ad", "onAdDismissed");
			    startActivity(new Intent(SplashActivity.this, MainActivity.class));
			    // Finishing keeps the splash off the back stack.
			    finish();
			}
			
			@Override 
			public void onAdClick() {
			    Log.d("splash_ad", "onAdClick");
				
				// While isClick is false, a click on the ad also leaves for MainActivity.
				if (!isClick) {
					
					Log.i("splash_ad", "isOnClick... = " + isClick); 
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish(); //关闭闪屏

				} else {
					Log.i("splash_ad", "isOnClick11... = " + isClick); 
				}
			}
		});
		// The ad view is attached only after its listener is set, so no ad callback is missed.
		container.addView(splashAdview);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(splashAdview!=null){
			// Releases the ad view's resources when the splash is destroyed.
			splashAdview.onDesroyAd();
		}
	}
}
