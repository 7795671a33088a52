/*
 * Shared constants for the indoor map code: a database name, file names, error and response codes,
 * location-type labels, coordinate-array indexes and HTTP content types. Fields in an interface
 * are implicitly public, static and final, so the repeated public modifiers change nothing. NORMAL
 * and NO_DATA share the value 0, so a comparison against one also matches the other.
 * LINE_SEPARATOR is read from the system property once, when the interface is initialised.
 */
package cmcc.indoormap.util;

/**
 * 常量接口
 *
 */
public interface IndoorConstants {
    /*数据库库文件名*/
    String DB_NAME="CmccLocationDB";
    /*城市列表错误*/
    public int GET_CITYLIST_ERROR = 2;
    /*地图加载错误*/
    public int LOAD_MAP_ERROR = 1;
    /*建筑列表错误*/
    public int GET_BUILDINGLIST_ERROR = 3;
    /*消息中标说明"["*/
    public String LEFT_PARENTHESIS = "[";
    /*消息中标说明"]"*/
    public String RIGHT_PARENTHESIS = "]";
    /*原点坐标系的第一个数据*/
    public int INDEX_0 = 0;
    /*原点坐标系的第二个数据*/
    public int INDEX_1 = 1;
    /*原点坐标系的第三个数据*/
    public int INDEX_2 = 2;
    /*原点坐标系的第四个数据*/
    public int INDEX_3 = 3;
    /*原点坐标系的第五个数据*/
    public int INDEX_4 = 4;
    /*原点坐标系的第六个数据*/
    public int INDEX_5 = 5;
    /*原点坐标系的第七个数据*/
    public int INDEX_6 = 6;
    /*102错误*/
    public String RSP_CODE_102="102";
    /*正常*/
    public int NORMAL = 0;
    /*数据错误*/
    public int ERROR = -99;
    /*数据不存在*/
    public int NO_DATA = 0;
    /*100错误*/
    public String RSP_CODE_100="100";
    /*103错误*/
    public String RSP_CODE_103="103";
    /**
     * Kept as a String like the other RSP_CODE constants.
     */
    public String RSP_CODE_104="104";
    /*105错误*/
    public String RSP_CODE_105="105";
    /*poly地图数据的浮点队列数*/
    public int QUEUE_SIZE = 5;
    /** 已上传标识. */
    public String UPLOADED_FLAG="uploaded";
    /** 未上传标识. */
    public String UNUPLOADED_FLAG="unUpload";
    /** cmcc地图服务的定位类型. */
    public String CELL_TYPE = "Cell";
    /**
     * Another location-type label, alongside CELL_TYPE and HYBRID_TYPE.
     */
    public String WLAN_TYPE = "WLAN";
    public String HYBRID_TYPE = "Hybrid";
    
    /*输出文件分割符*/
    public String LINE_SEPARATOR = System.getProperty("line.separator");
    /*csv数据文件名*/
    public String CSV_FILE_NAME = "pluckData.csv";
    /*定位服务*/
    public String PROVIDER = "cmcc";
    /*信号强度*/
    public String SIGNAL_STRENGTH="signalStrength";
    /*定位信号类型*/
    public String POS_TYPE = "PosType";
    /*获取时间*/
    public String COST_TIME="costTime";
    /* 定位错误代码. */
    public String ERR_CODE = "ErrCode";
    /*HTTP zip内容类型*/
    public String HTTP_CONTENT_TYPE_ZIP = "application/zip";
    /*HTTP xml内容类型*/
    public String HTTP_CONTENT_TYPE_XML = "application/xml";
    /*sharedFileName*/
    public String SHARE_FILE_NAME = "sharedFileName";
    
}
