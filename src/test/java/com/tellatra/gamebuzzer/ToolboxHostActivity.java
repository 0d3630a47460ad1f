/*
 * Stands in for the toolbox host app, which is not rebuilt here: it lays the plug-in's files
 * under its files dir, hands itself to BuzzerActivity, creates it in toolbox mode and forwards
 * its lifecycle.
 */
package com.tellatra.gamebuzzer;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ToolboxHostActivity extends Activity {
	/**
	 * Constructed directly rather than by Android, so its lifecycle calls must be forwarded by
	 * hand.
	 */
	final BuzzerActivity plugin = new BuzzerActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The files are copied before plugin.onCreate so they already exist when the plugin loads
		// them.
		layOut("drawable-xhdpi");
		layOut("raw");
		plugin.setActivity(this);
		Bundle extras = new Bundle();
		extras.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
		plugin.onCreate(extras);
	}

	private void layOut(String folder) {
		File to = new File(getFilesDir(), plugin.getPluginApkname() + "/res/" + folder);
		to.mkdirs();
		try {
			// The source folder is relative to the working directory, so the tests must run from
			// the module root.
			for (File file : new File("src/main/res/" + folder).listFiles()) {
				// Replacing existing files lets repeated creates in one files dir succeed.
				Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		plugin.onResume();
	}

	@Override
	protected void onPause() {
		// The plugin pauses first and releases its player while the host is still resumed,
		// mirroring the reverse of onResume.
		plugin.onPause();
		super.onPause();
	}
}
