/*
 * Builds the settings screen, where buttons open the about page, the system location settings and
 * an update check, and the back button closes the screen. The version label uses getVersionName,
 * which reads this package's versionName from PackageManager. The logout button is shown only when
 * the boolean "name" flag in the "userName" preferences is true. Confirming logout writes false to
 * that flag and hides the button.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.tourismapp.R;
import com.zcw.togglebutton.ToggleButton;

public class SettingActivity extends Activity {
	private View getVersion;
	private TextView softVersion;//软件当前版本
	private View settingback;
	private View opengps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Opens AboutActivity as a new screen on top of this one, which stays in the back stack.
		View about = findViewById(R.id.about_btn);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aboutintent = new Intent();
				aboutintent.setClass(SettingActivity.this, AboutActivity.class);
				SettingActivity.this.startActivity(aboutintent);
			}
		});
		
		settingback = findViewById(R.id.setting_back);
		settingback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//开启GPS功能
		opengps = findViewById(R.id.tbtn_openGPS);
		opengps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//直接打开手机的GPS设置
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings screen, because the app cannot turn GPS on by
				// itself.
				SettingActivity.this.startActivity(intent);
			}
		});

		//获取软件当前版本号
		softVersion = (TextView) findViewById(R.id.software_version);
		// If the package lookup fails, getVersionName returns an empty string, so the label reads
		// just "v ".
		String versionNum = "v "+getVersionName(this);
		softVersion.setText(versionNum);
		
		//检查版本更新
		getVersion = findViewById(R.id.get_version);
		getVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping shows only a fixed toast, and no version lookup happens here.
				Toast.makeText(SettingActivity.this, "当前为最新版本", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		//开启/关闭 离线shp
		ToggleButton offline_shp = (ToggleButton) findViewById(R.id.tbtn_offline_shp);
		// Both offline toggles are set to on each time the screen is created, while the light
		// toggle keeps its layout default.
		offline_shp.setToggleOn();
		offline_shp.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});

		//开启/关闭 离线图片
		ToggleButton offline_img = (ToggleButton) findViewById(R.id.tbtn_offline_img);
		offline_img.setToggleOn();
		offline_img.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});
		
		//开启/关闭 微光lightone
		ToggleButton lightOn = (ToggleButton) findViewById(R.id.tbtn_light);
		lightOn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});

		//退出登陆	
		final Button tuichu = (Button) findViewById(R.id.setting_tuichu);
		 // The "userName" preferences file holds the login state under the boolean key "name", and
		 // a missing key counts as logged out.
		 final SharedPreferences SAVE=getSharedPreferences("userName",MODE_PRIVATE); 
		 Boolean loggedIn =	SAVE.getBoolean("name", false);
		 if (loggedIn) {
			tuichu.setVisibility(View.VISIBLE);
		}else {
			tuichu.setVisibility(View.GONE);
		}
		 
		 tuichu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout asks for confirmation first, and "No" only dismisses the dialog.
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle("退出登录")
				.setMessage("确定退出？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 SharedPreferences.Editor editor =SAVE.edit();
					        editor.putBoolean("name", false);
					        // commit() writes synchronously, so the flag is stored as false before
					        // the button is hidden.
					        editor.commit();
					        tuichu.setVisibility(View.GONE);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}
	
	
	/**
     * 获取当前App版本名称
     */
    private String getVersionName(Context context) {
        // Starts empty so that a failed lookup returns "" rather than null.
        String versionName = "";
        try {
            //获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // Looks the app up by a fixed package name, and a NameNotFoundException is caught so
            // that the empty default is returned.
            PackageInfo packInfo = packageManager.getPackageInfo("com.drarevio.tourismapp", PackageManager.GET_ACTIVITIES);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
}
