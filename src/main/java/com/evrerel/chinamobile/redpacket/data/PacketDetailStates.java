package com.evrerel.chinamobile.redpacket.data;

/**
 * States for the detail screen, split by sender, chat kind and whether all shares are taken.
 */
public enum PacketDetailStates {
    ME_GROUP_GRABBING,       //自己发的群红包,没抢完
    ME_GROUP_FINISH,         //自己发的群红包,抢完了
    ME_SINGLE_GRABBING,      //自己发送的单聊红包
    ME_SINGLE_FINISH,        //自己发送的单聊红包,抢完了
    OTHER_GROUP_GRABBING,   //别人发的群红包,没抢完
    OTHER_GROUP_FINISH,     //别人发的群红包,已经抢完了
    OTHER_SINGLE_GRABBING,  //别人发的单聊红包
}
