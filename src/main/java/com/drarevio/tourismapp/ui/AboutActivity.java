/*
 * Shows the about screen, where the back view closes the activity. It also offers a static helper
 * that fills a one-key share dialog with a fixed title, text, links, image and comment and then
 * shows it. A private helper reads the installed package's version code as a double.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;

public class AboutActivity extends Activity{
	   private Button updateBtn;
	   private Button recommend;
	   private TextView versionText;  
	   private View aboutback;
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.about);

	      aboutback=findViewById(R.id.about_back);
	      aboutback.setOnClickListener(new View.OnClickListener() {
	  		
	  		@Override
	  		public void onClick(View v) {
	  			AboutActivity.this.finish();
	  		}
	  	});
	   }
	   
	   /**
	    * Looks up the hard-coded package name, not the context's own. If that name is not
	    * installed, NameNotFoundException is caught, its trace printed and 0.0 returned. Otherwise
	    * the int versionCode is widened to double, e.g. 12 becomes 12.0.
	    */
	   private double getVersionCode(Context context) {
	      double versionCode = 0.0D;
	      try {
	         versionCode =  context.getPackageManager().getPackageInfo(
	               "com.drarevio.tourismapp", PackageManager.GET_ACTIVITIES).versionCode;
	      } catch (PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	      }
	      return versionCode;
	   }
	   
		public static void showShare(Context context) {
			// The SDK is initialised with the given context before the OnekeyShare is built. The
			// same context is used again for the app_name string that becomes the site name and
			// for show, so it must be able to resolve resources and display UI.
			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 

			// title标题
			oks.setTitle("乐游莫干带你玩转美丽莫干");
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://www.tourism-share.example/LYMG/");
			// text是分享文本
			oks.setText("我正在使用乐游莫干软件，很不错哦~大家快来试试吧，下载链接：http://www.tourism-share.example/LYMG/");
			// 分享图片的网络地址
			oks.setImageUrl(ServiceUtil.WEB_BASE + "/lyapp/app_icon_mg.png");
			// url是分享链接
			oks.setUrl("http://www.tourism-share.example/LYMG/");
			// comment是我对这条分享的评论
			oks.setComment("我正在使用乐游莫干软件，很不错哦~大家快来试试吧");
			// site是分享此内容的网站名称
			oks.setSite(context.getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.tourism-share.example/LYMG/");
			 
			// 启动分享 GUI
			oks.show(context);
			}
	}
