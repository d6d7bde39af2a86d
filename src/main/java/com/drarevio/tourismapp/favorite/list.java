/*
 * Screen with two tabs of saved favourites: points read from the sv_point SQLite table, and lines
 * taken from the graphics in MainActivity.saveLineLyr. onCreate fills listItem and listItem1
 * before building the two adapters, which read those lists directly. Tapping a point returns its
 * name to the caller, and tapping a line zooms MainActivity.mapView to that line before finishing.
 * Long-pressing a point asks for confirmation, then removes its database row, its list entry and
 * the graphic at the same position in MainActivity.savePointLyr.
 */
package com.drarevio.tourismapp.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.ui.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class list extends Activity {

    /**
     * Point rows. Each map holds "dian_name", "lon", "lat" and "id", the sv_point primary key used
     * when deleting.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Line rows. Each map holds "gc_id", the graphic id in saveLineLyr, and "xian_name".
     */
    ArrayList<HashMap<String, Object>> listItem1 = new ArrayList<HashMap<String, Object>>();
    ListView tab_dian;
    ListView tab_xian;
    MyAdapter myAdapter;        //点
    MyAdapter1 myAdapter1;      //线
    ImageView back;               //返回按钮
    /**
     * Static, so every call to getData replaces the handle shared as list.db.
     */
    public static SQLiteDatabase db;
    public static SQL sql;


    /**
     * getData and getLine run before the adapters are created, since getCount and getView read the
     * filled lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);

        getData();
        getLine();
        back = (ImageView) findViewById(R.id.rcmd_backBtnId);
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(list.this, UserManager.class));
                finish();
            }
        });

        TabHost th = (TabHost) findViewById(R.id.tabhost);
        th.setup();
        th.addTab(th.newTabSpec("tab1").setIndicator("点收藏", null).setContent(R.id.list));
        th.addTab(th.newTabSpec("tab2").setIndicator("线路收藏", null).setContent(R.id.tab_xian));


        tab_dian = (ListView) findViewById(R.id.list);
        tab_xian = (ListView) findViewById(R.id.tab_xian);

        myAdapter = new MyAdapter(this);
        tab_dian.setAdapter(myAdapter);

        myAdapter1 = new MyAdapter1(this);
        tab_xian.setAdapter(myAdapter1);

    }

    /**
     * Opens the helper on MainActivity.dbURL and keeps its writable handle in db for the deletes
     * below. The rows themselves are read through MainActivity.db, and the cursor is closed after
     * the last row.
     */
    public void getData() {
        SQL dbHelper = new SQL(list.this, MainActivity.dbURL, null, 1);
        db = dbHelper.getWritableDatabase();
        Cursor cursor = MainActivity.db.query("sv_point", null, null, null, null, null, null);
        HashMap<String, Object> map;
        while (cursor.moveToNext()) {
            map = new HashMap<String, Object>();
            Float Lon = cursor.getFloat(cursor.getColumnIndex("lon"));
            Float Lat = cursor.getFloat(cursor.getColumnIndex("lat"));
            int ID = cursor.getInt(cursor.getColumnIndex("id"));
            String pointName = cursor.getString(cursor.getColumnIndex("pointName"));
            map.put("dian_name", pointName);
            map.put("lon", Lon);
            map.put("lat", Lat);
            map.put("id", ID);
            listItem.add(map);
        }
        cursor.close();

    }

    public void getLine(){
        HashMap<String, Object> map ;
        // A null id array leaves listItem1 empty. Each graphic is expected to carry a NAME
        // attribute, because toString is called on it.
        int ids[] =MainActivity.saveLineLyr.getGraphicIDs();
        if  ((ids!=null)) {
            for (int i = 0; i < ids.length; i++) {
                map = new HashMap<String, Object>();
                int gc_id = ids[i];
                String xian_name = MainActivity.saveLineLyr.getGraphic(gc_id).getAttributeValue("NAME").toString();
                map.put("gc_id", gc_id);
                map.put("xian_name", xian_name);
                listItem1.add(map);
            }

        }
    }

            /*
        自定义adapter,适配器  一个控件适配多个列表数据
         */
    private class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return listItem.size();
        }

        public Object getItem(int arg0) {
            return listItem.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Inflates a fresh row on every call instead of reusing the passed-in view, and the
         * handlers below keep the row's position.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = mInflater.inflate(R.layout.list_item, null);
            final TextView dian_name = (TextView) view.findViewById(R.id.dian_name);
            dian_name.setText(listItem.get(position).get("dian_name").toString());

            dian_name.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    new AlertDialog.Builder(list.this).setTitle("确认").
                            setMessage("是否删除").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        // The row is deleted by its stored id, then removed from listItem, and the
                        // list is refreshed. The map graphic is then found by the same position in
                        // savePointLyr's id array, which relies on that layer holding graphics in
                        // listItem's order. If the lookup or removal throws, a toast shows the
                        // position.
                        public void onClick(DialogInterface dialogInterface, int which) {
                            String whereClause = "id=?";
                            String[] whereArgs = {listItem.get(position).get("id").toString()};
                            db.delete("sv_point", whereClause, whereArgs);
                            listItem.remove(position);
                            myAdapter.notifyDataSetChanged();
                            try {
                                int[] ids = MainActivity.savePointLyr.getGraphicIDs();

                                MainActivity.savePointLyr.removeGraphic(ids[position]);
                            } catch (Exception e) {
                                Toast.makeText(list.this, "" + position, Toast.LENGTH_LONG).show();
                            }

                        }

                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).show();


                    // The long press is consumed, so the same touch does not also pick the point.
                    return true;
                }
            });


            dian_name.setOnClickListener(new View.OnClickListener() {

                // The caller receives the tapped name under "result" with RESULT_OK (-1); the
                // point's coordinates are not sent back.
                @Override
                public void onClick(View view) {

                    Intent i = new Intent();
                    try {
                        i.putExtra("result", dian_name.getText());
                    } catch (Exception e) {
                        Toast.makeText(list.this, "" + (position + 1), Toast.LENGTH_LONG).show();
                    }
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            return view;
        }
    }
    private class MyAdapter1 extends BaseAdapter {
        LayoutInflater mInflater1;
        MyAdapter1(Context context1) {
            mInflater1 = LayoutInflater.from(context1);
        }
        public int getCount() {
            return listItem1.size();
        }

        public Object getItem(int arg0) {
            return listItem1.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }
        /**
         * Line rows reuse the list_item layout and its dian_name view. They have no long-press
         * delete.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = mInflater1.inflate(R.layout.list_item, null);
            final TextView dian_name = (TextView) view.findViewById(R.id.dian_name);
            dian_name.setText(listItem1.get(position).get("xian_name").toString());

            dian_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Zooms the shared map to the line's geometry before finishing. Result code 2
                    // lets the caller tell this apart from a point pick, which returns RESULT_OK
                    // (-1).
                    MainActivity.mapView.setExtent(MainActivity.saveLineLyr.getGraphic((Integer)listItem1.get(position).get("gc_id")).getGeometry());
                    setResult(2);
                    finish();
                }
            });
            return view;
        }

    }
}
