/*
 * Runs the input step in three layouts: root1 holds two photo slots and sex buttons, root2
 * captures or picks a photo and rotates its preview, and root3 is an analysis screen. Tapping a
 * slot records which lover is being edited, opens root2 and launches the camera. When back closes
 * root2, the transformed preview is captured into photo1 or photo2 and that lover's sex buttons
 * are enabled. Once both sexes are chosen, ok shows root3 and three seconds later asks the
 * activity for the next scene. onSceneShow resets a new round; the end scene reads photo1, photo2
 * and who.
 */
package com.jallevan.lovemeter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class FragmentGameScene extends SceneControllerActivity.FragmentScene implements View.OnClickListener {
	public ImageView lover1,lover2;
	public Bitmap photo1,photo2;
	public ImageView maleView1,femaleView1,maleView2,femaleView2;
	public RelativeLayout mRoot1;
	public LinearLayout mRoot2;
	public RelativeLayout mRoot3;
	public ImageView photoPreview;
	public ImageView choosePhoto1,choosePhoto2;
	public ImageView getImageFromGallery,getImageFromCamera,rotateImage;
	/**
	 * Points at lover1 or lover2 and is set when a photo slot is tapped; confirmLoverImage treats
	 * anything but lover1 as the second lover.
	 */
	private ImageView currentLover;
	/**
	 * Both must be true before the ok button appears; they are cleared only in onSceneShow.
	 */
	private boolean lover1SexSelected,lover2SexSelected;
	/**
	 * Distinct request codes passed to startActivityForResult, so camera results can be told from
	 * gallery results.
	 */
	public static final int CAM_REQUEST=3243;
	public static final int GAL_REQUEST=4012;
	/**
	 * True while root2 is visible; onBackPressed then closes the photo layout instead of returning
	 * the block flag.
	 */
	public boolean isRoot2OnTop;
	private Handler mHandler=new Handler();
	/**
	 * Posted by showAnalysisLayout with a 3000 ms delay; it lifts the back block and restores the
	 * back button before moving to the next scene.
	 */
	private Runnable mToEndSceneTask= new Runnable(){
		@Override
		public void run() {
			isBackBlocked=false;
			buttonBack.setVisibility(View.VISIBLE);
			mActivity.showNextScene();
		}
	};
	/**
	 * gotImage is set when a photo reaches the preview and cleared once it is confirmed;
	 * isBackBlocked holds back during the analysis delay.
	 */
	private boolean gotImage,isBackBlocked;
	/**
	 * Preview size and center, cached once by the global layout listener; they stay 0 until the
	 * preview has been laid out.
	 */
	private float previewPivotX,previewPivotY,previewWidth,previewHeight;
	/**
	 * Cumulative quarter turns in degrees, kept at 0, 90, 180 or 270 by applyRotation and reset
	 * when root2 closes.
	 */
	private float rotateAngle;
	private Matrix previewMatrix;
	/**
	 * Set only by the second lover's sex buttons; the end scene puts it into the share text.
	 */
	public String who;
	public ImageButton buttonBack,buttonOk;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.layout_game_scene, container, false);
		
		//back button on the layout
		buttonBack=(ImageButton) v.findViewById(R.id.but_back);
		buttonOk=(ImageButton) v.findViewById(R.id.but_ok);

		buttonBack.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		
		mRoot1=(RelativeLayout) v.findViewById(R.id.root1);
		mRoot2=(LinearLayout) v.findViewById(R.id.root2);
		mRoot3=(RelativeLayout) v.findViewById(R.id.root3);
		
		// root2 starts hidden, so root1 is the first layout the user sees.
		mRoot2.setVisibility(View.GONE);

		maleView1=(ImageView) v.findViewById(R.id.male_1);
		maleView2=(ImageView) v.findViewById(R.id.male_2);
		femaleView1=(ImageView) v.findViewById(R.id.female_1);
		femaleView2=(ImageView) v.findViewById(R.id.female_2);
		lover1=(ImageView) v.findViewById(R.id.lover1);
		lover2=(ImageView) v.findViewById(R.id.lover2);

		getImageFromGallery=(ImageView) v.findViewById(R.id.but_gallery);
		getImageFromCamera=(ImageView) v.findViewById(R.id.but_camera);
		rotateImage=(ImageView) v.findViewById(R.id.but_rotate);

		photoPreview=(ImageView) v.findViewById(R.id.photo_preview);
		photoPreview.setScaleType(ImageView.ScaleType.MATRIX);
		// This matrix object is rebuilt in place and handed back to the view by
		// applyPreviewMatrix.
		previewMatrix=photoPreview.getImageMatrix();
		ViewTreeObserver vto=photoPreview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Global layout can fire before the view has a size, so the listener stays
				// registered until both sides are positive, then removes itself with the method
				// that matches the API level.
				if (photoPreview.getWidth() > 0 && photoPreview.getHeight() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						photoPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						photoPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					previewWidth=photoPreview.getWidth();
					previewHeight=photoPreview.getHeight();
					previewPivotX=previewWidth/2;
					previewPivotY=previewHeight/2;
				}
			}
		});

		maleView1.setOnClickListener(this);
		maleView2.setOnClickListener(this);
		femaleView1.setOnClickListener(this);
		femaleView2.setOnClickListener(this);
		getImageFromGallery.setOnClickListener(this);
		getImageFromCamera.setOnClickListener(this);
		rotateImage.setOnClickListener(this);
		
		choosePhoto1=(ImageView) v.findViewById(R.id.choose_foto_1);
		choosePhoto2=(ImageView) v.findViewById(R.id.choose_foto_2);
		choosePhoto1.setOnClickListener(this);
		choosePhoto2.setOnClickListener(this);
		
		// The sex buttons stay locked until the matching lover has a photo.
		setMale1Enabled(false);
		setMale2Enabled(false);

		v.findViewById(R.id.but_ok1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.onBackPressed();
			}
		});
		
		return v;
	}
	
	/**
	 * Set male\female buttons enabled/disabled
	 */
	private void setMale1Enabled(boolean isEnabled){
		maleView1.setEnabled(isEnabled);
		femaleView1.setEnabled(isEnabled);
		// Disabling leaves the icons as they are, so callers set the blocked images themselves, as
		// onSceneShow does; enabling resets both icons to the unselected image.
		if(isEnabled){
			maleView1.setImageResource(R.drawable.male_norm);
			femaleView1.setImageResource(R.drawable.female_norm);
		}
	}
	
	private void setMale2Enabled(boolean isEnabled){
		maleView2.setEnabled(isEnabled);
		femaleView2.setEnabled(isEnabled);
		if(isEnabled){
			maleView2.setImageResource(R.drawable.male_norm);
			femaleView2.setImageResource(R.drawable.female_norm);
		}
	}
	
	/**
	 * show the photo choosing layout
	 */
	private void showPhotoChooseLayout(){
		isRoot2OnTop=true;
		mRoot1.setVisibility(View.GONE);
		mRoot2.setVisibility(View.VISIBLE);
		// The camera opens right away; the gallery is reached from root2's button.
		sendCameraIntent();
	}
	/**
	 * hide the photochoosing layout
	 */
	private void hidePhotoChooseLayout(){
		isRoot2OnTop=false;
		mRoot1.setVisibility(View.VISIBLE);
		mRoot2.setVisibility(View.GONE);
		// Each new photo session starts unrotated.
		rotateAngle=0;
		// Only a photo that reached the preview is captured; backing out without one leaves the
		// slot unchanged.
		if(gotImage){
			confirmLoverImage();
			gotImage=false;
		}
		// Cleared only after the capture above, since confirmLoverImage renders the preview as it
		// stands.
		photoPreview.setImageBitmap(null);
	}
	
	private void showAnalysisLayout() {
		isBackBlocked=true;
		mRoot1.setVisibility(View.GONE);
		mRoot3.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.GONE);
		buttonOk.setVisibility(View.GONE);
		// root3 stays visible after the task runs; onSceneShow hides it on the next fresh show.
		mHandler.postDelayed(mToEndSceneTask,3000);
	}
	
	private void sendCameraIntent() {
		Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mActivity.startActivityForResult(camIntent,CAM_REQUEST);
    }
	
	private void sendGalleryIntent() {
		Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // Builds a chooser around GET_CONTENT and adds the MediaStore PICK intent as an extra
        // option, both limited to images.
        Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.select_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ pickIntent });
		mActivity.startActivityForResult(chooserIntent,GAL_REQUEST);
    }
	
	public void onCameraGotPhoto(Bitmap bmp) {
		gotImage=true;
		photoPreview.setImageBitmap(bmp);
		// Fits the new image with no rotation applied.
		applyPreviewMatrix(false);
	}
    
    public static void recycleBitmap(Bitmap bmp){
    	if (bmp!=null) bmp.recycle();
    }
	
    private void applyPreviewMatrix(boolean isRotate){
    	// Rebuilding from the identity each time means earlier matrices never carry over; the
    	// angle alone holds the rotation state.
    	previewMatrix.set(null);
    	float width=photoPreview.getDrawable().getBounds().width();
    	float height=photoPreview.getDrawable().getBounds().height();
		// Centers the drawable on the preview's pivot. For example, a 400x300 image in a 600x600
		// preview moves by (100, 150).
		previewMatrix.postTranslate(previewPivotX-width/2,previewPivotY-height/2);
    	if(isRotate) {
    		applyRotation();
    		previewMatrix.postRotate(rotateAngle, previewPivotX, previewPivotY);
    		// swap width and height for quarter turns
    		if(rotateAngle==90||rotateAngle==270){
    			// Swaps without a temporary: 400,300 gives width 700, then height 400, then width
    			// 300.
    			width+=height;
    			height=width-height;
    			width-=height;
    		}
    	}
    	float scale;
    	// Scales by the longer side so it spans the preview. The 400x300 example gives 600/400 =
    	// 1.5, a 600x450 image; after a quarter turn, 300x400 uses previewHeight/400, also 1.5.
    	if(height>width) scale=previewHeight/height;
    	else scale=previewWidth/width;
    	previewMatrix.postScale(scale,scale,previewPivotX,previewPivotY);
		photoPreview.setImageMatrix(previewMatrix);
    }
    
    private void applyRotation() {
    	rotateAngle+=90f;
    	// Wraps 270+90 back to 0, so the angle stays within one turn and the quarter-turn check
    	// matches.
    	if(rotateAngle==360)rotateAngle=0;
	}

	private void confirmLoverImage(){
    	// Captures the preview as displayed, with its current rotation and scale, not the source
    	// bitmap.
    	Bitmap bmp=U.screenshot.takeViewScreenShot(photoPreview);
    	if(currentLover==lover1) {
    		// The slot's previous photo is recycled before it is replaced.
    		recycleBitmap(photo1);
    		photo1=bmp;
    		choosePhoto1.setImageResource(R.drawable.selected_foto);
    		setMale1Enabled(true);
    	} else {
    		recycleBitmap(photo2);
    		photo2=bmp;
    		choosePhoto2.setImageResource(R.drawable.selected_foto);
    		setMale2Enabled(true);
			
    	}
    	// Shows the captured bitmap in the chosen lover's root1 view.
    	currentLover.setImageBitmap(bmp);
    }
    
    /**
     * mark the selected sex and show the ok button once both lovers have one
     */
	private void onSexSelect(ImageView v){
		// Tapping one sex icon marks it active and resets the other for that lover; choosing again
		// just switches.
		switch(v.getId()){
			case R.id.male_1:
				lover1SexSelected=true;
				maleView1.setImageResource(R.drawable.male_act);
				femaleView1.setImageResource(R.drawable.female_norm);
			break;
			case R.id.female_1:
				lover1SexSelected=true;
				femaleView1.setImageResource(R.drawable.female_act);
				maleView1.setImageResource(R.drawable.male_norm);
			break;
			case R.id.male_2:
				lover2SexSelected=true;
				maleView2.setImageResource(R.drawable.male_act);
				femaleView2.setImageResource(R.drawable.female_norm);
				who=getString(R.string.male);
			break;
			case R.id.female_2:
				lover2SexSelected=true;
				femaleView2.setImageResource(R.drawable.female_act);
				maleView2.setImageResource(R.drawable.male_norm);
				who=getString(R.string.female);
			break;
		}
		// Once shown, the ok button stays visible until onSceneShow hides it.
		if(lover1SexSelected&&lover2SexSelected){
			buttonOk.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.but_back:
				mActivity.onBackPressed();
			break;
			
			case R.id.choose_foto_1:
				currentLover=lover1;
				showPhotoChooseLayout();
			break;
			
			case R.id.choose_foto_2:
				currentLover=lover2;
				showPhotoChooseLayout();
			break;
			
			case R.id.male_1:
			case R.id.female_1:
			case R.id.male_2:
			case R.id.female_2:
				onSexSelect((ImageView) v);
			break;
			
			case R.id.but_gallery:
				sendGalleryIntent();
			break;
			
			case R.id.but_camera:
				sendCameraIntent();
			break;
			case R.id.but_rotate:
				// No drawable is set before a photo arrives, and applyPreviewMatrix reads its
				// bounds.
				if(gotImage) {
					applyPreviewMatrix(true);
				}
			break;

			case R.id.but_ok:
				showAnalysisLayout();
			break;
		}
	}
	
	@Override
	public void onSceneShow(boolean isResuming){
		// A resume keeps the current round; any other show resets slots, icons, flags and photos.
		if(!isResuming) {
			mRoot1.setVisibility(View.VISIBLE);
			mRoot3.setVisibility(View.GONE);
			
			choosePhoto1.setImageResource(R.drawable.empty_foto_1);
			choosePhoto2.setImageResource(R.drawable.empty_foto_2);
			lover1.setImageBitmap(null);
			lover2.setImageBitmap(null);
			
			// The end scene clears its views when hidden without a pause, so it no longer draws
			// these bitmaps.
			recycleBitmap(photo1);
			recycleBitmap(photo2);
			
			maleView1.setImageResource(R.drawable.male_block);
			maleView2.setImageResource(R.drawable.male_block);
			femaleView1.setImageResource(R.drawable.female_block);
			femaleView2.setImageResource(R.drawable.female_block);
			// As in onCreateView: the sex buttons wait for a new photo.
			setMale1Enabled(false);
			setMale2Enabled(false);
			
			lover1SexSelected=false;
			lover2SexSelected=false;
			
			buttonOk.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onBackPressed(){
		// Closing root2 here is the only path to hidePhotoChooseLayout, so back is what confirms a
		// new photo; otherwise true is returned only during the analysis delay.
		if(isRoot2OnTop){
			hidePhotoChooseLayout();
			return true;
		}
		return isBackBlocked;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Releases both photos when the fragment is destroyed.
		recycleBitmap(photo1);
		recycleBitmap(photo2);
	}
}
