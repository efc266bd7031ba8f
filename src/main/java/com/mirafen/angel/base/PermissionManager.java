/*
 * Maps permission groups to Android permission names, finds which of them the app has not been
 * granted, and asks the system only for those, always with request code 1. The activity's result
 * callback is passed back into onRequestPermissionsResult with the same group, which resolves the
 * group again and counts how many of the returned permissions in it were granted. One eagerly
 * created instance is shared through getInstance, and the group arrays are its own fields.
 */
package com.mirafen.angel.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断权限管理类
 * API 23时，需要运行时权限
 */
public class PermissionManager {

    // 权限组的类型
    public enum PermissionType {PERMISSION_TYPE_BASE, PERMISSION_TYPE_LOCATION, PERMISSION_TYPE_CAMERA, PERMISSION_TYPE_CALL_PHONE
        , PERMISSION_TYPE_RECORD_AUDIO, PERMISSION_TYPE_READ_WRITE_STORAGE, PERMISSION_TYPE_ALL}

    // 联系人、获取手机信息权限
    private final String[] basicPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE};
    // 定位权限
    private final String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    // 相机权限
    private final String[] cameraPermissions = {Manifest.permission.CAMERA};
    // 打电话权限
    private final String[] callPhonePermissions = {Manifest.permission.CALL_PHONE};
    // 读写外部存储空间权限
    private final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 录音权限
    private final String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};
    // 单例类
    private static PermissionManager instance = new PermissionManager();

    /**
     * Starts from the basic group, so a type that matches no branch, including null, resolves to
     * the contacts and phone-state permissions. The array returned is the field itself, not a
     * copy.
     */
    private String[] resolvePermissions(PermissionType type) {
        // 默认是基本权限
        String[] permissions = getBasicPermissions();
        if (type == PermissionType.PERMISSION_TYPE_BASE) {
            permissions = getBasicPermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_LOCATION) {
            permissions = getLocationPermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_CAMERA) {
            permissions = getCameraPermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_CALL_PHONE) {
            permissions = getCallPhonePermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_READ_WRITE_STORAGE) {
            permissions = getStoragePermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_RECORD_AUDIO) {
            permissions = getAudioPermissions();
        } else if (type == PermissionType.PERMISSION_TYPE_ALL) {
            permissions = getAllPermissions();
        }
        return permissions;
    }
    /**
     * Concatenates the groups in the given order without removing duplicates: {BASE, ALL} gives 3
     * + 10 = 13 entries, with the three basic ones twice. An empty array gives an empty result.
     */
    private String[] resolvePermissions(PermissionType[] types) {
        List<String> perList = new ArrayList<String>();
        for (int i = 0; i < types.length; i++) {
            String[] pers = resolvePermissions(types[i]);
            for (int j = 0; j < pers.length; j++) {
                perList.add(pers[j]);
            }
        }
        return perList.toArray(new String[0]);
    }

    private PermissionManager() {
    }

    private String[] getBasicPermissions() {
        return basicPermissions;
    }
    private String[] getCallPhonePermissions() {
        return callPhonePermissions;
    }

    private String[] getCameraPermissions() {
        return cameraPermissions;
    }
    /**
     * Returns the instance built when the class loads; the constructor is private, so no other
     * instance can exist.
     */
    public static PermissionManager getInstance() {
        return instance;
    }
    private String[] getLocationPermissions() {
        return locationPermissions;
    }
    private String[] getStoragePermissions() {
        return storagePermissions;
    }
    private String[] getAudioPermissions() {
        return audioPermissions;
    }
    /**
     * Checks each permission in turn and keeps the ones not granted, in input order; an empty
     * input gives an empty list.
     */
    public List<String> filterDenied(Activity activity, String[] permissions) {
        List<String> filterPermissions = new ArrayList<String>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                filterPermissions.add(per);
            }
        }
        return filterPermissions;
    }

    /**
     * Joins all six groups in a fixed order (basic, location, camera, call phone, storage, audio),
     * 10 entries in all; PERMISSION_TYPE_ALL resolves to this.
     */
    public String[] getAllPermissions() {
        List<String> perList = new ArrayList<String>();
        for (int i = 0; i < basicPermissions.length; i++) {
            perList.add(basicPermissions[i]);
        }
        for (int i = 0; i < locationPermissions.length; i++) {
            perList.add(locationPermissions[i]);
        }
        for (int i = 0; i < cameraPermissions.length; i++) {
            perList.add(cameraPermissions[i]);
        }
        for (int i = 0; i < callPhonePermissions.length; i++) {
            perList.add(callPhonePermissions[i]);
        }
        for (int i = 0; i < storagePermissions.length; i++) {
            perList.add(storagePermissions[i]);
        }
        for (int i = 0; i < audioPermissions.length; i++) {
            perList.add(audioPermissions[i]);
        }
        return perList.toArray(new String[0]);
    }

    /**
     * Pass the same type used for requestPermissions, so the expected list matches what was asked.
     */
    public void onRequestPermissionsResult(PermissionType type, int requestCode, String[] permission,
                                           int[] grantResults) {
        checkPermissionResults(resolvePermissions(type), requestCode, permission, grantResults);
    }

    public void onRequestPermissionsResult(PermissionType[] types, int requestCode, String[] permission,
                                           int[] grantResults) {
        checkPermissionResults(resolvePermissions(types), requestCode, permission, grantResults);
    }

    /**
     * permission and grantResults come from the system and pair up by index, while permissions is
     * the expected group. Each returned permission found in the group adds one to count if
     * granted; for example, asking for location and getting coarse granted, fine denied gives
     * count 1.
     */
    public void checkPermissionResults(String[] permissions,
                                       int requestCode,
                                       String[] permission,
                                       int[] grantResults) {
        int count = 0;

        // Only code 1, the code requestMissingPermissions uses, is checked; other codes are
        // ignored.
        switch (requestCode){
            case 1:
                // 筛选已获得的权限
                for (int i = 0; i < permission.length; i++) {
                    for (int j = 0; j < permissions.length; j++) {
                        if (permissions[j].equals(permission[i])) {
                            // 授权成功
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                count++;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 动态请求权限
     *
     * @param type 权限类型
     * @param act  发起申请的Activity
     */
    public void requestPermissions(PermissionType type, Activity act) {
        requestMissingPermissions(resolvePermissions(type), act);
    }

    public void requestPermissions(PermissionType[] types, Activity act) {
        requestMissingPermissions(resolvePermissions(types), act);
    }

    /**
     * 依据所获得的权限情况进行动态权限申请
     *
     * @param permissions 要申请的权限
     * @param act         发起申请的Activity
     */
    public void requestMissingPermissions(String[] permissions, Activity act) {
        List<String> missPermissions = filterDenied(act, permissions);
        // When every permission is already granted no request is made, so the system sends no
        // result callback.
        if (missPermissions != null && missPermissions.size() > 0) {
            // Requested again after an earlier denial too: the system's dialog is the only way
            // left to grant them.
            ActivityCompat.requestPermissions(act, missPermissions.toArray(new String[0]), 1);
        }
    }
}
