/*
 * Shows the result screen. When it appears fresh, it draws a love percentage, shows the two photos
 * from the game scene and prepares the share text. Its buttons go back, save a rendered share card
 * after a storage permission request, or pass a freshly rendered card and the text to the
 * activity's sharer. takeScreenShot builds that card off-screen from share_layout, so every button
 * except back re-renders it from the current photos and percentage.
 */
package com.jallevan.lovemeter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

public class FragmentEndScene extends SceneControllerActivity.FragmentScene {
	public ImageView lover1,lover2;
	public TextView45deg lovePercentageView;
	public FragmentGameScene sceneG;
	public String mShareText;
	public String mShareUrl;
	public int lovePercentage;
	/**
	 * Static, so one generator is shared by all instances.
	 */
	public static final Random mRandom=new Random();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Slot 1 of the activity's scene list must hold the FragmentGameScene; its photos and who
		// string feed this scene.
		sceneG=(FragmentGameScene) mActivity.mSceneList[1];
		View v=inflater.inflate(R.layout.layout_end_scene, container, false);
		
		lovePercentageView=(TextView45deg) v.findViewById(R.id.love_percentage);
		lover1=(ImageView) v.findViewById(R.id.end_scene_photo1);
		lover2=(ImageView) v.findViewById(R.id.end_scene_photo2);
		
		mShareUrl = getString(R.string.share_url);
		
		initButtons(v);
		
		return v;
	}
	@Override
	public void onSceneShow(boolean isResuming) {
		// A new percentage is drawn on every show except a resume. With 26 of the 101 outcomes at
		// or below 25, about 25.7% of results fall in 0..40; values 41..60 never occur.
		if(!isResuming){
			// about a quarter of results land in 0..40, the rest in 61..100
			if(mRandom.nextInt(101)<=25)lovePercentage=mRandom.nextInt(41);
			else lovePercentage=61+mRandom.nextInt(40);
			// The resource's *1 marker becomes the game scene's who text, set from the second
			// lover's sex choice; *2 becomes the number and $ the share URL. For example, a
			// percentage of 73 puts 73 where *2 was.
			mShareText = getString(R.string.share_string).replace("*1", sceneG.who)
														 .replace("*2",Integer.toString(lovePercentage))
														 .replace("$", mShareUrl);
			
			lover1.setImageBitmap(sceneG.photo1);
			lover2.setImageBitmap(sceneG.photo2);
			
			lovePercentageView.setText(lovePercentage+"%");
		}
	}
	@Override
	public void onSceneHide(boolean isOnPause) {
		if(!isOnPause) {
			// Drops references to the game scene's bitmaps, which that scene recycles when it is
			// shown anew; a pause keeps them so the result survives a resume.
			lover1.setImageBitmap(null);
			lover2.setImageBitmap(null);
		}
	}
	
	private void initButtons(View root){
		root.findViewById(R.id.but_back).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mActivity.onBackPressed();
					}
				}
		);
		
		root.findViewById(R.id.but_save).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The screenshot is stored before asking for permission. That way
						// REQUEST_WRITE can use it either right away, when requestPermission returns
						// true, or when permission is granted later.
						SceneControllerActivity.shareBitmap = takeScreenShot();
						if(mActivity.requestPermission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, mActivity.REQUEST_WRITE)) {
							mActivity.resultRequest(mActivity.REQUEST_WRITE);
						}
					}
				}
		);
		
		root.findViewById(R.id.but_insta).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareButtons(takeScreenShot(),Share.ShareType.INSTA,mShareText);
					}
				}
		);
		
		root.findViewById(R.id.but_tw).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// but_tw and but_othere both use the generic SHARE type.
						mActivity.mSharer.shareButtons(takeScreenShot(),Share.ShareType.SHARE,mShareText);
					}
				}
		);
		
		root.findViewById(R.id.but_vk).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareButtons(takeScreenShot(),Share.ShareType.VK,mShareText);
					}
				}
		);

		root.findViewById(R.id.but_othere).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mActivity.mSharer.shareButtons(takeScreenShot(),Share.ShareType.SHARE,mShareText);
					}
				}
		);
	}

	public Bitmap takeScreenShot() {
		LayoutInflater li=LayoutInflater.from(getActivity());
		// The fragment's view serves only as the layout-params parent and the card is not
		// attached, so it never appears on screen.
		View root=li.inflate(R.layout.share_layout, (ViewGroup) getView(), false);
		root.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		// Gives the card's root fixed 720 by 720 bounds after the unconstrained measure.
		root.layout(0,0,720,720);

		((ImageView)root.findViewById(R.id.lover1)).setImageBitmap(sceneG.photo1);
		((ImageView)root.findViewById(R.id.lover2)).setImageBitmap(sceneG.photo2);
		((TextView)root.findViewById(R.id.love_percentage)).setText(lovePercentageView.getText());
		// The laid-out card is passed to U.screenshot.takeViewScreenShot, and the Bitmap it
		// returns is the result.
		return U.screenshot.takeViewScreenShot(root);
	}
	
}
