package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: ConnectionRecordListener
 * Description: 连接历史记录项显示的UI更新接口
 */

public interface ConnectionRecordListener {

    /**
     * 记录更新后，修改连接记录项的引用组件及显示
     * @param ssid               Wifi名
     * @param bssid              MAC地址
     * @param frequencyBand      频段
     * @param channel            信道
     * @param capabilities       认证加密方式
     * @param start              开始连接时间
     * @param end                结束连接时间
     * @param duration           已持续连接
     * @param signalLevel        连接信号等级
     * @param isConnected        是否已连接上
     * @param ip                 ip地址
     * @param gateway            网关地址
     * @param dns                DNS地址
     * @param mask               子网掩码
     * @param vendor             设备厂商
     * @param mode               连接方式
     */
    void onConnectionRecordChanged(String ssid,
                               String bssid,
                               String frequencyBand,
                               String channel,
                               String capabilities,
                               String start,
                               String end,
                               String duration,
                               int signalLevel,
                               boolean isConnected,
                               String ip,
                               String gateway,
                               String dns,
                               String mask,
                               String vendor,
                               String mode);

}
