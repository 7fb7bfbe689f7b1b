/*
 * Holds a device key with the package and activity of its permission settings screen. All three
 * start as empty strings, and the key has a setter but no getter.
 */
package app.manager;

/**
 * 权限设置界面的包名与Activity信息
 */

public class LauncherPermissionInfo {

    String key;
    String pkgName;
    String activity;

    public LauncherPermissionInfo() {
        key = "";
        pkgName = "";
        activity = "";
    }


    public String getActivity() {
        return activity;
    }

    public String getPkgName() {
        return pkgName;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }


    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

}
