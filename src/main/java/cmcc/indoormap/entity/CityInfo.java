/*
 * Holds a city code and name, readable only through getters; the no-argument constructor leaves
 * both as empty strings.
 */
package cmcc.indoormap.entity;

/**
 * 城市对象信息类
 *
 */
public class CityInfo {
	/*城市编号*/
	private String cityCode = "";
	/*城市名称*/
	private String cityName = "";
	
	public CityInfo(){}
	
	public CityInfo(String code, String name){
		this.cityCode = code;
		this.cityName = name;
	}
	
	/**
	 * @返回城市编号
	 */
	public String getCityCode(){
		return cityCode;
	}
	/**
	 * @返回城市名称
	 */
	public String getCityName(){
		return cityName;
	}

}
