/*
 * Lists the traces saved under the signed-in user's phone number and lets the user pick one to
 * show on the main map. onCreate attaches a MyAdaper that reads the shared tracesList field, then
 * searchResult shows a loading dialog, initializes the ROADTRACE feature service table and queries
 * features whose USERID matches the stored phone. Matches are swapped into tracesList on the UI
 * thread and the adapter is notified. Tapping a row draws that line on MainActivity's graphics
 * layer, zooms the map to it and finishes with result code 1.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geodatabase.GeodatabaseFeatureServiceTable;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.analysis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TraceActivity extends Activity implements View.OnClickListener{

	private ListView tracesListView;
	private MyAdaper listAdapter;
	private ImageView trace_backBtn;
	private GeodatabaseFeatureServiceTable gdbFst_trace;
	private AlertDialog mDialog;
	
	/**
	 * Starts empty so that getCount is 0 until a query returns, and searchResult replaces the
	 * reference instead of adding to the list.
	 */
	private List<Map<String, Object>> tracesList = new ArrayList<Map<String,Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trace_save_layout);
		
		tracesListView = (ListView) findViewById(R.id.trace_list);
		listAdapter = new MyAdaper(this);
		tracesListView.setAdapter(listAdapter);
		
		trace_backBtn = (ImageView) findViewById(R.id.trace_backBtnId);
		trace_backBtn.setOnClickListener(this);
		
		searchResult();
	}
	public void searchResult() {
		// The loading dialog is built once and reused on later calls.
		if (mDialog == null) {
			mDialog = new AlertDialog.Builder(this).create();
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.getWindow().setBackgroundDrawableResource(
					R.color.transparency);
			mDialog.show();
			// The custom loading layout is set after show(), once the dialog's window exists,
			// replacing the AlertDialog's default content.
			mDialog.setContentView(R.layout.loading_process_dialog_anim);
		} else {
			mDialog.show();
		}
		//查询发布的轨迹
		final SharedPreferences prefs = this.getSharedPreferences("userName",
				Context.MODE_PRIVATE);
		// "phone" is the fallback when no number is stored, so a value equal to it is treated as
		// not logged in.
		final String phone = prefs.getString("phone", "phone");
		//查询条件：轨迹发布人的手机号
		if(!phone.equals("phone")){
			// Uses layer 0 of the ROADTRACE feature service, and the table must finish
			// initializing before it can be queried.
			gdbFst_trace = new GeodatabaseFeatureServiceTable(ServiceUtil.GIS_BASE + "/arcgis/rest/services/ROADTRACE/FeatureServer", 0);
			gdbFst_trace.initialize(new CallbackListener<GeodatabaseFeatureServiceTable.Status>() {
				@Override
				public void onError(Throwable throwable) {
					mDialog.dismiss();
				}

				@Override
				public void onCallback(GeodatabaseFeatureServiceTable.Status status) {
					if(status == GeodatabaseFeatureServiceTable.Status.INITIALIZED){
						QueryParameters queryL = new QueryParameters();
						queryL.setOutFields(new String[]{"*"});
						// Single quotes in the phone are doubled so the value stays one SQL string
						// literal, e.g. a'b becomes 'a''b'.
						queryL.setWhere("USERID = '"+ phone.replace("'", "''")+"'");
						queryL.setReturnGeometry(true);
						gdbFst_trace.queryFeatures(queryL, new CallbackListener<FeatureResult>() {
							@Override
							public void onError(Throwable throwable) {
								mDialog.dismiss();
							}

							@Override
							public void onCallback(FeatureResult results) {
								// Features without geometry are skipped, since each row needs a
								// line to measure and to draw.
								Iterator<Object> it = results.iterator();
								final List<Map<String, Object>> searchList = new ArrayList<Map<String, Object>>();
								//get the searching graphic one by one
								while (it.hasNext()) {
									Feature feature = (Feature) it.next();
									if (feature.getGeometry() != null) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("fea", feature);
										searchList.add(map);
									}
								}

								//get the searching result
								if( searchList.size() > 0){
									// The list swap and notifyDataSetChanged run on the UI thread
									// because the ListView may only be changed there.
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											tracesList = searchList;
											listAdapter.notifyDataSetChanged();
											mDialog.dismiss();
										}
									});								
								}else{
									// When nothing matches, the list keeps its previous contents
									// and only the dialog is closed.
									mDialog.dismiss();
								}
							}
						});
					}
				}
			});
		}else {
			mDialog.dismiss();
			Toast.makeText(this, "账户未登陆，请登陆后再试", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	public class MyAdaper extends BaseAdapter{
		private LayoutInflater inflater;
		
		public MyAdaper(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so replacing tracesList and then calling
			// notifyDataSetChanged is enough to refresh the list.
			return tracesList.size();
		}

		@Override
		public Object getItem(int position) {
			return tracesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled, so each one inflates its layout once and stores its text
			// views in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trace_item, null);
				holder = new ViewHolder();
				holder.roadName = (TextView) convertView.findViewById(R.id.road_name);
				holder.roadLength = (TextView) convertView.findViewById(R.id.road_distance);
				holder.roadDate = (TextView) convertView.findViewById(R.id.road_date);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Feature feature = (Feature) (tracesList.get(position).get("fea"));
			// The name is written only when the NAME attribute exists, and a null value shows the
			// placeholder "未命名".
			if (feature.getAttributes().containsKey("NAME")) {
				if (feature.getAttributeValue("NAME") != null){
					holder.roadName.setText(feature.getAttributeValue("NAME").toString());
				}else {
					holder.roadName.setText("未命名");
				}
			}
			// Assumes every geometry is a Polyline, so the cast throws for any other type, and the
			// shown length is whatever Tools.calLength returns.
			holder.roadLength.setText("全长："+Tools.calLength((Polyline) feature.getGeometry()));
			
			if (feature.getAttributeValue("DATE") != null) {
				holder.roadDate.setText(feature.getAttributeValue("DATE").toString());
			}else {
				holder.roadDate.setText("");
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击列表项,回到主界面定位到对应的线
					SimpleLineSymbol simpleLineSymbol = new SimpleLineSymbol(Color.GREEN,5,SimpleLineSymbol.STYLE.SOLID);
					// Clears earlier picks so only the chosen trace is drawn, green and 5 px wide,
					// carrying the feature's attributes.
					MainActivity.traceSaveGLyr.removeAll();
					MainActivity.traceSaveGLyr.addGraphic(new Graphic(feature.getGeometry(), simpleLineSymbol, feature.getAttributes()));
					// The extent is fitted to the line with padding 200, and result code 1 tells
					// the calling screen that a trace was chosen.
					MainActivity.mapView.setExtent(feature.getGeometry(), 200);
					TraceActivity.this.setResult(1);
					finish();
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trace_backBtnId:
			finish();
			break;

		default:
			break;
		}
	}
	
	public class ViewHolder{
		public TextView roadName;
		public TextView roadLength;
		public TextView roadDate;
	}

}
