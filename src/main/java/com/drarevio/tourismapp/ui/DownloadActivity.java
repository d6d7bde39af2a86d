/*
 * Lets the user download, extract and delete two offline map packages, shp and img, each shown in
 * its own row of views. On creation it checks connectivity, then fetches each package's edition
 * and size with a SOAP call on a worker thread. It returns to the UI thread to show sizes, show
 * what is already on disk and flag newer editions. A download runs loadFile on its own thread,
 * which streams the zip into the data folder, extracts it and reports progress, success or failure
 * through sendMsg to a handler on the main thread. Success and deletion both swap the layers held
 * in MainActivity's static fields between local tiled layers read from the extracted folders and
 * online TdtOnlineLayer instances. Success also records the downloaded edition in the "dldInfo"
 * preferences, which checkUpdate compares against.
 */
package com.drarevio.tourismapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.drarevio.tourismapp.MainActivity;
import com.drarevio.tourismapp.R;
import com.drarevio.tourismapp.service.ServiceUtil;
import com.drarevio.tourismapp.service.SoapUtil;
import com.drarevio.tourismapp.service.TdtOnlineLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadActivity extends Activity implements View.OnClickListener {

    public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";
    public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";
    public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";

    /**
     * View holders for the two package rows; the handler and the click cases choose one by package
     * number, 1 for shp and 2 for img.
     */
    private DownloadEntity shpDown = new DownloadEntity();
    private DownloadEntity imgDown = new DownloadEntity();
    /**
     * Filled by readMapInfo in the order of the server's JSON array; the code reads index 1 for
     * shp and index 2 for img and never reads index 0. Example:
     * [{EDITION:1,LARGE:3},{EDITION:2.1,LARGE:45.5},{EDITION:1.3,LARGE:120}] gives a shp edition
     * of 2.1 and an img edition of 1.3.
     */
    private List<Float> editions = new ArrayList<>();
    /**
     * Package sizes, in the same order as editions, shown with an M suffix; with the example above
     * the shp row reads 45.5M.
     */
    private List<Float> sizes = new ArrayList<>();

    /**
     * Must run after setContentView, because every lookup uses the download_layout views. If there
     * is no network or readMapInfo fails, both download buttons stay disabled.
     */
    public void initView() {
        shpDown.itemName = (TextView) findViewById(R.id.item_name2);
        shpDown.itemLarge = (TextView) findViewById(R.id.item_large2);
        shpDown.itemStatus = (TextView) findViewById(R.id.item_status2);
        shpDown.itemDown = (TextView) findViewById(R.id.download2);
        shpDown.itemDown.setOnClickListener(this);
        shpDown.itemDown.setEnabled(false); // 版本信息取得后由readHistory打开
        shpDown.itemDelete = (TextView) findViewById(R.id.delete2);
        shpDown.itemDelete.setOnClickListener(this);
        shpDown.itemUpdate = (TextView) findViewById(R.id.item_update2);
        shpDown.progressBar = (ProgressBar) findViewById(R.id.progress2);
        imgDown.itemName = (TextView) findViewById(R.id.item_name3);
        imgDown.itemLarge = (TextView) findViewById(R.id.item_large3);
        imgDown.itemStatus = (TextView) findViewById(R.id.item_status3);
        imgDown.itemDown = (TextView) findViewById(R.id.download3);
        imgDown.itemDown.setOnClickListener(this);
        imgDown.itemDown.setEnabled(false);
        imgDown.itemDelete = (TextView) findViewById(R.id.delete3);
        imgDown.itemDelete.setOnClickListener(this);
        imgDown.itemUpdate = (TextView) findViewById(R.id.item_update3);
        imgDown.progressBar = (ProgressBar) findViewById(R.id.progress3);
    }

    @Override
    public void onClick(View v) {
        // Each download case disables its button at once, so a second tap cannot start a parallel
        // write to the same zip. It then runs loadFile off the UI thread because loadFile blocks
        // on network and disk.
        switch (v.getId()) {
            case R.id.download2:
                shpDown.itemDown.setText("正在下载");
                shpDown.itemDown.setEnabled(false);
                new Thread() {
                    @Override
                    public void run() {
                        // Package number 1 routes every handler message to the shp row; the zip is
                        // saved as data/shp.zip and extracted into data/shp/.
                        loadFile(ServiceUtil.WEB_BASE + "/lyptdld/shp.zip", "shp.zip", 1);
                    }
                }.start();
                break;

            case R.id.delete2:
                new AlertDialog.Builder(this)
                        .setTitle("删除离线数据")
                        .setMessage("确定删除")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Acts only if the conf.cdi file left by an extracted package is
                                // present; otherwise confirming does nothing.
                                if (fileIsExists(createGeodatabaseFilePath("shp/shp/Layers/conf.cdi"))) {
                                    // Removes the whole extraction folder, then resets the row so
                                    // the package can be downloaded again.
                                    delete(new File(createGeodatabaseFilePath("shp/")));
                                    shpDown.itemDown.setEnabled(true);
                                    shpDown.itemDown.setText("下载");
                                    shpDown.itemDown.setTextColor(Color.BLACK);
                                    shpDown.itemStatus.setText("");
                                    shpDown.itemDelete.setEnabled(false);
                                    shpDown.itemDelete.setTextColor(Color.GRAY);
                                    // Replaces the shp layers at indices 0 and 1 with online
                                    // layers, so the map keeps drawing without the deleted files;
                                    // online layer names end in _on, local ones in _off.
                                    MainActivity.mapView.removeLayer(MainActivity.vect);
                                    MainActivity.mapView.removeLayer(MainActivity.vectPoi);
                                    MainActivity.vect = new TdtOnlineLayer(true, TdtOnlineLayer.MapType.DQEMAP);
                                    MainActivity.vect.setName("shp_on");
                                    MainActivity.mapView.addLayer(MainActivity.vect, 0);
                                    MainActivity.vectPoi = new TdtOnlineLayer(true, TdtOnlineLayer.MapType.DQEMAPANNO);
                                    MainActivity.vectPoi.setName("shpanno_on");
                                    MainActivity.mapView.addLayer(MainActivity.vectPoi, 1);
                                }

                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;

            case R.id.download3:
                imgDown.itemDown.setText("正在下载");
                imgDown.itemDown.setEnabled(false);
                new Thread() {
                    @Override
                    public void run() {
                        // Package number 2 routes every handler message to the img row; the zip is
                        // saved as data/img.zip and extracted into data/img/.
                        loadFile(ServiceUtil.WEB_BASE + "/lyptdld/img.zip", "img.zip", 2);
                    }
                }.start();
                break;

            case R.id.delete3:
                new AlertDialog.Builder(this)
                        .setTitle("删除离线数据")
                        .setMessage("确定删除")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fileIsExists(createGeodatabaseFilePath("img/img/Layers/conf.cdi"))) {
                                    delete(new File(createGeodatabaseFilePath("img/")));
                                    imgDown.itemDown.setEnabled(true);
                                    imgDown.itemDown.setText("下载");
                                    imgDown.itemDown.setTextColor(Color.BLACK);
                                    imgDown.itemStatus.setText("");
                                    imgDown.itemDelete.setEnabled(false);
                                    imgDown.itemDelete.setTextColor(Color.GRAY);
                                    // The img layers may be hidden, so their visibility is read
                                    // before removal and applied to the new online layers at
                                    // indices 2 and 3.
                                    boolean imgShown = MainActivity.img.isVisible();
                                    MainActivity.mapView.removeLayer(MainActivity.img);
                                    MainActivity.mapView.removeLayer(MainActivity.imgPoi);
                                    MainActivity.img = new TdtOnlineLayer(true, TdtOnlineLayer.MapType.DQIMG);
                                    MainActivity.img.setName("img_on");
                                    MainActivity.img.setVisible(imgShown);
                                    MainActivity.mapView.addLayer(MainActivity.img, 2);
                                    MainActivity.imgPoi = new TdtOnlineLayer(true, TdtOnlineLayer.MapType.DQIMGANNO);
                                    MainActivity.imgPoi.setName("imganno_on");
                                    MainActivity.imgPoi.setVisible(imgShown);
                                    MainActivity.mapView.addLayer(MainActivity.imgPoi, 3);
                                }

                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        initView();
        // When the network is unusable the info fetch is skipped, leaving both download buttons
        // disabled; isNetWorkUse shows its own toast.
        if (isNetWorkUse()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the worker thread because readMapInfo makes a blocking SOAP
                        // request and parses its JSON.
                        readMapInfo();
                        // View updates must run on the UI thread. checkUpdate runs after
                        // readHistory so that an outdated edition can re-enable a button that
                        // readHistory has just disabled as already downloaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shpDown.itemLarge.setText(String.valueOf(sizes.get(1)) + "M");
                                imgDown.itemLarge.setText(String.valueOf(sizes.get(2)) + "M");
                                readHistory();
                                checkUpdate();
                            }
                        });
                    } catch (IOException | XmlPullParserException | JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DownloadActivity.this, "无法获取离线地图信息，请检查网络是否可用", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        ImageView dldBack = (ImageView) findViewById(R.id.dld_backBtnId);
        dldBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a download is running, because the handler shows
                // the bar on each progress message and hides it on success or failure. In that
                // case leaving the screen needs confirmation.
                if (shpDown.progressBar.getVisibility() == View.VISIBLE || imgDown.progressBar.getVisibility() == View.VISIBLE) {
                    new AlertDialog.Builder(DownloadActivity.this)
                            .setTitle("确定退出")
                            .setMessage("数据正在下载确定要退出")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Compares the edition saved after the last successful download with the server edition. A
     * stored 0, the default when nothing was saved, skips the row. Example: stored e1 = 1.0 and
     * editions.get(1) = 1.2 re-enables the shp download and shows the update notice, while a
     * stored 1.2 clears the notice and keeps readHistory's state.
     */
    public void checkUpdate() {
        SharedPreferences sp = getSharedPreferences("dldInfo", Context.MODE_PRIVATE);
        float e1 = sp.getFloat("e1", 0);
        float e2 = sp.getFloat("e2", 0);
        if (e1 > 0) {
            if (e1 < editions.get(1)) {
                shpDown.itemDown.setEnabled(true);
                shpDown.itemDown.setText("下载");
                shpDown.itemDown.setTextColor(Color.BLACK);
                shpDown.itemUpdate.setText("数据有更新");
            } else {
                shpDown.itemUpdate.setText("");
            }
        }
        if (e2 > 0) {
            if (e2 < editions.get(2)) {
                imgDown.itemDown.setEnabled(true);
                imgDown.itemDown.setText("下载");
                imgDown.itemDown.setTextColor(Color.BLACK);
                imgDown.itemUpdate.setText("数据有更新");
            } else {
                imgDown.itemUpdate.setText("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same guard as the back image: a visible progress bar asks for confirmation, otherwise
        // the activity finishes directly.
        if (shpDown.progressBar.getVisibility() == View.VISIBLE || imgDown.progressBar.getVisibility() == View.VISIBLE) {
            new AlertDialog.Builder(DownloadActivity.this)
                    .setTitle("确定退出")
                    .setMessage("数据正在下载确定要退出")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } else {
            finish();
        }
    }


    /**
     * Holder for the seven views of one package row; initView fills it, and the click cases,
     * handler, readHistory and checkUpdate update it.
     */
    public class DownloadEntity {
        public TextView itemName;
        public TextView itemLarge;
        public TextView itemStatus;
        public TextView itemDown;
        public TextView itemDelete;
        public TextView itemUpdate;
        public ProgressBar progressBar;

    }

    /**
     * Calls the DOWNLOADINFO SOAP operation and expects a JSON array string whose objects carry
     * EDITION and LARGE. Both are read through toString, so JSON numbers and numeric strings parse
     * alike. It appends without clearing; onCreate calls it once per activity instance.
     */
    public void readMapInfo() throws IOException, XmlPullParserException, JSONException {
        SoapObject soap = SoapUtil.buildSoapObject(ServiceUtil.DOWNLOADINFO);
        String rsStr = SoapUtil.getResultString(ServiceUtil.TEST_SERVICE_URL, soap, ServiceUtil.DOWNLOADINFO);
        JSONArray rsJson = new JSONArray(rsStr);
        for (int i = 0; i < rsJson.length(); i++) {
            JSONObject j1 = rsJson.getJSONObject(i);
            Float e = Float.parseFloat(j1.get("EDITION").toString());
            Float l = Float.parseFloat(j1.get("LARGE").toString());
            editions.add(e);
            sizes.add(l);
        }
    }

    /**
     * Blocking, so it must run on a worker thread; num becomes arg2 of every message. Any
     * exception, including a non-200 status or an extraction error, ends in one failure message
     * (what = -1), while what = 2 is sent only after extraction finishes.
     */
    public void loadFile(String fileUrl, String fileName, int num) {
        int b;
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(fileUrl);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
            }
            HttpEntity entity = response.getEntity();
            // getContentLength gives a negative value when the server sends no length, and the
            // progress formula below maps that case to 0%.
            float length = entity.getContentLength();
            InputStream is = entity.getContent();
            FileOutputStream fileOutputStream = null;
            if (is != null) {

                File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/TourismApp/data");

                // FileOutputStream does not create missing parent folders, so the data folder is
                // made first.
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                File file = new File(createGeodatabaseFilePath(fileName));
                fileOutputStream =
                        new FileOutputStream(file);
                byte[] buf = new byte[1024];
                float count = 0.0f;
                while ((b = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, b);
                    count += b;
                    // Sends one progress message per read of up to 1024 bytes. Example: length
                    // 2,048,000 and count 512,000 give 100 * 512000 / 2048000 = 25, sent as what =
                    // 1, arg1 = 25.
                    sendMsg(1, length > 0 ? (int) (100 * count / length) : 0, num);
                }
            }
            fileOutputStream.flush();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            // 在下载线程中解压，解压失败按下载失败处理
            UnZIP(createGeodatabaseFilePath(fileName), createGeodatabaseFilePath(fileName.replace(".zip", "/")));
            // Because this is sent only after extraction succeeded, the handler can delete the zip
            // and load layers from the extracted folders.
            sendMsg(2, 0, num);
        } catch (Exception e) {
            sendMsg(-1, 0, num);
        } finally {
            // Shutting down the connection manager releases the connection on both the success and
            // failure paths.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds <external storage>/TourismApp/data/<name>. For example, "shp/" gives
     * .../TourismApp/data/shp/; the trailing separator matters because UnZIP appends entry names
     * directly to that path.
     */
    public static String createGeodatabaseFilePath(String name) {

        return Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "TourismApp"
                + File.separator + "data" + File.separator + name;
    }

    //Handler更新Ui
    private Handler handler = new Handler() {

        // The handler is created as a field, so it binds to the looper of the thread that builds
        // the activity, the main thread, and updates views there. arg2 picks the row (1 shp, 2
        // img) and what picks the event: 1 is progress with arg1 as percent, 2 is finished and -1
        // is failed.
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (msg.arg2 == 1) {
                    switch (msg.what) {
                        case 2:
                            shpDown.progressBar.setVisibility(View.GONE);
                            shpDown.itemDown.setEnabled(false);
                            shpDown.itemDown.setTextColor(Color.GRAY);
                            shpDown.itemStatus.setText("已下载");
                            shpDown.itemDown.setText("已下载");
                            shpDown.itemDelete.setEnabled(true);
                            shpDown.itemDelete.setTextColor(Color.BLACK);
                            // The zip is not needed once it is extracted; it is removed only if it
                            // is present.
                            if (fileIsExists(createGeodatabaseFilePath("shp.zip"))) {
                                delete(new File(createGeodatabaseFilePath("shp.zip")));
                            }
                            // Saving the edition lets checkUpdate later detect a newer server
                            // edition; commit writes synchronously.
                            SharedPreferences.Editor sp = getSharedPreferences("dldInfo", Context.MODE_PRIVATE).edit();
                            sp.putFloat("e1", editions.get(1));
                            sp.commit();
                            // Swaps the online shp layers at indices 0 and 1 for local tiled
                            // layers read from shp/shp/Layers and shp/shpanno/Layers inside the
                            // extracted folder.
                            MainActivity.mapView.removeLayer(MainActivity.vect);
                            MainActivity.mapView.removeLayer(MainActivity.vectPoi);
                            MainActivity.vect = new ArcGISLocalTiledLayer(createGeodatabaseFilePath("shp/shp/Layers"));
                            MainActivity.vect.setName("shp_off");
                            MainActivity.mapView.addLayer(MainActivity.vect, 0);
                            MainActivity.vectPoi = new ArcGISLocalTiledLayer(
                                    createGeodatabaseFilePath("shp/shpanno/Layers"));
                            MainActivity.vectPoi.setName("shpanno_off");
                            MainActivity.mapView.addLayer(MainActivity.vectPoi, 1);
                            break;
                        // On failure the button is re-enabled so the user can retry, and the bar
                        // is hidden so the exit guards no longer ask for confirmation.
                        case -1:
                            shpDown.itemDown.setText("下载");
                            shpDown.itemDown.setEnabled(true);
                            shpDown.progressBar.setVisibility(View.GONE);
                            Toast.makeText(DownloadActivity.this, "无法下载，请检查网络是否可用", Toast.LENGTH_SHORT).show();
                            break;
                        // Shows the bar on the first progress message and sets both the bar and
                        // the status text to the arg1 percent.
                        case 1:
                            shpDown.progressBar.setVisibility(View.VISIBLE);
                            shpDown.progressBar.setProgress(msg.arg1);
                            shpDown.itemStatus.setText("已为您加载了：" + msg.arg1 + "%");
                    }
                }
                if (msg.arg2 == 2) {
                    switch (msg.what) {
                        case 2:
                            imgDown.progressBar.setVisibility(View.GONE);
                            imgDown.itemDown.setEnabled(false);
                            imgDown.itemDown.setTextColor(Color.GRAY);
                            imgDown.itemStatus.setText("已下载");
                            imgDown.itemDown.setText("已下载");
                            imgDown.itemDelete.setEnabled(true);
                            imgDown.itemDelete.setTextColor(Color.BLACK);
                            if (fileIsExists(createGeodatabaseFilePath("img.zip"))) {
                                delete(new File(createGeodatabaseFilePath("img.zip")));
                            }
                            SharedPreferences.Editor sp = getSharedPreferences("dldInfo", Context.MODE_PRIVATE).edit();
                            sp.putFloat("e2", editions.get(2));
                            sp.commit();
                            // The current visibility of the img layers is kept across the swap to
                            // local layers at indices 2 and 3, read from img/img/Layers and
                            // img/imganno/Layers.
                            boolean imgShown = MainActivity.img.isVisible();
                            MainActivity.mapView.removeLayer(MainActivity.img);
                            MainActivity.mapView.removeLayer(MainActivity.imgPoi);
                            MainActivity.img = new ArcGISLocalTiledLayer(createGeodatabaseFilePath("img/img/Layers"));
                            MainActivity.img.setName("img_off");
                            MainActivity.img.setVisible(imgShown);
                            MainActivity.mapView.addLayer(MainActivity.img, 2);
                            MainActivity.imgPoi = new ArcGISLocalTiledLayer(
                                    createGeodatabaseFilePath("img/imganno/Layers"));
                            MainActivity.imgPoi.setName("imganno_off");
                            MainActivity.imgPoi.setVisible(imgShown);
                            MainActivity.mapView.addLayer(MainActivity.imgPoi, 3);
                            break;
                        case -1:
                            imgDown.itemDown.setText("下载");
                            imgDown.itemDown.setEnabled(true);
                            imgDown.progressBar.setVisibility(View.GONE);
                            Toast.makeText(DownloadActivity.this, "无法下载，请检查网络是否可用", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            imgDown.progressBar.setVisibility(View.VISIBLE);
                            imgDown.progressBar.setProgress(msg.arg1);
                            imgDown.itemStatus.setText("已为您加载了：" + msg.arg1 + "%");
                    }
                }
            }

            super.handleMessage(msg);

        }

    };


    /**
     * Packs an event for the handler: flag goes to what, arg to arg1 (the percent) and arg2 to the
     * package number. It can be called from any thread, because sendMessage queues the message for
     * the handler's thread.
     */
    private void sendMsg(int flag, int arg, int arg2) {
        Message msg = new Message();
        msg.what = flag;
        msg.arg1 = arg;
        msg.arg2 = arg2;
        handler.sendMessage(msg);
    }

    /**
     * Shows what is on disk: a conf.cdi file under an extraction folder marks the package as
     * downloaded and allows deletion; otherwise its download button is enabled. It must run on the
     * UI thread and before checkUpdate.
     */
    void readHistory() {

        if (fileIsExists(createGeodatabaseFilePath("shp/shp/Layers/conf.cdi"))) {
            shpDown.itemDown.setEnabled(false);
            shpDown.itemDown.setText("已下载");
            shpDown.itemDown.setTextColor(Color.GRAY);
            shpDown.itemDelete.setEnabled(true);
            shpDown.itemDelete.setTextColor(Color.BLACK);
            shpDown.itemStatus.setText("已下载");
        } else {
            shpDown.itemDown.setEnabled(true);
            shpDown.itemDown.setText("下载");
            shpDown.itemDown.setTextColor(Color.BLACK);
            shpDown.itemStatus.setText("");
        }

        if (fileIsExists(createGeodatabaseFilePath("img/img/Layers/conf.cdi"))) {
            imgDown.itemDown.setEnabled(false);
            imgDown.itemDown.setText("已下载");
            imgDown.itemDown.setTextColor(Color.GRAY);
            imgDown.itemDelete.setEnabled(true);
            imgDown.itemDelete.setTextColor(Color.BLACK);
            imgDown.itemStatus.setText("已下载");
        } else {
            imgDown.itemDown.setEnabled(true);
            imgDown.itemDown.setText("下载");
            imgDown.itemDown.setTextColor(Color.BLACK);
            imgDown.itemStatus.setText("");
        }
    }


    /**
     * Returns true only when the path exists; any exception from File, such as the
     * NullPointerException for a null path, counts as missing.
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (f.exists()) {
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;

    }

    /**
     * Deletes depth first, because File.delete removes only files and empty directories. A null
     * listing is treated like an empty one, and a path that is neither a file nor a directory,
     * such as a missing one, is left alone; the results of delete are ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    /**
     * Extracts every entry of the zip at fileName into path, decoding entry names as gb2312. It
     * throws IOException on any read or write failure, which loadFile turns into a failure
     * message.
     */
    public static void UnZIP(String fileName, String path) throws IOException {
        // 打开压缩文件
        ZipFile zfile = new ZipFile(new File(fileName), "gb2312");
        Enumeration<ZipEntry> zList = zfile.getEntries(); // 得到压缩文件的entry
        ZipEntry ze = null;
        byte[] buf = new byte[2048];
        // The canonical root ends with a separator so that a sibling such as data/shpx cannot pass
        // the prefix test meant for data/shp/.
        String destRoot = new File(path).getCanonicalPath() + File.separator;
        // 读取并解压缩
        while (zList.hasMoreElements()) {
            ze = zList.nextElement();
            File f = new File(path + ze.getName());
            // 跳过解压到目标目录之外的条目
            if (!f.getCanonicalPath().startsWith(destRoot)) {
                continue;
            }
            // Directory entries only create folders; file entries also create any missing parents,
            // because an archive need not list a folder before its files.
            if (ze.isDirectory()) {
                f.mkdirs();
                continue;
            } else {
                if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(f);      // 读写输出文件
            InputStream is = zfile.getInputStream(ze);      // 读取zip文件条目
            int readLen = 0;
            // Copies in 2048-byte chunks until read returns no more data; each entry's streams are
            // closed before the next entry is opened.
            while ((readLen = is.read(buf)) > 0) {
                os.write(buf, 0, readLen);
            }
            is.close();
            os.close();
        }
        zfile.close();
    }

    /**
     * Returns false and shows a toast when there is no active network or the active one is not
     * available; it only reads connectivity state.
     */
    public boolean isNetWorkUse() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetWorkInfo = connectivityManager.getActiveNetworkInfo();
        boolean netWorkUseAble = false;
        if (activeNetWorkInfo == null) {
            Toast.makeText(this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
        } else {
            netWorkUseAble = activeNetWorkInfo.isAvailable();
            if (!netWorkUseAble) {
                Toast.makeText(this, "请检查网络是否可用", Toast.LENGTH_SHORT).show();
            }
        }

        return netWorkUseAble;
    }


}
