/*
 * Mutable data holder for one indoor location fix: building id, code and hid strings, longitude
 * and latitude, error range, yaw, pitch and roll, request and response strings, and flags for
 * offline, Wi-Fi and BLE sources. Strings start as "" and numbers as 0.
 */
package com.cmcc.indoorloc;

public class InDoorLocation {
  private String  code         = "" ;
  private String  hid          = "" ;
  private int     bid          = 0 ;
  private float   lon          = 0 ;
  private float   lat          = 0 ;
  private float   errRange     = 0 ;
  /**
   * The attitude fields have no initializer, so Java gives them 0f.
   */
  private float   attitudeYaw   ;
  private float   attitudePitch ;
  private float   attitudeRoll  ;
  private String  netReq       = "" ;
  private String  netRes       = "" ;
  private boolean offlineLoc   = false ;
  private boolean wifiLoc      = false ;
  private boolean bleLoc       = false ;
  
  
  
  public InDoorLocation()
  {
      
  }
  
  /**
   * Copies position, error range, ids and source flags from location. It leaves attitude, netReq
   * and netRes unchanged, and a null argument changes nothing.
   */
  public void copyfrom(InDoorLocation location)
  {
	  if(location !=null){
		  
		  this.lon = location.getLon();
		  this.lat = location.getLat();
		  
		  this.errRange = location.getErrRange();
		  this.bid = location.getBid();
		  this.code = location.getCode();
		  this.hid = location.getHid();
		  this.bleLoc = location.getIsBleLoc();
		  this.wifiLoc = location.getIsWifiLoc();
		  this.offlineLoc = location.getIsOfflineLoc();
	  }
  }
  
  /**
   * Sets only the ids and code; all other fields keep their defaults.
   */
  public InDoorLocation(int bid,String hid,String code)
  {
      this.bid=bid;
      this.hid=hid;
      this.code=code;
  }
  public float getAttiP() {
	return attitudePitch;
  }
  public float getAttiR() {
	return attitudeRoll;
  }
  public float getAttiY() {
	return attitudeYaw;
  }
  public int getBid() {
        return bid;
    }

    public String getCode() {
        return code;
    }
    public float getErrRange() {
        return errRange;
    }
    public String getHid() {
        return hid;
    }
    public boolean getIsBleLoc() {
        return bleLoc;
    }
    public boolean getIsOfflineLoc() {
        return offlineLoc;
    }
    public boolean getIsWifiLoc() {
        return wifiLoc;
    }
    public float getLat() {
     return lat;
   }
    public float getLon() {
     return lon;
   }
    public String getNetReq() {
        return netReq;
    }
    
    public String getNetRes() {
        return netRes;
    }
    
    public void setAttiP(float atti) {
		this.attitudePitch = atti;
	}
    
    public void setAttiR(float atti) {
		this.attitudeRoll = atti;
	}
    
    public void setAttiY(float atti) {
		this.attitudeYaw = atti;
	}
    
    public void setBid(int bid) {
        this.bid = bid;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setErrRange(float errRange) {
        this.errRange = errRange;
    }
    
    public void setHid(String hid) {
        this.hid = hid;
    }
    
    public void setIsBleLoc(boolean arg) {
        this.bleLoc = arg;
    }
    
    /**
     * Setter for offlineLoc, read back through getIsOfflineLoc.
     */
    public void setIsOfflinLoc(boolean arg) {
        this.offlineLoc = arg;
    }
    
    public void setIsWifiLoc(boolean arg) {
        this.wifiLoc = arg;
    }
    
    public void setLat(float lat) {
     this.lat=lat;
   }
    
    public void setLon(float lon) {
     this.lon=lon;
   }
    
    public void setNetReq(String netReq) {
        this.netReq = netReq;
    }
    public void setNetRes(String netRes) {
        this.netRes = netRes;
    }
}
