/*
 * Turns a server ResponseHeader into a boolean result, logging every non-success outcome under the
 * caller's tag. checkResponse and checkResponseLenient differ only in the lenient flag passed to
 * checkResponseInternal. Some codes ask the DataDeleter for a sync-metadata or full data delete
 * and then throw AppException. Others make the check return false.
 */
package com.bratano.app.serversync;

import android.util.Log;

import com.bratano.ResponseHeader;
import com.bratano.SyncCommand;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DeleteType;
import com.bratano.app.deathstar.AppException;

public class ResponseChecker {
  /**
   * Holds the value last passed to setLastResponseCode, starting as UNKNOWN_FAILURE from the
   * static block; the check methods neither read nor update it.
   */
  private static volatile SyncCommand lastResponseCode;

  public ResponseChecker() {
  }

  public static void setLastResponseCode(SyncCommand responseCode) {
    lastResponseCode = responseCode;
  }

  public static boolean checkResponse(ResponseHeader response, String tag, String opName, DataDeleter dataDeleter) throws AppException {
    return checkResponseInternal(response, tag, opName, dataDeleter, false);
  }

  public static boolean checkResponseLenient(ResponseHeader response, String tag, String opName, DataDeleter dataDeleter) throws AppException {
    return checkResponseInternal(response, tag, opName, dataDeleter, true);
  }

  /**
   * Lenient mode only changes NOT_AUTHORIZED and CLIENT_UPDATE_REQUIRED: strict NOT_AUTHORIZED
   * requests a full delete and throws, while lenient just returns false.
   */
  private static boolean checkResponseInternal(ResponseHeader response, String tag, String opName, DataDeleter dataDeleter, boolean lenient) throws AppException {
    boolean ret = true;
    // Both strings are needed for the log lines, so a null tag or operation name is rejected
    // before the response is examined.
    if(tag == null || opName == null) {
      throw new IllegalArgumentException();
    }

    // A null response and a header without a code are handled the same way: an error is logged and
    // false is returned, with no delete and no exception.
    if(response != null && response.hasResponseCode()) {
      SyncCommand code = response.getResponseCode();
      StringBuilder sb = new StringBuilder();
      sb.append(String.format("%s: requestId:%s responseCode:%s", new Object[]{opName, response.getRequestId(), code}));
      if(response.hasMessage()) {
        sb.append(String.format("; msg:%s", new Object[]{response.getMessage()}));
      }

      if(code == SyncCommand.SUCCESS) {
        sb.toString();
      } else {
        Log.e(tag, sb.toString());
        // Codes not listed here, and the two lenient breaks, fall through to return false after
        // the error log.
        switch(code) {
          case DROP_SYNC_META:
          case FETCH_NEW_CHANGES:
          case SOFT_LOGOUT:
            dataDeleter.requestDelete(DeleteType.SYNC_META_DATA_DELETE);
            throw new AppException();
          case NOT_AUTHORIZED:
            if(!lenient) {
              Log.e(tag, "Need to handle NOT_AUTHORIZED correctly. For now, full data delete");
              dataDeleter.requestDelete(DeleteType.FULL_DATA_DELETE);
              throw new AppException();
            }
            break;
          case FORCE_LOGOUT:
            dataDeleter.requestDelete(DeleteType.FULL_DATA_DELETE);
            throw new AppException();
          case CLIENT_UPDATE_REQUIRED:
            if(!lenient) {
              throw new AppException("Received CLIENT_UPDATE_REQUIRED code.");
            }
        }

        ret = false;
      }
    } else {
      Log.e(tag, "No response code in " + opName);
      ret = false;
    }

    return ret;
  }

  static {
    lastResponseCode = SyncCommand.UNKNOWN_FAILURE;
  }
}
