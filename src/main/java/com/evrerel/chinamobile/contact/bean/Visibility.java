/*
 * Holds leader and staff visibility strings. The constructor overwrites the "0" field defaults
 * with whatever it is given, including null, empty or "0", values the setters refuse.
 */
package com.evrerel.chinamobile.contact.bean;

public class Visibility {
    private String leaderVisibility = "0";
    private String staffVisibility  = "0";

    public Visibility(String leader,String staff){
        this.leaderVisibility = leader;
        this.staffVisibility = staff;
    }

    public String getStaffVisibility() {
        return staffVisibility;
    }

    /**
     * Null, empty or "0" input is ignored, so this setter never sets the staff value back to "0".
     */
    public void setStaffVisibility(String staffVisibility) {
        if(staffVisibility == null || staffVisibility.equals(""))
            return;
        if(staffVisibility.equals("0")){
            return;
        }
        this.staffVisibility = staffVisibility;
    }

    public String getLeaderVisibility() {
        return leaderVisibility;
    }

    /**
     * Same filter as the staff setter: null, empty or "0" leaves the current leader value in
     * place.
     */
    public void setLeaderVisibility(String leaderVisibility) {
        if(leaderVisibility == null || leaderVisibility.equals(""))
            return;
        if(leaderVisibility.equals("0"))
            return;
        this.leaderVisibility = leaderVisibility;
    }
}
