/*
 * Lists the search results passed in the fragment arguments as rows of name and address, and lets
 * the user pick one. Picking a row looks the name up with GetFeatureList.getFeature. When a
 * feature is found, the markers on MainActivity.graphicsLayer and searchGsLayer are replaced with
 * it, the name is recorded in the "searchSave" history, and the activity finishes with result code
 * 1. The history uses the same keys and order as SearchClassFragment, so picks made here appear in
 * its history list.
 */
package com.drarevio.tourismapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.analysis.AsyncSpotLayer;
import com.drarevio.tourismapp.control.GetFeatureList;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果Fragment
 */
public class SearchListFragment extends Fragment{
    /**
     * The name and address lists are index-aligned: row i shows name i over address i. The address
     * list must be at least as long as the name list, because the row count comes from the names
     * alone.
     */
    ArrayList<String> nameString;
    ArrayList<String> addressString;
    private ListView listView;
    Dialog mDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_list_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.search_list);
        // The arguments must carry both the "name" and "address" string lists before the view is
        // created.
        Bundle bundle = getArguments();
        nameString = bundle.getStringArrayList("name");
        addressString = bundle.getStringArrayList("address");//程序是先名字后地址，注意哪里出错了，
        ListAdapter adapter = new ListAdapter(getActivity());
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * @对搜索的历史写入
     * */
     public void writeHistory(String  name){
            // Puts the name first and keeps the other stored names in their old order, dropping an
            // older copy. Example: stored [A, B] and name B gives [B, A] with sN 2.
            List<String> listTemp=new ArrayList<String>();//临时列表
            SharedPreferences SAVE =getActivity().getSharedPreferences("searchSave",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=SAVE.edit();
            int n=SAVE.getInt("sN", 0);
            //如果该记录已存在则只把该记录移到最上面,不改变其它记录的位置
            listTemp.add(name);
            for(int i=0;i<n;i++){
                String path=SAVE.getString("sName" + i, "");
                if(!name.equals(path)){
                    listTemp.add(path);
                }
            }
            editor.putInt("sN", listTemp.size());//重新写入查询路径条数
            for(int i=0;i<listTemp.size();i++)
                editor.putString("sName"+i, listTemp.get(i));//重新写入路径
            editor.commit();
        }

        /**
         * Shows a loading dialog built from the loading_process_dialog_anim layout and keeps it in
         * mDialog. Its window is sized after show() to 64 by 100 pixels, and touches outside it do
         * not cancel it.
         */
        public void showRoundProcessDialog(Context mContext) {
            View v=LayoutInflater.from(mContext).inflate(R.layout.loading_process_dialog_anim, null);
            mDialog=new AlertDialog.Builder(mContext).setView(v).create();
            mDialog.show();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.width = 64;
            lp.height = 100;
            mDialog.getWindow().setAttributes(lp);

            mDialog.setCanceledOnTouchOutside(false);

        }

        /**
         * @作用：以下创建listView适配器
         */
        public class ListAdapter extends BaseAdapter {
            private LayoutInflater inflater;
            public ListAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }
            @Override
            public int getCount() {
                 return nameString.size();
            }
            @Override
            public Object getItem(int position) {
                return nameString.get(position);
            }
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a layout is inflated only when convertView is null, and the
                // holder kept in its tag avoids repeated findViewById calls. The texts and click
                // listener are reset on every call, so a reused row shows and acts on its new
                // position.
                ViewHolder holder;
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.search_item, null);
                    holder = new ViewHolder();
                    holder.leftImg = (ImageView) convertView.findViewById(R.id.pic_index_id);
                    holder.sName = (TextView) convertView.findViewById(R.id.s_name);
                    holder.sAddress = (TextView) convertView.findViewById(R.id.s_address);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.leftImg.setImageResource(R.drawable.map_icon_gcoding);
                holder.sName.setText(nameString.get(position));
                holder.sAddress.setText(addressString.get(position));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//单击该项，查询目标并标出
                        // 名称中的单引号需转义
                        String searchStr = "NAME = '" + nameString.get(position).replace("'", "''") + "'";
                        // Quotes in the name were doubled, e.g. O'Hara becomes NAME = 'O''Hara'.
                        Feature f = GetFeatureList.getFeature(searchStr);
                        // With no matching feature nothing is changed and the screen stays open.
                        if(f != null){
                            MainActivity.graphicsLayer.removeAll();
                            MainActivity.searchGsLayer.removeAll();
                            PictureMarkerSymbol resultSymbol =  new PictureMarkerSymbol(getResources().getDrawable(AsyncSpotLayer.SPOT_RES[0]));
                            PictureMarkerSymbol selectSymbol =  new PictureMarkerSymbol(getResources().getDrawable(R.drawable.selected));
                            int height = resultSymbol.getDrawable().getIntrinsicHeight();
                            int height1 = selectSymbol.getDrawable().getIntrinsicHeight();
                            // Each marker is shifted by half its own drawable's height, so the
                            // picture is not drawn centred on the point.
                            resultSymbol.setOffsetY(height/2);
                            selectSymbol.setOffsetY(height1/2);
                            Graphic re_graphic = new Graphic(f.getGeometry(), resultSymbol, f.getAttributes());
                            Graphic se_graphic = new Graphic(f.getGeometry(), selectSymbol, f.getAttributes());
                            MainActivity.graphicsLayer.addGraphic(se_graphic);
                            MainActivity.searchGsLayer.addGraphic(re_graphic);
                            writeHistory(nameString.get(position));
                            Bundle b = new Bundle();
                            b.putString("name", nameString.get(position).toString());
                            // Result code 1 with the "name" extra reports a single chosen place to
                            // the caller.
                            getActivity().setResult(1, new Intent().putExtras(b));
                            getActivity().finish();//关闭searchActivity释放资源
                            MainActivity.mapView.centerAt((Point) re_graphic.getGeometry(), true);
                        }
                    }
                });
                return convertView;
            }
            /**
             * Holds one row's views and is stored as that row's tag for reuse.
             */
            public class ViewHolder {
                public ImageView leftImg;
                public TextView sName, sAddress;
            }
        }
}
