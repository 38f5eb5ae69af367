/*
 * Wraps one shade action read from the Action key into ShadeActionTypeEnum. The field and
 * accessors say actionType, but the JSON key stays Action.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.ShadeActionTypeEnum;

public class LeapShadeLimitParameter
{
	@JsonProperty("Action")
	private ShadeActionTypeEnum 	actionType;

	public ShadeActionTypeEnum getActionType()
	{
		return actionType;
	}

	public void setActionType(ShadeActionTypeEnum type)
	{
		this.actionType = type;
	}
}
