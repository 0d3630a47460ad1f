/*
 * Buzzer screen: a white body with two tappable images, each playing its own sound. Touching down
 * on an image makes playSound build a fresh MediaPlayer for correct.mp3 or error.mp3, then the
 * listener starts it and swaps in the pressed image. Lifting the finger restores both unpressed
 * images. One player field is shared across presses and released in pluginOnPause, and the texts
 * come from a Chinese or English array chosen by the locale flag that BaseActivity.onCreate sets.
 */
package com.tellatra.gamebuzzer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

public class BuzzerActivity extends BaseActivity{
	
	/**
	 * Body view IDs that the touch listener matches to choose the sound.
	 */
	static final int ID_CORRECT = 0x1001;
	static final int ID_ERROR = 0x1002;
	
	/**
	 * Folder name under the files directory where hosted mode finds images and sounds.
	 */
	private static String CURR_APK_NAME = "gamebuzzer";
	private static String[] MYSTRING_CN = new String[]{
		"蜂鸣器",//0.name
		"打开软件，在游戏中正确的时候可以按下方正确按键，会发出“叮”的声效，错误的时候按上方叉叉按键，会发出“额喔”的声效",//1.help
		"蜂鸣器是一款很简单的发声按钮软件。模拟比赛时正确和错误的声效，给游戏增添乐趣",//2.descripe
		"安卓应用分享",//3.shareTitle
		"蜂鸣器是一款很简单的发声按钮软件。模拟比赛时正确和错误的声效，给游戏增添乐趣！点击下载：http://cn.plugin-store.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_gamebuzzer",//4.shareContent
		"http://cn.plugin-store.example/feedback?stype1=feedback_20&stype2=plugin_gamebuzzer"//5.feedback
	};
	private static String[] MYSTRING_EN = new String[]{
		"Buzzer",//0.name
		"Start the software and touch the buttons to either have a 'correct' sound or an 'incorrect sound'.",//1.help
		"The ideal companion for any party or board game. Agree or disagree, support or punish, all with some cool sounds.",//2.descripe
		"APP Share",//3.shareTitle
		"The ideal companion for any party or board game. Agree or disagree, support or punish, all with some cool sounds. Download:http://en.plugin-store.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_gamebuzzer",//4.shareContent
		"http://en.plugin-store.example/feedback?stype1=feedback_20&stype2=plugin_gamebuzzer"//5.feedback
		};
	/**
	 * Holds the array that getStringArray last returned.
	 */
	private String[] STRING = new String[0];
	
	private RelativeLayout layout;
	private ImageView errorImg;
	private ImageView correctImg;
	private MediaPlayer mPlayer;
	
	@Override
	public View getLayoutBody() {
    	int height;
    	Display display;
    	if(mStartFromToolbox)
    	{
    		display = mHostActivity.getWindowManager().getDefaultDisplay();
    	}
    	else
    	{
    		display = getWindowManager().getDefaultDisplay();
    	}
	    // Only the height is used: both images are squares sized from it.
	    height = display.getHeight();
		
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(0xFFFFFFFF);
		
		errorImg = new ImageView(mHostActivity);
		errorImg.setId(ID_ERROR);
		errorImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		errorImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "error_h.png"));
        errorImg.setOnTouchListener(touchListener);
        // Because onTouch returns false, the view's own handling runs; being long-clickable makes
        // it consume ACTION_DOWN, so the later ACTION_UP still arrives to restore the image.
        errorImg.setLongClickable(true);
        // Square side of 268/800 of the display height; e.g. height 1280 gives 428 px (428.8
        // truncated).
        RelativeLayout.LayoutParams errorLp = new RelativeLayout.LayoutParams(height * 268 / 800, height * 268 / 800);
        errorLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        errorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Bottom margins of 150/1280 and 630/1280 of the height stack the correct image above the
        // error one; at height 1280, the error image spans 150 to 578 px above the body's bottom
        // and the correct one 630 to 1058.
        errorLp.bottomMargin = height * 150 / 1280;
        layout.addView(errorImg, errorLp);
		
		correctImg = new ImageView(mHostActivity);
		correctImg.setId(ID_CORRECT);
		correctImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "correct_h.png"));
		correctImg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		correctImg.setOnTouchListener(touchListener);
		correctImg.setLongClickable(true);
        RelativeLayout.LayoutParams correctLp = new RelativeLayout.LayoutParams(height * 268 / 800, height * 268 / 800);
        correctLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        correctLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        correctLp.bottomMargin = height * 630 / 1280;
        layout.addView(correctImg, correctLp);
		
		return layout;
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			  switch(event.getAction()) {
			  case MotionEvent.ACTION_DOWN:
				  if(v.getId() == ID_CORRECT)
				  {
					  playSound("correct.mp3", "correct");
					  correctImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "correct_l.png"));
				  }
				  else if(v.getId() == ID_ERROR)
				  {
					  playSound("error.mp3", "error");
					  errorImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "error_l.png"));
				  }
				  // playSound prepares the player before it returns, so it can start at once.
				  if (mPlayer != null) {
					  mPlayer.start();
				  }
				  break;
			  // Resets both images, since the listener does not record which one was pressed.
			  case MotionEvent.ACTION_UP:
				  correctImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "correct_h.png"));
				  errorImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "error_h.png"));
			  }
			  return false;
		}
	};
	
	/**
	 * Creates a new MediaPlayer per press after releasing the previous one. Hosted
	 * mode plays the mp3 from the unpacked plugin folder, standalone plays the raw resource named
	 * soundNomp3.
	 */
	private void playSound(String sound, String soundNomp3)
	{
		// Releasing first keeps at most one player alive, so a new press cuts off any sound still
		// playing.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		// Only the hosted branch uses this prefix.
		String soundFilePathPrefix = mHostActivity.getFilesDir().getAbsolutePath() + "/" + getPluginApkname() + "/res/raw/";
		try {
			if(mStartFromToolbox)
			{
				String mp3FilePath = soundFilePathPrefix+sound;
				mPlayer.setDataSource(mp3FilePath);
			}
			else
			{
				// Standalone builds an android.resource URI from the raw resource ID looked up by
				// name; ResourceIdHelper returns -1 when the name is unknown.
				Uri uri = Uri.parse("android.resource://" + mHostActivity.getPackageName() + "/" + ResourceIdHelper.getResourceId(mHostActivity, "raw", soundNomp3));
				mPlayer.setDataSource(mHostActivity, uri);
			}
	        mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pluginOnResume() {
	}

	@Override
	public void pluginOnPause() {
		// Stops and releases the player and clears the field, so the next press builds a new one.
		if (mPlayer != null) {
			if(mPlayer.isPlaying())
			{
				mPlayer.stop();
			}
            mPlayer.release();
        }
		mPlayer = null;
	}
	
	@Override
	public void pluginOnCreate()
	{
	}
	
	@Override
	public String[] getStringArray() {
		// mIsLangChinese is false until onCreate sets it, so any call before then returns the
		// English array.
		if(mIsLangChinese)
		{
			STRING = MYSTRING_CN;
		}
		else
		{
			STRING = MYSTRING_EN;
		}
		return STRING;
	}

	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}
}
