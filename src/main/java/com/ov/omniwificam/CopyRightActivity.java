/*
 * Shows the disclaimer layout with no title bar; the camera list's about panel opens it.
 */
package com.ov.omniwificam;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elvivia.R;

/**
 * Shows the disclaimer text (R.id.t1 of R.layout.disclaimer).
 */
public class CopyRightActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request has to come before setContentView, which is why it precedes the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
	}
}
