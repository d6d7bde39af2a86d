/*
 * Shows the recommended routes (features with ISRCMD=1 from the main line layer) as a sortable
 * list and lets the user act on each one. searchResult() queries the routes once, builds one map
 * per route with its feature ("fea"), length ("length") and, when a current position exists, its
 * start-point distance ("dis"), and swaps the result into the shared list. MyAdaper renders that
 * list; the spinner calls sortByID() to reorder it in place. The row buttons show a route on the
 * map, save or unsave it as a reference (kept in MainActivity.isSave and in SharedPreferences),
 * open its picture page, or start routing to its start point.
 */
package com.drarevio.tourismapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.FeatureLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.control.GetFeatureList;
import com.drarevio.tourismapp.routing.RoutingFragment;
import com.drarevio.tourismapp.ui.PictureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RcmdFragment extends Fragment {
    private View rootView;
     private ListView listView;
     private MyAdaper adapter;
     private ImageView reBackBtn;
    private Spinner sortSpinner;
    /**
     * Color resource ids with 21 entries; the last four repeat the first four (blue, green,
     * orange, yellow).
     */
    public static int[]GC_COLOR={R.color.blue,R.color.green,R.color.orange,R.color.yellow,R.color.pink,R.color.magenta,R.color.sandybrown,R.color.violet,R.color.silver,
            R.color.lightskyblue,R.color.olive,R.color.cornflowerblue,R.color.salmon,R.color.wheat,R.color.fuchsia,R.color.darkmagenta,R.color.red,
            R.color.blue,R.color.green,R.color.orange,R.color.yellow
    };
    /**
     * Star drawables indexed by a route's "degree" attribute minus one, so degree 3 shows
     * DEGREE[2]; getView only reads this for degrees above zero.
     */
    public static int[]DEGREE={R.drawable.star1,R.drawable.star2,R.drawable.star3,R.drawable.star4,R.drawable.star5};
    private AlertDialog mDialog;
    /**
     * Shared by the adapter, the sort and the query callback. Every entry holds a Feature under
     * "fea" and a Double under "length"; "dis" is a Double only when a position was known at query
     * time. It is replaced as a whole, not edited, when a new query result arrives.
     */
    private List<Map<String,Object>>list=new ArrayList<Map<String,Object>>();
    /**
     * Index of the sort last applied, starting at 0. A spinner event for the same index is
     * ignored, so the first automatic selection at index 0 does not re-sort.
     */
    private Integer selectPosition=0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This can run again when the fragment returns from the back stack; the fields, including
        // list, survive, so a new adapter is simply bound to the existing list.
        rootView = inflater.inflate(R.layout.rcmd_activity, container,
                false);
        listView=(ListView)rootView.findViewById(R.id.lv_files);
        reBackBtn=(ImageView)rootView.findViewById(R.id.rcmd_backBtnId);
        adapter=new MyAdaper(getActivity());
        listView.setAdapter(adapter);
        //sort spinner
        sortSpinner=(Spinner)rootView.findViewById(R.id.sort);
        String [] mItems =getActivity().getResources().getStringArray(R.array.sort);
        ArrayAdapter<String>adapter_sort =new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mItems);
        adapter_sort.setDropDownViewResource(R.layout.spinnertextview);
        sortSpinner.setAdapter(adapter_sort);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // An empty list makes sortByID(0) throw on list.get(0); the empty catch
                    // swallows that, and selectPosition then stays unchanged.
                    if(position!=selectPosition.intValue()){
                        sortByID(position);
                        adapter.notifyDataSetChanged();
                        selectPosition=position;
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //返回监听
        reBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the transaction that brought this fragment in, returning to the previous
                // screen.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }
    //首次进入时查询推荐路线，否则刷新列表
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty list means no result has been loaded yet, so the query runs; otherwise the list
        // kept in the fragment instance is redrawn without querying again.
        if (list.size()==0){
            searchResult();
        }else {
            adapter.notifyDataSetChanged();
        }
    }
    public void searchResult() {
        // The loading dialog is built once and reused on later calls. Its custom layout is set
        // after show(), because an AlertDialog builds its own content when first shown, which
        // would replace a layout set earlier.
        if (mDialog==null){
            mDialog =new AlertDialog.Builder(getActivity()).create();
            mDialog.setCanceledOnTouchOutside(false);                           //设置点对话框以外的区域对话框不消失
            mDialog.getWindow().setBackgroundDrawableResource(R.color.transparency);
            mDialog.show();
            mDialog.setContentView(R.layout.loading_process_dialog_anim);
        }else {
            mDialog.show();
        }
        QueryParameters queryL=new QueryParameters();
        queryL.setOutFields(new String[]{"*"});
        // Requests every field and the geometry, since the list later reads NAME, start, degree,
        // ID and STARTID and measures the polyline.
        queryL.setWhere("ISRCMD=1");
        queryL.setReturnGeometry(true);
        MainActivity.lineFeaLayer.getFeatureTable().queryFeatures(queryL, new CallbackListener<FeatureResult>() {
            @Override
            public void onCallback(FeatureResult featureResult) {
                //添加信息到list
                List<Map<String,Object>>searchList=new ArrayList<Map<String,Object>>();
                for (Object ob : featureResult)
                {
                    Feature feature = (Feature) ob;
                    Map <String, Object> map = new HashMap <String, Object>();
                    map.put("fea",feature);
                    map.put("length", Tools.calLengthDou((Polyline) feature.getGeometry()));
                    // Looks up the start feature by STARTID to get the point that the distance is
                    // measured from.
                    int stid= Integer.parseInt(feature.getAttributeValue("STARTID").toString());
                    Feature stFea= GetFeatureList.getStartFeature(stid);
                    Point g=(Point)stFea.getGeometry();
                    // "dis" is added only when a current position exists; sortByID(0) and getView
                    // both test for its absence.
                    if (Tools.getPoint() != null) {//如果Point为null，就设置map不含距离的数据
                        map.put("dis",
                                Tools.getDistance(Tools.convertProject(g),Tools.convertProject(Tools.getPoint()))
                        );
                    }
                    searchList.add(map);
                }
                // On an empty result, or once the page has closed, the previous list is kept and
                // only the dialog is closed.
                if (searchList.size()>0 && getActivity() != null) {
                    // The list swap and adapter refresh are posted to the UI thread so the
                    // ListView never sees the list change between its own reads.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            list = searchList;
                            // The initial order comes from Tools.SortList only when a position
                            // exists; otherwise the query order is kept and the user is told the
                            // position is unavailable.
                            if (Tools.getPoint() != null) {
                                Tools.SortList(list);
                            }else {
                                showToast("无法获取当前位置，请检查GPS是否可用");
                            }
                            adapter.notifyDataSetChanged();
                            mDialog.dismiss();
                        }
                    });

                }else {
                    mDialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable throwable) {
                // On a failed query only the dialog is closed; the list stays as it was.
                mDialog.dismiss();
            }
        });
    }

    /**
     * 0：距离升序，1：长度降序，2：长度升序，3：难度降序，4：难度升序
     * @param id
     */
    public void sortByID(int id){
        // Each branch is an in-place exchange sort: for every i, any later entry that should come
        // first is swapped into slot i. For example, lengths [3, 1, 2] under id 1 give [3, 2, 1]:
        // only the pair at i=1, j=2 swaps. Equal keys never swap, but swaps can still reorder
        // earlier ties, so the order is not stable.
        if (id==0){
            // Only the first entry is checked for "dis"; since every entry of one query result
            // either has it or lacks it, one check covers the list.
            if (list.get(0).get("dis")!=null) {
                for (int i = 0; i < list.size(); i++) {
                    for (int j = i + 1; j < list.size(); j++) {
                        double dis_i = (Double) list.get(i).get("dis");
                        double dis_j= (Double) list.get(j).get("dis");
                        if (dis_j < dis_i) {
                            Map<String, Object> temp = list.get(i);
                            list.set(i, list.get(j));
                            list.set(j, temp);
                        }
                    }
                }
            }else {
                // Without distances the spinner is set back to the previously applied sort and the
                // list is left unchanged.
                sortSpinner.setSelection(selectPosition);
                showToast("无法获取当前位置，请开启GPS再试");
            }
        }
        // Longest route first.
        if (id==1){
            for (int i=0;i<list.size();i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    double length_i = (Double) list.get(i).get("length");
                    double length_j= (Double) list.get(j).get("length");
                    if (length_j > length_i) {
                        Map<String, Object> temp = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, temp);
                    }
                }
            }
        }
        // Shortest route first.
        if (id==2){
            for (int i=0;i<list.size();i++) {
            for (int j = i + 1; j < list.size(); j++) {
                double length_i = (Double) list.get(i).get("length");
                double length_j= (Double) list.get(j).get("length");
                if (length_j <length_i) {
                    Map<String, Object> temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        }
        // Degree is re-parsed from the feature's attribute on every comparison; highest degree
        // first.
        if (id==3){
            for (int i=0;i<list.size();i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    int degree_i = Integer.parseInt(((Feature) list.get(i).get("fea")).getAttributeValue("degree").toString());
                    int degree_j = Integer.parseInt(((Feature) list.get(j).get("fea")).getAttributeValue("degree").toString());
                    if (degree_j > degree_i) {
                        Map<String, Object> temp = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, temp);
                    }
                }
            }
        }
        // Lowest degree first.
        if (id==4){
            for (int i=0;i<list.size();i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    int degree_i = Integer.parseInt(((Feature) list.get(i).get("fea")).getAttributeValue("degree").toString());
                    int degree_j = Integer.parseInt(((Feature) list.get(j).get("fea")).getAttributeValue("degree").toString());
                    if (degree_j < degree_i) {
                        Map<String, Object> temp = list.get(i);
                        list.set(i, list.get(j));
                        list.set(j, temp);
                    }
                }
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    //弹出toast提示
    public void showToast(final String message){
        // Posts to the UI thread because callers include query callbacks that may not run on it.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加入或删除参考的时候保存在本地
     * @param id
     * @param b
     */
    public void writeChanged(int id,boolean b){
        // Stores one boolean per route under the key "id" plus the index passed in; callers pass
        // ID minus one, so route ID 5 is stored as "id4". commit() writes synchronously before
        // returning.
        SharedPreferences line=getActivity().getSharedPreferences("lineSa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=line.edit();
        editor.putBoolean("id"+id,b);
        editor.commit();
    }
    /**
     * Reads the fragment's list directly, so it reflects the current list after each replacement
     * or sort once notified.
     */
    public  class  MyAdaper extends BaseAdapter{
        private LayoutInflater inflater;
        public MyAdaper(Context context){
                 this.inflater=LayoutInflater.from(context);

         }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int i, View view,  ViewGroup viewGroup) {
            // Recycled row views keep their ViewHolder in the view's tag; only a new view is
            // inflated and looked up.
            ViewHolder holder=null;
            if (view==null){
                view=inflater.inflate(R.layout.rcmd_item,null);
                holder= new ViewHolder();
                holder.roadName=(TextView) view.findViewById(R.id.road_name);
                holder.roadLength=(TextView) view.findViewById(R.id.road_length);
                holder.lineStart=(TextView) view.findViewById(R.id.road_start);
                holder.showInMap=(TextView) view.findViewById(R.id.show_tomap);
                holder.lineDegree=(ImageView) view.findViewById(R.id.rcmd_type);
                holder.putRefer=(TextView)view.findViewById(R.id.put_refer);
                holder.tohere=(TextView)view.findViewById(R.id.goto_here);
                holder.disText=(TextView)view.findViewById(R.id.distance);
                view.setTag(holder);
            }else {
                holder=(ViewHolder) view.getTag();
            }
            //获取item对应的Feature
           final Feature feature=(Feature) list.get(i).get("fea");
            //设置item的拥有属性
            if (feature.getAttributes().containsKey("NAME")) {
                holder.roadName.setText(feature.getAttributeValue("NAME").toString());
            }
            holder.roadLength.setText("全长："+Tools.calLength((Polyline)feature.getGeometry()));
            if (feature.getAttributes().containsKey("start")) {
                holder.lineStart.setText("步道入口：" + feature.getAttributeValue("start").toString());
            }

            // "dis" is shown in metres below 1000 and in kilometres with one decimal above it:
            // 850.7 shows as 850米 and 2345 as 2.3公里. The text is cleared when "dis" is absent so
            // that recycled rows do not show stale distances.
            if (list.get(i).get("dis")!=null){
                double dis=(Double)list.get(i).get("dis");
                if (dis<1000){
                    holder.disText.setText("距我约："+(int)dis+"米");
                }else {
                    holder.disText.setText("距我约："+String.format("%.1f",dis/1000)+"公里");
                }

            }else {
                holder.disText.setText("");
            }
            int degree= Integer.parseInt(feature.getAttributeValue("degree").toString());
            // A degree of 0 or less leaves the image as it was, including any star from a recycled
            // row.
            if (degree>0){
              holder.lineDegree.setImageResource(DEGREE[degree-1]);
            }
            //初始化显示道路id
            final int lineID= Integer.parseInt(feature.getAttributeValue("ID").toString());
            //显示在地图事件
           holder.showInMap .setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   //查询起点
                   int startID= Integer.parseInt(feature.getAttributeValue("STARTID").toString());
                   QueryParameters query=new QueryParameters();
                   query.setOutFields(new String[]{"*"});
                   query.setWhere("STARTID = "+startID);
                   FeatureLayer f=(FeatureLayer)MainActivity.getFeaLyrByName("起点");
                   f.getFeatureTable().queryFeatures(query, new CallbackListener<FeatureResult>() {
                       @Override
                       public void onCallback(FeatureResult featureResult) {
                           if (featureResult.featureCount()>0){
                               Feature featureSt=(Feature) featureResult.iterator().next();
                               Graphic g=new Graphic(featureSt.getGeometry(),MainActivity.selectedMarkerSymbol,featureSt.getAttributes());
                               // The marker layer is cleared so only this route's start is
                               // highlighted; the route line itself is added to lineGsLayer
                               // without clearing it.
                               MainActivity.graphicsLayer.removeAll();
                               MainActivity.graphicsLayer.addGraphic(g);
                               getActivity().runOnUiThread(new Runnable() {
                                     @Override
                                               public void run() {
                                         //以虚线绘制路线
                                         SimpleLineSymbol sls = new SimpleLineSymbol(getActivity().getResources().getColor(R.color.magenta), 2, SimpleLineSymbol.STYLE.DASH);
                                         Graphic graphic = new Graphic(feature.getGeometry(), sls, feature.getAttributes());
                                         MainActivity.lineGsLayer.addGraphic(graphic);
                                         // Zooms to the route's extent with 200 of padding,
                                         // animated.
                                         MainActivity.mapView.setExtent(feature.getGeometry(), 200, true);//zoomTo
                                         //切换标题标
                                     MainActivity.mapMode= MainActivity.MapMode.RCMDLINE;
                                         SecondTitleFragment rcmdLineTitle = new SecondTitleFragment();
                                         Bundle typeBundle = new Bundle();
                                         typeBundle.putInt("type", 0);
                                         typeBundle.putString("name", feature.getAttributeValue("NAME").toString());
                                         rcmdLineTitle.setArguments(typeBundle);
                                     // Title and bottom bar are replaced in one transaction added
                                     // to the back stack, so Back restores both together.
                                     getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, rcmdLineTitle).replace(R.id.bottom_fragment, new AttribureFragment(), "BottomBar").addToBackStack(null).commit();


                                     }
                               });
                           }

                       }

                       @Override
                       public void onError(Throwable throwable) {

                       }
                   });
               }
           });
                    //初始化加参按钮状态
            if (MainActivity.isSave[lineID-1]){
                holder.putRefer.setTextColor(getResources().getColor(R.color.light_blue));
                holder.putRefer.setText("取消参考"); holder.putRefer.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.save), null, null, null);
            }else {
                holder.putRefer.setTextColor(getActivity().getResources().getColor(R.color.gray));
                holder.putRefer.setText("加入参考"); holder.putRefer.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.unsave), null, null, null);            }

            final ViewHolder finalHolder = holder;
            holder.putRefer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleLineSymbol simpleLineSymbol=new SimpleLineSymbol(Color.GREEN,3.0f, SimpleLineSymbol.STYLE.SOLID);
                    // 加入参考
                    Integer featureID=Integer.parseInt(((Feature)list.get(i).get("fea")).getAttributeValue("ID").toString());
                    // isSave is read at click time, so this button toggles: a saved route is
                    // removed and an unsaved one is added.
                    if (MainActivity.isSave[featureID-1]) {
                            //字体恢复为灰色，从地图移除该路线并更新本地记录
                        finalHolder.putRefer.setTextColor(getActivity().getResources().getColor(R.color.gray));
                        finalHolder.putRefer.setText("加入参考"); finalHolder.putRefer.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.unsave), null, null, null);
                        int[] ids = MainActivity.saveLineLyr.getGraphicIDs();
                        // Every graphic in the saved-lines layer whose ID attribute matches is
                        // removed, so duplicates of the same route are all cleared.
                        for (int m = 0; m < ids.length; m++) {
                            int tempID = Integer.parseInt(MainActivity.saveLineLyr.getGraphic(ids[m]).getAttributeValue("ID").toString());
                            if (tempID == featureID) {
                                MainActivity.saveLineLyr.removeGraphic(ids[m]);
                            }
                        }
                        showToast("取消参考行程成功");
                        // The in-memory flag and the stored preference are both updated, so the
                        // state survives a restart and other rows read the new value at once.
                        MainActivity.isSave[featureID-1] = false;
                        writeChanged(featureID-1,false);
                    }else {
                       //字体颜色改为蓝色提示被选中，数据显示到地图,更新到本地
                        finalHolder.putRefer.setTextColor(getResources().getColor(R.color.light_blue));
                        finalHolder.putRefer.setText("取消参考"); finalHolder.putRefer.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.save), null, null, null);
                        // Saved routes are drawn as solid green lines, 3 wide, unlike the dashed
                        // preview from the map button.
                        Graphic graphic = new Graphic(feature.getGeometry(), simpleLineSymbol,feature.getAttributes());
                        MainActivity.saveLineLyr.addGraphic(graphic);
                        showToast("加入参考行程成功");
                        MainActivity.isSave[featureID-1]=true;
                        writeChanged(featureID-1,true);
                    }
                }
            });
            //item监听事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the picture page for this route, passing its ID as "lineID".
                    Intent detailIntent=new Intent(getActivity(),PictureActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("lineID",lineID);
                    detailIntent.putExtras(bundle);
                    startActivity(detailIntent);
                }
            });
            //到这去事件
              holder.tohere.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {

                       // Finds this route's start point, then opens routing from the user's
                       // position to that start point's NAME.
                       Integer stId=Integer.parseInt(feature.getAttributeValue("STARTID").toString());
                      QueryParameters query=new QueryParameters();
                      query.setOutFields(new String[]{"*"});
                      query.setWhere("STARTID = "+stId);
                      FeatureLayer f=(FeatureLayer)MainActivity.getFeaLyrByName("起点");
                      f.getFeatureTable().queryFeatures(query, new CallbackListener<FeatureResult>() {
                          @Override
                          public void onCallback(FeatureResult featureResult) {
                              if (featureResult.featureCount()>0){
                                  // This local feature is the start point and shadows the route
                                  // feature of the outer scope; its name becomes the routing
                                  // destination.
                                  final Feature feature=(Feature) featureResult.iterator().next();
                              getActivity().runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      RoutingFragment routingFragment = new RoutingFragment();
                                      Bundle bundle = new Bundle();
                                      bundle.putString("myName", "我的位置");
                                      bundle.putString("desName",feature.getAttributeValue("NAME").toString());
                                      routingFragment.setArguments(bundle);
                                      // Only the title container is replaced, and the change is
                                      // added to the back stack so Back returns to this list.
                                      getActivity().getFragmentManager().beginTransaction().replace(R.id.title_fragment, routingFragment).addToBackStack(null).commit();

                                  }
                              });

                            }

                          }

                          @Override
                          public void onError(Throwable throwable) {

                          }
                      });
                  }
              });
            return view;
        }
    }

    /**
     * Cached child views of one row. disText is private, but the enclosing fragment's adapter can
     * still read it because Java lets nested classes of one top-level class reach each other's
     * private members.
     */
    public class ViewHolder{
            public TextView roadName,roadLength,lineStart,showInMap,putRefer,tohere;
            public ImageView lineDegree;
        private TextView disText;
}

}
