package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: WifiSummaryListener
 * Description: 关于Wifi摘要信息的UI更新接口
 */

public interface WifiSummaryListener {

    /**
     * 结果更新后，修改Wifi摘要信息的引用组件
     * @param ssid              Wifi名称
     * @param linkSpeed         Wifi速率
     * @param vendor            厂商信息
     * @param frequency         频率
     * @param channel           信道
     * @param headerId          头部图标
     * @param is5G              是否是5G频段
     */
    void onWifiSummaryChanged(String ssid,
                       String linkSpeed,
                       String vendor,
                       String frequency,
                       String channel,
                       int headerId,
                       boolean is5G);

}
