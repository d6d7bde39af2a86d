/*
 * Shows the detail page for the first graphic selected on the main map's graphics layer.
 * onCreateView binds the views and calls init, which fills the name, address and phone rows from
 * the graphic's attributes. For TYPE 5 or 4, init also starts a background web-service call, and
 * the reply is handed to getPathHandler or getMSHandler. Those handlers parse the JSON and add
 * text sections, photos and room rows. The imageUrl, imageName, bed_type and bed_price lists are
 * shared between these handlers, getPicsAndBeds and the adapters. The "to here" button stores the
 * point in MainActivity.endPoint and opens RoutingFragment on the back stack.
 */
package com.drarevio.tourismapp.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.service.SoapUtil;
import com.drarevio.tourismapp.ui.ExpandableTextView;
import com.drarevio.tourismapp.ui.GridAdapter;
import com.drarevio.tourismapp.ui.ImagePagerActivity;
import com.drarevio.tourismapp.ui.ListViewForScrollView;
import com.drarevio.tourismapp.ui.PictureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also handles the clicks of the back and "to here" views, which onCreateView registers with this
 * fragment as listener.
 */
public class DetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Photo grid for TYPE 4 points; getMSHandler either gives it a GridAdapter or hides it.
     */
    GridView hotelPics;
    /**
     * address_call_view takes the address and phone rows, and for TYPE 5 the description and photo
     * sections after them; hotel_detail_view takes introduction sections.
     */
    LinearLayout address_call_view, hotel_detail_view;
    int pointId = 0; //ID
    TextView name, toHere, titlename;
    ImageView back;
    ListViewForScrollView bedList;
    /**
     * One map per picture row that getPicsAndBeds keeps for the current point.
     */
    ArrayList<Map<String, Object>> picInfo = new ArrayList<Map<String, Object>>(); // url, type, bed_type
    /**
     * getMSHandler adds to imageUrl and imageName together, one name per url, and both go to
     * GridAdapter.
     */
    ArrayList<String> imageUrl = new ArrayList<String>();
    ArrayList<String> imageName = new ArrayList<String>();
    /**
     * Base URL for TYPE 5 pictures: the reply's relative "path" is appended to it.
     */
    String strPath = ServiceUtil.WEB_BASE + "/ReadPic/MGIMG/景点/";
    /**
     * Base URL for TYPE 4 pictures, used the same way by getMSHandler.
     */
    String strMSPath = ServiceUtil.WEB_BASE + "/ReadPic/MGMS/";
    View view;
    ScrollView sv;
    /**
     * Parallel with bed_price: index i of each describes the same room kind, and MyAdaper reads
     * both by position, so they must always grow together.
     */
    ArrayList<String> bed_type = new ArrayList<String>();
    ArrayList<Integer> bed_price = new ArrayList<Integer>();


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated without attaching it, because the fragment manager adds it to the
        // container.
        View rootView = inflater.inflate(
                R.layout.attribute_detail, container, false);
        hotelPics = (GridView) rootView.findViewById(R.id.hotel_pics);
        name = (TextView) rootView.findViewById(R.id.theNameId);
        titlename = (TextView) rootView.findViewById(R.id.attri_name);
        back = (ImageView) rootView.findViewById(R.id.attri_detail_back);
        back.setOnClickListener(this);
        toHere = (TextView) rootView.findViewById(R.id.routing_to_here);
        toHere.setOnClickListener(this);
        address_call_view = (LinearLayout) rootView.findViewById(R.id.attri_address_ll);
        hotel_detail_view = (LinearLayout) rootView.findViewById(R.id.hotel_detail_id);
        bedList = (ListViewForScrollView) rootView.findViewById(R.id.bed_info);
        sv = (ScrollView) rootView.findViewById(R.id.attr_scl);
        // init runs only after every view field is looked up, because it writes into those views.
        init();
        return rootView;
    }

    public void init() {
        // The view is rebuilt when routing returns through the back stack, so the lists that
        // the reply fills start empty again.
        imageUrl.clear();
        imageName.clear();
        bed_type.clear();
        bed_price.clear();
        // 此时 已经确定 至少有一个点被选中
        int[] ids = MainActivity.graphicsLayer.getGraphicIDs();
        final Graphic gc = MainActivity.graphicsLayer.getGraphic(ids[0]);

        // pointId stays 0 when there is no ID attribute; getPicsAndBeds never matches id 0, so 0
        // means "no point".
        if (gc.getAttributes().containsKey("ID")) {
            // The value is parsed from its string form; a non-numeric ID throws
            // NumberFormatException.
            pointId = Integer.parseInt(String.valueOf(gc.getAttributeValue("ID")));
        }
        // The graphic must carry a NAME attribute; the same text fills the body name and the title
        // bar.
        name.setText(gc.getAttributeValue("NAME").toString());
        titlename.setText(gc.getAttributeValue("NAME").toString());
        // 构造基本信息

        if (gc.getAttributeValue("ADDNAME") != null && gc.getAttributeValue("ADDNAME").toString().length() > 1) {
            String s = gc.getAttributeValue("ADDNAME").toString();
            // The row is inflated without a parent and then appended, so the address row comes
            // before the phone row.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.text_lr_drawable_item, null);
            address_call_view.addView(v);
            TextView address = (TextView) v.findViewById(R.id.item_name);
            // Sets a left icon and a right arrow; the top and bottom drawables are left null.
            address.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().
                    getDrawable(R.drawable.address), null, getActivity().getResources().
                    getDrawable(R.drawable.setting_arrow), null);
            address.setText(s);

        }
        if (gc.getAttributeValue("TELEPHONE") != null && gc.getAttributeValue("TELEPHONE").toString().length() > 1) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.text_lr_drawable_item, null);
            address_call_view.addView(v);
            final TextView telenum = (TextView) v.findViewById(R.id.item_name);
            telenum.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().
                    getDrawable(R.drawable.telephone), null, getActivity().getResources().
                    getDrawable(R.drawable.setting_arrow), null);
            telenum.setText(gc.getAttributeValue("TELEPHONE").toString());
            telenum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The number is read from the TextView at click time, so it matches what is
                    // shown.
                    String telStr = telenum.getText().toString();
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });
        }

        // TYPE must parse as a long. Only 5 and 4 start a network fetch; any other value shows
        // just the basic rows.
        long type = Long.parseLong(gc.getAttributeValue("TYPE").toString());
        // 获取图片信息
        if (type == 5) { // 景点

            // When isNetWorkUse returns false it has already shown a toast, and no thread is
            // started.
            if (isNetWorkUse()) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        // GetUserWS blocks, so it runs on its own thread. Its result, which may be
                        // null, is passed on unchanged.
                        String strRemoteInfo = PictureActivity.GetUserWS(ServiceUtil.GET_POINT_IMG, gc.getAttributeValue("ID").toString());
                        Message msg = new Message();
                        msg.obj = strRemoteInfo;
                        // The reply goes to a Handler so that the views are changed on that
                        // handler's thread and not on this worker.
                        getPathHandler.sendMessage(msg);
                    }
                });
                thread.start();

            }
        } else if (type == 4) {

            if (isNetWorkUse()) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        String strRemoteInfo = PictureActivity.GetUserWS(ServiceUtil.GET_BED_INFO, gc.getAttributeValue("ID").toString());
                        Message msg = new Message();
                        msg.obj = strRemoteInfo;
                        // Same as the TYPE 5 branch, but the room-info reply goes to getMSHandler.
                        getMSHandler.sendMessage(msg);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Opens ImagePagerActivity with the full URL list and the index of the picture to show first.
     */
    protected void imageBrowser(int position, ArrayList<String> urls2, ArrayList<String> name) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        getActivity().startActivity(intent);

    }

    /**
     * Lists one row per entry of bed_type, with the matching price from bed_price.
     */
    public class MyAdaper extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdaper(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The row count comes from bed_type alone, so bed_price must have at least as many
            // entries.
            return bed_type.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; rows are built straight from the shared lists.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View myView = inflater.inflate(R.layout.hotel_bed_item, null);
            TextView bedName = (TextView) myView.findViewById(R.id.bed_type_name);
            ImageView ivPic = (ImageView) myView.findViewById(R.id.has_image);
            // The picture indicator is hidden in every row.
            ivPic.setVisibility(View.INVISIBLE);
            TextView bedPrice = (TextView) myView.findViewById(R.id.bed_price);
            bedName.setText(bed_type.get(position));
            // The price is shown with a yen sign in front, for example 280 gives "￥280".
            bedPrice.setText("￥" + String.valueOf(bed_price.get(position)));

            return myView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.routing_to_here: {
                // 设置跳转的fragment 的起始点/终点
                int[] gsSelectedIds = MainActivity.graphicsLayer.getGraphicIDs();
                Graphic graphic = MainActivity.graphicsLayer.getGraphic(gsSelectedIds[0]);

                // The geometry is cast to Point, so the selected graphic must be a point.
                // RoutingFragment gets the destination through this shared static field.
                MainActivity.endPoint = (Point) graphic.getGeometry();
                RoutingFragment routingFragment = new RoutingFragment();
                Bundle bundle = new Bundle();
                // The start label is a fixed string; the destination label is the name shown on
                // this page.
                bundle.putString("myName", "我的位置");
                bundle.putString("desName", name.getText().toString());
                routingFragment.setArguments(bundle);
                FragmentManager manager = getActivity().getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Replacing inside title_fragment and adding to the back stack lets Back return
                // here; that rebuilds the view and runs init again.
                transaction.replace(R.id.title_fragment, routingFragment).addToBackStack(null).commit();


            }
            break;

            case R.id.attri_detail_back:
                // Pops the transaction that opened this page, which returns to the previous
                // screen.
                getActivity().getFragmentManager().popBackStack();
                break;
        }
    }


    /**
     * Makes two blocking SOAP calls, so it must run off the main thread. Both requests are built
     * first; the picture reply is parsed before the beds request is sent. Rows count only when
     * their id equals pointId, so with pointId 0 nothing is kept. It fills the shared lists but
     * sets no adapter.
     */
    public void getPicsAndBeds() throws IOException, XmlPullParserException, JSONException {
        SoapObject picRequest = SoapUtil.buildSoapObject(ServiceUtil.PIC_METHOD);
        SoapObject bedsRequest = SoapUtil.buildSoapObject(ServiceUtil.BEDS_METHOD);
        String result = SoapUtil.getResultString(ServiceUtil.TEST_SERVICE_URL, picRequest, ServiceUtil.PIC_METHOD);

        JSONArray rsJson = new JSONArray(result);
        for (int i = 0; i < rsJson.length(); i++) {
            JSONObject jo = rsJson.getJSONObject(i);
            // The id is cast straight to Integer, so a value of any other JSON type throws
            // ClassCastException.
            int idGet = (Integer) jo.get("njl_id");
            if (idGet == pointId && idGet != 0) {
                // The relative img_url is appended to WEB_BASE plus "/SQL/".
                String path = ServiceUtil.WEB_BASE + "/SQL/" + jo.get("img_url").toString();
                imageUrl.add(path);
                // Each kept row maps "url", "type" and "bed_type" for picInfo.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("url", path);
                map.put("type", jo.get("type"));
                map.put("bed_type", jo.get("bed_type"));
                picInfo.add(map);
            }
        }
        // 获取房间信息
        String result_beds = SoapUtil.getResultString(ServiceUtil.TEST_SERVICE_URL, bedsRequest, ServiceUtil.BEDS_METHOD);
        JSONArray rsJson_beds = new JSONArray(result_beds);
        for (int i = 0; i < rsJson_beds.length(); i++) {
            JSONObject jo = rsJson_beds.getJSONObject(i);

            int idGet = (Integer) jo.get("id");
            if (idGet == pointId && idGet != 0) {
                final String introText = jo.get("introduction").toString();
                // An introduction must be longer than one character before a section is added.
                if (introText.length() > 1) {
                   // View changes are posted to the UI thread because this method runs on a worker
                   // thread.
                   getActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_section_item, null);
                           hotel_detail_view.addView(v2);
                           ExpandableTextView expandableTextView = (ExpandableTextView) v2.findViewById(R.id.introduce);
                           expandableTextView.setText(introText);
                       }
                   });
                }
                // Each room kind is added only when its count is positive, always in the same
                // order. For example, standardnum 2, famailynum 0, bigbednum 1 and othernum 0 give
                // two rows: the standard kind, then the big-bed kind.
                if ((Integer) jo.get("standardnum") > 0) {
                    bed_type.add("标准间");
                    bed_price.add((Integer) jo.get("standardprice"));

                }
                if ((Integer) jo.get("famailynum") > 0) {
                    bed_type.add("家庭房");
                    bed_price.add((Integer) jo.get("famailyprice"));

                }
                if ((Integer) jo.get("bigbednum") > 0) {
                    bed_type.add("大床房");
                    bed_price.add((Integer) jo.get("bigbedprice"));

                }
                if ((Integer) jo.get("othernum") > 0) {
                    bed_type.add("其他房");
                    bed_price.add((Integer) jo.get("otherprice"));
                }

            }
        }

    }

    /**
     * Returns true only when there is an active network and it reports itself available; otherwise
     * it shows a toast and returns false.
     */
    public boolean isNetWorkUse() {
        boolean available = false;
        ConnectivityManager connMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();

        if (info == null) {
            Toast.makeText(getActivity(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
        } else {
            boolean isAlive = info.isAvailable();
            if (!isAlive) {
                Toast.makeText(getActivity(), "请检查网络是否可用", Toast.LENGTH_SHORT).show();
            } else {
                available = true;
            }
        }

        return available;

    }

    /**
     * Handles the TYPE 4 reply: one JSON object with a "spotlist" of pictures, an "introduction"
     * and four count/price pairs for room kinds.
     */
    private Handler getMSHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the page has closed is dropped.
            if (msg.obj != null && getActivity() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("spotlist");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            // Each picture's relative "path" is appended to strMSPath, and its
                            // "name" is stored at the same index.
                            String path = strMSPath + jo.get("path").toString();
                            imageUrl.add(path);
                            imageName.add(jo.get("name").toString());
                        }
                    }
                    final String introText = jsonObject.get("introduction").toString();
                    // A JSON null prints as the text "null", so this test skips a null
                    // introduction. A missing key would already have thrown inside get.
                    if (!introText.equals("null")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_section_item, null);
                                hotel_detail_view.addView(v2);
                                TextView textView = (TextView) v2.findViewById(R.id.title_name);
                                textView.setText("介绍");
                                ExpandableTextView expandableTextView = (ExpandableTextView) v2.findViewById(R.id.introduce);
                                expandableTextView.setText(introText);
                            }
                        });
                    }

                    // Same four room checks and order as in getPicsAndBeds, read from the
                    // top-level object.
                    if ((Integer) jsonObject.get("standardnum") > 0) {
                        bed_type.add("标准间");
                        bed_price.add((Integer) jsonObject.get("standardprice"));

                    }
                    if ((Integer) jsonObject.get("famailynum") > 0) {
                        bed_type.add("家庭房");
                        bed_price.add((Integer) jsonObject.get("famailyprice"));

                    }
                    if ((Integer) jsonObject.get("bigbednum") > 0) {
                        bed_type.add("大床房");
                        bed_price.add((Integer) jsonObject.get("bigbedprice"));

                    }
                    if ((Integer) jsonObject.get("othernum") > 0) {
                        bed_type.add("其他房");
                        bed_price.add((Integer) jsonObject.get("otherprice"));

                    }
                    // The grid gets an adapter only when there is at least one picture; otherwise
                    // INVISIBLE hides it but keeps its space.
                    if (imageUrl.size() > 0) {
                        hotelPics.setAdapter(new GridAdapter(getActivity(), imageUrl, imageName));
                    } else {
                        hotelPics.setVisibility(View.INVISIBLE);
                    }

                    // A new MyAdaper is built only after both room lists are fully filled, so the
                    // row count is final.
                    if (bed_type.size() > 0) {
                        bedList.setAdapter(new MyAdaper(getActivity()));
                    }
                    // Scrolls back to the top after the new sections may have grown the page.
                    sv.smoothScrollTo(0,0);


                } catch (JSONException e) {
                    // On a JSON error, the parts of the reply after the failure are dropped; views
                    // already added stay on screen.
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Handles the TYPE 5 reply: one JSON object with an "intro" text and a "pics" array of
     * name/path pairs.
     */
    private Handler getPathHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the page has closed is dropped.
            if (msg.obj != null && getActivity() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    final String intro = jsonObject.get("intro").toString();
                    // The "null" check skips a JSON null; the description section is placed under
                    // the address and phone rows.
                    if (!intro.equals("null")) {
                        View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_section_item, null);
                        address_call_view.addView(v2);
                        TextView textView = (TextView) v2.findViewById(R.id.title_name);
                        textView.setText("描述");

                        ExpandableTextView expandableTextView = (ExpandableTextView) v2.findViewById(R.id.introduce);
                        expandableTextView.setText(intro);

                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("pics");
                    // The photo section is added only when the array is not empty, so the get(0)
                    // below always finds an element.
                    if (jsonArray.length() > 0) {
                        final ArrayList<String> pathList = new ArrayList<>();
                        final ArrayList<String> nameList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            nameList.add(jo.get("name").toString());
                            String temp = strPath + jo.get("path").toString();
                            pathList.add(temp);

                        }
                        View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.detail_section_item, null);
                        address_call_view.addView(v2);
                        TextView textView = (TextView) v2.findViewById(R.id.title_name);
                        // The title shows the picture count, for example three pictures give "(3)"
                        // after the label.
                        textView.setText("景色(" + nameList.size() + ")");

                        ImageView imageView = (ImageView)v2.findViewById(R.id.img_pic);
                        // Images are cached in memory and on disk; RGB_565 uses two bytes per
                        // pixel instead of four.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();
                        // Only the first picture is shown in the section; the rest are reached
                        // through the browser.
                        ImageLoader.getInstance().displayImage(pathList.get(0), imageView, options);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the browser at index 0 with every path and name collected
                                // from this reply.
                                imageBrowser(0, pathList, nameList);

                            }
                        });

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };
}
