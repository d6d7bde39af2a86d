/*
 * Shows the terms-of-service page in a WebView with JavaScript enabled, and the back icon closes
 * the screen.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;

public class UserDealActivity extends Activity{
	private WebView mWebView;
	private ImageView back;
	private TextView userDealText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdeal_activity);
		back = (ImageView) findViewById(R.id.usedeal_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// The page URL is ServiceUtil.DEAL_BASE plus a fixed path whose file name is non-ASCII
		// text, and the WebView loads it as given.
		mWebView.loadUrl(ServiceUtil.DEAL_BASE + "/deal/服务条款.html");

	}

}
