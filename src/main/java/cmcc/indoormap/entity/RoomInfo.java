/*
 * Holds a room's name, description, id and type, all read-only after construction; the
 * two-argument constructor leaves id and type as empty strings.
 */
package cmcc.indoormap.entity;

public class RoomInfo {
	/*房间名*/
	private String name = "";
	/*房间描述*/
	private String desc = "";
	/*房间编号*/
	private String rId = "";
	/*房间类型*/
	private String rType = "";
	
	public RoomInfo(){}
	
	public RoomInfo(String name, String desc){
		this.name = name;
		this.desc = desc;
	}
	
	/**
	 * Null arguments are stored as given and replace the empty-string defaults.
	 */
	public RoomInfo(String name, String desc, String id, String type){
		this.name = name;
		this.desc = desc;
		this.rId = id;
		this.rType = type;
	}
	
	/*
	 * 获得当前房间的描述
	 */
	public String getDesc() {
		return desc;
	}
	/*
	 * 获得当前房间的名称
	 */
	
	public String getName() {
		return name;
	}
	/*
	 * 获得房间编号
	 */
	
	public String getrId() {
		return rId;
	}
	/*
	 * 取得房间类型
	 */
	
	public String getrType() {
		return rType;
	}
	
	
	
}
