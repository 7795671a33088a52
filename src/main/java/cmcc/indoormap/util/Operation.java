/*
 * Fetches city and building lists on background threads and reports the results through a
 * CmccIndoorCallBack. The constructor resolves the data directory and creates a handler on the
 * main looper. getCity and getBuilding each start worker threads that receive this object and
 * share its package-private fields, such as the callback, the lists and the data path.
 */
package cmcc.indoormap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cmcc.indoormap.entity.BuildingInfo;
import cmcc.indoormap.entity.CityInfo;
import cmcc.indoormap.inf.CmccIndoorCallBack;

import java.util.ArrayList;

/**
 * 操作接口实现类.
 *
 */
public class Operation {
	
    private String query;
    /*上下文对像*/
    private Context context;
    /*消息句柄*/
    Handler mainHandler;
    /*线性载入信息对像*/
    Handler workHandler;
    /*页面回调接口*/
    CmccIndoorCallBack callBack;
    /*路径数据*/
    String dataPath;
    /*城市列表*/
    ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
    /*建筑列表*/
    ArrayList<BuildingInfo> buildings = new ArrayList<BuildingInfo>();
    /*建筑列表读取结果*/
    Integer buildingResult;
    
    /**
     * 构造方法
     * @param context 上下文
     */
    public Operation(Context context){
    	// A null context is rejected before any field or handler is set up.
    	if(context==null){
    	    throw new IllegalArgumentException();
    	}else{
    		this.context = context;
    	}
    	/*获取数据存储路径*/
    	dataPath = new DataPathResolver(this.context).getDataPath();
    	// The handler is bound to the main looper, so its messages are handled on the UI thread
    	// whichever thread sends them.
    	mainHandler = new OperationHandler(this, context.getMainLooper());
    }
    
    Context getContext() {
    	return context;
    }

    private static void sendMessageWhat(Handler handler1, int what) {
    	Message message = handler1.obtainMessage();
    	message.what=what;
    	handler1.sendMessage(message);
    }
    
    /**
     * 获取城市列表
     * @param callBack 页面回调接口
     */
    public void getCity(CmccIndoorCallBack callBack) {
    	if(callBack!=null){
    	    this.callBack = callBack;
    		new Thread(new CityListTask(this)).start();
    	}
    }
    
    /**
     * 获取该城市建筑列表
     * @param cityCode 城市编码
     * @param callBack 页面回调接口
     */
    public void getBuilding(String cityCode, CmccIndoorCallBack callBack) {
    	// cityCode must be non-null; an empty code or a null callback makes the call do nothing.
    	if((callBack!=null)&&(cityCode.length()!=0)) {
    		new BuildingCallbackThread(this, callBack).start();
    		new Thread(new BuildingListTask(this, cityCode)).start();
    	}
    }
    
}
