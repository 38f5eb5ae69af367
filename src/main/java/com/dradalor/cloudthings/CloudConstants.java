/*
 * String constants for cloud HTTP calls: header names, form and query keys, OAuth and PKCE values,
 * endpoint paths, path segments and device-type names. The class holds no state and cannot be
 * instantiated. Members without a modifier are package-private, so only code in
 * com.dradalor.cloudthings can read them, while the public ones form the API for other packages.
 */
package com.dradalor.cloudthings;

public class CloudConstants {
  //
  // Header keys
  //
  public static final String HEADER_KEY_API_KEY = "x-api-key";	
  /**
   * Header names are case-insensitive in HTTP, so mixed casing here and the lowercase x-api-key
   * both work as sent.
   */
  static final String HEADER_KEY_DEVICETYPE = "X-DeviceType";
    public static final String KEY_AUTHORIZATION = "Authorization"; 

  static final String KEY_ACCEPT = "Accept";	
  static final String KEY_DEVICE_IDENTIFIER_KEY = "device_identifier";	
  static final String KEY_FRIENDLY_NAME = "friendly_name";	
  static final String KEY_ENCRYPTED_NONCE = "encrypted_nonce";	
  static final String KEY_XI_ERROR_JSON = "error";	
  static final String KEY_XI_HEROKU_CSR = "remote_signs_app_certificate_signing_request";	
  static final String KEY_REMOTE_ACCESS_CODE = "remote_access_code";	
  /**
   * KEY_CODE and KEY_CODE_QUERYPARAM hold the same "code" string but are separate constants, so
   * changing one leaves the other as it is.
   */
  public static final String KEY_CODE = "code";					
  public static final String KEY_GRANT_TYPE = "grant_type";			
  public static final String KEY_CLIENT_ID = "client_id";
  public static final String KEY_SCOPE = "scope";
  /**
   * Same value as the package-private KEY_REDIRECT_URI; the two must be kept in step by hand.
   */
  public static final String KEY_REDIRECT_URL = "redirect_uri";
  public static final String KEY_RESPONSE_TYPE = "response_type";	
  public static final String KEY_USERNAME = "username";
  public static final String KEY_PASSWORD = "password";

  /**
   * PKCE parameters: the verifier stays on the client, and the challenge is derived from it using
   * the method named by code_challenge_method.
   */
  public static final String KEY_CODE_VERIFIER = "code_verifier";
  public static final String KEY_CODE_CHALLENGE = "code_challenge";
  public static final String KEY_CODE_CHALLENGE_METHOD = "code_challenge_method";
  public static final String KEY_CODE_QUERYPARAM = "code";

  //
  // Key values
  //
  public static final String KEY_CLIENT_SECRET = "client_secret";
  public static final String KEY_CONTENT_TYPE = "Content-Type";					
  static final String KEY_LANGUAGE = "lang";	
  static final String KEY_REDIRECT_URI = "redirect_uri";	
  static final String KEY_ACCESS_TOKEN = "access_token";	
  static final String KEY_USAGE_DATA_OPTED_IN = "usage_data_opted_in";	
  static final String KEY_CONSENT_ITEMS = "consent_items";					
  static final String KEY_CONSENT_ITEM_NAME = "consent_item_name";			
  static final String KEY_CONSENT_GRANTED = "consent_granted";				

  public static final String KEY_REFRESH_TOKEN = "refresh_token";					
  static final String QUERY_KEY_MAC_ADDRESS = "mac_address";	
  static final String QUERY_PARAM_DEEP_LINK_REDIRECT = "redirect_to";	
  /**
   * S256 means the challenge is the base64url-encoded SHA-256 digest of the code verifier.
   */
  public static final String KEY_CODE_CHALLENGE_METHOD_SHA256 = "S256"; 

	
	
  /**
   * Holds no trailing space, so building an Authorization header value needs a separator, e.g.
   * "Bearer" + " " + token.
   */
  public static final String ACCESS_TOKEN_BEARER_PREFIX = "Bearer";
	
  public static final String VAL_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";	

  public static final String VAL_CONTENT_TYPE_APPLICATION_JSON = "application/json";	

  //
  // HTTP Scheme name
  //
  public static final String SCHEME_NAME = "https";					

  /**
   * The OAuth out-of-band redirect URI, under which the authorization code is shown to the user
   * instead of being sent to a redirect target.
   */
  static final String CALLBACK_URI = "urn:ietf:wg:oauth:2.0:oob";

  /**
   * Same value as MY_DRADALOR_GRANTTYPE_AUTHORIZATION_CODE.
   */
  static final String GRANT_TYPE = "authorization_code";

  //api paths
  public static final String PATH_AUTHORIZATION = "identity/connect/authorize";
  /**
   * These paths have no leading slash, unlike the METHOD_ paths; the login and profile base URLs
   * in BuildConfig end in a slash, so plain concatenation gives one separator.
   */
  public static final String PATH_LOGIN = "Identity/Connect/Token";
  public static final String PATH_GETPROFILE = "api/IdentityService/GetUserFullProfile";
  public static final String PATH_SEGMENT_AUTHORIZE = "authorize";													
  
  public static final String PATH_SEGMENT_SIGN_OUT = "sign_out";					
  public static final String PATH_SEGMENT_EDIT = "edit";
  
  static final String OTP_PREFIX = "OTP";		

  /**
   * Device-type names are case-sensitive as written; myRoom starts in lowercase, unlike the
   * others.
   */
  public static final String VAL_DEVICE_TYPE_CASETA = "Caseta";
  public static final String VAL_DEVICE_TYPE_QUANTUM = "Quantum";
  public static final String VAL_DEVICE_TYPE_MY_ROOM = "myRoom";
  public static final String VAL_DEVICE_TYPE_HWQS = "HomeworksQS";
  public static final String VAL_DEVICE_TYPE_RA2Select = "RA2Select";
  public static final String VAL_DEVICE_TYPE_CONNECT = "Connect";
  /**
   * The METHOD_ paths below write their version prefix in full rather than building on these, so
   * changing a prefix here does not change them.
   */
  private static final String API_V1_PATH = "/api/v1";
  private static final String API_V2_PATH = "/api/v2";
  static final String METHOD_OAUTH_TOKEN = "/oauth/token";
  static final String METHOD_REMOTEPAIRING_APPLICATION_USER = "/api/v1/remotepairing/application/user";
  /**
   * This path and METHOD_USERS_ME use version 2, while the other versioned paths use version 1.
   */
  static final String METHOD_APPLICATION_ASSOCIATION = "/api/v2/remotepairing/application/association";
  static final String METHOD_USERS_DEVICES = "/api/v1/users/devices";
  static final String METHOD_DEEP_LINK = "/api/v1/deeplink";
  static final String METHOD_CONSENTMANAGMENT = "/api/v1/consentmanagement";
  static final String METHOD_PROVISIONING_CLIENT = "/api/v1/provisioning/client";
  static final String METHOD_DEVICES_FRIENDLYNAME = "/api/v1/devices/friendlyname";
  static final String METHOD_INTEGRATIONAPPLICATIONS = "/api/v1/integrationapplications";
  static final String METHOD_INTEGRATIONS_USERREPORT = "/api/v1/integrationapplications/userreport";
  static final String METHOD_USERS_ME = "/api/v2/users/me";
  /**
   * These integration paths carry no API version prefix.
   */
  static final String METHOD_INTEGRATION_AUTHORIZATION_CODE_ACCESS = "/integration/authorization/code/access";
  static final String METHOD_INTEGRATION_AUTHORIZATION_CODE = "/integration/authorization/code";
  static final String METHOD_INTEGRATION_AUTHORIZATION_CODE_GENERATE = "/integration/authorization/code/generate";

  /**
   * Bare segments without slashes, meant to be added one at a time by a path builder.
   */
  static final String PATH_SEGMENT_SIGN_UP = "sign_up";
  static final String PATH_SEGMENT_SIGN_IN = "sign_in";
  static final String PATH_SEGMENT_OAUTH = "oauth";
  static final String PATH_SEGMENT_USERS = "users";
  public static final String INTEGRATION_NAME_ALEXA = "Alexa";
  public static final String INTEGRATION_NAME_GOOGLE = "Google";

  /**
   * Two scopes separated by a space, as OAuth expects in a single scope value.
   */
  public static final String MY_DRADALOR_SCOPE = "all_um_claims offline_access";
  /**
   * Same string as GRANT_TYPE, and the refresh value matches KEY_REFRESH_TOKEN; edits must keep
   * each pair equal.
   */
  public static final String MY_DRADALOR_GRANTTYPE_AUTHORIZATION_CODE = "authorization_code";
  public static final String MY_DRADALOR_GRANTTYPE_REFRESH = "refresh_token";
	
  /**
   * Private so the class is used only for its static constants.
   */
  private CloudConstants() {
	
  }
	
}
