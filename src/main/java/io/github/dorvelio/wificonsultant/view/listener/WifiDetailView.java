package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: WifiDetailView
 * Description: 扫描到的单个Wifi详情的UI更新接口
 */

public interface WifiDetailView {

    /**
     * @param ssid         Wifi名
     * @param bssid        MAC地址
     * @param vendor       设备厂商
     * @param capabilities 认证加密方式
     * @param level        信号强度
     * @param frequency    频率
     * @param channel      信道
     * @param vendorIcon   厂商图标
     * @param is5G         是否是5G频段
     * @param hasWps       是否支持WPS
     */
    void showWifiDetail(String ssid,
                        String bssid,
                        String vendor,
                        String capabilities,
                        String level,
                        String frequency,
                        String channel,
                        int vendorIcon,
                        boolean is5G,
                        boolean hasWps);
}
