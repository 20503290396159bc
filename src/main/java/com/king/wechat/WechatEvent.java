/*
 * An event for the engine that polls WechatLib: its kind and its data.
 */
package com.king.wechat;

import com.king.jnihelpers.UsedByNativeCode;
import com.king.wechat.eventdata.PostMessageEventData;
import com.king.wechat.eventdata.RegisterEventData;

@UsedByNativeCode
public class WechatEvent
{
	/**
	 * The two kinds an event can carry. Because the only way to build one is through the two
	 * create overloads, TYPE_REGISTER always comes with a RegisterEventData and TYPE_POST_MESSAGE
	 * with a PostMessageEventData, so a poller can cast data by looking at type.
	 */
	public static final int TYPE_REGISTER = 0;
	public static final int TYPE_POST_MESSAGE = 1;

	public final int type;
	public final Object data;

	private WechatEvent(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public static WechatEvent create(RegisterEventData data)
	{
		return new WechatEvent(TYPE_REGISTER, data);
	}

	public static WechatEvent create(PostMessageEventData data)
	{
		return new WechatEvent(TYPE_POST_MESSAGE, data);
	}
}
