/*
 * Stand-in for the plug-in host's (ymnsdk) checked exception.
 */
package com.renvanex.ymnsdk.utilslib.exception;

public class YmnException extends Exception {
}
