/*
 * Holds the data for one plugin entry: name, version, package, links, category, publish time in
 * seconds, weight and a download/install status. Instances sort so the highest effective weight
 * comes first, and a plugin published within the last three days gets five extra points.
 * isNewPlugin uses the same three-day window. Both read the clock on every call, so the order and
 * the flag can change as time passes.
 */
package com.mm.security.androidhider1.lockmarket;

import java.io.Serializable;
import java.util.Date;

/**
 * 插件信息
 * 
 */
public class PluginBean implements Serializable,Comparable<PluginBean> {

    /**
     * A fixed serialVersionUID means deserialization checks against this value instead of one
     * computed from the class shape.
     */
    private static final long serialVersionUID = 3698887949752093544L;

    // 已下载未安装:0，已安装:1，从未下载未安装:-1
    public static final int PLUGS_STATUS_DOWNLOADED_UNINSTALL = 0;
    /**
     * The status field starts at -1, so a new bean counts as never downloaded until setStatus is
     * called.
     */
    public static final int PLUGS_STATUS_INSTALLED = 1;
    public static final int PLUGS_STATUS_NERVER_DOWNLOAD_UNINSTALL = -1;

    // APP名称
    private String appName;
    // APP版本名称
    private String versionName;
    // APP包名
    private String packageName;
    // APP详细信息链接
    private String detailLink;
    // APP图标地址
    private String iconAddress;
    // 分类
    private int category;
    // APP版本号
    private int versionCode;
    // APK下载地址
    private String apkAddress;
    // 发布时间（秒）
    private long pubDate;
    // APP权重
    private int weight;
    // 下载状态
    private int status = -1;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public String getIconAddress() {
        return iconAddress;
    }

    public void setIconAddress(String iconAddress) {
        this.iconAddress = iconAddress;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getApkAddress() {
        return apkAddress;
    }

    public void setApkAddress(String apkAddress) {
        this.apkAddress = apkAddress;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * pubDate is in seconds, so it is multiplied by 1000 before being compared with the
     * millisecond cutoff of now minus 259,200,000 ms. A plugin published two days ago returns
     * true, and one published exactly three days ago returns false because the test is strict. The
     * two Date objects only feed the console output and don't change the result.
     */
    public boolean isNewPlugin() {
        long threeDaysAgoMillis = System.currentTimeMillis() - 1000L * 60 * 60 * 24
                * 3;
        Date curDate = new Date(threeDaysAgoMillis);
        System.out.println("curDate:" + curDate.toLocaleString());
        Date pubDate = new Date(this.pubDate * 1000L);
        System.out.println("pubDate:" + pubDate.toLocaleString());
        if (this.pubDate * 1000L > threeDaysAgoMillis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts in descending order of effective weight. For example, A has weight 3 and was published
     * yesterday, so it counts as 8, while B has weight 7 and is older, so it counts as 7.
     * A.compareTo(B) returns 7 - 8 = -1, so A sorts first. Equal effective weights return 0.
     */
    @Override
    public int compareTo(PluginBean another) {
        long threeDaysAgoMillis = System.currentTimeMillis() - 1000L * 60 * 60 * 24
                * 3;
        int iWeight = weight;
        int anotherWeight = another.weight;
        
        if (pubDate * 1000L > threeDaysAgoMillis){
            iWeight += 5;
        }
        if ( another.pubDate * 1000L > threeDaysAgoMillis){
            anotherWeight += 5;
        }
        
        // Subtracting this weight from the other one is what reverses the order, so the heavier
        // entry sorts first.
        return anotherWeight-iWeight;
    }

}
