// Stand-in for the Renren SDK's com.renn.rennsdk.exception.RennException: a failed request.
package com.renn.rennsdk.exception;

public class RennException extends Exception {
}
