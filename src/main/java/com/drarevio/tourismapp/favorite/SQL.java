/*
 * SQLiteOpenHelper that creates the sv_point table of saved points (auto-increment id, lon, lat,
 * pointName) when the database is first created.
 */
package com.drarevio.tourismapp.favorite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQL extends SQLiteOpenHelper {
    private static final String TAG="sqlite";
    private static final int version =1;

    public SQL(Context context,String name,SQLiteDatabase.CursorFactory factory,int version){
        super(context,name,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createSql="create table sv_point(id integer primary key autoincrement,lon float ,lat float,"
                +"pointName varchar(20))";
        Log.i(TAG,"create Database------------->");
               sqLiteDatabase.execSQL(createSql);
    }

    /**
     * Only logs, so a higher version passed to the constructor leaves an existing sv_point table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i(TAG,"update Database------------->");
    }
}
