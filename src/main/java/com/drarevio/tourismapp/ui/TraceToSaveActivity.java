/*
 * Collects a name and description for the trace recorded on the main screen and uploads it to the
 * ROADTRACE feature service. On save, onClick builds a Graphic from MainActivity.multipath with
 * USERID, NAME, DES and DATE attributes, hands it to saveToLineTrace and closes the screen at
 * once, so the upload finishes in the background. saveToLineTrace initializes the table, adds the
 * feature and applies edits. Any failure is reported through saveFailed, and success is reported
 * with a toast. onDestroy then resets the main screen's trace state.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geodatabase.GeodatabaseEditError;
import com.esri.core.geodatabase.GeodatabaseFeatureServiceTable;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.table.TableException;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.analysis.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraceToSaveActivity extends Activity implements View.OnClickListener{

	private ImageView backBtn;
	private TextView saveBtn;
	private EditText nameText;
	private EditText desText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trace_save_activity);
		backBtn = (ImageView) findViewById(R.id.trace_back);
		backBtn.setOnClickListener(this);
		saveBtn = (TextView) findViewById(R.id.save_trace_id);
		saveBtn.setOnClickListener(this);
		nameText = (EditText) findViewById(R.id.trace_name_id);
		desText = (EditText) findViewById(R.id.trace_detail_id);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trace_back:
			finish();
			break;
		case R.id.save_trace_id:
			SimpleLineSymbol sls = new SimpleLineSymbol(Color.GREEN,5f, SimpleLineSymbol.STYLE.SOLID);
			final SharedPreferences prefs = this.getSharedPreferences("userName",
					Context.MODE_PRIVATE);
			// Without a stored phone, the fallback string "phone" is saved as USERID.
			final String phone = prefs.getString("phone", "phone");

			Map<String,Object> map = new HashMap<String, Object>();
			map.put("USERID", phone);
			// getText returns the field's Editable object, so NAME and DES are stored as that
			// object rather than as a String.
			map.put("NAME", nameText.getText());
			map.put("DES", desText.getText());
			Date date = new Date();
			String dateStr = Tools.DateToStr(date);
			map.put("DATE", dateStr);

			// The Graphic keeps the current multipath geometry, captured before onDestroy clears
			// the static field.
			Graphic g = new Graphic(MainActivity.multipath, sls, map);
			saveToLineTrace(g);
			// finish() runs before the asynchronous save completes, and the result toasts are
			// posted later through runOnUiThread.
			finish();
			break;

		default:
			break;
		}
	}

	// save the trace line
	public void saveToLineTrace(Feature f) {
		final GeodatabaseFeatureServiceTable gdbFst_trace;
		gdbFst_trace = new GeodatabaseFeatureServiceTable(ServiceUtil.GIS_BASE + "/arcgis/rest/services/ROADTRACE/FeatureServer", 0);
		gdbFst_trace.initialize(new CallbackListener<GeodatabaseFeatureServiceTable.Status>() {
			@Override
			public void onError(Throwable throwable) {
				saveFailed();
			}
			@Override
			public void onCallback(GeodatabaseFeatureServiceTable.Status status) {
				if (status == GeodatabaseFeatureServiceTable.Status.INITIALIZED) {
					try {
						// addFeature only stages the edit locally, and applyEdits then sends it to
						// the server.
						gdbFst_trace.addFeature(f);
						gdbFst_trace.applyEdits(new CallbackListener<List<GeodatabaseEditError>>() {
							@Override
							public void onError(Throwable throwable) {
								saveFailed();
							}
							@Override
							public void onCallback(List<GeodatabaseEditError> geodatabaseEditErrors) {
								// A non-empty error list means the server rejected the edit, so it
								// is treated as a failure.
								if (geodatabaseEditErrors != null && !geodatabaseEditErrors.isEmpty()) {
									saveFailed();
									return;
								}
								TraceToSaveActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TraceToSaveActivity.this, "轨迹记录关闭，轨迹已保存到收藏夹中", Toast.LENGTH_SHORT).show();
									}
								});

							}
						});
					} catch (TableException e) {
						e.printStackTrace();
						saveFailed();
					}
				} else {
					saveFailed();
				}
			}
		});
	}

	// 保存失败时提示（回调在后台线程）
	private void saveFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TraceToSaveActivity.this, "轨迹记录关闭，轨迹保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after both back and save, and ends trace recording by dropping the stored line,
		// resetting the trace icon, clearing isTrace and removing the drawn trace.
		MainActivity.multipath = null;
		MainActivity.startTrace.setImageResource(R.drawable.trace);
		MainActivity.isTrace = false;
		MainActivity.traceGLyr.removeAll();
	}
}
