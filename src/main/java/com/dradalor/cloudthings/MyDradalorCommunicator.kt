/*
 * Sends three token and profile requests over HTTPS: it exchanges an authorization code plus PKCE
 * verifier for tokens, refreshes tokens with a refresh token, and fetches a user's full profile
 * with a bearer access token. Each method gets its own client from ConnectionClientFactory, sets
 * the endpoint URL and initialises the connection, sends one POST, then reads the response back
 * from that same client. The class keeps no state, so the methods can be called in any order. Only
 * a 200 or StatusCode.Ok response is parsed, and any other status becomes a
 * CommunicatorFailureException carrying the code.
 */
package com.dradalor.cloudthings

import com.dradalor.cloudthings.dataApi.models.CommunicatorFailureException
import com.dradalor.cloudthings.models.GetProfileResponse
import com.dradalor.cloudthings.models.LoginRequest
import com.dradalor.cloudthings.models.LoginResponse
import com.dradalor.cloudthings.models.RefreshRequest
import com.dradalor.networkclient.clients.ClientType
import com.dradalor.networkclient.clients.ConnectionClientFactory
import com.dradalor.networkclient.clients.connectionparams.ConnectionParams
import com.dradalor.networkclient.clients.constants.HttpMethod
import com.dradalor.networkclient.clients.constants.StatusCode
import com.dradalor.networkclient.clients.requestparams.HttpRequestParams
import com.dradalor.networkclient.clients.response.HttpResponse

class MyDradalorCommunicator {
    // login
    fun postChallengeLogin(code: String, codeVerifier: String): LoginResponse {
        // This is the same token endpoint that refreshAuthToken posts to, and the grant_type in
        // the body is what tells the two requests apart.
        val serviceUrl = "https://auth.example/" + "Identity/Connect/Token"
        val connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS)
        val connectionParams = ConnectionParams()
        connectionParams.setUrl(serviceUrl)
        // The URL is set on connectionParams before initConnection, and the connection is
        // initialised before sendRequest uses it.
        connectionClient.initConnection(connectionParams)

        val httpReqParams = HttpRequestParams()
        httpReqParams.setHttpMethod(HttpMethod.POST)

        // The verifier has to be the one of the PKCEHelper whose challenge was sent with the
        // authorization request that produced this code, otherwise the token endpoint rejects the
        // exchange.
        val loginRequest = LoginRequest(
            clientId = "CLIENT_ID_PLACEHOLDER",
            clientSecret = "CLIENT_SECRET_PLACEHOLDER",
            redirectUri = "https://redirect.example/integration/authorization/logo",
            code = code,
            codeVerifier = codeVerifier
        )


        // This second HttpRequestParams only gathers the form fields, and its query is copied into
        // httpReqParams, which is the object that is sent and that holds the method and headers.
        val params = HttpRequestParams()

        // form body of the token request
        params.addQueryInputs("grant_type", loginRequest.grantType)
        params.addQueryInputs("client_id", loginRequest.clientId)
        params.addQueryInputs("client_secret", loginRequest.clientSecret)
        params.addQueryInputs("scope", loginRequest.scope)
        params.addQueryInputs("redirect_uri", loginRequest.redirectUri)
        params.addQueryInputs("code", loginRequest.code)
        params.addQueryInputs("code_verifier", loginRequest.codeVerifier)

        // Every addQueryInputs call has to come before query is read here, or that field will not
        // be in the message.
        httpReqParams.setMessage(params.query)

        httpReqParams.addHeader("Content-Type", "application/x-www-form-urlencoded")
        connectionClient.sendRequest(httpReqParams)
        // The cast throws ClassCastException if the client returns a response that is not an
        // HttpResponse.
        val response = connectionClient.response as HttpResponse
        // This compares against the literal 200, so any other code, including other 2xx codes,
        // throws with that code and the body is never parsed.
        if (response.responseCode != 200) {
            throw CommunicatorFailureException(response.responseCode)
        }

        return LoginResponse.from(response)
    }

    // get profile
    fun getProfile(accessToken: String): GetProfileResponse {
        // This is a different host from the token endpoint, and the only credential sent is the
        // access token in the header.
        val serviceUrl = "https://sso.example/" + "api/IdentityService/GetUserFullProfile"
        val connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS)
        val connectionParams = ConnectionParams()
        connectionParams.setUrl(serviceUrl)
        connectionClient.initConnection(connectionParams)

        val params = HttpRequestParams()
        // No message is set, so this POST carries only the two headers.
        params.setHttpMethod(HttpMethod.POST)

        params.addHeader("Content-Type", "application/json")
        params.addHeader("Authorization", "Bearer " + accessToken)

        connectionClient.sendRequest(params)
        val response = connectionClient.getResponse() as HttpResponse
        if (response.responseCode != StatusCode.Ok.value) {
            throw CommunicatorFailureException(response.responseCode)
        }

        return GetProfileResponse.from(response)
    }


    // refresh auth token
    fun refreshAuthToken(refreshToken: String): LoginResponse {
        val serviceUrl = "https://auth.example/" + "Identity/Connect/Token"
        val connectionClient = ConnectionClientFactory.getClient(ClientType.HTTPS)
        val connectionParams = ConnectionParams()
        connectionParams.setUrl(serviceUrl)
        connectionClient.initConnection(connectionParams)

        // The roles are the reverse of postChallengeLogin: params is the request that gets sent,
        // and reqParams only builds the form string.
        val params = HttpRequestParams()
        params.setHttpMethod(HttpMethod.POST)

        // No code or verifier is needed, only the client credentials and the refresh token.
        val refreshRequest = RefreshRequest(
            clientId = "CLIENT_ID_PLACEHOLDER",
            clientSecret = "CLIENT_SECRET_PLACEHOLDER",
            refreshToken = refreshToken
        )

        val reqParams = HttpRequestParams()
        reqParams.addQueryInputs("grant_type", refreshRequest.grantType)
        reqParams.addQueryInputs("client_id", refreshRequest.clientId)
        reqParams.addQueryInputs("client_secret", refreshRequest.clientSecret)
        reqParams.addQueryInputs("refresh_token", refreshRequest.refreshToken)

        params.setMessage(reqParams.query)

        params.addHeader("Content-Type", "application/x-www-form-urlencoded")

        connectionClient.sendRequest(params)
        val response = connectionClient.getResponse() as HttpResponse
        if (response.responseCode != StatusCode.Ok.value) {
            throw CommunicatorFailureException(response.responseCode)
        }

        // This returns the same LoginResponse type as postChallengeLogin, so callers can handle
        // fresh and refreshed tokens the same way.
        return LoginResponse.from(response)
    }


}
