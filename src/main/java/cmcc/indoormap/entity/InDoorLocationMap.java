/*
 * A mutable, serializable indoor position made of a building id, a floor label, a point code, x
 * and y coordinates and an accuracy range, all read and written through plain getters and setters.
 * clear() puts an object back into the same state a new no-argument instance has. copyfrom()
 * overwrites all six fields from another instance. Together they let one object be reused across
 * successive updates.
 */
package cmcc.indoormap.entity;

import java.io.Serializable;

/**
 * 表示一个室内位置
 *
 */
public class InDoorLocationMap implements Serializable{
    /*建筑ID*/
    private int building;
    /*室内位置所在的楼层*/
    private String level;
    /*获取室内位置的精度*/
    private float errRange = 0.0f;
    /*室内位置的标识编码*/
    private String code = "";
    /*室内位置的横坐标*/
    private float cordx = 0.0f;
    /*室内位置的纵坐标*/
    private float cordy = 0.0f;
    
    public InDoorLocationMap(){
    }
    
    /**
     * Coordinates and accuracy stay at 0.0 here; set them afterwards with setcordx, setcordy and
     * setErrRange.
     */
    public InDoorLocationMap(int building, String level, String code){
        this.building = building;
        this.level = level;
        this.code = code;
    }
    
    /**
     * 清除对象所有信息，设置为初始值
     */
    public void clear(){
       cordx = 0.0f;
       cordy = 0.0f;
       errRange = 0.0f;
       building = 0;
       code = "";
       // level becomes null rather than empty, matching its uninitialised value, so anything
       // reading getLevel after clear must handle null.
       level = null;
    }
    /**
     * 使用另一个室内位置中的数据填充当前位置
     *
     * @param lam 数据源位置。
     */
    public void copyfrom(final InDoorLocationMap lam){
        // lam must be non-null; the strings are shared by reference, which is harmless because
        // String is immutable.
        cordx = lam.getcordx();
        cordy = lam.getcordy();
        errRange = lam.getErrRange();
        building = lam.getBuilding();
        code = lam.getCode();
        level = lam.getLevel();
    }
    /**
     * 获取建筑ID信息
     * @return
     */
    public int getBuilding() {
        return building;
    }
    /**
     * 获取室内点标识编码
     * @return
     */
    public String getCode() {
        return code;
    }
    /**
     * 获取获取室内位置的精度范围
     *@return
     */
    public float getErrRange() {
        return errRange;
    }
    /**
     * 获取获取室内位置的楼层编号
     * @return
     */
    public String getLevel() {
        return level;
    }
    /**
     * @获取室内位置的横坐标
     */
    public float getcordx() {
        return cordx;
    }
    /**
     * 获取室内位置的纵坐标
     * @return
     */
    public float getcordy() {
        return cordy;
    }
    /**
     * 设置室内位置的建筑ID号
     * @param building
     */
    public void setBuilding(int building) {
        this.building = building;
    }
    /**
     * 设置室内位置的标识编码
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * 设置获取室内位置的精度范围
     * @param errRange
     */
    public void setErrRange(float errRange) {
        this.errRange = errRange;
    }
    /**
     * 设置获取室内位置的楼层
     * @param level
     */
    public void setLevel(String level) {
        this.level = level;
    }
    /**
     * 设置室内位置的横坐标
     * @param cord_x
     */
    public void setcordx(float cord_x) {
        this.cordx = cord_x;
    }
    /**
     * 设置室内位置的纵坐标
     * @param cord_y
     */
    public void setcordy(float cord_y) {
        this.cordy = cord_y;
    }
    
}
