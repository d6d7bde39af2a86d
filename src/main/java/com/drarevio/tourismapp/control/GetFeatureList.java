/*
 * Looks up map features by running attribute queries on the feature tables of the layers in
 * MainActivity.layerList, or of the layer fetched by the name "起点" through
 * MainActivity.getFeaLyrByName. It turns the hits into lists of maps, lists of names or single
 * Feature objects. Every method builds a QueryParameters with a where clause, starts queryFeatures
 * with a callback that does nothing, and then blocks on the returned Future. The calling thread
 * therefore waits for each layer in turn. An interrupted or failed query is only printed, and
 * whatever was collected up to then is returned.
 */
package com.drarevio.tourismapp.control;

import android.graphics.Color;

import com.esri.android.map.FeatureLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.Feature;
import com.esri.core.map.FeatureResult;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.query.QueryParameters;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.analysis.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GetFeatureList {
    //    得到featureLayer根据距离排序
    public static List<Map<String, Object>> getFeatureListByDis(String str, Point mapPoint) {
        // Returns one map per feature matching the where clause across all layers, in layer order.
        // Each map holds the name, the address and a Graphic of the feature. When mapPoint is
        // given it also holds a "dis" value from the feature to that point; with a null mapPoint
        // no distance is computed and the list stays in query order.
        List<Map<String, Object>> featureList = new ArrayList<Map<String, Object>>();
        QueryParameters query = new QueryParameters();
        // "*" requests every attribute field, because the Graphic below carries the feature's full
        // attribute map.
        query.setOutFields(new String[]{"*"});
        query.setReturnGeometry(true);
        query.setWhere(str);
        for (int i = 0; i < MainActivity.layerList.size(); i++) {
            // The callback is empty and the result is read through future.get() below, which waits
            // for this layer's query to finish before the next layer is queried.
            Future<FeatureResult> future = MainActivity.layerList.get(i).getFeatureTable()
                    .queryFeatures(query, new CallbackListener<FeatureResult>() {
                        @Override
                        public void onCallback(FeatureResult objects) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
            try {
                FeatureResult results = future.get();
                for (Object feature : results) {
                    Feature item = (Feature) feature;
                    Map<String, Object> featureMap = new HashMap<String, Object>();
                    featureMap.put("name", item.getAttributeValue("NAME"));
//                    添加几何信息
                    Graphic gc=new Graphic(item.getGeometry(),new SimpleMarkerSymbol(Color.BLUE, 1, SimpleMarkerSymbol.STYLE.SQUARE),item.getAttributes());
                    // The Graphic pairs the feature geometry with a size 1 blue square symbol and
                    // the feature's attributes, so the caller can draw or inspect the feature.
                    featureMap.put("gc", gc);
                    // A missing ADDNAME becomes an empty string, so every entry has a non-null
                    // "address".
                    if (null == item.getAttributeValue("ADDNAME")) {
                        featureMap.put("address", "");
                    } else {
                        featureMap.put("address", item.getAttributeValue("ADDNAME"));
                    }
                    if (null != mapPoint) {
                        // With a map point given, the queried layers must hold point geometries,
                        // because each geometry is cast to Point.
                        Point lonlatPoint = (Point) item.getGeometry();
                        // Both ends pass through the same Tools.convertProject conversion before
                        // Tools.getDistance measures between them.
                        Point point1 = Tools.convertProject(lonlatPoint);
                        Point point2 = Tools.convertProject(mapPoint);
                        featureMap.put("dis", Tools.getDistance(point1, point2));
                    }
                    featureList.add(featureMap);
                }
            } catch (InterruptedException e1) {
                // A failure on one layer is only logged; entries from earlier layers are kept and
                // the loop moves on to the next layer.
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
            // This runs inside the layer loop, so Tools.SortList is applied to everything gathered
            // so far after each layer, and the returned list is the output of the last call.
            if (null != mapPoint) {
                featureList = Tools.SortList(featureList);
            }
        }
        return featureList;
    }

    //    获取距离信息
    public static List<Map<String, Object>> getStartListByDis(Point mapPoint) {
        // Lists every feature of the "起点" layer, since "1=1" matches all rows. Each entry holds
        // its name, its STARTID under "stid" and, when mapPoint is not null, its "dis" to that
        // point. The list goes through Tools.SortList only in that last case; no address or
        // Graphic is added.
        List<Map<String, Object>> featureList = new ArrayList<Map<String, Object>>();
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"*"});
        query.setReturnGeometry(true);
        query.setWhere("1=1");
        FeatureLayer stFea = (FeatureLayer) MainActivity.getFeaLyrByName("起点");
        Future<FeatureResult> future = stFea.getFeatureTable()
                .queryFeatures(query, new CallbackListener<FeatureResult>() {
                    @Override
                    public void onCallback(FeatureResult objects) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                });
        try {
            FeatureResult results = future.get();
            for (Object feature : results) {
                Feature item = (Feature) feature;
                Map<String, Object> featureMap = new HashMap<String, Object>();
                featureMap.put("name", item.getAttributeValue("NAME"));
                featureMap.put("stid", item.getAttributeValue("STARTID"));
                if (null != mapPoint) {

                    Point lonlatPoint = (Point) item.getGeometry();
                    Point point1 = Tools.convertProject(lonlatPoint);
                    Point point2 = Tools.convertProject(mapPoint);
                    featureMap.put("dis", Tools.getDistance(point1, point2));
                }
                featureList.add(featureMap);
            }
        } catch (InterruptedException e1) {
            // If get throws, no entries were added, and an empty list is returned (after passing
            // through SortList when mapPoint is set).
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        if (null != mapPoint) {
            featureList = Tools.SortList(featureList);
        }
        return featureList;
    }

    /**
     * Returns at most 10 matches across layerList, each with "name" and "address", and requests
     * only those two fields. The cap is checked before each add. For layers holding 6 and 8
     * matches, all 6 of the first and 4 of the second are added, and the method returns on
     * reaching the fifth feature of the second layer without querying later layers.
     */
    public static List<Map<String, Object>> getFeatureList(String str) {
        List<Map<String, Object>> featureList = new ArrayList<Map<String, Object>>();
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"NAME", "ADDNAME"});
        query.setReturnGeometry(true);
        query.setWhere(str);
        for (int i = 0; i < MainActivity.layerList.size(); i++) {
            Future<FeatureResult> future = MainActivity.layerList.get(i).getFeatureTable()
                    .queryFeatures(query, new CallbackListener<FeatureResult>() {
                        @Override
                        public void onCallback(FeatureResult objects) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    });
            try {
                FeatureResult results = future.get();
                for (Object feature : results) {
                    if (featureList.size() >= 10) {
                        return featureList;
                    }
                    Feature item = (Feature) feature;
                    Map<String, Object> featureMap = new HashMap<String, Object>();
                    featureMap.put("name", item.getAttributeValue("NAME"));
                    if (null == item.getAttributeValue("ADDNAME")) {
                        featureMap.put("address", "");
                    } else {
                        featureMap.put("address", item.getAttributeValue("ADDNAME"));
                    }
                    featureList.add(featureMap);
                }

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }
        return featureList;

    }

    /**
     * Collects the NAME of every match across all layers as strings, in layer and result order,
     * keeping duplicates and with no cap. Each match needs a non-null NAME, because toString is
     * called on it.
     */
    public static List<String> getFeatureListName(String str) {
        List<String> featureList = new ArrayList<String>();
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"NAME"});
        query.setReturnGeometry(true);
        query.setWhere(str);
        for (int i = 0; i < MainActivity.layerList.size(); i++) {
            Future<FeatureResult> future = MainActivity.layerList.get(i).getFeatureTable()
                    .queryFeatures(query, new CallbackListener<FeatureResult>() {
                        @Override
                        public void onCallback(FeatureResult objects) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    });
            try {
                FeatureResult results = future.get();
                for (Object feature : results) {
                    Feature item = (Feature) feature;
                    featureList.add(item.getAttributeValue("NAME").toString());
                }

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }
        return featureList;

    }

    //    获得要素信息
    public static Feature getStartFeature(int stid) {
        // Returns the first feature whose STARTID equals stid in the "起点" layer, or null when
        // nothing matches or the query fails. The id is appended as a bare number, so stid 7 gives
        // the clause "STARTID = 7".
        Feature item = null;
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"*"});
        query.setWhere("STARTID = " + stid);
        FeatureLayer stFea = (FeatureLayer) MainActivity.getFeaLyrByName("起点");
        Future<FeatureResult> future = stFea.getFeatureTable()
                .queryFeatures(query, new CallbackListener<FeatureResult>() {
                    @Override
                    public void onCallback(FeatureResult objects) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
        try {
            FeatureResult results = future.get();
            // Only the first result is kept; any further features with the same STARTID are
            // ignored.
            for (Object feature : results) {
                item = (Feature) feature;
                break;
            }

        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException e1) {
            e1.printStackTrace();
        }
        return item;
    }

    /**
     * Returns the first feature matching the where clause, searching layerList in order and
     * querying no layer after the first one that yields a match. Returns null if no layer yields
     * one.
     */
    public static Feature getFeature(String str) {
        Feature item = null;
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"*"});
        query.setWhere(str);
        for (int i = 0; i < MainActivity.layerList.size(); i++) {
            Future<FeatureResult> future = MainActivity.layerList.get(i).getFeatureTable()
                    .queryFeatures(query, new CallbackListener<FeatureResult>() {
                        @Override
                        public void onCallback(FeatureResult objects) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                    });
            try {
                FeatureResult results = future.get();
                for (Object feature : results) {
                    item = (Feature) feature;
                    return item;
                }

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }
        return item;
    }
}
