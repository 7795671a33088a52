/*
 * A search hit for a room or building, holding a name, description, building id, centre point, an
 * id and a type, which Android can pass between components as a Parcelable. writeToParcel writes
 * the fields and the private Parcel constructor, reached through CREATOR, reads them back, so both
 * must use the same order. clear() sets every field to null, the same state the no-argument
 * constructor leaves.
 */
package cmcc.indoormap.entity;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果类
 *
 */
public class SearchResult implements Parcelable{
	/*房间或建筑的描述信息*/
	private String descr = null;
	/*建筑ID*/
	private String hid = null;
	/*房间或建筑名称*/
	private String name = null;
	/*房间或建筑的中心点经纬度*/
	private PointF latlon = null;
	private String uid = null;
	/*区分加油站和建筑的标识*/
	private String type = null;
	
	public String getDescr() {
	    return descr;
	}
	/**
	 * 设置房间或建筑的描述信息
	 * @param descr 房间或建筑的描述信息
	 */
	public void setDescr(String descr){
	    this.descr = descr;
	}
	/**
	 *@return 建筑ID
	 */
	public String getHid() {
	    return hid;
	}
	/**
	 *建筑ID
	 * @param hid 建筑ID
	 */
	public void setHid(String hid) {
	    this.hid = hid;
	}
	/**
	 * @return 房间或建筑名称
	 */
	public String getName() {
	    return name;
	}
	/**
	 * 设置房间或建筑名称
	 * @param name
	 */
	public void setName(String name) {
	    this.name = name;
	}
	/**
	 * 房间或建筑中心点经纬度
	 * @return 中心点经纬度
	 */
	public PointF getLatlon() {
	    return latlon;
	}
	/**
	 * 房间或建筑中心点经纬度
	 * @param lon 中心点经纬度
	 */
	public void setLatlon(PointF lon) {
	    this.latlon = lon;
	}
	public String getUid() {
	    return uid;
	}
	public void setUid(String uid) {
	    this.uid = uid;
	}
	public String getType() {
	    return type;
	}
	public void setType(String type) {
	    this.type = type;
	}
	public SearchResult(){

	}
	/**
	 * The argument order differs from both the field order and the parcel order, so check
	 * positions when calling.
	 */
	public SearchResult(PointF latLng, String name, String descr, String hid, String uid, String searchType){
	    this.descr = descr;
	    this.hid = hid;
	    this.name = name;
	    this.latlon = latLng;
	    this.uid = uid;
	    this.type = searchType;
	}

	@Override
     public int describeContents() {
	    // 0 means the parcel carries no special objects such as file descriptors.
	    return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
	    // The order is name, hid, descr, uid, type, latlon; the reading constructor relies on
	    // exactly this sequence, and swapping two strings would silently put values in the wrong
	    // fields.
	    out.writeString(name);
	    out.writeString(hid);
	    out.writeString(descr);
	    out.writeString(uid);
	    out.writeString(type);
	    out.writeParcelable(latlon, flags);
	}
	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
	    public SearchResult createFromParcel(Parcel in) {
		return new SearchResult(in);
	    }
	    public SearchResult[] newArray(int size) {
		return new SearchResult[size];
	    }
	};
	private SearchResult(Parcel in) {
	    name = in.readString();
	    hid = in.readString();
	    descr = in.readString();
	    uid = in.readString();
	    type = in.readString();
	    // PointF's class loader is used to restore the point that writeToParcel wrote last.
	    latlon = in.readParcelable(PointF.class.getClassLoader());
	}
	
	/**
	 *清除所有信息
	 */
	public void clear(){
		descr = null;
		hid = null;
		name = null;
		latlon = null;
		uid = null;
		type = null;
	}

}
