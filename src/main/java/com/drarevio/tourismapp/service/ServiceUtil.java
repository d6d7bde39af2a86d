/*
 * Constants for calling the SOAP web service: the namespace, server base addresses read from
 * system properties with built-in defaults, a service URL and host paths derived from the web
 * base, and the remote method names that callers pass as SOAP operation names. The derived final
 * fields are computed once, when the class is initialized, so assigning WEB_BASE later does not
 * change them.
 */
package com.drarevio.tourismapp.service;

/**
 *JavaBean Web的统一webService地址，WebService名称，方法名 .
 */
public class ServiceUtil {
	
    /**
     *JavaBean命名空间.
     */
    public static final String SERVICE_NS = "http://tempuri.org/";
    /**
     *服务器地址设置（系统属性 tourismapp.web / tourismapp.gis / tourismapp.deal），默认为原服务器地址.
     */
    public static String WEB_BASE = System.getProperty("tourismapp.web", "http://203.0.113.10");
    /**
     * Read the same way as WEB_BASE: the system property is used if it is set, and the literal
     * default otherwise.
     */
    public static String GIS_BASE = System.getProperty("tourismapp.gis", "http://203.0.113.10:6080");
    public static String DEAL_BASE = System.getProperty("tourismapp.deal", "http://www.app-vendor.example");
    /**
     *JavaBean提供服务的地址.
     */
    public static final String TEST_SERVICE_URL = WEB_BASE + "/ReadPic/WebService.asmx";
    
    /**
     * 图片的上级目录名
     */
    public static final String PICTURE_PATH = WEB_BASE.replaceFirst("^http://", "") + "/SQL";
    
    public static final String SERVER_IP = WEB_BASE.replaceFirst("^http://", "") + "/ReadPic";
    
    /**
     *系统登录方法名称.
     */
    public static final String USERVALIDATE="Login";
    /**
     *修改密码方法名称.
     */
    public static final String CHANGEPWD="ChangePwd";
    
    /**
     *向服务器发送注册信息.
     */
    public static final String REGISTER="Register";

    /**
     *向服务器获取床铺的名称、段落、多媒体路径等.
     */
    public static final String BEDS_METHOD = "GetBeds";
    /**
     * 向服务器获取床铺的详细信息.
     **/
    public static final String GET_BED_INFO = "GetBedByID";
    /**
     *在床铺页面，向服务器请求床铺图片.
     */
    public static final String PIC_METHOD = "GetPic";

    /**
     *向服务器获取地图离线包的地址.
     */
    public static final String DOWNLOADINFO="MapDownload";

    /**
     *在用户点击该点时获取该点的图片信息.
     */
    public static final String GETLINEPICBYID = "GetSceneryPicByID";
    /**
     * Operation names for fetching scenery images, used like the method names above.
     */
    public static final String GET_LINE_IMG="GetSceneryPicByNameMG";
    public static final String GET_POINT_IMG="GetSceneryPicByIDMG";
}
