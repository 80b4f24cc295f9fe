/*
 * Loads AdMob banner and interstitial ads for SceneControllerActivity and reveals its start screen
 * once loading ends. loadAd checks the enabled flag and Google Play services, builds requests with
 * the test devices, picks the banner's slide direction, then starts both ads. A five-second timer
 * and every interstitial load both call hideLoad, which shows the start controls only the first
 * time. The activity's onResume, onPause and onDestroy must be forwarded so the banner follows its
 * lifecycle. showInterstitial displays an interstitial only once one has loaded.
 */
package com.jallevan.lovemeter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdManager {
	/**
	 * Set false by the first hideLoad that finds the loading view, so the start buttons and their
	 * animations run once even though both the timer and each interstitial load call hideLoad.
	 */
	private boolean startApp = true;
	
	/**
	 * Each entry is added to every request builder by addTestDevices.
	 */
	private String[] mTestDevices = { "9E509ABD038BB28D240F2F05B77AD35E" };
	/**
	 * Vertical start offset of the banner's slide-in, as a fraction of the banner's own height;
	 * mSlideInTo is the end offset, and setBannerPos sets both.
	 */
	private float mSlideInFrom;
	private float mSlideInTo;
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	/**
	 * Read only when loadAd runs, so changing it with setEnabled does not affect ads already
	 * loading.
	 */
	private boolean isAdEnabled;
	private SceneControllerActivity mActivity;
	
	public static final int BANNER_POSITION_TOP = 0;

	public final static boolean debug=false;
	
	public AdManager(SceneControllerActivity activity,boolean isEnabled) {
		mActivity=activity;
		this.isAdEnabled = isEnabled;
	}
	
	public void setEnabled(boolean isEnabled) {
		isAdEnabled = isEnabled;
	}
	
	public AdManager loadAd(Context context, int bannerId) {
		// Position -1 matches no constant, so setBannerPos takes its default and the banner slides
		// up from below.
		return loadAd(context, bannerId, -1);
	}

	public AdManager loadAd(Context context, int bannerId, int bannerPosition) {
		if(isAdEnabled) {			
			// Without Play services no ad objects are created, so mAdView and mInterstitial stay
			// null and the lifecycle and show methods do nothing; the hide timer below still runs.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
				addTestDevices(adRequestBuilder);			
		
				// Must run before the banner can finish loading, because its onAdLoaded listener
				// reads mSlideInFrom and mSlideInTo.
				setBannerPos(bannerPosition);		
				//interstitial ad.
				initInterstitialAd(context, adRequestBuilder.build());
				//banner ad
				initBannerAd(context, adRequestBuilder.build(), bannerId);
				
			}
			// Fallback so the loading view is hidden after 5 seconds even if no interstitial ever
			// loads.
			Handler adHdl=new Handler();
			adHdl.postDelayed(new Runnable(){
				@Override
				public void run() {
					hideLoad();
				}
			}, 5000);
		}
		return this;
	}
	private void hideLoad() {
		// Null when the activity's layout lacks this view, in which case nothing is changed.
		View loading=mActivity.findViewById(R.id.loading);
		if (loading!=null){
			loading.setVisibility(View.INVISIBLE);
			// show button
			if(startApp) {
				mActivity.findViewById(R.id.but_start).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.but_more).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.startscreen).setVisibility(View.VISIBLE);
				startApp=false;
				YoYo.with(Techniques.BounceIn).duration(300).playOn(mActivity.findViewById(R.id.startscreen));
				YoYo.with(Techniques.FlipInX).duration(300).playOn(mActivity.findViewById(R.id.but_start));
				YoYo.with(Techniques.FlipInX).duration(300).playOn(mActivity.findViewById(R.id.but_more));
				
				// The activity's static WazzWaitRun is posted, one second later, only when
				// sFun.checkWazzAdShow returns true.
				if(SceneControllerActivity.sFun.checkWazzAdShow()){
					SceneControllerActivity.WazzWaitHdl.postDelayed(SceneControllerActivity.WazzWaitRun, 1000);
				}
			}
		}
	}

	private void initBannerAd(Context context, final AdRequest adRequest, int bannerId) {
		// The context must be an Activity for this cast; if the id finds no view, mAdView stays
		// null and no banner is requested.
		mAdView = (AdView) ((Activity) context).findViewById(bannerId);
		if (mAdView != null) {
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					TranslateAnimation anim = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, mSlideInFrom,
							Animation.RELATIVE_TO_SELF, mSlideInTo);
					anim.setDuration(400);
					// Keeps the banner at its end offset after the animation instead of snapping
					// back.
					anim.setFillAfter(true);
					mAdView.startAnimation(anim);
				}
			});
			mAdView.loadAd(adRequest);
		}
	}

	private void initInterstitialAd(Context context, final AdRequest adRequest) {
		//Advert Initialization
		mInterstitial = new InterstitialAd(context);
		mInterstitial.setAdUnitId(context
				.getString(R.string.ad_banner_id_interstitial));
		mInterstitial.setAdListener(new AdListener() {
			
            @Override
            public void onAdClosed() {
                // Requests a fresh interstitial after each close so a later showInterstitial has
                // one ready.
                mInterstitial.loadAd(adRequest);
            }
            @Override
			public void onAdLoaded() {
				// Also fires after each reload, but by then startApp is false, so only the loading
				// view is hidden again.
				hideLoad();
			}
		});
		mInterstitial.loadAd(adRequest);
	}
	
	private void setBannerPos(int pos) {
        switch(pos){
        	case BANNER_POSITION_TOP:
        		// TOP starts one banner height above its place (-1.0) and slides down to 0; any
        		// other value starts one height below (1.0) and slides up.
        		mSlideInFrom=-1.0f;
			    mSlideInTo=0.0f;
			break;
        	default:
        		mSlideInFrom=1.0f;
			    mSlideInTo=0.0f;
        }
	}
	
	private void addTestDevices(AdRequest.Builder builder) {
		for(String device : mTestDevices){
			builder.addTestDevice(device);
		}
	}

	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}
	
	public void showInterstitial() {
		// Does nothing if no ad has loaded yet, for example during the reload that follows a
		// close.
		if(mInterstitial != null && mInterstitial.isLoaded()){
			mInterstitial.show();
		}
	}
}
