/*
 * Queries the player's real-name certification through the HMS game API and reports every outcome
 * to a HuaweiInterface. getRealName only reports the certification state. verifiedRealName also
 * requests a certification intent for an uncertified player and launches it with
 * startActivityForResult, so that outcome arrives in the activity's result handling instead. Each
 * outcome is sent twice: once with a HuaweiInterface constant and once with a fixed numeric code.
 * Both methods need a connected client; otherwise they start a connection and report a failure at
 * once, without running the query.
 */
package com.renvanex.huawei6.utils;

import android.content.Intent;

import com.renvanex.huawei6.HuaweiInterface;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;

public class YmnHueweiVerifiedUtils {



    //查询用户实名信息
    public static void getRealName(final HuaweiApiClient apiClient, final HuaweiInterface huaweiInterface) {
        // The query runs asynchronously and its result arrives later in onResult.
        if (apiClient != null && apiClient.isConnected()) {
            HuaweiGame.HuaweiGameApi.getPlayerCertificationInfo(apiClient).setResultCallback(new ResultCallback<PlayerCertificationInfo>() {
                @Override
                public void onResult(PlayerCertificationInfo info) {

                    //返回实名信息结果
                    if (info == null) {
                        // A null result and a null status are both reported as failures, with no
                        // code before the message.
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_FAILED, "获取实名信息失败");
                        huaweiInterface.sendResult(999900016, "获取实名信息失败");
                        return;
                    }
                    //获取状态
                    Status status = info.getStatus();
                    if (status == null) {
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_FAILED, "获取实名信息状态失败");
                        huaweiInterface.sendResult(999900016, "获取实名信息状态失败");
                        return;
                    }
                    int errorCode = status.getStatusCode();//获得statusCode
                    // Status code 0 is the only success. Any other code is reported as a failure
                    // with the code before the "|"; for example, a code of 7 gives "7|获取实名信息错误".
                    if (errorCode == 0) {
                        //码-1:表示未实名
                        if (info.hasAdault() == -1) {
                            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_NO_VERIFIED, info.hasAdault() + "|该用户未实名验证");
                            huaweiInterface.sendResult(999900015, info.hasAdault() + "|该用户未实名验证");
                        } else if (info.hasAdault() == 0) {    //码0:表示已实名但未成年
                            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_CHILD, info.hasAdault() + "|该用户未成年");
                            huaweiInterface.sendResult(999900014, info.hasAdault() + "|该用户未成年");
                        } else if (info.hasAdault() == 1) {    //码1:表示已实名、已成年 。
                            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_ADULT, info.hasAdault() + "|该用户已成年");
                            huaweiInterface.sendResult(999900013, info.hasAdault() + "|该用户已成年");
                        }
                    } else {
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_FAILED, errorCode + "|获取实名信息错误");
                        huaweiInterface.sendResult(999900016, errorCode + "|获取实名信息错误");
                    }
                }
            });

        } else {
            // connect is given the activity from huaweiInterface. The failure is sent whether the
            // client is null or only disconnected, and this path reports it with the verification
            // failure constant.
            if (apiClient != null) {
                apiClient.connect(huaweiInterface.getActivity());
            }
            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "连接华为服务失败");
            huaweiInterface.sendResult(999900016, "连接华为服务失败");
        }
    }


    //实名验证
    public static void verifiedRealName(final HuaweiApiClient apiClient, final HuaweiInterface huaweiInterface) {
        // Runs the same certification query first; only an uncertified player leads on to a second
        // asynchronous request.
        if (apiClient != null && apiClient.isConnected()) {
            //查询实名信息，判断是否已实名。
            HuaweiGame.HuaweiGameApi.getPlayerCertificationInfo(apiClient).setResultCallback(new ResultCallback<PlayerCertificationInfo>() {
                @Override
                public void onResult(PlayerCertificationInfo info) {

                    //返回实名信息结果
                    if (info == null) {
                        // Failures in this method use ACTIVITY_VERIFIED_REALNAME_FAIL. The child
                        // and adult cases reuse the same constants as getRealName.
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "获取实名信息失败");
                        huaweiInterface.sendResult(999900016, "获取实名信息失败");
                        return;
                    }
                    //获取状态
                    Status status = info.getStatus();
                    if (status == null) {
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "获取实名信息状态失败");
                        huaweiInterface.sendResult(999900016, "获取实名信息状态失败");
                        return;
                    }
                    int errorCode = status.getStatusCode();//获得statusCode
                    if (errorCode == 0) {
                        //码-1:表示未实名
                        if (info.hasAdault() == -1) {

                            //调用拉起实名界面方法，弹出实名界面。
                            HuaweiGame.HuaweiGameApi.getPlayerCertificationIntent(apiClient).setResultCallback(new ResultCallback<CertificateIntentResult>() {
                                @Override
                                public void onResult(CertificateIntentResult result) {

                                    // A null intent result or a null status counts as a failure to
                                    // open the screen. It is paired with a different numeric code
                                    // from the one used for query failures.
                                    if (result == null) {
                                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "拉起实名界面失败");
                                        huaweiInterface.sendResult(999900012, "拉起实名界面失败");
                                        return;
                                    }
                                    if (result.getStatus() == null) {
                                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "拉起实名界面失败");
                                        huaweiInterface.sendResult(999900012, "拉起实名界面失败");
                                        return;
                                    }
                                    int errorCode = result.getStatus().getStatusCode();
                                    // A non-zero status is reported as a failure to open the
                                    // screen, with the status code ahead of the "|".
                                    if (errorCode == 0) {
                                        // On success nothing is sent through sendResult. The
                                        // outcome of the launched screen comes back to the
                                        // activity under the request code
                                        // ACTIVITY_RESULT_REALNAME.
                                        Intent intent = result.getCertificationIntent();
                                        huaweiInterface.getActivity().startActivityForResult(intent, HuaweiInterface.ACTIVITY_RESULT_REALNAME);
                                    } else {
                                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, errorCode + "|拉起实名界面失败");
                                        huaweiInterface.sendResult(999900012, errorCode + "|拉起实名界面失败");
                                    }

                                }
                            });

                        } else if (info.hasAdault() == 0) {    //码0:表示已实名但未成年
                            // An already certified player gets no intent, only the hasAdault()
                            // value before "|", e.g. "0|该用户已实名,未成年".
                            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_CHILD, info.hasAdault() + "|该用户已实名,未成年");
                            huaweiInterface.sendResult(999900014, info.hasAdault() + "|该用户已实名，未成年");
                        } else if (info.hasAdault() == 1) {    //码1:表示已实名、已成年 。
                            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_GET_REALNAME_ADULT, info.hasAdault() + "|该用户已实名，成年");
                            huaweiInterface.sendResult(999900013, info.hasAdault() + "|该用户已实名，成年");
                        }
                    } else {
                        // A non-zero query status sends the code before "|" together with the
                        // verification failure constant.
                        huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, errorCode + "|获取实名信息状态错误");
                        huaweiInterface.sendResult(999900016, errorCode + "|获取实名信息状态错误");
                    }
                }
            });

        } else {
            // Same handling as getRealName's disconnected path; the check is not re-run after
            // connect.
            if (apiClient != null) {
                apiClient.connect(huaweiInterface.getActivity());
            }
            huaweiInterface.sendResult(HuaweiInterface.ACTIVITY_VERIFIED_REALNAME_FAIL, "连接华为服务失败");
            huaweiInterface.sendResult(999900016, "连接华为服务失败");
        }
    }

}
