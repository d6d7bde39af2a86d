/*
 * Shows the route directions passed in the "directs" extra, one row per step with an icon, and
 * returns the tapped step's position. MyAdapter reads the directions field, which onCreate fills
 * before the adapter is set. Tapping a row's text sets result code 1 with the position in the "id"
 * extra and closes; the back image closes without setting a result.
 */
package com.drarevio.tourismapp.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.tourismapp.R;

import java.util.ArrayList;

/**
 * 显示路线规划的详细界面
 */
public class RoutingSegDetail extends Activity {
	/**
	 * Filled once from the intent in onCreate and read by every adapter call.
	 */
	private ArrayList<String> directions; // 每一段路线的说明

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routing_sections_activity);
		Intent intent = getIntent();
		directions = intent.getStringArrayListExtra("directs");

		ListView list = (ListView) findViewById(R.id.segment_list);
		MyAdapter myAdapter = new MyAdapter(this);
		list.setAdapter(myAdapter);

		ImageView back = (ImageView) findViewById(R.id.backBtnId);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return directions.size();
		}

		@Override
		public Object getItem(int position) {
			return directions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// ListView列表项的编号，直接返回position即可
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.routing_segement_item, parent,
					false);
			ImageView myImage = (ImageView) row.findViewById(R.id.imageView1);
			String segment = directions.get(position);
			// The icon comes from keywords in the text, first match wins: left turn, right turn,
			// then continue, straight or go ahead, then U-turn; with no match the layout's image
			// stays.
			if (segment.contains("左转")) {
				myImage.setImageResource(R.drawable.nav_left);
			} else if (segment.contains("右转")) {
				myImage.setImageResource(R.drawable.nav_right);
			} else if (segment.contains("继续")
					|| segment.contains("直")	|| segment.contains("前行")) {
				myImage.setImageResource(R.drawable.nav_straight);
			} else if (segment.contains("掉头")) {
				myImage.setImageResource(R.drawable.nav_uturn);
			}
			// Start and end icons are set after the keywords and override them; with a single
			// direction the end icon wins because it is set last.
			if (position == 0) {
				myImage.setImageResource(R.drawable.map_nav_route_result_start_point);
			}
			if (position == directions.size() - 1) {
				myImage.setImageResource(R.drawable.map_nav_route_result_end_point);
			}

			TextView myTitle = (TextView) row.findViewById(R.id.segment);
			myTitle.setText(segment);
			myTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.putExtra("id", position);
					// Result code 1 with the row position in "id" goes back to the activity that
					// started this one.
					RoutingSegDetail.this.setResult(1, it);
					finish();
				}
			});
			return row;
		}
	}

}
