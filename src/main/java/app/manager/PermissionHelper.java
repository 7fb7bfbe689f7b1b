/*
 * Singleton that groups Android runtime permissions into fixed arrays and reports which of them
 * the app lacks. getDeniedPermissions runs any given group through isPermissionGranted, which asks
 * ContextCompat.checkSelfPermission, and collects the ungranted ones in their original order;
 * getMissingPermissions applies that to basicPermissions. permissionNames pairs permissions with
 * name keys so several related permissions can share one key. Nothing is requested here; only the
 * current grant state is read.
 */
package app.manager;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {

    private static PermissionHelper instance;
    private static String[] noPermissions = new String[0];

    //读写文件、定位
    public static final String[] storageAndLocation = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    //读写文件、定位、获取手机状态
    public static final String[] basicPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Storage alone, the first entry of basicPermissions.
     */
    public static final String[] storageOnly = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //拍照、收音
    public static final String[] cameraAndAudio = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    //读写文件、定位、拨打电话、日历、相机、体感传感器、联系人、语音
    public static final String[] allPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    //读写文件、定位、日历、相机、体感传感器、联系人、语音、获取手机状态
    public static final String[] mediaPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    //读写文件、定位、获取手机状态、日历、相机、体感传感器、联系人、语音、获取手机状态
    public static final String[] phoneMediaPermissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.CAMERA,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    public static final String[] xiaomiBrands = new String[] {
        "xiaomi"
    };
    public static final String[] sensorPermissions = new String[]{
            Manifest.permission.BODY_SENSORS
    };

    /**
     * Each row is a {permission, name key} pair; several permissions share a key, e.g. all five
     * SMS, MMS and WAP push permissions map to the messages key and both call-log permissions to
     * the call-log key, so one key can stand for several permissions.
     */
    public static final String[][] permissionNames = {
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, "permission_name_folder"},
            {Manifest.permission.ACCESS_FINE_LOCATION, "permission_name_location"},
            {Manifest.permission.READ_CALENDAR, "permission_name_calendar"},
            {Manifest.permission.CAMERA, "permission_name_camera"},
            {Manifest.permission.BODY_SENSORS, "permission_name_sensor"},
            {Manifest.permission.READ_CONTACTS, "permission_name_contacts"},
            {Manifest.permission.RECORD_AUDIO, "permission_name_recorder"},
            //短信
            {Manifest.permission.RECEIVE_SMS, "permission_name_messages"},
            {Manifest.permission.SEND_SMS, "permission_name_messages"},
            {Manifest.permission.READ_SMS, "permission_name_messages"},
            {Manifest.permission.RECEIVE_MMS, "permission_name_messages"},
            {Manifest.permission.RECEIVE_WAP_PUSH, "permission_name_messages"},
            //通话
            {Manifest.permission.PROCESS_OUTGOING_CALLS, "permission_name_phone"},
            {Manifest.permission.READ_PHONE_STATE, "permission_name_phone"},
            {Manifest.permission.READ_CALL_LOG, "permission_name_calllog"},
            {Manifest.permission.WRITE_CALL_LOG, "permission_name_calllog"},

    };

    /**
     * The permissions that permissionNames maps to the messages, phone and call-log keys, in the
     * same order; they are also the last nine entries of allPermissions.
     */
    private static final String[] smsPhonePermissions = new String[] {
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    private static final String[] clashPackages = new String[] {
            "com.supercell.clashofclans"
    };

    /**
     * The location and phone-state pair, a subset of basicPermissions.
     */
    public static final String[] locationPhone = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    private boolean requested = false;
    private Dialog dialog = null;
    private boolean checked = false;

    /**
     * Private so the single instance comes only from getInstance.
     */
    private PermissionHelper() {

    }

    /**
     * Created lazily on the first call and kept in a static field, so every caller shares one
     * instance and its fields.
     */
    public static PermissionHelper getInstance() {
        if(instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 返回没有的权限
     */
    public String[] getMissingPermissions(Context context) {
        // Checks the three permissions in basicPermissions; e.g. with only storage granted the
        // result is {ACCESS_FINE_LOCATION, READ_PHONE_STATE}.
        return getDeniedPermissions(context, basicPermissions);
    }

    /**
     * 获取没有权限的权限列表
     *
     * @param targetPermissions   需要检查的权限列表
     */
    public String[] getDeniedPermissions(Context context, String... targetPermissions) {
        // Keeps the input order and returns an empty array, not null, when all are granted or none
        // are passed; a permission listed twice, as READ_PHONE_STATE is in phoneMediaPermissions,
        // is checked twice and reported twice if denied.
        ArrayList<String> missingList = new ArrayList<>();
        for (String targetPermission : targetPermissions) {//没有权限的时候，就加入到缺失权限列表
            if (!isPermissionGranted(context, targetPermission)) {
                missingList.add(targetPermission);
            }
        }
        // Copies into an exact-size array, so an empty list gives a zero-length array.
        String[] missingPermissions = new String[missingList.size()];
        for (int i = 0; i < missingList.size(); i++) {
            missingPermissions[i] = missingList.get(i);
        }
        return missingPermissions;
    }

    /**
     * 判断权限是否被允许
     *
     * @param targetPermission 需要检查的权限
     */
    public boolean isPermissionGranted(Context context, String targetPermission) {
        // Compares with PERMISSION_GRANTED, so any other result, including PERMISSION_DENIED,
        // counts as missing.
        return ContextCompat.checkSelfPermission(context, targetPermission)
                == PackageManager.PERMISSION_GRANTED;
    }

}
