/*
 * Stand-in for HMS billing's answer that the environment is ready.
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
