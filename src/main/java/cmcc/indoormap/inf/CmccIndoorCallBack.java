package cmcc.indoormap.inf;

import cmcc.indoormap.entity.BuildingInfo;
import cmcc.indoormap.entity.CityInfo;

import java.util.ArrayList;

/**
 * Implemented by the caller; Operation stores the instance passed to getCity, and a later call
 * replaces it.
 */
public interface CmccIndoorCallBack {
    /**
     * 返回地图数据路径
     * @param state 返回状态码
     * @param mapDataPath
     */
    public void onLoadMapResult(int state, String mapDataPath);
    
    /**
     * 获取城市列表及城市编码
     * @param cityList
     */
    public void onCityResult(ArrayList<CityInfo> cityList);
    
    /**
     * 获取建筑列表及建筑编码
     * @param buildingList
     */
    public void onBuildingResult(ArrayList<BuildingInfo> buildingList);
    
    /**
     * 获取城市列表或建筑列表失败时回调的接口
     * @param errType
     */
    public void onFailure(int errType);
}
