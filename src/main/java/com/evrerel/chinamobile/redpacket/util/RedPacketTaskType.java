package com.evrerel.chinamobile.redpacket.util;

public enum RedPacketTaskType {
    get_account,      // 获取绑定的账号
    bind_account,   // 绑定
    delete_account,    // 删除
    change_account,    // 更新
    send_redpacket, // 发红包
    send_ecircle_redpacket, // ecircle 发红包
    grab_redpacket,   // 抢红包
    open_redpacket, // 开红包
    seperate_redpacket,
    send_to_me, // 收到的红包
    send_by_me, // 发出的红包
    get_detail, // 获取详情
    get_timestamp, // 获取timestamp
    get_wallet_money, // 获取余额
    get_pay_token, // 获取支付token
    check_new_pack, // 查看是否有新红包
    get_group_num, // 获取群的人数
}
