/*
 * Stand-in for HMS's description of an available upgrade (the stand-in never offers one).
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
