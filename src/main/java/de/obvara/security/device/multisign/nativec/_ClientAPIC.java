package de.obvara.security.device.multisign.nativec;

/**
 * Status codes returned across the native client boundary; plain values below 0x01000000 are
 * client errors, secpdf codes start at SSS_SECPDF_BASE_ERROR and network codes at
 * SSS_CURL_BASE_ERROR, so the ranges must not overlap.
 */
public interface _ClientAPIC {
  // Status codes
  int SSS_OK = 0;
  int SSS_ERROR_SERVICE_NOT_AVAILABLE = 1;
  int SSS_ERROR_NETWORK = 2;
  int SSS_ERROR_NO_SESSION = 3;
  int SSS_ERROR_INVALID_LOGIN = 4;
  int SSS_ERROR_BUFFER_TOO_SHORT = 5;
  int SSS_ERROR_INVALID_INPUT = 6;
  int SSS_ERROR_INTERNAL_ERROR = 7;
  int SSS_ERROR_UNKNOWN = 8;
  int SSS_ERROR_INVALID_HANDLE = 9;
  int SSS_ERROR_SERVER_RESPONSE = 10;
  int SSS_ERROR_UNSUPPORTED_PDF_HASH_ALGO = 11;
  int SSS_ERROR_GET_PDF_HASH = 12;
  int SSS_ERROR_SIGN_PDF = 13;
  int SSS_ERROR_UNALLOWED_NULL_PARAMETER = 14;
  int SSS_ERROR_NOT_IMPLEMENTED = 15;
  int SSS_ERROR_NO_SIGNATURE = 16;
  int SSS_ERROR_NO_FITTING_CERT = 17;
  int SSS_ERROR_INVALID_CERT = 18;
  int SSS_ERROR_PKCS7_DECODE = 19;
  int SSS_ERROR_NO_SIGNER_INFOS = 20;
  int SSS_ERROR_NO_DIGEST_ATTR = 21;
  /**
   * The numbering jumps from 21 to 28 here; 22 to 27 are not defined, so a lookup by value must
   * tolerate gaps.
   */
  int SSS_ERROR_SERVER_NOT_AVAILABLE = 28;

  // Base for secpdf status codes
  int SSS_SECPDF_BASE_ERROR = 0x01000000;

  // Network status codes (subset of libcurl status codes)
  int SSS_CURL_BASE_ERROR = 0x10000000;

  /**
   * Each network code is the base plus the libcurl number, e.g. 0x10000000 + 7 = 0x10000007 for a
   * failed connect; subtracting SSS_CURL_BASE_ERROR gives back the libcurl value.
   */
  int CURLE_UNSUPPORTED_PROTOCOL = (SSS_CURL_BASE_ERROR + 1);
  int CURLE_FAILED_INIT = (SSS_CURL_BASE_ERROR + 2);
  int CURLE_URL_MALFORMAT = (SSS_CURL_BASE_ERROR + 3);
  /**
   * Obsolete entries are kept so every libcurl number from 1 to 83 still maps to the same offset.
   */
  int CURLE_OBSOLETE4 = (SSS_CURL_BASE_ERROR + 4);
  /* 5 */
  int CURLE_COULDNT_RESOLVE_PROXY = (SSS_CURL_BASE_ERROR + 5);
  /* 6 */
  int CURLE_COULDNT_RESOLVE_HOST = (SSS_CURL_BASE_ERROR + 6);
  /* 7 */
  int CURLE_COULDNT_CONNECT = (SSS_CURL_BASE_ERROR + 7);
  /* 8 */
  int CURLE_FTP_WEIRD_SERVER_REPLY = (SSS_CURL_BASE_ERROR + 8);
  /*
   * 9 a service     was denied by the server
   * due to lack of access - when login fails
   * this is not returned.
   */
  int CURLE_REMOTE_ACCESS_DENIED = (SSS_CURL_BASE_ERROR + 9);
  /* 10 - obsolete */
  int CURLE_OBSOLETE10 = (SSS_CURL_BASE_ERROR + 10);
  // 11
  int CURLE_FTP_WEIRD_PASS_REPLY = (SSS_CURL_BASE_ERROR + 11);
  // 12 - obsolete
  int CURLE_OBSOLETE12 = (SSS_CURL_BASE_ERROR + 12);
  // 13 - unable to get the PASV reply
  int CURLE_FTP_WEIRD_PASV_REPLY = (SSS_CURL_BASE_ERROR + 13);
  /* 14 - PASV reply has wrong format */
  int CURLE_FTP_WEIRD_227_FORMAT = (SSS_CURL_BASE_ERROR + 14);
  /* 15 - FTP can't get host */
  int CURLE_FTP_CANT_GET_HOST = (SSS_CURL_BASE_ERROR + 15);
  // 16 - obsolete
  int CURLE_OBSOLETE16 = (SSS_CURL_BASE_ERROR + 16);
  /* 17 - FTP couldn't set binary mode */
  int CURLE_FTP_COULDNT_SET_TYPE = (SSS_CURL_BASE_ERROR + 17);
  /* 18 - transferred a partial file */
  int CURLE_PARTIAL_FILE = (SSS_CURL_BASE_ERROR + 18);
  /* 19 - RETR command transfer problem */
  int CURLE_FTP_COULDNT_RETR_FILE = (SSS_CURL_BASE_ERROR + 19);
  /* 20 - obsolete */
  int CURLE_OBSOLETE20 = (SSS_CURL_BASE_ERROR + 20);
  /* 21 - quote command failure */
  int CURLE_QUOTE_ERROR = (SSS_CURL_BASE_ERROR + 21);
  /* 22 - HTTP returned an error code >= 400 */
  int CURLE_HTTP_RETURNED_ERROR = (SSS_CURL_BASE_ERROR + 22);
  /* 23 - Write error. Filesystem full? */
  int CURLE_WRITE_ERROR = (SSS_CURL_BASE_ERROR + 23);
  /* 24 - obsolete */
  int CURLE_OBSOLETE24 = (SSS_CURL_BASE_ERROR + 24);
  /* 25 - Failed uploading a file */
  int CURLE_UPLOAD_FAILED = (SSS_CURL_BASE_ERROR + 25);
  /* 26 - Failed to open/read local dataset */
  int CURLE_READ_ERROR = (SSS_CURL_BASE_ERROR + 26);
  /* 27 - Out of memory */
  int CURLE_OUT_OF_MEMORY = (SSS_CURL_BASE_ERROR + 27);
  /*
   * 28 - the operation timed out
   */
  int CURLE_OPERATION_TIMEDOUT = (SSS_CURL_BASE_ERROR + 28);
  /* 29 - obsolete */
  int CURLE_OBSOLETE29 = (SSS_CURL_BASE_ERROR + 29);
  /* 30 - FTP PORT operation failed */
  int CURLE_FTP_PORT_FAILED = (SSS_CURL_BASE_ERROR + 30);
  /* 31 - FTP couldn't use REST */
  int CURLE_FTP_COULDNT_USE_REST = (SSS_CURL_BASE_ERROR + 31);
  /* 32 - obsolete */
  int CURLE_OBSOLETE32 = (SSS_CURL_BASE_ERROR + 32);
  /*
   * 33 - RANGE "command" didn't work
   */
  int CURLE_RANGE_ERROR = (SSS_CURL_BASE_ERROR + 33);
  /* 34 - HTTP post error */
  int CURLE_HTTP_POST_ERROR = (SSS_CURL_BASE_ERROR + 34);
  /* 35 - an unexpected SSL error occurred during the session establishment */
  int CURLE_SSL_CONNECT_ERROR = (SSS_CURL_BASE_ERROR + 35);
  /* 36 - couldn't resume an earlier download */
  int CURLE_BAD_DOWNLOAD_RESUME = (SSS_CURL_BASE_ERROR + 36);
  /*
   * 37 - our file couldn't be read (file didn't
   * exist or permission)
   */
  int CURLE_FILE_COULDNT_READ_FILE = (SSS_CURL_BASE_ERROR + 37);
  /* 38 - LDAP: couldn't bind */
  int CURLE_LDAP_CANNOT_BIND = (SSS_CURL_BASE_ERROR + 38);
  /* 39 - LDAP: couldn't do a search */
  int CURLE_LDAP_SEARCH_FAILED = (SSS_CURL_BASE_ERROR + 39);
  /* 40 - obsolete */
  int CURLE_OBSOLETE40 = (SSS_CURL_BASE_ERROR + 40);
  /* 41 - function not found */
  int CURLE_FUNCTION_NOT_FOUND = (SSS_CURL_BASE_ERROR + 41);
  /* 42 - aborted by callback */
  int CURLE_ABORTED_BY_CALLBACK = (SSS_CURL_BASE_ERROR + 42);
  /* 43 - bad function argument */
  int CURLE_BAD_FUNCTION_ARGUMENT = (SSS_CURL_BASE_ERROR + 43);
  /* 44 - obsolete */
  int CURLE_OBSOLETE44 = (SSS_CURL_BASE_ERROR + 44);
  /* 45 - failed to bind to the specified network interface */
  int CURLE_INTERFACE_FAILED = (SSS_CURL_BASE_ERROR + 45);
  /* 46 - obsolete */
  int CURLE_OBSOLETE46 = (SSS_CURL_BASE_ERROR + 46);
  /* 47 - number of redirects hit maximum amount */
  int CURLE_TOO_MANY_REDIRECTS = (SSS_CURL_BASE_ERROR + 47);
  /* 48 - a telnet option was not recognized */
  int CURLE_UNKNOWN_TELNET_OPTION = (SSS_CURL_BASE_ERROR + 48);
  /* 49 - a malformed telnet option */
  int CURLE_TELNET_OPTION_SYNTAX = (SSS_CURL_BASE_ERROR + 49);
  /* 50 - obsolete */
  int CURLE_OBSOLETE50 = (SSS_CURL_BASE_ERROR + 50);
  /* 51 - peer certificate verification failed */
  int CURLE_PEER_FAILED_VERIFICATION = (SSS_CURL_BASE_ERROR + 51);
  /* 52 - nothing was returned from the server */
  int CURLE_GOT_NOTHING = (SSS_CURL_BASE_ERROR + 52);
  /* 53 - SSL crypto engine not found */
  int CURLE_SSL_ENGINE_NOTFOUND = (SSS_CURL_BASE_ERROR + 53);
  /* 54 - can not set SSL crypto engine as default */
  int CURLE_SSL_ENGINE_SETFAILED = (SSS_CURL_BASE_ERROR + 54);
  /* 55 - failed sending network data */
  int CURLE_SEND_ERROR = (SSS_CURL_BASE_ERROR + 55);
  /* 56 - failure in receiving network data */
  int CURLE_RECV_ERROR = (SSS_CURL_BASE_ERROR + 56);
  /* 57 - obsolete */
  int CURLE_OBSOLETE57 = (SSS_CURL_BASE_ERROR + 57);
  /* 58 - problem with the local cert */
  int CURLE_SSL_CERTPROBLEM = (SSS_CURL_BASE_ERROR + 58);
  /* 59 - couldn't use specified SSL cipher */
  int CURLE_SSL_CIPHER = (SSS_CURL_BASE_ERROR + 59);
  /* 60 - problem with the CA cert */
  int CURLE_SSL_CACERT = (SSS_CURL_BASE_ERROR + 60);
  /* 61 - unrecognized content encoding */
  int CURLE_BAD_CONTENT_ENCODING = (SSS_CURL_BASE_ERROR + 61);
  /* 62 - Invalid LDAP URL */
  int CURLE_LDAP_INVALID_URL = (SSS_CURL_BASE_ERROR + 62);
  /* 63 - Maximum file size exceeded */
  int CURLE_FILESIZE_EXCEEDED = (SSS_CURL_BASE_ERROR + 63);
  /* 64 - Requested FTP SSL level failed */
  int CURLE_USE_SSL_FAILED = (SSS_CURL_BASE_ERROR + 64);
  /* 65 - Sending the data requires a rewind that failed */
  int CURLE_SEND_FAIL_REWIND = (SSS_CURL_BASE_ERROR + 65);
  /* 66 - failed to initialise ENGINE */
  int CURLE_SSL_ENGINE_INITFAILED = (SSS_CURL_BASE_ERROR + 66);
  /* 67 - login denied */
  int CURLE_LOGIN_DENIED = (SSS_CURL_BASE_ERROR + 67);
  /* 68 - file not found on server */
  int CURLE_TFTP_NOTFOUND = (SSS_CURL_BASE_ERROR + 68);
  /* 69 - permission problem on server */
  int CURLE_TFTP_PERM = (SSS_CURL_BASE_ERROR + 69);
  /* 70 - out of disk space on server */
  int CURLE_REMOTE_DISK_FULL = (SSS_CURL_BASE_ERROR + 70);
  /* 71 - Illegal TFTP operation */
  int CURLE_TFTP_ILLEGAL = (SSS_CURL_BASE_ERROR + 71);
  /* 72 - Unknown transfer ID */
  int CURLE_TFTP_UNKNOWNID = (SSS_CURL_BASE_ERROR + 72);
  /* 73 - File already exists */
  int CURLE_REMOTE_FILE_EXISTS = (SSS_CURL_BASE_ERROR + 73);
  /* 74 - No such user */
  int CURLE_TFTP_NOSUCHUSER = (SSS_CURL_BASE_ERROR + 74);
  /* 75 - Character conversion failed */
  int CURLE_CONV_FAILED = (SSS_CURL_BASE_ERROR + 75);
  /* 76 - Character conversion functions required */
  int CURLE_CONV_REQD = (SSS_CURL_BASE_ERROR + 76);
  /* 77 - Problem with reading the SSL CA cert file */
  int CURLE_SSL_CACERT_BADFILE = (SSS_CURL_BASE_ERROR + 77);
  /* 78 - The resource referenced in the URL does not exist */
  int CURLE_REMOTE_FILE_NOT_FOUND = (SSS_CURL_BASE_ERROR + 78);
  /* 79 - An unspecified error occurred during the SSH session    */
  int CURLE_SSH = (SSS_CURL_BASE_ERROR + 79);
  /* 80 - Failed to shut down the SSL connection     */
  int CURLE_SSL_SHUTDOWN_FAILED = (SSS_CURL_BASE_ERROR + 80);
  /* 81 - socket is not ready for send/recv, */
  int CURLE_AGAIN = (SSS_CURL_BASE_ERROR + 81);
  /* 82 - failed to load CRL file (security checks) */
  int CURLE_SSL_CRL_BADFILE = (SSS_CURL_BASE_ERROR + 82);
  /* 83 - Issuer check failed (security checks) */
  int CURLE_SSL_ISSUER_ERROR = (SSS_CURL_BASE_ERROR + 83);

  // Signature types
  int SSS_PKCS7Signature = 0;
  /**
   * Signature type selectors; the values share the range 0 to 4 with the hash and computation
   * constants, so an int alone does not tell which kind is meant.
   */
  int SSS_XMLSignature = 1;
  int SSS_XADEST_Signature = 2;
  int SSS_PDF_Signature = 3;
  int SSS_PKCS1Signature = 4;

  // Hash algorithms
  int SSS_Hash_Sha1 = 0;
  /**
   * Hash algorithm selectors numbered 0 to 5, starting at SHA-1 as 0.
   */
  int SSS_Hash_Sha2_224 = 1;
  int SSS_Hash_Sha2_256 = 2;
  int SSS_Hash_Sha2_384 = 3;
  int SSS_Hash_Sha2_512 = 4;
  int SSS_Hash_RipeMD160 = 5;

  // Hash computation types
  int SSS_HCO_AlreadyHashed = 0;
  /**
   * Says where hashing happens: 0 means the data passed in is already a digest, 1 hashes on the
   * server, 2 on the client.
   */
  int SSS_HCO_HashOnServer = 1;
  int SSS_HCO_HashOnClient = 2;
}
