/*
 * Holds one company's id, group code, name, logo URL and region as public strings, all null until
 * set. It travels through a Parcel, where writeToParcel and CREATOR must handle the six fields in
 * the same order.
 */
package com.evrerel.chinamobile.desktop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公司信息描述
 */
public class CompanyInfo implements Parcelable {
	public String companyId = null;
	public String groupCode = null;
	public String companyName = null;
	public String companyLogoUrl = null;
	public String province = null;
	public String city = null;

	@Override
	public int describeContents() {
		// Zero: the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel strings are positional, so this write order must stay identical to the read order
		// in createFromParcel; swapping one side shifts every later field.
		dest.writeString(companyId);
		dest.writeString(groupCode);
		dest.writeString(companyName);
		dest.writeString(companyLogoUrl);
		dest.writeString(province);
		dest.writeString(city);
	}

    public static final Creator<CompanyInfo> CREATOR = new Creator<CompanyInfo>() {
        @Override
        public CompanyInfo[] newArray(int size) {
            return new CompanyInfo[size];
        }

        @Override
        public CompanyInfo createFromParcel(Parcel source) {
            // Reads back in the order writeToParcel wrote; a field written as null comes back
            // null.
            CompanyInfo companyInfo = new CompanyInfo();
            companyInfo.companyId = source.readString();
            companyInfo.groupCode = source.readString();
            companyInfo.companyName = source.readString();
            companyInfo.companyLogoUrl = source.readString();
            companyInfo.province = source.readString();
            companyInfo.city = source.readString();
            return companyInfo;
        }
    };
}
