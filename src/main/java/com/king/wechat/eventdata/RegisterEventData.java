/*
 * Data of a registration event: whether WechatLib registered with WeChat.
 */
package com.king.wechat.eventdata;

public class RegisterEventData
{
	public boolean initialized;
}
