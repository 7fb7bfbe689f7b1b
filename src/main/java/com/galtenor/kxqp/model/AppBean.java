/*
 * Value object pairing a uid with a package name. Equality and hashing both use these two fields,
 * so the bean can serve as a hash key or a set element.
 */
package com.galtenor.kxqp.model;

public class AppBean {
    private final int uid;

    private final String packageName;

    public AppBean(int uid, String packageName) {
        this.uid = uid;
        this.packageName = packageName;
    }

    public int getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AppBean appBean = (AppBean) obj;
        if (uid != appBean.uid) return false;
        return packageName.equals(appBean.packageName);
    }

    @Override
    public int hashCode() {
        // Starts from 15 and folds in each field with the usual 31 multiplier, and a null package
        // name counts as 0. Beans that are equal always get equal hashes because equals compares
        // the same two fields.
        int result = 15;
        result = 31 * result + uid;
        result = 31 * result + (packageName == null ? 0 : packageName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AppBean{" +
                "uid=" + uid +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
