/*
 * Shows the saved search history as a tappable list and four category shortcuts, and hands the
 * user's choice back to the hosting activity. Tapping a category runs a distance query around the
 * currently marked place, or around Tools.getPoint() when nothing is marked. The rows go into
 * MainActivity.list and the activity finishes with result code 2. Tapping a history name looks up
 * that feature, redraws it on MainActivity.graphicsLayer and searchGsLayer, moves the name to the
 * front of the history and finishes with result code 1. History lives in the "searchSave"
 * preferences as a count under "sN" and names under "sName0", "sName1" and so on.
 */
package com.drarevio.tourismapp.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.table.FeatureTable;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.AsyncSpotLayer;
import com.drarevio.tourismapp.analysis.Tools;
import com.drarevio.tourismapp.control.GetFeatureList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类别搜索具体信息提供Fragment
 */
public class SearchClassFragment extends Fragment implements View.OnClickListener {
    FragmentManager fragmentManager;
    ProgressDialog progressDialog;
    FeatureTable pFeatureTable;
    /**
     * Backs the history adapter. The clear action empties this same instance, so
     * notifyDataSetChanged then shows an empty list.
     */
    List<String> list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_class_fragment, container, false);

        //历史记录读取
        list=readHistory();
        ListView hisListView=(ListView)rootView.findViewById(R.id.search_list);//获取历史记录listView
        // The footer row is built before the size check but is only attached when there is history
        // to clear.
        final TextView text=new TextView(getActivity());
        text.setText("清空历史记录");//添加清除
        text.setTextColor(getActivity().getResources().getColor(R.color.black));
        // The footer and the adapter are attached only when history exists, so with no saved names
        // the list view stays empty and offers nothing to clear.
        if(list.size()>0){
            text.setPadding(0, getResources().getDimensionPixelSize(R.dimen.normal_tb_padding),
                    0, getResources().getDimensionPixelSize(R.dimen.normal_lr_padding));
            text.setGravity(Gravity.CENTER);
            hisListView.addFooterView(text);
            final MyAdapter hisAdp=new MyAdapter(getActivity());
            hisListView.setAdapter(hisAdp);
            //设置清除事件
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ///弹出对话框提醒删除
                    new AlertDialog.Builder(getActivity()).setTitle("清除")
                            .setMessage("确定删除历史记录吗").setPositiveButton("是", //设置确定按钮
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // edit.clear() drops every key in "searchSave", including the
                                    // "sN" count, so a later readHistory returns an empty list.
                                    SharedPreferences SAVE =getActivity().getSharedPreferences("searchSave",Context.MODE_PRIVATE);//获取保存
                                    SharedPreferences.Editor edit=SAVE.edit();//获取编辑器
                                    edit.clear();//清空偏好
                                    edit.commit();//提交修改
                                    list.clear();//清空数据源
                                    // The footer is removed as well, so an emptied list keeps no
                                    // clear action under it.
                                    hisListView.removeFooterView(text);
                                    hisAdp.notifyDataSetChanged();
                                }

                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }

        fragmentManager = getActivity().getFragmentManager();

        // 民宿
        TextView searchMS = (TextView) rootView.findViewById(R.id.s_ms);
        searchMS.setOnClickListener(this);
        // 公共厕所
        TextView searchNJL = (TextView) rootView.findViewById(R.id.s_njl);
        searchNJL.setOnClickListener(this);
        // 停车场
        TextView searchYJL = (TextView) rootView.findViewById(R.id.s_yjl);
        searchYJL.setOnClickListener(this);
        // 景点
        TextView searchJD = (TextView) rootView.findViewById(R.id.s_jd);
        searchJD.setOnClickListener(this);
        return rootView;
    }
    /**
     * Each category view maps to a display title and a where clause on the TYPE field. The clause
     * goes to the distance query and the title travels back as the "name" extra.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s_ms:
                searchResult("民宿", "TYPE = 4");
                break;
            case R.id.s_yjl:
                searchResult("停车场", "TYPE = 8");
                break;
            case R.id.s_jd:
                searchResult("景点", "TYPE = 5");
                break;
            case R.id.s_njl:
                searchResult("公共厕所", "TYPE = 9");
                break;

            default:
                break;
        }
    }




    /**
     * 作用:按类查询返回结果
     */
    public void searchResult(final String title, final String where){
        List<Map<String, Object>> rst_list;
        // The first graphic in graphicsLayer, which holds the place picked from history or
        // results, is the search origin. With no graphic the origin comes from Tools.getPoint().
        if(MainActivity.graphicsLayer.getNumberOfGraphics() > 0){
            int[] ids = MainActivity.graphicsLayer.getGraphicIDs();
            Graphic gs = MainActivity.graphicsLayer.getGraphic(ids[0]);
            Point my = (Point) gs.getGeometry();
            progressDialog = ProgressDialog.show(getActivity(), "搜周边", "正在查询...请稍候", true);
            rst_list = GetFeatureList.getFeatureListByDis(where,my);
        }else{
            progressDialog = ProgressDialog.show(getActivity(), "搜周边", "正在查询...请稍候", true);
            Point my = Tools.getPoint();
            rst_list = GetFeatureList.getFeatureListByDis(where,my);
        }
        // Only a non-empty result closes the screen. MainActivity.list is set before finish so the
        // receiver of result code 2 can read the rows. With no rows the dialog closes, a toast
        // shows and the screen stays open.
        if(rst_list.size()>0){
            progressDialog.dismiss();
            MainActivity.list = rst_list;
            Bundle b = new Bundle();
            b.putString("name", title);
            Intent mIntent = new Intent();
            mIntent.putExtras(b);
            getActivity().setResult(2, mIntent);
           getActivity().finish();//关闭searchActivity释放资源
        }else{
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "查询失败", Toast.LENGTH_SHORT).show();
        }
    }






    //以下是历史记录读写
    public List<String> readHistory(){

        // Reads the count from "sN" (0 when absent), then each "sName"+i in order. A missing entry
        // is added as null.
        List<String> list=new ArrayList<String>();
        SharedPreferences SAVE =getActivity().getSharedPreferences("searchSave",Context.MODE_PRIVATE);
        int count=SAVE.getInt("sN", 0);
        list.clear();//清空列表
        for(int i=0;i<count;i++){
            String path=SAVE.getString("sName"+i, null);//命名回顾cheng查询路径
            list.add(path);
        }
        return list;
    }

    //写历史记录
    public void writeHistory(String  name){
        // Rebuilds the whole history with the given name first and every other stored name after
        // it in its old order, so an earlier copy of the name is dropped. Example: stored [A, B,
        // C]; writing B gives [B, A, C] with sN 3, writing D gives [D, A, B, C] with sN 4.
        List<String>listTemp=new ArrayList<String>();//临时列表
        SharedPreferences SAVE =getActivity().getSharedPreferences("searchSave",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=SAVE.edit();
        int n=SAVE.getInt("sN", 0);
        //如果该记录已存在则只把该记录移到最上面,不改变其它记录的位置
        listTemp.add(name);
        for(int i=0;i<n;i++){
            String path=SAVE.getString("sName"+i, "");
            if(!name.equals(path)){
                listTemp.add(path);
            }
        }
        // The count and all entries are written in one editor and committed together, so
        // readHistory sees a matching count and set of names.
        editor.putInt("sN", listTemp.size());//重新写入查询路径条数
        for(int i=0;i<listTemp.size();i++)
            editor.putString("sName"+i, listTemp.get(i));//重新写入路径
        editor.commit();
    }

    //以下是历史记录适配器
    private class MyAdapter extends BaseAdapter{
        /**
         * Reads the fragment's list field directly, so changes made by the clear action show after
         * notifyDataSetChanged.
         */
        LayoutInflater mInflater;
         MyAdapter(Context context){
             mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused. The click
            // handler captures the row's position and reads the name from list.
            final View view = mInflater.inflate(R.layout.history_item, null);//加载布局
            final TextView dian_name = (TextView) view.findViewById(R.id.dian_name);//找到对应文本框
            dian_name.setText(list.get(position));//设置文本框内容
            dian_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**查询点并标出*/
                    // 名称中的单引号需转义
                    String searchStr = "NAME = '" + list.get(position).replace("'", "''") + "'";
                    // Quotes in the name are doubled for the where clause, e.g. O'Hara becomes
                    // NAME = 'O''Hara'.
                    Feature f = GetFeatureList.getFeature(searchStr);
                    PictureMarkerSymbol resultSymbol =  new PictureMarkerSymbol(getResources().getDrawable(AsyncSpotLayer.SPOT_RES[0]));
                    PictureMarkerSymbol selectSymbol =  new PictureMarkerSymbol(getResources().getDrawable(R.drawable.selected));
                    // Each marker is shifted by half its own drawable's height, e.g. 20 px for a
                    // 40 px image, so the picture is not drawn centred on the feature's point.
                    int height = resultSymbol.getDrawable().getIntrinsicHeight();
                    int height1 = selectSymbol.getDrawable().getIntrinsicHeight();
                    resultSymbol.setOffsetY(height/2);
                    selectSymbol.setOffsetY(height1/2);
                    Graphic re_graphic = new Graphic(f.getGeometry(), resultSymbol, f.getAttributes());
                    Graphic se_graphic = new Graphic(f.getGeometry(), selectSymbol, f.getAttributes());
                    // The earlier selection is cleared first, so the picked place is the only
                    // one that the panel and later category searches read from graphicsLayer.
                    MainActivity.graphicsLayer.removeAll();
                    // searchGsLayer is emptied too, so only this feature's result marker remains
                    // on it.
                    MainActivity.searchGsLayer.removeAll();
                    MainActivity.graphicsLayer.addGraphic(se_graphic);
                    MainActivity.searchGsLayer.addGraphic(re_graphic);
                    // The picked name is recorded as the most recent history entry.
                    writeHistory(list.get(position));
                    Bundle b = new Bundle();
                    b.putString("name", list.get(position).toString());
                    // Result code 1 with the "name" extra tells the caller a single place was
                    // chosen, as opposed to code 2 from searchResult.
                    getActivity().setResult(1, new Intent().putExtras(b));
                    getActivity().finish();//关闭searchActivity释放资源
                    MainActivity.mapView.centerAt((Point) re_graphic.getGeometry(), true);
                }
            });
            return view;
        }
    }
}
