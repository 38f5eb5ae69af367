package com.dradalor.leaplib.leapenum;

/** Valid communique types for LEAP. */
public enum CommuniqueTypeEnum {
  /**
   * Request and response types come in pairs. Keep each name exactly as LEAP spells it.
   */
  CreateRequest,
  CreateResponse,
  DeleteRequest,
  DeleteResponse,
  ReadRequest,

  /** Read response, server pushes, and most of the communique types used are of this type. */
  ReadResponse,
  /**
   * Update and metadata types follow the same request/response pairing.
   */
  UpdateRequest,
  UpdateResponse,
  MetadataRequest,
  MetadataResponse,

  /** Exception response. */
  ExceptionResponse,

  /** Subscribe and unsubscribe requests. */
  SubscribeRequest,

  /** Subscribe and unsubscribe response. */
  SubscribeResponse,
}
