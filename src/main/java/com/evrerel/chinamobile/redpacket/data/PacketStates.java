package com.evrerel.chinamobile.redpacket.data;

/**
 * Grab states. The last three apply when the current user is the group owner.
 */
public enum PacketStates {
    GROUP_RANDOM_GRABING,   //群随机红包,没抢完
    GROUP_NORMAL_GRABING,   //群普通红包,没抢完
    GROUP_FINISH,           //群红包,已经抢完了
    GROUP_TIME_OUT,         //群红包,过期了
    SINGLE_GRABING,         //单聊红包
    SINGLE_TIME_OUT,        //单聊红包过期
    IS_LEADER_RANDOM,       //是群主,随机红包
    IS_LEADER_NORMAL,       //是群主,普通红包
    IS_LEADER_SINGLE,        //是群主,单聊红包
}
