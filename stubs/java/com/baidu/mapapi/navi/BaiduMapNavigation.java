// Stand-in for Baidu's BaiduMapNavigation: hands a walking navigation to the Baidu Maps app by a view intent.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + place(para.startPoint, para.startName) + "&destination=" + place(para.endPoint, para.endName)
                + "&coord_type=wgs84&mode=walking"));
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new BaiduMapAppNotSupportNaviException("No Baidu Maps app for navigation");
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String place(LatLng p, String name) {
        return "latlng:" + p.latitude + "," + p.longitude + (name == null ? "" : "|name:" + Uri.encode(name));
    }
}
