package com.dradalor.logginglib;

public final class R {

	private R() {
	}
}
