/*
 * Data of a posted message's event: its status, 0 when sent, otherwise the failure.
 */
package com.king.wechat.eventdata;

public class PostMessageEventData
{
	public int status;
}
