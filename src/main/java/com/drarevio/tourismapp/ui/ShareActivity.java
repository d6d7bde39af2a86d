/*
 * Displays a bitmap passed in the launching intent's extras under "codePic", with a back icon that
 * closes the screen.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarevio.tourismapp.R;

public class ShareActivity extends Activity{
		ImageView btnBack;
		ImageView codeView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		btnBack = (ImageView) findViewById(R.id.backBtnId);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		codeView=(ImageView) findViewById(R.id.softwareCodeId);
		Bundle extras=getIntent().getExtras();
		// Requires the intent to carry extras, and getParcelable returns null when "codePic" is
		// absent, which leaves the image view empty.
		Bitmap bitmap=extras.getParcelable("codePic");
		codeView.setImageBitmap(bitmap);
	}
}
