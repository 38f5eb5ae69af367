package com.dradalor.cloudthings.dataApi.models

import java.io.IOException

// communication failure
class CommunicatorFailureException(val responseCode: Int): IOException() {
}
