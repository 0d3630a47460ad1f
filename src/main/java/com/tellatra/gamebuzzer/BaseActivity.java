/*
 * Builds a screen made of a fixed title bar above a body view that a subclass supplies, and runs
 * either as an ordinary activity or hosted inside another activity. In hosted mode
 * (mStartFromToolbox true), the lifecycle super calls are skipped and views are created on
 * mHostActivity, which setActivity must set first. Images in that mode are decoded from files
 * unpacked under the app's files folder. Otherwise this instance is its own host and images come
 * from packaged drawables. Subclasses supply text through getStringArray, whose entries 0 to 5
 * feed the title, help broadcast, share intent and feedback link, and they receive pluginOnCreate,
 * pluginOnResume and pluginOnPause callbacks.
 */
package com.tellatra.gamebuzzer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
	/**
	 * Bundle key read in onCreate; a saved value of true under it puts the activity in hosted
	 * mode.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	
	/**
	 * View IDs set on title bar views; the shared click listener dispatches on them.
	 */
	static final int ID_4_BTN_BACK = 0x1001;
	static final int ID_4_BTN_SHARE = 0x1002;
	static final int ID_4_BTN_FEEDBACK = 0x1003;
	static final int ID_4_BTN_HELP = 0x1004;
	static final int ID_5_BTN_HELP_BT = 0x1005;
	
	static final int SCREEN_BACKGROUND				= 0xFF292929;
	static final int TITLEBAR_BACKGROUND			= 0xFF1E1E1E;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR	= 0xFF6B6B6B;
	static final int TITLEBAR_TEXT_COLOR			= 0xFF0099FF;
	
	/**
	 * Separator width is in pixels; the text size goes to TextView.setTextSize, which reads it as
	 * scaled pixels.
	 */
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH	= 3;
	static final int TITLEBAR_TEXT_SIZE				= 24;
	static final int TITLEBAR_ITEM_MARGIN			= 10;
	
	/**
	 * Owner of every created view and target of finish, startActivity and sendBroadcast; onCreate
	 * sets it to this in standalone mode, while in hosted mode setActivity must set it before
	 * onCreate.
	 */
	protected Activity mHostActivity;
	/**
	 * Root vertical layout holding the title bar and then the body.
	 */
	protected LinearLayout mContainer;
	protected boolean mStartFromToolbox = false;
	protected boolean mIsLangChinese;
	protected final Drawable decodeBitmap(Context context, boolean startFromToolbox, String filename)
	{
		Drawable drawable = null;
		if(!startFromToolbox)
		{
			// Strips the extension to get the drawable name, e.g. "titlebar_back.png" becomes
			// "titlebar_back"; a name with no dot makes lastIndexOf return -1 and substring throw.
			String filenameWithoutExtension = filename.substring(0, filename.lastIndexOf("."));
			drawable = context.getResources().getDrawable(ResourceIdHelper.getResourceId(context, "drawable", filenameWithoutExtension));
		}
		else//get from our own load-apk-manager
		{
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager)context.getSystemService(Activity.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(dm);
	        int dpi = dm.densityDpi;
	        
	        final String appFilesDir = context.getFilesDir().getAbsolutePath();
			// Hosted images are read from <filesDir>/<plugin apk
			// name>/res/drawable-xhdpi/<filename>.
			final BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(appFilesDir + "/" + getPluginApkname() + "/res/drawable-xhdpi/" + filename));
			drawable = bitmapDrawable;
			int targetDensity = bitmapDrawable.getBitmap().getDensity();
			// Scales the bitmap's density by screen dpi over DENSITY_HIGH (240); e.g. a bitmap
			// density of 240 on a 480 dpi screen gives a target of 240*480/240 = 480.
			targetDensity = targetDensity * dpi / DisplayMetrics.DENSITY_HIGH;
			bitmapDrawable.setTargetDensity(targetDensity);
		}
		
		return drawable;
	}
	
	/**
	 * Must hold at least six entries: 0 name, 1 help text, 2 description, 3 share subject, 4 share
	 * text, 5 feedback URL.
	 */
	public abstract String[] getStringArray();
	public abstract String getPluginApkname();
	
	/**
	 * Called from getContentView right after the title bar is added.
	 */
	public abstract View getLayoutBody();//must have;
	public abstract void pluginOnCreate();
	public abstract void pluginOnResume();
	public abstract void pluginOnPause();
	
	public void setActivity(Activity host)
	{
		this.mHostActivity = host;
	}
	
	/**
	 * Shared by the back, share, feedback and transparent help buttons; the help action is keyed
	 * on ID_5_BTN_HELP_BT, the ID given to helpBt, and any other ID does nothing.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_4_BTN_BACK:
				onGoBack();
				break;

			case ID_4_BTN_SHARE:
				jumpShare();
				break;

			case ID_4_BTN_FEEDBACK:
				jumpFeedBack();
				break;

			case ID_5_BTN_HELP_BT:
				jumpHelp();
				break;

			default:
				break;
			}
			
		}
	};
	
	public final void onGoBack()
	{
		// In standalone mode the host is this activity, so this closes it.
		mHostActivity.finish();
	}
	
	public final void jumpFeedBack()
	{
		// Entry 5 is parsed as a URI and opened with ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if no app handles it.
		String url = getStringArray()[5];
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public final void jumpShare()
	{
		// Sends subject entry 3 and body entry 4 to an app that handles ACTION_SEND for text.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]); 
		mHostActivity.startActivity(sendIntent);
	}
	
	public final void jumpHelp()
	{
		int width;
    	int height;
    	Display display;
    	// Reads the display through the host's window manager when hosted and through this
    	// activity's own otherwise.
    	if(mStartFromToolbox)
    	{
    		display = mHostActivity.getWindowManager().getDefaultDisplay();
    	}
    	else
    	{
    		display = getWindowManager().getDefaultDisplay();
    	}
		width = display.getWidth();
	    height = display.getHeight();
		String help = getStringArray()[1];
		
		Intent intent = new Intent();
		// Sent as a broadcast, so it has an effect only if a receiver listens for this action; it
		// carries entries 0, 1 and 2 and the display size in pixels.
		intent.setAction("tooxbox.action.JUMP_HELP");
		
		intent.putExtra("helpText", help);
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		
		mHostActivity.sendBroadcast(intent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // mStartFromToolbox is read only from saved state; with none, it keeps its current value,
        // false by default.
        if (savedInstanceState != null) {
        	mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
        }
        // Must be set before getContentView, because building the title bar calls getStringArray,
        // which BuzzerActivity chooses by this flag.
        mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");
        
        // In hosted mode super.onCreate is skipped, and mHostActivity must already be set or the
        // next line throws.
        if(!mStartFromToolbox)
        {
        	mHostActivity = this;
        	super.onCreate(savedInstanceState);
        }
        mHostActivity.setContentView(getContentView());
        
        // Runs after the content view is set, so subclasses can use the views that getLayoutBody
        // built.
        pluginOnCreate();
    }
	
	protected View getContentView()
	{
		if(mContainer == null)
		{
			mContainer = new LinearLayout(mHostActivity);
		}
		mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContainer.setBackgroundColor(SCREEN_BACKGROUND);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(getLayoutTitleBar());
		mContainer.addView(getLayoutBody());
		
		return mContainer;
	}
	
	protected View getLayoutTitleBar()
	{
		int width;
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
		width = display.getWidth();
	    height = display.getHeight();
		RelativeLayout v = new RelativeLayout(mHostActivity);
		// Sizes scale from a 450 x 800 reference in display pixels, with integer division; e.g.
		// height 1600 gives a bar 1600*65/800 = 130 px tall.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * 65 / 800));
		v.setBackgroundColor(TITLEBAR_BACKGROUND);
		
		final ImageView btn_back = new ImageView(mHostActivity);
		btn_back.setId(ID_4_BTN_BACK);
		btn_back.setOnClickListener(mTitleBarOnClickListener);
		btn_back.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width * 50 / 450, height * 38 / 800);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Margins of 12/450 of the width; e.g. width 900 gives 24 px.
        lp1.leftMargin = width * 12 / 450;
        btn_back.setLayoutParams(lp1);
        
		final ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);
		titleBarLineSepartor1.setId(ID_5_BTN_HELP_BT);
		titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45 / 800));
		lp3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Places the vertical separator just right of the back icon by matching its ID.
		lp3.addRule(RelativeLayout.RIGHT_OF, ID_4_BTN_BACK);
		lp3.leftMargin = width * 12 / 450;
		lp3.rightMargin = width * 12 / 450;
		titleBarLineSepartor1.setLayoutParams(lp3);
		
        final TextView title = new TextView(mHostActivity);
        title.setTextColor(TITLEBAR_TEXT_COLOR);
        title.setText(getStringArray()[0]);
        title.setTextSize(TITLEBAR_TEXT_SIZE);
        RelativeLayout.LayoutParams lp_titile = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_titile.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_titile.addRule(RelativeLayout.RIGHT_OF, ID_5_BTN_HELP_BT);
        title.setLayoutParams(lp_titile);
		
		final ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
		titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
		titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45 / 800));
		
		final ImageView btnHelp = new ImageView(mHostActivity);
		btnHelp.setId(ID_4_BTN_HELP);
		btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_HELP));
		// These icons go into btnContainer, so they take LinearLayout params and line up left to
		// right.
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(width * 18 / 450, height * 26 / 800);
		lp4.leftMargin = width * 12 / 450;
		lp4.rightMargin = width * 12 / 450;
		btnHelp.setLayoutParams(lp4);
		
		final ImageView btnShare = new ImageView(mHostActivity);
		btnShare.setId(ID_4_BTN_SHARE);
		btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_SHARE));
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(width * 26 / 450, height * 26 / 800);
		lp5.leftMargin = width * 12 / 450;
		lp5.rightMargin = width * 12 / 450;
		btnShare.setLayoutParams(lp5);
		btnShare.setOnClickListener(mTitleBarOnClickListener);
		
		final ImageView btnFeedback = new ImageView(mHostActivity);
		btnFeedback.setId(ID_4_BTN_FEEDBACK);
		btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
		LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(width * 26 / 450, height * 26 / 800);
		lp6.leftMargin = width * 12 / 450;
		lp6.rightMargin = width * 12 / 450;
		btnFeedback.setLayoutParams(lp6);
		btnFeedback.setOnClickListener(mTitleBarOnClickListener);
		
		Button helpBt = new Button(mHostActivity);
		helpBt.setId(ID_5_BTN_HELP_BT);
		// Alpha 0 hides the button's background, so the button is invisible but still receives
		// taps at the bar's right end.
		helpBt.getBackground().setAlpha(0);
		RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(width * 45 / 450, height * 55 / 800);
		helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		helpBt.setLayoutParams(helpBtLp);
		helpBt.setOnClickListener(mTitleBarOnClickListener);
		
		LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout btnContainer = new LinearLayout(mHostActivity);
		// Right gravity packs the separator and the share, feedback and help icons against the
		// bar's right edge.
		btnContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		btnContainer.setLayoutParams(lpBtnContainer);
		btnContainer.setOrientation(LinearLayout.HORIZONTAL);
		btnContainer.addView(titleBarLineSepartor2);
		btnContainer.addView(btnShare);
		btnContainer.addView(btnFeedback);
		btnContainer.addView(btnHelp);
		
		// Added first, so it is drawn beneath the rest; taps that the later views don't consume
		// fall through to it.
		v.addView(helpBt);
		v.addView(btn_back);
		v.addView(titleBarLineSepartor1);
		v.addView(title);
		v.addView(btnContainer);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		// The plugin hook runs first; the super call is skipped in hosted mode, matching onCreate.
		pluginOnResume();
		if(!mStartFromToolbox)
		{
			super.onResume();
		}
	}
	
	@Override
	public void onPause()
	{
		// Lets the subclass release resources before the pause completes; the super call is
		// skipped when hosted.
		pluginOnPause();
		if(!mStartFromToolbox)
		{
			super.onPause();
		}
	}
}
