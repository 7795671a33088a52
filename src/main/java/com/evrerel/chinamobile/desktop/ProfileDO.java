package com.evrerel.chinamobile.desktop;

import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.util.CommonUtil;

import java.io.Serializable;

/**
 * Holds the signed-in user's profile as a single shared instance. Most getters treat an empty or
 * null field as "not loaded yet" and read it back from RCSSharedPreferences under the same key
 * their setter writes, so values survive clean() and process restarts.
 */
public class ProfileDO implements Serializable {
    private static final long serialVersionUID = 1476912141615447940L;
    /**
     * Created lazily by getInstance() and dropped by clean(). Both are unsynchronized static
     * accesses.
     */
    private static ProfileDO profileDO = null;
    public boolean isOneCompany = true; // 用户是否是一企一号项目
    public String loginTime= "";//登录时间
    private String uid = "";
    private String name = "";
    private String[] duty = null;// 职务更改为数组显示
    private String[] departmentName = null;// 部门改为数组显示
    private String email = "";
    private String avatarUrl = "";
    private String shortNum = "";
    private String mobilePhone = "";
    private String qrCardImgUrl = "";
    private String rootOrgId = null;//跟Id
    private String companyId = null;//公司Id
    private String groupCode = null;//群组ID
    private String[] departmentIds = null;//部门ID排序号
    private String companyName = null;
    private String companyLogoUrl = null;
    private int customization;
    private int readAuth = 0;// 读取权限
    public String staffCompayID = "";
    private String starffComanyName = "";
    private String imacct = "";
    private String domain = "";

    /**
     * @methods 私有默认构造方法
     */
    private ProfileDO() {

    }

    /**
     * @methods 获取自身实例
     * @return ProfileDO
     */
    public static ProfileDO getInstance() {
        if (profileDO == null) {
            profileDO = new ProfileDO();
            // The same new instance is also handed to RCSApp, so both refer to one object until
            // clean().
            RCSApp.getInstance().setProfileDO(profileDO);
        }
        return profileDO;
    }

    /**
     * @methods 清空自身实例
     * @return void
     */
    public static void clean() {
        // Only the static reference is cleared. Preference values stay, so the next getInstance()
        // reloads the previous user's data on first access, and the reference passed to RCSApp is
        // not touched here.
        profileDO = null;
    }

    /**
     * @methods 获取客户换皮信息
     * @return int
     */
    public int getCustomization() {
        return customization;
    }

    /**
     * @methods 设置客户换皮信息
     * @param customization
     *            custom stuff
     * @return void
     */
    public void setCustomization(int customization) {
        this.customization = customization;
    }

    public String getDomain() {
        if (TextUtils.isEmpty(domain)){
            // An empty domain is re-read from "npafs_domain" on every call until a non-empty value
            // is stored.
            domain = RCSSharedPreferences.getString("npafs_domain", "");
        }
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
        RCSSharedPreferences.putString("npafs_domain", domain);
    }

    /**
     * @methods 设置用户真实名称
     * @param name
     *            name
     * @return void
     */
    public void setName(String name) {
        this.name = name;
        // Every setter of this kind writes the field and the preference together. Passing "" or
        // null stores that too, and later getters then keep falling back to the stored value.
        RCSSharedPreferences.putString("name", name);
    }

    /**
     * @methods 获取用户真实名称
     * @return String
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = RCSSharedPreferences.getString("name", "");
        }
        return name;
    }

    /**
     * @methods 设置用户头像URL地址
     * @param photoUrl
     * @return void
     */
    public void setAvatarUrl(String photoUrl) {
        this.avatarUrl = photoUrl;
        RCSSharedPreferences.putString("avatar_url", photoUrl);
    }

    /**
     * @methods 获取用户头像URL地址
     * @return String
     */
    public String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = RCSSharedPreferences.getString("avatar_url", "");
        }
        return avatarUrl;
    }

    /**
     * @methods 设置用户名
     * @param uid
     *            uid
     * @return void
     */
    public void setUid(String uid) {
        this.uid = uid;
        // The raw uid is stored under "account". SplashActivity.isUserLogin reads the same key.
        RCSSharedPreferences.putString("account", uid);
    }

    /**
     * @methods 设置用户邮箱
     * @param email
     *            email
     * @return void
     */
    public void setEmail(String email) {
        this.email = email;
        RCSSharedPreferences.putString("email", email);
    }

    /**
     * @methods 获取用户邮箱
     * @return String
     */
    public String getEmail() {
        if (TextUtils.isEmpty(email)) {
            email = RCSSharedPreferences.getString("email", "");
        }
        return email;
    }

    /**
     * @methods 设置用户所在群组Id
     * @param groupCode
     *            currentGroupId
     * @return void
     */
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
        RCSSharedPreferences.putString("group_id", groupCode);
    }

    /**
     * @methods 获取用户所在群组Id
     * @return String
     */
    public String getGroupCode() {
        if (TextUtils.isEmpty(groupCode)) {
            groupCode = RCSSharedPreferences.getString("group_id", "");
        }
        return groupCode;
    }

    /**
     * @methods 获取用户名
     * @return String
     */
    public String getUid() {
        // On reload the stored "account" value is passed through CommonUtil.getPhoneNum before
        // caching. If nothing is stored, uid stays empty and later calls try again.
        if (TextUtils.isEmpty(uid)) {
            String uuid = RCSSharedPreferences.getString("account", "");
            if (!TextUtils.isEmpty(uuid)) {
                uid = CommonUtil.getPhoneNum(uuid);
            }
        }
        return uid;
    }

    /**
     * @methods 获取用户虚拟账号imacct
     * @return String
     */
    public String getImacct() {
        if (TextUtils.isEmpty(imacct)) {
            imacct = RCSSharedPreferences.getString("imacct", "");
        }
        return imacct;
    }

    /**
     * @methods 设置用户虚拟账号imacct
     * @param imacct
     * @return void
     */
    public void setImacct(String imacct) {
        this.imacct = imacct;
        RCSSharedPreferences.putString("imacct", imacct);
    }

    /**
     * 获取工号消息id
     *
     * @return String
     */
    public String getStaffCompayID() {
        if (TextUtils.isEmpty(staffCompayID)) {
            staffCompayID = RCSSharedPreferences.getString("staff_compayId", "");
        }

        return staffCompayID;
    }

    /**
     * 设置工号消息id
     *
     * @param staffCompayID
     */
    public void setStaffCompayID(String staffCompayID) {
        this.staffCompayID = staffCompayID;
        RCSSharedPreferences.putString("staff_compayId", staffCompayID);
    }

    /**
     * 获取工号消息名称
     *
     * @return String
     */
    public String getStarffComanyName() {
        if (TextUtils.isEmpty(starffComanyName)) {
            starffComanyName = RCSSharedPreferences.getString("staff_compay_name", "");
        }
        return starffComanyName;
    }

    /**
     * 设置工号消息名称
     *
     * @param starffComanyName
     */
    public void setStarffComanyName(String starffComanyName) {
        this.starffComanyName = starffComanyName;
        RCSSharedPreferences.putString("staff_compay_name", starffComanyName);
    }

    /**
     * @methods 获取用户的短号
     * @return String
     */
    public String getShortNum() {
        if (TextUtils.isEmpty(shortNum)) {
            shortNum = RCSSharedPreferences.getString("short_num", "");
        }
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
        RCSSharedPreferences.putString("short_num", shortNum);
    }

    /**
     * @methods 获取用户手机号
     * @return String
     */
    public String getMobilePhone() {
        if (TextUtils.isEmpty(mobilePhone)) {
            mobilePhone = RCSSharedPreferences.getString("mobile_phone", "");
        }
        return mobilePhone;
    }

    /**
     * @methods 设置用户手机号
     * @param mobile
     * @return void
     */
    public void setMobilePhone(String mobile) {
        mobilePhone = mobile;
        RCSSharedPreferences.putString("mobile_phone", mobile);
    }

    /**
     * @methods 获取用户二维码名片图片Url
     * @return String
     */
    public String getQrCardImgUrl() {
        // Not persisted. It is empty after clean() or a restart until set again.
        return qrCardImgUrl;
    }

    /**
     * @methods 设置用户二维码名片图片Url
     * @param qrCardImgUrl
     * @return void
     */
    public void setQrCardImgUrl(String qrCardImgUrl) {
        this.qrCardImgUrl = qrCardImgUrl;
    }

    /**
     * @methods 获取用户读取权限
     * @return int
     */
    public int getReadAuth() {
        // Zero doubles as "not loaded". A stored permission of 0 is therefore re-read from
        // preferences on every call.
        if (0 == readAuth)
            readAuth = RCSSharedPreferences.getInt("read_auth", 0);
        return readAuth;
    }

    /**
     * @methods 设置用户读取权限
     * @param readAuth
     * @return void
     */
    public void setReadAuth(int readAuth) {
        this.readAuth = readAuth;
        RCSSharedPreferences.putInt("read_auth", readAuth);
    }

    /**
     * @methods 获取公司名称
     * @return String
     */
    public String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            companyName = RCSSharedPreferences.getString("company_name", "");
        }
        return companyName;
    }

    /**
     * @methods 设置公司名称
     * @param companyName
     * @return void
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
        RCSSharedPreferences.putString("company_name", companyName);
    }

    /**
     * @methods 获取公司logo URL
     * @return String
     */
    public String getCompanyLogoUrl() {
        if (TextUtils.isEmpty(companyLogoUrl)) {
            companyLogoUrl = RCSSharedPreferences.getString("company_logo_url", "");
        }
        return companyLogoUrl;
    }

    /**
     * @methods 设置公司logo URL
     * @param companyLogoUrl
     * @return void
     */
    public void setCompanyLogoUrl(String companyLogoUrl) {
        this.companyLogoUrl = companyLogoUrl;
        RCSSharedPreferences.putString("company_logo_url", companyLogoUrl);
    }

    /**
     * @methods 获取用户所在公司id
     * @return String
     */
    public String getCompanyId() {
        if (TextUtils.isEmpty(companyId)) {
            companyId = RCSSharedPreferences.getString("company_id", "");
        }
        return companyId;
    }

    /**
     * @methods 设置用户所在公司id
     * @param companyId
     * @return void
     */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
        RCSSharedPreferences.putString("company_id", companyId);
    }

    /**
     * @methods 获取部门跟root_org_id
     * @return String
     */
    public String getRootOrgId() {
        if (TextUtils.isEmpty(rootOrgId)) {
            rootOrgId = RCSSharedPreferences.getString("root_org_id", "");
        }
        return rootOrgId;
    }

    /**
     * @methods 设置部门跟root_org_id
     * @param rootOrgId
     * @return void
     */
    public void setRootOrgId(String rootOrgId) {
        this.rootOrgId = rootOrgId;
        RCSSharedPreferences.putString("root_org_id", rootOrgId);
    }

    /**
     * @methods 获取用户职务
     * @return String[]
     */
    public String[] getDuty() {
        // Arrays use null, not emptiness, as the "not loaded" mark. An empty array is kept as is,
        // and a missing preference returns null.
        if (duty == null) {
            duty = RCSSharedPreferences.getStringArray("duty", null);
        }
        return duty;
    }

    /**
     * @methods 设置用户职务
     * @param duty
     * @return void
     */
    public void setDuty(String[] duty) {
        this.duty = duty;
        RCSSharedPreferences.putStringArray("duty", duty);
    }

    /**
     * @methods 获取用户所在部门名称
     * @return String[]
     */
    public String[] getDepartmentName() {
        if (departmentName == null) {
            departmentName = RCSSharedPreferences.getStringArray("department", null);
        }
        return departmentName;
    }

    /**
     * @methods 设置用户所在部门名称
     * @param department
     * @return void
     */
    public void setDepartmentName(String[] department) {
        this.departmentName = department;
        RCSSharedPreferences.putStringArray("department", department);
    }

    /**
     * @methods 获取用户所在部门ID
     * @return String[]
     */
    public String[] getDepartmentIds() {
        // Reads the "department_ids" key, separate from the one used by getDepartmentName and
        // setDepartmentName.
        if (departmentIds == null) {
            departmentIds = RCSSharedPreferences.getStringArray("department_ids", null);
        }
        return departmentIds;
    }

    /**
     * @methods 设置用户所在部门ID
     * @param department
     * @return void
     */
    public void setDepartmentIds(String[] department) {
        this.departmentIds = department;
        // Writes the "department_ids" key, separate from the one setDepartmentName writes.
        RCSSharedPreferences.putStringArray("department_ids", department);
    }
}
