/*
 * Extends LeapHrefModel with a session status, read from the Status key into SessionStatusEnum.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.SessionStatusEnum;

public class LeapSessionModel extends LeapHrefModel{
	@JsonProperty("Status")
	private SessionStatusEnum status;

	public SessionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(SessionStatusEnum status) {
		this.status = status;
	}
}
