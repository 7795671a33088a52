/*
 * Holds a building id and name, readable only through getters; the no-argument constructor leaves
 * both as empty strings.
 */
package cmcc.indoormap.entity;

/**
 * 建筑实体对象类
 *
 */
public class BuildingInfo {
	/*建筑id*/
	private String bid = "";
	/*建筑名称*/
	private String bname = "";
	
	public BuildingInfo(){}
	
	public BuildingInfo(String id, String name){
		this.bid = id;
		this.bname = name;
	}
	
	/**
	 * @return获取建筑id
	 */
	public String getBid() {
		return bid;
	}
	/**
	 * @return建筑名称
	 */
	public String getBname() {
		return bname;
	}
}
