package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: DeviceStatusListener
 * Description: 设备名称和设备状态变更的UI更新接口
 */

public interface DeviceStatusListener {

    /**
     * 状态更新后，修改设备名称和设备状态的引用组件及显示
     * @param deviceName 设备名称
     * @param ipAddress  IP地址
     * @param macAddress Mac地址
     * @param vendor     设备厂商
     * @param model      设备型号
     * @param hasDNS     是否有DNS服务器
     * @param isGateway  是否是网关
     * @param isOnline   是否在线
     * @param isWired    是否是以太网连接
     * @param isWireless 是否是无线网络连接
     * @param hasInternet 是否可以访问外网
     * @param hasLAN     是否在局域网内
     */
    void onDeviceStatusChanged(String deviceName,
                               String ipAddress,
                               String macAddress,
                               String vendor,
                               String model,
                               boolean hasDNS,
                               boolean isGateway,
                               boolean isOnline,
                               boolean isWired,
                               boolean isWireless,
                               boolean hasInternet,
                               boolean hasLAN);

}
