/*
 * Refreshes the inbox of each configured mail account, one account after another; a null account
 * list does nothing.
 */
package com.evrerel.chinamobile.taskflow.util;

import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.handler.ReceiveHandler;

/**
 * 邮件转任务：任务所关联的邮件本地没有时，先收取各帐号的新邮件
 */
public class MailToTaskUtil {

	/** 同步收取所有帐号收件箱的新邮件 */
	public static void refreshMail() {
		MailConfigDO[] configs = MailConfigDO.getAllInstance();
		if (configs == null) {
			return;
		}
		for (MailConfigDO config : configs) {
			ReceiveHandler.getInstance(config.getUuid(), null).doRefresh(config, false, config.getInboxIndex());
		}
	}
}
