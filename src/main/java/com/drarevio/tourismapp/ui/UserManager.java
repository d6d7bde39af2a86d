/*
 * A settings screen that sends taps on its menu rows to other activities and keeps a login label
 * in step with the "userName" preferences, where the boolean "name" is the logged-in flag and
 * "phone" holds the number. onCreate and onResume read those preferences, and onActivityResult
 * writes them after login or registration. Results from the favorites screen find the chosen saved
 * point through MainActivity's static map fields, highlight it and close this screen so the map
 * shows. Registering with MyActivityManager lets the close dialog shut the app down through that
 * manager.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.MyActivityManager;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.favorite.list;
import com.drarevio.tourismapp.guide.GuideActivity;

/**
 * 设置页面
 */
public class UserManager extends Activity implements OnClickListener {
	/**
	 * Shows the masked phone and is disabled while logged in; otherwise it shows the login prompt
	 * and stays tappable.
	 */
	private TextView login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manager);
		// Registered so the exit() call in the close dialog can reach this activity.
		MyActivityManager.getInstance().addActivity(this);


		// 我的收藏
		View favorite = findViewById(R.id.favorite);
		favorite.setOnClickListener(this);

		// 下载地图
		View dldMap = findViewById(R.id.dld_map);
		dldMap.setOnClickListener(this);

		// 引导界面
		View guideShow = findViewById(R.id.guide_show);
		guideShow.setOnClickListener(this);
		
		// 返回按钮
		ImageView back = (ImageView) findViewById(R.id.user_back);
		back.setOnClickListener(this);
		
		// 地图测量
		View mapmeasure = findViewById(R.id.map_measure);
		mapmeasure.setOnClickListener(this);
		
		// 关闭软件
		View softwareclose=findViewById(R.id.software_close);
		softwareclose.setOnClickListener(this);
		
		// 设置
		View set = findViewById(R.id.set_btn);
		set.setOnClickListener(this);
		
		// 我的足迹
		View myTrace = findViewById(R.id.my_trace);
		myTrace.setOnClickListener(this);
		
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		
		//我的足迹
		View myTraceBtn = findViewById(R.id.my_trace);
		myTraceBtn.setOnClickListener(this);
		//寻找同伴
		View findTraceBtn = findViewById(R.id.find_trace);
		findTraceBtn.setOnClickListener(this);
		
		// A true flag alone is not enough: the stored phone must also be present before the label
		// is masked.
		SharedPreferences SAVE =this.getSharedPreferences("userName", Activity.MODE_PRIVATE);
		Boolean loggedIn = SAVE.getBoolean("name", false);
		if(loggedIn==false){
			// 获取当前用户登陆状态（根据返回值）
			login.setText("登陆/注册");
			login.setEnabled(true);// 为false时，button为灰色
		}else{
			String phone = SAVE.getString("phone", "phone");
			// The default "phone" marks a missing number, so that case falls back to the login
			// prompt.
			if(!phone.equals("phone")){
				// The mask keeps the first three characters and everything from index 7, e.g.
				// "13812345678" becomes "138****5678". A stored value shorter than 7 characters
				// makes substring throw.
				String ph1 = phone.substring(0, 3);
				String ph2 = phone.substring(7);
				login.setText(ph1 + "****" + ph2);
				login.setEnabled(false);
			}else{
				// 获取当前用户登陆状态（根据返回值）
				login.setText("登陆/注册");
				login.setEnabled(true);// 为false时，button为灰色
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; the request codes 1, 2 and 3 are matched again
		// in onActivityResult.
		switch (v.getId()) {
		case R.id.user_back: // 返回按钮
			finish();
			break;
			
		case R.id.map_measure: // 地图测量按钮
			// Closes with RESULT_OK so the activity that started this one gets the choice.
			setResult(RESULT_OK);
			finish();
			break; 
			
		case R.id.favorite: // 我的收藏按钮
			Intent favoriteIntent = new Intent(this, list.class);
			startActivityForResult(favoriteIntent, 1);
			break;
			
		case R.id.dld_map: // 下载地图
			Intent downloadIntent = new Intent(this, DownloadActivity.class);
			startActivity(downloadIntent);
			break;
			
		case R.id.my_trace: // 我的足迹
			Intent traceIntent = new Intent(this,TraceActivity.class);
			startActivityForResult(traceIntent, 3);
			break;
			
		case R.id.find_trace: // 寻找同伴
			Toast.makeText(this, "正在建设中", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.guide_show: // 引导界面
			Intent intent = new Intent();
			intent.putExtra("type",1);
			intent.setClass(this, GuideActivity.class);
			startActivity(intent);
			break;
			
		case R.id.set_btn: // 设置
			Intent settingIntent = new Intent();
			settingIntent.setClass(this, SettingActivity.class);
			startActivity(settingIntent); 
			break;
			
		case R.id.about_btn: // 关于
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
			
		case R.id.login: // 登陆/注册
			Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
			startActivityForResult(loginIntent, 2);
			break;
			
		case R.id.software_close: // 关闭软件
			View view= this.getLayoutInflater().inflate(R.layout.close_layout,null);
			// dia is final so the cancel listener can dismiss it; the dialog uses the inflated
			// close_layout view.
			final Dialog dia=new AlertDialog.Builder(this).setView(view).create();
			dia.show();
			TextView close_ok = (TextView) view.findViewById(R.id.close_ok);
			// 关闭按钮
			close_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyActivityManager.getInstance().exit();
				}
			});
			TextView close_cancel = (TextView) view.findViewById(R.id.close_cancel);
			//取消按钮
			close_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dia.dismiss();
				}
			});
			
			break;
	
		}
	}
	
	@Override
	protected void onResume() {
		// Only switches the label back to logged out. The logged-in text comes from onCreate or
		// onActivityResult, so a flag cleared while another screen was on top shows on return.
		super.onResume();
		SharedPreferences SAVE =this.getSharedPreferences("userName", Activity.MODE_PRIVATE);
		Boolean loggedIn = SAVE.getBoolean("name", false);
		if(loggedIn==false){
			// 获取当前用户登陆状态（根据返回值）
			login.setText("登陆/注册");
			login.setEnabled(true);// 为false时，button为灰色
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	    	
        //处理我的收藏返回数据
		if (requestCode==1) {
			if (resultCode==RESULT_OK) {
				/**根据返回值Result来定位**/	
				String pointName = data.getExtras().getString("result");
				int[] ids = MainActivity.savePointLyr.getGraphicIDs();    				
				int n = MainActivity.savePointLyr.getGraphicIDs().length;
				Toast.makeText(UserManager.this, pointName, Toast.LENGTH_LONG).show();
				for (int i = 0; i < n; i++) {
					Graphic g = MainActivity.savePointLyr.getGraphic(ids[i]);
					String name = g.getAttributeValue("pointName").toString();
					if (pointName.equals(name)) {
						MainActivity.mapView.centerAt((Point) g.getGeometry(), true);
						Graphic graphic = new Graphic(g.getGeometry(), MainActivity.selectedMarkerSymbol, g.getAttributes());
	    				    MainActivity.graphicsLayer.removeAll();
	    				    MainActivity.graphicsLayer.addGraphic(graphic);
						break;
					}
				}    
			}
			// Runs for every result of request 1, cancel included, so this screen always closes
			// after favorites.
			finish();	
		}
		// 处理登陆/注册
		if (requestCode==2) {
			if (resultCode==1) {// 获取从注册返回的用户名
				// Overwritten by the masked text below. The value is still saved unmasked as
				// "phone" with the flag set; commit writes synchronously.
				login.setText(data.getStringExtra("userName"));
		        SharedPreferences SAVE =this.getSharedPreferences("userName", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = SAVE.edit();
				editor.putString("phone", data.getStringExtra("userName"));
				editor.putBoolean("name", true);
				editor.commit();
				String phone = data.getStringExtra("userName");
				String ph1 = phone.substring(0, 3);
				String ph2 = phone.substring(7);
				login.setText(ph1 + "****" + ph2);
				login.setEnabled(false);// 为false时，button为灰色
			}
			 // Result code 2 is handled the same way as code 1.
			 if(resultCode==2){
				login.setText(data.getStringExtra("userName"));
		        SharedPreferences SAVE =this.getSharedPreferences("userName", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = SAVE.edit();
				editor.putString("phone", data.getStringExtra("userName"));
				editor.putBoolean("name", true);
				editor.commit();
				String phone = data.getStringExtra("userName");
				String ph1 = phone.substring(0, 3);
				String ph2 = phone.substring(7);
				login.setText(ph1 + "****" + ph2);
				login.setEnabled(false);// 为false时，button为灰色
			} 
		}

		//返回我的足迹
		if (requestCode==3) {
			// Result code 1 from the trace screen closes this screen as well.
			if (resultCode==1) {
				finish();
			}
		}
	}
}
