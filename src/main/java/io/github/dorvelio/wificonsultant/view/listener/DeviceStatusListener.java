package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: DeviceStatusListener
 * Description: 设备名称和设备状态变更的UI更新接口
 */

public interface DeviceStatusListener {

    /**
     * 状态更新后，修改设备名称和设备状态的引用组件及显示
     * @param brand                设备品牌
     * @param model                设备型号
     * @param androidVer           Android版本
     * @param netVendor            网卡厂商
     * @param addressMac           网卡MAC地址
     * @param isSupport5G          是否支持5G频段
     * @param isSupportP2P         是否支持P2P
     * @param isSupportTDLS        是否支持TDLS
     * @param isSupportRTT         是否支持RTT
     * @param isSupportAlwaysScan  是否支持始终扫描
     * @param isSupportNetOffload  是否支持网络卸载
     * @param isSupportPowerReport 是否支持功耗报告
     */
    void onDeviceStatusChanged(String brand,
                               String model,
                               String androidVer,
                               String netVendor,
                               String addressMac,
                               boolean isSupport5G,
                               boolean isSupportP2P,
                               boolean isSupportTDLS,
                               boolean isSupportRTT,
                               boolean isSupportAlwaysScan,
                               boolean isSupportNetOffload,
                               boolean isSupportPowerReport);

}
