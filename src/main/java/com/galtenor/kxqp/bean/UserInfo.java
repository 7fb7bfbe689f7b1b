package com.galtenor.kxqp.bean;

import java.util.Set;

/**
 * 用户信息
 * 保存当前用户相关信息
 */
public class UserInfo {

    /** Google 邮箱 */
    private String gmail;

    /** 显示名称 */
    private String displayName;

    /** 账号 Token */
    private String token;

    /** 用户 ID */
    private String userId;

    /** VIP 过期时间 */
    private long expireTime;

    /** VIP 类型 */
    private int vipType;

    /** VIP 状态 */
    private int vipStatus;

    /** 本地 VIP 状态 */
    private int localVipStatus;

    /** Google Play VIP 状态 */
    private int gpVipStatus;

    /** Google 订阅类型 */
    private int googleVipType;

    /** 用户是否登录账号 */
    private boolean zmLoginStatus;

    /** 是否拥有过 VIP */
    private boolean signOnceVip;

    /** 已提交的订单 ID */
    private Set<String> postedOrderIds;

    // ==================== Native 方法 ====================

    public native String a();
    /**
     * Every accessor is native; Java code in this class never reads or writes the fields. Many
     * names are overloads told apart only by parameter type, such as a(String), a(boolean),
     * a(Set), a(long) and a(int), so passing null needs a cast, as in (String) null.
     */
    public native void a(String gmail);
    public native boolean b();
    public native void a(boolean signOnceVip);
    public native String c();
    public native void c(String account);
    public native String d();
    public native void d(String value);
    public native void b(String displayName);
    public native String f();
    public native Set<String> e();
    public native void a(Set<String> ids);
    public native long g();
    public native void a(long time);
    public native int h();
    public native void b(int gpVipStatus);
    public native int i();
    public native void c(int localVipStatus);
    public native int j();
    public native void d(int type);
    public native int k();
    public native void a(int vipStatus);
    public native int l();
    public native boolean m();
    public native void b(boolean zmLoginStatus);
    public native boolean n();
    public native void e(int type);
}
