/*
 * Six constants, whose names and ordinals follow the order declared here.
 */
package cn.com.allevel.vms.common.bean;

/**
 * @Description:回传策略枚举
 */

public enum UploadDataType {
    TIME, DISTANCE, ALARM, POSITION, PLATFORMALARM, GOVERNMENTALARM;
}
