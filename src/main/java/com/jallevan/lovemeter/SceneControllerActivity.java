/*
 * Hosts a fixed set of full-screen scene fragments in one ViewFlipper and moves between them with
 * slide animations, showing an ad on every other forward or back flip. onCreate builds the share
 * helper, the banner/interstitial loader and the Wazz ad object, then creates one fragment per
 * scene class and preloads the slide animations keyed by resource id. Every flip keeps the same
 * order: attach the in animation to the incoming scene, disable and hide the outgoing scene,
 * switch the flipper child, then show the new scene; the incoming scene is enabled and told it
 * appeared only when its animation ends. mCurrentSceneIndex serves as both the mSceneList index
 * and the flipper child index. Camera and gallery results are decoded here and handed to the scene
 * at index 1, and a granted write permission triggers saving shareBitmap.
 */
package com.jallevan.lovemeter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.wazzapps.sdk.WazzAdvertising;

public class SceneControllerActivity extends AppCompatActivity {

    /**
     * Scenes in the order given to initScenes; index i is used as flipper child i, and a slot
     * stays null if its class could not be instantiated.
     */
    public FragmentScene[] mSceneList;
    /**
     * Slide animations keyed by their R.anim resource id, filled once in onCreate; the same
     * Animation objects are reused for every flip.
     */
    protected SparseArray<Animation> mFlipAnims;

    /**
     * Static bitmap that resultRequest hands to mSharer once write permission is granted; it is
     * assigned outside this class.
     */
    public static Bitmap shareBitmap;
    /**
     * Reread from the flipper after each switch so it always matches the displayed child.
     */
    public int mCurrentSceneIndex;
    public ViewFlipper mSceneFlipper;

    /**
     * Negative so they can't collide with a real scene index, which setSceneFlipInAnim accepts in
     * the same parameter.
     */
    private final static int FLIP_DIRECTION_NEXT = -1, FLIP_DIRECTION_PREV = -2;
    public boolean isDestroyed;
    /**
     * Counts flips made through showNextScene and showPreviousScene; showAd checks it before
     * incrementing.
     */
    private int countGames = 0;

    /**
     * Static and only created in onCreate, so WazzWaitRun must not run before onCreate has set it.
     */
    public static WazzAdvertising wazzAdvertising;
    public static Handler WazzWaitHdl = new Handler();
    /**
     * Polls every 500 ms until the Wazz ad is ready, then shows it and stores the show time in
     * milliseconds under "wazzad_showtime" through sFun; onStop drops any pending poll.
     */
    public static Runnable WazzWaitRun = new Runnable() {
        @Override
        public void run() {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
                Calendar c = Calendar.getInstance();
                long curTime = c.getTimeInMillis();
                sFun.setVar("wazzad_showtime", String.valueOf(curTime));
            }
            else {
                // Reposts itself through the handler instead of looping, so the thread isn't
                // blocked between checks.
                WazzWaitHdl.postDelayed(WazzWaitRun, 500);
            }
        }
    };

    /**
     * Set in onCreate and read by WazzWaitRun, so it is static like that runnable.
     */
    public static SFun sFun;

    public Share mSharer;
    public AdManager mAdLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_controller);

        mSceneFlipper = (ViewFlipper) findViewById(R.id.scene_flipper);

        mSharer = new Share(this);
        // mAdLoader holds whatever loadAd returns, with the banner placed in R.id.down_ad_banner.
        mAdLoader = (new AdManager(this, true)).loadAd(this, R.id.down_ad_banner);
        sFun = new SFun(this);
        wazzAdvertising = new WazzAdvertising(this);
        // sFun must exist before this line because its checkWazzAdShow result is passed to loadAd.
        wazzAdvertising.loadAd(sFun.checkWazzAdShow());



        // The order of these classes fixes the scene indices: 0 start, 1 game, 2 end;
        // onActivityResult casts index 1 and onBackPressed treats index 0 as the first screen.
        initScenes(R.id.scene_flipper, FragmentStartScene.class, FragmentGameScene.class, FragmentEndScene.class);
        // Must be loaded before any flip, since setSceneFlipInAnim looks animations up by these
        // ids.
        initSceneFlipAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Shows an ad on the first, third, fifth flip and so on: countGames 0 gives an ad, 1 none, 2
     * an ad; a ready Wazz ad wins, otherwise the interstitial is used.
     */
    private void showAd() {
        if (countGames%2==0) {
            if(wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            }
            else {
                mAdLoader.showInterstitial();
            }
        }
        countGames++;
    }

    /**
     *  Creates one instance of each scene class and adds it to the container.
     */
    private void initScenes(int container, Class... scenes) {
        
        // All scenes go into one transaction committed after the loop, so a class that fails to
        // instantiate leaves only its own slot empty.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        mSceneList = new FragmentScene[scenes.length];

        for (int i = 0; i<scenes.length; i++) {
            try {
                // getConstructor finds only a public no-argument constructor; the cast below
                // throws ClassCastException, not caught here, if the class is not a FragmentScene.
                Constructor<?> cons = scenes[i].getConstructor();
                FragmentScene scene = (FragmentScene) cons.newInstance();
                mSceneList[i] = scene;
                // Tag is "Scene_" plus the index, for example Scene_1 for the game scene.
                trans.add(container, scene, "Scene_"+i);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // commit schedules the transaction, so the fragments are attached after onCreate returns
        // rather than immediately.
        trans.commit();

    }

    /**
     * Each id is loaded once and stored under that id, so later lookups use the R.anim id; an id
     * not loaded here makes get return null.
     */
    private void initSceneFlipAnimations(int... animIds) {

        mFlipAnims = new SparseArray<>();

        for (int i = 0; i < animIds.length; i++) {
            int animId = animIds[i];
            Animation anim = AnimationUtils.loadAnimation(this, animId);
            mFlipAnims.append(animId, anim);
        }
    }

    /**
     * Resolves the incoming scene from flipDirection: the two FLIP_DIRECTION constants mean the
     * next or previous index with wraparound, any other value is the scene index itself. That
     * scene is hooked to the animation so it is enabled when it ends. Must run while
     * mCurrentSceneIndex still names the outgoing scene, since next and previous are computed from
     * it.
     */
    public void setSceneFlipInAnim(int animId, int flipDirection){

        Animation anim = mFlipAnims.get(animId);

        switch (flipDirection){
            case FLIP_DIRECTION_PREV:
                mSceneList[getPreviousSceneIndex()].linkSceneAnimation(anim);
                break;
            case FLIP_DIRECTION_NEXT:
                mSceneList[getNextSceneIndex()].linkSceneAnimation(anim);
                break;
            default:
                mSceneList[flipDirection].linkSceneAnimation(anim);
                break;
        }
		/* Set calculated animation as InAnimation to ViewFlipper. */
        mSceneFlipper.setInAnimation(anim);

    }

    /**
     * Only the outgoing animation is set; no scene is linked to it, so its end triggers nothing.
     */
    public void setSceneFlipOutAnim(int animId) {

        Animation ani = mFlipAnims.get(animId);
        mSceneFlipper.setOutAnimation(ani);

    }

    /**
     * ========================================================================================================================================================================
     * Flipping area
     * ========================================================================================================================================================================
     */

    public void showNextScene() {

        // Animations are set first, while mCurrentSceneIndex still points at the outgoing scene,
        // because getNextSceneIndex depends on it.
        setSceneFlipInAnim(R.anim.slide_in_right, FLIP_DIRECTION_NEXT);
        setSceneFlipOutAnim(R.anim.slide_out_left);

        // Disabling sets the scene's flag true, so its root view's touch listener claims touches
        // while it slides out.
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int nextScene = getNextSceneIndex();

        mSceneFlipper.setDisplayedChild(nextScene);
        // Reading the index back from the flipper keeps it equal to the child actually displayed.
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        // false marks a flip rather than a resume; enable and onSceneAppear follow later from the
        // animation's end listener.
        mSceneList[mCurrentSceneIndex].onSceneShow(false);

        // Each forward flip counts toward the every-other-flip ad rule.
        showAd();
    }

    public void showPreviousScene() {

        setSceneFlipInAnim(R.anim.slide_in_left, FLIP_DIRECTION_PREV);
        setSceneFlipOutAnim(R.anim.slide_out_right);

        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        int prevScene = getPreviousSceneIndex();
        mSceneFlipper.setDisplayedChild(prevScene);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        mSceneList[mCurrentSceneIndex].onSceneShow(false);

        showAd();
    }

    public void showSceneByIndex(int sceneIndex) {

        // Always uses the slide-from-left pair whatever the target, and unlike the other two flips
        // this one does not call showAd.
        setSceneFlipInAnim(R.anim.slide_in_left, sceneIndex);
        setSceneFlipOutAnim(R.anim.slide_out_right);

        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(false);

        mSceneFlipper.setDisplayedChild(sceneIndex);
        mCurrentSceneIndex = mSceneFlipper.getDisplayedChild();

        mSceneList[mCurrentSceneIndex].onSceneShow(false);

    }

    /**
     * Wraps to the first scene: with three scenes, index 2 gives 0.
     */
    private int getNextSceneIndex() {
        if (mCurrentSceneIndex != mSceneList.length - 1){
            return mCurrentSceneIndex + 1;
        }
        return 0;
    }

    /**
     * Wraps to the last scene: with three scenes, index 0 gives 2.
     */
    private int getPreviousSceneIndex() {
        if (mCurrentSceneIndex != 0) {
            return mCurrentSceneIndex - 1;
        }
        return mSceneList.length - 1;
    }


    /**
     * ========================================================================================================================================================================
     * Lifecycle area
     * ========================================================================================================================================================================
     */

    @Override
    public void onStop() {
        super.onStop();
        // Drops any queued ad poll so it does not fire while the activity is stopped.
        WazzWaitHdl.removeCallbacks(WazzWaitRun);

    }

    @Override
    public void onPause() {
        super.onPause();

        // true tells the scene it is hidden because of a pause, not a flip.
        mSceneList[mCurrentSceneIndex].disable();
        mSceneList[mCurrentSceneIndex].onSceneHide(true);

        mAdLoader.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // No flip animation runs on resume, so the scene is enabled and told it appeared right
        // away instead of in the animation listener.
        mSceneList[mCurrentSceneIndex].onSceneShow(true);

        mSceneList[mCurrentSceneIndex].enable();
        mSceneList[mCurrentSceneIndex].onSceneAppear();

        mAdLoader.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        mAdLoader.onDestroy();
    }

    /**
     * ========================================================================================================================================================================
     * Result area
     * ========================================================================================================================================================================
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The share helper sees every result first; the superclass handler runs only when it
        // returns 1.
        if (mSharer.activityResultVK(requestCode, resultCode, data) == 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The camera photo arrives as a Bitmap extra named "data" and goes to the game scene at
        // index 1.
        if (requestCode == FragmentGameScene.CAM_REQUEST && resultCode == RESULT_OK) {

            Bitmap photo = (Bitmap) data.getExtras().get("data");

            if (photo != null) {
                FragmentGameScene gf = (FragmentGameScene) mSceneList[1];
                gf.onCameraGotPhoto(photo);
            }
            else {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == FragmentGameScene.GAL_REQUEST && resultCode == RESULT_OK) {

            // Write permission is requested here; a grant is handled in
            // onRequestPermissionsResult, which saves shareBitmap, while decoding below continues
            // either way.
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);

            InputStream imageStream;
            Uri selectedImage = data.getData();
            try {
                // If the picked URI cannot be opened, the user gets the capture error toast and
                // nothing is decoded.
                imageStream = getContentResolver().openInputStream(selectedImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
                return;
            }
            // decodeStream gives null for data it cannot decode, which the null check below
            // reports with a toast; the stream is closed right after, and a close failure is only
            // logged.
            Bitmap photo = BitmapFactory.decodeStream(imageStream);
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (photo != null) {
                FragmentGameScene gf = (FragmentGameScene) mSceneList[1];
                gf.onCameraGotPhoto(photo);
            }
            else {
                Toast.makeText(this, getString(R.string.err_capture_img), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {

        // The scene gets the back press first; when it returns true, nothing else happens.
        if (!mSceneList[mCurrentSceneIndex].onBackPressed()){
            switch (mCurrentSceneIndex){
                // From the start scene back closes the activity; from any other scene it steps
                // back one, for example 2 to 1.
                case 0:
                    finish();
                    break;
                default:
                    showPreviousScene();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it does nothing.
        if(keyCode == KeyEvent.KEYCODE_MENU)return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Base fragment for scenes: it keeps a touch flag, reports the first laid-out size once, and
     * receives show, hide and appear calls from the activity.
     */
    public static class FragmentScene extends Fragment{

        /**
         * Starts true, so a new scene's root view claims touches until enable() runs; enable()
         * sets it false and disable() sets it true.
         */
        private boolean isEnabled = true;
        protected SceneControllerActivity mActivity;

        public boolean isEnabled() {
            return isEnabled;
        }
        public void enable(){
            isEnabled = false;
        }
        public void disable(){
            isEnabled = true;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The cast ties every scene to this activity; attaching to another activity type
            // throws ClassCastException.
            mActivity = (SceneControllerActivity) activity;
        }

        @Override
        public void onViewCreated(final View v, Bundle savedInstanceState) {
            ViewTreeObserver vto = v.getViewTreeObserver();
            // Waits for the first layout pass with a nonzero size, removes itself and calls
            // onLayoutInflated once, so subclasses can read real dimensions there.
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (v.getWidth() > 0 && v.getHeight() > 0) {
                                // removeOnGlobalLayoutListener exists from API 16; older versions
                                // only have the deprecated removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                else
                                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                onLayoutInflated();
                            }
                        }
                    }
            );

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returning isEnabled means the root view handles the touches that reach it
                    // whenever the flag is true.
                    return isEnabled;
                }
            });
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared so a detached scene keeps no reference to the activity.
            mActivity = null;
        }

        public void onLayoutInflated(){}

        /**
         * isResuming and isPausing are true only when called from onResume or onPause, false for
         * flips.
         */
        public void onSceneShow(boolean isResuming){}
        public void onSceneHide(boolean isPausing){}
        public void onSceneAppear(){}

        /**
         * Each call replaces the animation's listener, so a shared Animation reports to whichever
         * scene linked it last.
         */
        public void linkSceneAnimation(Animation anim){

            anim.setAnimationListener(mInAnimListener);
        }

        private Animation.AnimationListener mInAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // The listener is removed first so a later flip reusing this Animation does not
                // notify this scene unless it links again.
                animation.setAnimationListener(null);
                enable();
                onSceneAppear();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        };

        public boolean onBackPressed(){
            return false;
        }

        public float getDimen(int dimenId) {
            return getResources().getDimension(dimenId);
        }

        /**
         * Returns null before the fragment's view is created or after it is gone.
         */
        public View findViewById(int viewId){
            return ((getView() != null) ? getView().findViewById(viewId) : null);
        }

    }



    /**
     * Checks only permission[0]: true means it is already granted; false means a request was
     * started and the answer comes to onRequestPermissionsResult with the same code.
     */
    public boolean requestPermission(String[] permission, int code){
        boolean b = false;
        if (ActivityCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, code);
        }
        else {
            b = true;
        }

        return b;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE) {
            // Empty grantResults, as when the request is interrupted, counts as denied.
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                resultRequest(requestCode);
                Toast.makeText(this, R.string.permission_granted,
                        Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(this, R.string.permission_notgranted,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Only REQUEST_WRITE is handled: it saves shareBitmap through mSharer as a SAVE with an empty
     * string.
     */
    public void resultRequest(int requestCode){
        switch (requestCode) {
            case REQUEST_WRITE: {
                mSharer.shareButtons(shareBitmap, Share.ShareType.SAVE, "");
                break;
            }

        }
    }

    /**
     * A final int with a constant initializer, which is why it can serve as a case label above.
     */
    public final int REQUEST_WRITE = 2;

}
