/*
 * Shows details for the trail whose ID arrives in the intent as lineID. These are label and value
 * rows taken from the matching feature in MainActivity.lineFeatures, optional route and
 * description sections, a profile image when the network is usable, and a picture gallery.
 * searchResult builds the rows and sections synchronously in onCreate. Meanwhile a background
 * thread asks the web service for the trail's image list and posts the raw reply to
 * getPathHandler. That handler parses the reply on the main thread into urls and names and
 * refreshes PictureAdapter. Tapping an image opens ImagePagerActivity at that index.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Feature;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.service.SoapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PictureActivity extends Activity{
	
	ListViewForScrollView listView;
	ListViewForScrollView detailList;
	private List<Bitmap> bitmaps=new ArrayList<Bitmap>();
    private List<String> names=new ArrayList<String>();
    private PictureAdapter pictureAdapter;
    private DetailAdapter detailAdapter;
    private TextView picTitle;
    int lineID;
    public GraphicsLayer spotGsLayer;
    private List<Map<String, Object>> list;
    int widthPixels;
    int heightPixels;
/**
 * Prefix for gallery URLs. Each JSON path is appended as is, e.g. a path of a.jpg gives WEB_BASE +
 * /ReadPic/MGLIMG/a.jpg.
 */
String strPath=ServiceUtil.WEB_BASE + "/ReadPic/MGLIMG/";
	/**
	 * Each URL appended here gets its display name appended to names at the same index.
	 * PictureAdapter reads this list live, so additions show after the next notifyDataSetChanged.
	 */
	ArrayList<String> urls=new ArrayList<String>();//存放图片地址
	ArrayList<String> labels=new ArrayList<String>();
	ArrayList<String> values=new ArrayList<String>();
	ImageView picImg;
	private ImageView profileImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_layout);
		ImageView backBtn=(ImageView) findViewById(R.id.picture_backId);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		picTitle=(TextView) findViewById(R.id.pic_title);
		// getExtras() returns null when the intent carries no extras, which would throw here. A
		// missing lineID key reads as 0.
		lineID=getIntent().getExtras().getInt("lineID");
		listView=(ListViewForScrollView) findViewById(R.id.pic_list);
		detailList=(ListViewForScrollView) findViewById(R.id.detail_list);
		profileImg=(ImageView) findViewById(R.id.profile);
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);   
         widthPixels= metric.widthPixels;  // 屏幕宽度（像素）  
         heightPixels= metric.heightPixels;
		pictureAdapter=new PictureAdapter(this);
		listView.setAdapter(pictureAdapter);
		detailAdapter=new DetailAdapter(this);
		detailList.setAdapter(detailAdapter);
		// Runs on the main thread before the loader thread starts, because it inflates and adds
		// views and needs lineID already set.
		searchResult();
		ScrollView sv = (ScrollView)findViewById(R.id.scroller);
		// Asks the outer ScrollView to return to the top after the rows and sections above were
		// added.
		sv.smoothScrollTo(0, 0);
		
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread. GetUserWS sends the trail ID as its "name" property
				// and returns null on any exception or empty response. The handler ignores a null
				// obj, so the gallery then stays empty.
				String strRemoteInfo=GetUserWS(ServiceUtil.GET_LINE_IMG, String.valueOf(lineID));
				Message msg=new Message();
				msg.obj=strRemoteInfo;
				getPathHandler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * For the feature whose "ID" equals lineID, appends label and value pairs to labels and
	 * values in step. Index i of one list always belongs to index i of the other. "ID" must parse
	 * as an int, and NAME, start, degree and lukuang must be non-null.
	 */
	public void searchResult(){
		// Scans every feature without stopping at the first match. A repeated ID would therefore
		// append a second set of rows and sections.
		for(int i=0;i<MainActivity.lineFeatures.size();i++){
			Feature f=MainActivity.lineFeatures.get(i);
			int id=Integer.parseInt(f.getAttributeValue("ID").toString());
			if(id==lineID){
				String name=f.getAttributeValue("NAME").toString();
				labels.add("步道名称");
				values.add(name);
				String start=f.getAttributeValue("start").toString();
				labels.add("起点位置");
				values.add(start);
				
				
				// The geometry is cast to Polyline for Tools.calLength. Any other geometry type
				// throws ClassCastException.
				String length= Tools.calLength((Polyline) f.getGeometry());
				labels.add("步道全长");
				values.add(length);

				String degree=f.getAttributeValue("degree").toString();
				labels.add("步道难度");
				// Shown with a star-level suffix, e.g. degree 3 displays as 3星级.
				values.add(degree+"星级");
				
				String lukuang=f.getAttributeValue("lukuang").toString();
				labels.add("路况");
				values.add(lukuang);
				
				LinearLayout ll=(LinearLayout)findViewById(R.id.introduce);
				// The road and introduce sections are added only when the attribute is present and
				// non-empty. Each one inflates its own detail_section_item into the introduce
				// layout, so the order of these two blocks sets their order on screen.
				if(f.getAttributeValue("road")!=null&&!f.getAttributeValue("road").toString().isEmpty()){
					View introduceView=LayoutInflater.from(this).inflate(R.layout.detail_section_item, null);
					ll.addView(introduceView);
					TextView title=(TextView) introduceView.findViewById(R.id.title_name);
					title.setText("步道途径");
					ExpandableTextView expandableTextView = (ExpandableTextView) introduceView.findViewById(R.id.introduce);
					expandableTextView.setText(f.getAttributeValue("road").toString());
				}
				if(f.getAttributeValue("introduce")!=null&&!f.getAttributeValue("introduce").toString().isEmpty()){
					View introduceView=LayoutInflater.from(this).inflate(R.layout.detail_section_item, null);
					ll.addView(introduceView);
					TextView title=(TextView) introduceView.findViewById(R.id.title_name);
					title.setText("描述");
					ExpandableTextView expandableTextView = (ExpandableTextView) introduceView.findViewById(R.id.introduce);
					expandableTextView.setText(f.getAttributeValue("introduce").toString());
				}
				
				// Cached in memory and on disk and decoded as RGB_565, which takes two bytes per
				// pixel instead of the four of ARGB_8888.
				DisplayImageOptions options=new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				 // Only when the network is usable is the profile section made visible and this
				 // trail's profile image requested. For example, id 7 loads WEB_BASE +
				 // /ReadPic/剖面/7.png.
				 if(MainActivity.isNetWorkUse(this)){
					 findViewById(R.id.profile_view).setVisibility(View.VISIBLE);
					 // A one-element list, so the profile can open through the same imageBrowser
					 // path as the gallery, at index 0.
					 final ArrayList<String> urls_pro=new ArrayList<String>();
					 urls_pro.add(ServiceUtil.WEB_BASE + "/ReadPic/剖面/"+id+".png");
					 ImageLoader.getInstance().displayImage(urls_pro.get(0), profileImg, options);
					 profileImg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageBrowser(0, urls_pro);
							}
						});
				 }
				// Refreshes the detail rows after the five label and value pairs above have been
				// added.
				detailAdapter.notifyDataSetChanged();
				
				
			}
		}
	}
	
	//根据id获取图片地址和名称
	public void getLinePics() throws IOException, XmlPullParserException, JSONException{
		// Sends lineID as "id" and reads the keys "Url" and "Name", where getPathHandler reads
		// "path" and "name". Results go into the same urls and names lists but no adapter is
		// notified. IO, XML and JSON errors propagate to the caller.
		SoapObject picRequest=SoapUtil.buildSoapObject(ServiceUtil.GETLINEPICBYID);

		picRequest.addProperty("id", lineID);
		String result=SoapUtil.getResultString(ServiceUtil.TEST_SERVICE_URL, picRequest, ServiceUtil.GETLINEPICBYID);
		JSONArray rsJson=new JSONArray(result);
		for (int i=0;i<rsJson.length();i++){
			JSONObject jo=rsJson.getJSONObject(i);
			String path=strPath+jo.get("Url").toString();
             urls.add(path);
   		  	names.add(jo.get("Name").toString());
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so it binds to the main looper.
	 * handleMessage therefore runs where views and adapters may be touched. The reply must be a
	 * JSON array of objects, e.g. {"path":"a.jpg","name":"Gate"} appends strPath + a.jpg to urls
	 * and Gate to names.
	 */
	private Handler getPathHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) 
	    {
		 super.handleMessage(msg);
		 if (msg.obj != null){
		 	try {
		 		JSONArray rsJson=new JSONArray(msg.obj.toString());
		 		for (int i=0;i<rsJson.length();i++){
					JSONObject jo=rsJson.getJSONObject(i);
					String path=strPath+jo.get("path").toString();
		             urls.add(path);
		   		  	names.add(jo.get("name").toString());
				}
				// The title and gallery refresh only when at least one URL exists. A JSON error
				// partway through keeps the entries already appended but skips this refresh.
				if(urls.size()>0){
					picTitle.setVisibility(View.VISIBLE);
					pictureAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        
		 }
	    }
	};
	/**
	 * Presents the whole gallery as a single row: the count is 1 when urls has any entry and 0
	 * otherwise, so position is always 0. The row shows the first URL and the total, e.g. 5 URLs
	 * gives 共5张图片.
	 */
	public class PictureAdapter extends BaseAdapter {
		  
	    private LayoutInflater inflater; 
	    private Context mCon;  
	    
	    public PictureAdapter(Context context) { 
	        this.inflater = LayoutInflater.from(context);  
	        mCon=context;
	    }  
	    @Override  
	    public int getCount() { 
	    	return urls.size()>0?1:0;  
	    }  
	    @Override  
	    public Object getItem(int position) {  
	        return position;  
	    }  
	    @Override  
	    public long getItemId(int position) {  
	        return position;  
	    }  
	    @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	final View myView;
	    	// convertView is not reused; each call inflates a fresh row and rebuilds the loader
	    	// options.
	    	myView = inflater.inflate(R.layout.picture_item, null);
	    	ImageView picView=(ImageView) myView.findViewById(R.id.spot_pic_id);
	    	
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(urls.get(position), picView, options);
		
	    	picView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the pager on the live urls list, starting at this row's position.
					imageBrowser(position, urls);
				}
			});
	        TextView picName=(TextView) myView.findViewById(R.id.spot_name);  
	        picName.setText("共"+urls.size()+"张图片");  

	        return myView;  
	    }
	}
	
	 /**
	  * Builds a SOAP 1.1 request in ServiceUtil.SERVICE_NS for methodName, adding a "name"
	  * property only for a non-null parameter. It posts the request to TEST_SERVICE_URL with the
	  * SOAP action namespace + methodName and returns the response's string form. dotNet makes
	  * ksoap2 serialise for a .NET-style service. Any exception, or a null response, yields null.
	  */
	 public static String GetUserWS(String methodName, String parameter) {
	        String SOAP_ACTION;
	        // 创建SoapObject对象
	        SoapObject request = new SoapObject(ServiceUtil.SERVICE_NS, methodName);
	        // 设置需要传递的参数
	        if(parameter != null){
	            request.addProperty("name", parameter);
	        }
	        // 创建SoapSerializationEnvelope 对象，同时指定Soap 的版本号
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	                SoapEnvelope.VER11);
	        envelope.bodyOut = request;
	        envelope.dotNet = true;
	        HttpTransportSE ht = new HttpTransportSE(ServiceUtil.TEST_SERVICE_URL);
	        try {
	            SOAP_ACTION = ServiceUtil.SERVICE_NS + methodName;
	            ht.call(SOAP_ACTION, envelope);
	            if (envelope.getResponse() != null) {
	                Log.d("wine", "GetUserWS Result:" + envelope.getResponse().toString());
	                return envelope.getResponse().toString();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            System.out.println(e.getMessage());
	        }
	        return null;
	    }
	 
	 protected void imageBrowser(int position, ArrayList<String> urls2) {
			// The list goes in as a Serializable ArrayList under image_urls, and the start index
			// under image_index.
			Intent intent = new Intent(PictureActivity.this, ImagePagerActivity.class);
			// 图片的路径
			intent.putExtra("image_urls", urls2);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	 
	 /**
	  * One row per labels entry; values must be at least as long as labels.
	  */
	 public class DetailAdapter extends BaseAdapter {
		  
		    private LayoutInflater inflater; 
		    private Context mCon;  
		    
		    public DetailAdapter(Context context) { 
		        this.inflater = LayoutInflater.from(context);  
		        mCon=context;
		    }  
		    @Override  
		    public int getCount() { 
		        return labels.size();  
		    }  
		    @Override  
		    public Object getItem(int position) {  
		        return labels.get(position); 
		    }  
		    @Override  
		    public long getItemId(int position) {  
		        return position;  
		    }  
		    @Override  
		    public View getView(final int position, View convertView, ViewGroup parent) {
		    	final View myView;
		    	myView = inflater.inflate(R.layout.road_detail_item, null);
		    	TextView rName=(TextView) myView.findViewById(R.id.r_name); 
		    	TextView rValue=(TextView) myView.findViewById(R.id.r_value); 
		    	rName.setText(labels.get(position));
		    	// Uses the same index into values, so a labels entry without a matching values
		    	// entry throws IndexOutOfBoundsException.
		    	rValue.setText(values.get(position));
		    	 return myView;  
		    }
		}
}
