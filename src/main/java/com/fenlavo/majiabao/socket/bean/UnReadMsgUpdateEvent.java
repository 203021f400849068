package com.fenlavo.majiabao.socket.bean;

/** EventBus event: the unread message count should be refreshed. */
public class UnReadMsgUpdateEvent {
}
