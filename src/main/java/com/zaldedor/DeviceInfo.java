package com.zaldedor;

/**
 * Device information. MonitorCanvas creates one at construction and keeps nothing of it.
 */
public final class DeviceInfo {

}
