/*
 * Outcomes of registering the user, each mapped by RegisterUserTask onto a RegisterCallback
 * method.
 */
package com.bratano.app.serversync;

public enum RegisterResult {
  UNKNOWN, SUCCESS, FAILURE_AUTO_RETRY, NOT_AUTHORIZED, AUTH_TOKEN_FIXUP_REQUIRED, CLIENT_UPDATE_REQUIRED;
}
