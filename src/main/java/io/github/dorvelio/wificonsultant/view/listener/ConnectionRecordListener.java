package io.github.dorvelio.wificonsultant.view.listener;

/**
 * Classname: ConnectionRecordListener
 * Description: 连接历史记录项显示的UI更新接口
 */

public interface ConnectionRecordListener {

    /**
     * 记录更新后，修改连接记录项的引用组件及显示
     * @param ssid               Wifi名
     * @param vendor             路由器厂商
     * @param mac                路由器MAC地址
     * @param ip                 本机ip地址
     * @param rssi               信号强度
     * @param speed              连接速率
     * @param freq               频率
     * @param channel            信道
     * @param vendorIconResId    厂商图标
     * @param is5G               是否是5G频段
     * @param dhcpServerIp       DHCP服务器地址
     * @param dhcpGateway        网关地址
     * @param dhcpNetmask        子网掩码
     * @param dhcpDns1           DNS1地址
     * @param dhcpDns2           DNS2地址
     * @param dhcpLease          租约时长
     */
    void onConnectionRecordChanged(String ssid,
                               String vendor,
                               String mac,
                               String ip,
                               String rssi,
                               String speed,
                               String freq,
                               String channel,
                               int vendorIconResId,
                               boolean is5G,
                               String dhcpServerIp,
                               String dhcpGateway,
                               String dhcpNetmask,
                               String dhcpDns1,
                               String dhcpDns2,
                               String dhcpLease);

}
