/*
 * Lets the user set and swap a start and a destination, prefilled from the myName and desName
 * intent extras. Search returns both strings to the caller as stStr and edStr with RESULT_OK. It
 * also appends the pair to a history kept in the pathSave preferences, which onCreate reads once
 * into the on-screen list. onActivityResult fills the start field for request code 0 and the
 * destination for code 1 from a scanned result.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.tourismapp.R;

import java.util.ArrayList;
import java.util.List;

public class RoutingActivity extends Activity implements View.OnClickListener{

	private TextView desLot;
	private TextView myLot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routing_layout);
		
		ImageView back=(ImageView) findViewById(R.id.routing_backId);
		back.setOnClickListener(this);
		TextView searchBtn=(TextView) findViewById(R.id.search_route);
		searchBtn.setOnClickListener(this);
		ImageView revertBtn=(ImageView) findViewById(R.id.revert_lot_des);
		revertBtn.setOnClickListener(this);
		myLot=(TextView) findViewById(R.id.route_my_lot);
		desLot=(TextView) findViewById(R.id.route_des_lot);
		
		// getExtras() must be non-null, though either name may be absent. An absent name leaves
		// the layout's own text in that field.
		String desName=getIntent().getExtras().getString("desName");
		String myName=getIntent().getExtras().getString("myName");
		if(desName!=null){
			desLot.setText(desName);
		}
		if(myName!=null){
			myLot.setText(myName);
		}
		
		List<String> list=readHistory();
		ListView searchList=(ListView) findViewById(R.id.search_history_list);
		searchList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,list));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.routing_backId:
			RoutingActivity.this.finish();
			break;
		case R.id.revert_lot_des:
			String temp=myLot.getText().toString();
			myLot.setText(desLot.getText().toString());
			desLot.setText(temp);
			break;
		case R.id.search_route:
			String startString= myLot.getText().toString();
			String endString=desLot.getText().toString();
			// Both fields must be non-empty. Otherwise the click does nothing and the activity
			// stays open with no result set.
			if(startString.length()>0&&endString.length()>0){
				//将起点和终点放入bundle中返回
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("stStr", startString);
				bundle.putString("edStr", endString);
				resultIntent.putExtras(bundle);
				RoutingActivity.this.setResult(RESULT_OK, resultIntent);
				String s=startString+" - "+endString;
				// The result is set before finish so the caller receives it. History stores the
				// pair as text, e.g. start A and end B gives "A - B".
				writeHistory(s);
				RoutingActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads path0 through path(pathN-1) in the order they were written and skips any missing key.
	 * A pathN that is absent or 0 gives an empty list.
	 */
	public List<String> readHistory(){
		List<String> list=new ArrayList<String>();
		SharedPreferences SAVE=getSharedPreferences("pathSave", Context.MODE_PRIVATE);
		int count=SAVE.getInt("pathN", 0);
		for(int i=0;i<count;i++){
			String path=SAVE.getString("path"+i, null);
			if(path!=null){
				list.add(path);
			}
		}
		return list;
	}
	/**
	 * Writes at index pathN and increments the count in the same commit. With pathN 3, for
	 * example, the entry goes to path3 and pathN becomes 4. Nothing here removes or deduplicates
	 * entries, so the list only grows.
	 */
	void writeHistory(String path){
		SharedPreferences SAVE=getSharedPreferences("pathSave", Context.MODE_PRIVATE);
		int n=SAVE.getInt("pathN", 0);
		SharedPreferences.Editor editor=SAVE.edit();
		editor.putString("path"+n, path);
		editor.putInt("pathN", n+1);
		editor.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    String codeString = null;
	    switch (requestCode) {
	    case 0:
	        if (resultCode == RESULT_OK)
	        {
	        	// data and its extras must be non-null. The code is wrapped for display, e.g.
	        	// result 12 shows 路桩（12）. Only RESULT_OK changes the field.
	        	codeString=data.getExtras().getString("result");
				myLot.setText("路桩（"+codeString+"）");
	       		Toast.makeText(RoutingActivity.this, "扫描成功" , Toast.LENGTH_SHORT).show();
	        }
	         
	        break;

	    case 1:
	        if (resultCode == RESULT_OK)
	        {
	        	codeString=data.getExtras().getString("result");
				desLot.setText("路桩（"+codeString+"）");
	       		Toast.makeText(RoutingActivity.this, "扫描成功" , Toast.LENGTH_SHORT).show();
	        }
	         
	        break;
	       }
	   }
}
