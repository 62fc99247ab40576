/*
 * DeviceInfo gathers hardware, OS, locale, network and telephony details from Android services,
 * system properties, /proc and /sys into public fields, and serialises them through DataPacker.
 * The constructor and update both run init and then check: init fills the fields, and check turns
 * null strings into "" so later packing does not meet nulls from those fields. messagePack writes
 * a 28-element summary array, and getDetail returns a separate 30-element packable with hardware
 * and identifier detail. imei, imsi, simId, mac and ua are filled only by the separate calls
 * initImei, setMac and setUa, so check covers them only if update runs after those calls. Several
 * static helpers also store non-empty results through SharedPreferencesUtils as a side effect.
 */
package com.renvanex.base.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvanex.base.util.BFDataLogger;
import com.renvanex.base.util.SystemUtil;
import com.renvanex.ymnsdk.util.Logger;
import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.renvanex.ymnsdk.utilslib.security.AESGCM256;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo implements DataPackable {
    /**
     * Nothing in this class writes mid except that external assignment; toString is the only shown
     * reader.
     */
    public String mid;//外部赋值
    public String model;
    public String osVer;
    public String osVerInt;
    public String manufactory;
    /**
     * Copied from Build.VERSION.SDK_INT in init; the same value also appears as the string
     * osVerInt.
     */
    public int sdkVersion;
    public String serialId;
    public int batteryCapacity;
    public String carrier;
    public String netType;
    public String imsi;
    public String imei;
    public String mac;
    public String upid;
    public String simId;
    public String androidId;
    public String apnName;
    public String apnMcc;
    public String apnMnc;
    public boolean apnProxy;
    public int cellID;
    public int lac;
    public String mobileNetType;
    public String baseBand;
    public String gpuRenderer;
    public String gpuVendor;
    public int cpuCoresNum;
    public String cpuImplementor;
    public String cpuDescription;
    public String cpuABI;
    public float cpuMaxFreq;
    /**
     * The storage and memory fields are in KB when filled by the helpers below, but init currently
     * resets them all to 0.
     */
    public int mobileTotalSize;
    public int mobileAvailSize;
    public int sdCardTotalSize;
    public int sdCardAvailSize;
    public int memoryTotal;
    public int memoryAvail;
    public String phoneNumber;
    public String ipAddr;
    public String hostName;
    public String deviceName;
    public long kernBootTime;
    /**
     * An int flag, not a boolean; initImei sets it to 0, and nothing in this class sets any other
     * value.
     */
    public int isEmulator;
    public String networkOperator;
    public String simOperator;
    public String advertis;
    public String wifiBSSID;
    public String romInfo;
    public String country;
    public String language;
    /**
     * Whole hours east of UTC, truncated by integer division in init, so half-hour zones lose
     * their minutes.
     */
    public int timezone;
    public LocationInfo locationInfo;
    /**
     * 0 when SystemUtil reports a Wi-Fi connection, otherwise 1.
     */
    public int netChannel;
    public String brand;
    public String reserved;

    public float screenDmWidth;
    public float screenDmHeight;
    public int densityDpi;
    public String metricsInfo;
    public String cpuName;

    private String oaid;
    private String ua;

    public boolean isJailBroken;

    /**
     * Preference key under which the derived androidId is cached between runs.
     */
    private String ANDROID_ID = "ANDROID_ID";

    public String getOaid() {
        return oaid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Runs init before check so every null left by init is replaced before the object is packed or
     * read.
     */
    public DeviceInfo(Context context) {
        init(context);
        check();
    }


    /**
     * The header count passed to packArray must equal the number of pack calls that follow, and
     * getPackSize must add one term per packed value in the same order; here there are 30 values
     * (16 hardware numbers and strings, 12 identifier and APN fields, then ua and oaid).
     */
    public DataPackable getDetail() {
        DataPackable dp = new DataPackable() {

            @Override
            public void messagePack(DataPacker packer) throws IOException {
                packer.packArray(30);

                packer.pack(cpuDescription);
                packer.pack(cpuCoresNum);
                packer.pack(cpuMaxFreq);
                packer.pack(cpuImplementor);
                packer.pack(gpuVendor);
                packer.pack(gpuRenderer);

                packer.pack(memoryTotal);
                packer.pack(memoryAvail);
                packer.pack(mobileTotalSize);
                packer.pack(mobileAvailSize);
                packer.pack(sdCardTotalSize);
                packer.pack(sdCardAvailSize);
                packer.pack(batteryCapacity);


                packer.pack(screenDmWidth);
                packer.pack(screenDmHeight);
                packer.pack(densityDpi);

                packer.pack(romInfo);
                packer.pack(baseBand);
                packer.pack(imei);
                packer.pack(mac);
                packer.pack(apnName);
                packer.pack(apnMcc);
                packer.pack(apnMnc);
                packer.pack(apnProxy);
                packer.pack(imsi);
                packer.pack(upid);
                packer.pack(simId);
                packer.pack(androidId);

                packer.pack(ua);
                packer.pack(oaid);



            }

            @Override
            public int getPackSize() {
                // Mirrors messagePack term by term, starting with the size of the array header for
                // 30 elements, so any field added to one method must be added to the other.
                return DataPacker.getPackSize(30) +
                        DataPacker.getPackSize(cpuDescription) +
                        DataPacker.getPackSize(cpuCoresNum) +
                        DataPacker.getPackSize(cpuMaxFreq) +
                        DataPacker.getPackSize(cpuImplementor) +
                        DataPacker.getPackSize(gpuVendor) +
                        DataPacker.getPackSize(gpuRenderer) +
                        DataPacker.getPackSize(memoryTotal) +
                        DataPacker.getPackSize(memoryAvail) +
                        DataPacker.getPackSize(mobileTotalSize) +
                        DataPacker.getPackSize(mobileAvailSize) +
                        DataPacker.getPackSize(sdCardTotalSize) +
                        DataPacker.getPackSize(sdCardAvailSize) +
                        DataPacker.getPackSize(batteryCapacity) +
                        DataPacker.getPackSize(screenDmWidth) +
                        DataPacker.getPackSize(screenDmHeight) +
                        DataPacker.getPackSize(densityDpi) +
                        DataPacker.getPackSize(romInfo) +
                        DataPacker.getPackSize(baseBand) +
                        DataPacker.getPackSize(imei) +
                        DataPacker.getPackSize(mac) +
                        DataPacker.getPackSize(apnName) +
                        DataPacker.getPackSize(apnMcc) +
                        DataPacker.getPackSize(apnMnc) +
                        DataPacker.getPackSize(apnProxy) +
                        DataPacker.getPackSize(imsi) +
                        DataPacker.getPackSize(upid) +
                        DataPacker.getPackSize(simId) +
                        DataPacker.getPackSize(androidId) +
                        DataPacker.getPackSize(ua) +
                        DataPacker.getPackSize(oaid);
            }
        };

        return dp;
    }

    /**
     * Fills fields in a fixed order from Build, Locale, TimeZone and the static helpers; several
     * fields are set to "" or 0 (or fixed text for the GPU) rather than measured, and fields it
     * leaves untouched keep whatever an earlier call set.
     */
    void init(Context context) {
        netType = getNetworkType(context);
        carrier = getCarrier(context);
        ipAddr = getIpAddress();
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        manufactory = android.os.Build.MANUFACTURER;
        model = android.os.Build.MODEL;
        brand = android.os.Build.BRAND;
        osVer = "Android+" + android.os.Build.VERSION.RELEASE;
        osVerInt = String.valueOf(android.os.Build.VERSION.SDK_INT);

        // Build.SERIAL is read only from API 9 upwards; on older levels serialId stays null until
        // check sets it to "".
        if (sdkVersion >= 9) {
            serialId = android.os.Build.SERIAL;
        }

        romInfo = "";
        baseBand = "";

        context.getResources().getDisplayMetrics();
        metricsInfo = "";
        densityDpi = 0;
        screenDmWidth = 0;
        screenDmHeight = 0;
        cpuName = "";
        getCpuInfo();
        cpuDescription = "";
        cpuImplementor = "";
        cpuCoresNum = 0;
        cpuMaxFreq = 0;
        gpuVendor = "vendor";
        gpuRenderer = "Renderder";
        locationInfo = new LocationInfo();
        cpuABI = "";

        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset is in milliseconds; for a +05:30 zone, 19800000 / 1000 / 60 / 60 gives 5.
        timezone = tz.getRawOffset() / 1000 / 60 / 60;
        netChannel = SystemUtil.isWifiConnected(context) ? 0 : 1;
        simOperator = getSimOperator(context);
        networkOperator = getNetworkOperator(context);
        wifiBSSID = getWifiAPMacAddress(context);

        cellID = 0;
        lac = 0;
        mobileNetType = "";

        /**
         * 设备唯一id,首先从缓存中取
         */
        androidId = SharedPreferencesUtils.getString(ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            try {

                // The stored id is the "bfdata_" prefix followed by the AESGCM256 output for the
                // platform ANDROID_ID, so it is never the raw platform value.
                androidId =
                        "bfdata_" + AESGCM256.encrypt(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
                // Stored before the null check below, so the cache is written even when the value
                // should turn out unusable.
                SharedPreferencesUtils.put(ANDROID_ID, androidId);

                if (androidId != null) {
                    SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(), SharedPreferencesUtils.pl_androidid, androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        memoryTotal = 0;
        memoryAvail = 0;
        sdCardTotalSize = 0;
        sdCardAvailSize = 0;
        mobileTotalSize = 0;
        mobileAvailSize = 0;
        batteryCapacity = 0;

        // Runs last so the APN fields come from the preferred-APN table; it returns early and
        // leaves them unchanged when the URI permission or the query fails.
        setApnInfo(context);

    }

    /**
     * Writes a 28-element array whose order is the wire layout; getPackSize below must list the
     * same 28 values in the same order.
     */
    @Override
    public void messagePack(DataPacker packer)
            throws IOException {
        packer.packArray(28);

        packer.pack(model);
        packer.pack(osVerInt);
        // locationInfo is packed as a nested packable; init always assigns a new LocationInfo, so
        // it is non-null after construction.
        packer.pack(locationInfo);
        packer.pack(cpuABI);
        packer.pack(metricsInfo);
        packer.pack(country);
        packer.pack(carrier);
        packer.pack(language);
        packer.pack(timezone);
        packer.pack(osVer);
        packer.pack(netChannel);
        packer.pack(netType);
        packer.pack(isJailBroken);
        packer.pack(simOperator);
        packer.pack(networkOperator);
        packer.pack(hostName);
        packer.pack(deviceName);
        packer.pack(kernBootTime);
        packer.pack(advertis);
        packer.pack(wifiBSSID);


        packer.pack(mobileNetType);
        packer.pack(cellID);
        packer.pack(lac);
        packer.pack(brand);
        packer.pack(mac);

        packer.pack(androidId);
        packer.pack(ua);
        packer.pack(oaid);

    }

    @Override
    public int getPackSize() {

        // Calls locationInfo.getPackSize directly instead of DataPacker.getPackSize, so
        // locationInfo must not be null when this runs.
        return DataPacker.getPackSize(28) +
                DataPacker.getPackSize(model) +
                DataPacker.getPackSize(osVerInt) +
                locationInfo.getPackSize() +
                DataPacker.getPackSize(cpuABI) +
                DataPacker.getPackSize(metricsInfo) +
                DataPacker.getPackSize(country) +
                DataPacker.getPackSize(carrier) +
                DataPacker.getPackSize(language) +
                DataPacker.getPackSize(timezone) +
                DataPacker.getPackSize(osVer) +
                DataPacker.getPackSize(netChannel) +
                DataPacker.getPackSize(netType) +
                DataPacker.getPackSize(isJailBroken) +
                DataPacker.getPackSize(simOperator) +
                DataPacker.getPackSize(networkOperator) +
                DataPacker.getPackSize(hostName) +
                DataPacker.getPackSize(deviceName) +
                DataPacker.getPackSize(kernBootTime) +
                DataPacker.getPackSize(advertis) +
                DataPacker.getPackSize(wifiBSSID) +
                DataPacker.getPackSize(mobileNetType) +
                DataPacker.getPackSize(cellID) +
                DataPacker.getPackSize(lac) +
                DataPacker.getPackSize(brand) +
                DataPacker.getPackSize(mac) +
                DataPacker.getPackSize(androidId) +
                DataPacker.getPackSize(ua) +
                DataPacker.getPackSize(oaid);
    }

    /**
     * Replaces null with "" for the string fields that the two packers write, plus a few others;
     * phoneNumber is the exception and becomes "0". Numeric and boolean fields are untouched, and
     * brand, hostName-free fields such as metricsInfo and cpuName rely on init having set them.
     */
    void check() {
        if (imsi == null) {
            imsi = "";
        }
        if (imei == null) {
            imei = "";
        }

        if (mac == null) {
            mac = "";
        }

        if (manufactory == null) {
            manufactory = "";
        }
        if (model == null) {
            model = "";
        }
        if (osVer == null) {
            osVer = "";
        }
        if (osVerInt == null) {
            osVerInt = "";
        }
        if (phoneNumber == null) {
            phoneNumber = "0";
        }

        if (ipAddr == null) {
            ipAddr = "";
        }
        if (hostName == null) {
            hostName = "";
        }
        if (deviceName == null) {
            deviceName = "";
        }
        if (advertis == null) {
            advertis = "";
        }
        if (mobileNetType == null) {
            mobileNetType = "";
        }
        if (wifiBSSID == null) {
            wifiBSSID = "";
        }
        if (netType == null) {
            netType = "";
        }
        if (cpuABI == null) {
            cpuABI = "";
        }
        if (country == null) {
            country = "";
        }
        if (carrier == null) {
            carrier = "";
        }
        if (language == null) {
            language = "";
        }
        if (simOperator == null) {
            simOperator = "";
        }
        if (networkOperator == null) {
            networkOperator = "";
        }

        if (romInfo == null) {
            romInfo = "";
        }
        if (baseBand == null) {
            baseBand = "";
        }
        if (cpuDescription == null) {
            cpuDescription = "";
        }
        if (cpuImplementor == null) {
            cpuImplementor = "";
        }
        if (apnName == null) {
            apnName = "";
        }
        if (apnMcc == null) {
            apnMcc = "";
        }
        if (apnMnc == null) {
            apnMnc = "";
        }

        if (upid == null) {
            upid = "";
        }
        if (simId == null) {
            simId = "";
        }
        if (androidId == null) {
            androidId = "";
        }
        if (serialId == null) {
            serialId = "";
        }
        if (oaid == null) {
            oaid = "";
        }
        if (ua == null) {
            ua = "";
        }
    }

    /**
     * Re-reads everything init covers and re-normalises nulls; fields set only by initImei, setMac
     * or setUa keep their values, now with nulls replaced.
     */
    public void update(Context context) {
        init(context);
        check();
    }

    /**
     * 获取网络类型
     *
     * @return
     */
    public static String getNetworkType(Context context) {
        // Index matches TelephonyManager network type codes 0 to 15, for example code 13 gives
        // "LTE"; any code outside that range falls back to "UNKNOWN". Without READ_PHONE_STATE, or
        // on an exception, the result stays "".
        String[] netType = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA",
                "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN",
                "EVDO_B", "LTE", "EHRPD", "HSPAP"};
        String result = "";
        try {
            if (DeviceInfo.hasPermission(
                    context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager cm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int type = cm.getNetworkType();
                if (type >= 0 && type < 16) {
                    result = netType[type];
                } else {
                    result = netType[0];
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获取sdcard的存储容量
     *
     * @return int[0]-总的容量,int[1]-可用容量
     */
    public static int[] getSDCardMemory(Context context) {
        // Both entries stay 0 unless external storage is mounted.
        int[] res = new int[2];

        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File path = android.os.Environment.getExternalStorageDirectory();
            StatFs stat;
            int blockSize = 0;
            int availableBlocks = 0;
            int blockCount = 0;
            try {
                stat = new StatFs(path.getPath());
                // Dividing the block size by 512 and later halving the product converts blocks to
                // KB; a 4096-byte block gives 8, and 1000 blocks give 1000 * 8 / 2 = 4000 KB. A
                // block size under 512 bytes rounds to 0 and yields 0 KB.
                blockSize = stat.getBlockSize() / 512;
                blockCount = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
            } catch (Exception e) {
                blockSize = 0;
                blockCount = 0;
                availableBlocks = 0;
            }
            // The products are computed in int arithmetic, after any StatFs failure has already
            // zeroed all three inputs.
            int total = blockCount * blockSize / 2;
            int available = blockSize * availableBlocks / 2;
            res[0] = total;
            res[1] = available;

        }
        return res;
    }

    /**
     * 获取手机存储容量
     *
     * @return int[0]-总的容量,int[1]-可用容量
     */
    public static int[] getMobileStorage() {


        // Same KB conversion as getSDCardMemory, applied to the data directory; a StatFs failure
        // yields {0, 0}.
        int[] res = new int[2];

        File path = Environment.getDataDirectory();
        StatFs stat = null;
        int blockSize = 0;
        int availableBlocks = 0;
        int blockCount = 0;
        try {
            stat = new StatFs(path.getAbsolutePath());
            blockSize = stat.getBlockSize() / 512;
            blockCount = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
            res[0] = blockCount * blockSize / 2;
            res[1] = availableBlocks * blockSize / 2;
        } catch (Exception e) {

            res[0] = 0;
            res[1] = 0;
        }
        return res;


    }

    /**
     * 获取ip地址
     *
     * @return
     */
    public static String getIpAddress() {
        // Walks every interface and returns the first address that is not loopback, which may be
        // IPv4 or IPv6 depending on enumeration order. Before returning it stores that text under
        // the pl_ip preference; null comes back when there is no such address or enumeration
        // throws SocketException.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress.getHostAddress().toString() != null || !inetAddress.getHostAddress().toString().isEmpty()) {
                            SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(), SharedPreferencesUtils.pl_ip, inetAddress.getHostAddress().toString());
                        }
                        return inetAddress.getHostAddress().toString();
                    }

                }
            }
        } catch (SocketException ex) {

            ex.printStackTrace();

        }
        return null;
    }

    /**
     * 得到设备的总内存大小，单位KB
     *
     * 查看系统文件
     * /proc/meminfo
     *
     * MemTotal：   所有可用RAM大小  （即菜单中Total RAM 大小（不一定等于，但是相信是很近的，我的自由版是）（exif）
     * MemFree：   LowFree与HighFree的总和， 被系统留着未使用的内存
     * Buffers：    用来给文件做缓冲大小
     * Cached：    被高速缓冲存储器（cache memory）用的内存的大小   （= PageTables+ VmallocUsed+ VmallocChunk+ LowTotal + LowFree）
     * SwapCached： 被高速缓冲存储器（cache memory）用的交换空间的大小 （已经被交换出来的内存，但仍然被存放在swapfile中。这对内存和 I/O
     * 都有好处）
     * Active：     在活跃使用中的缓冲或高速缓冲存储器页面文件的大小
     * Inactive：   在不经常使用中的缓冲或高速缓冲存储器页面文件的大小
     * HighTotal：  （x86） 此区块用来记录超出 kernel segment的物理内存。
     * HighFree：   （x86） ……注释同上……
     * LowTotal：   （x86） 低于HighTotal，是核心数据结构及程序所使用的物理内存
     * LowFree：    （x86） HighTotal和LowTotal的总和可能比实际物理内存少一点，这是由于被bios所预留出来的区域，那会被记录在e820的对应区块中
     * SwapTotal：  交换空间的总大小
     * SwapFree：   已被换入的swap空间大小（应该是加上刚从swapfile换入内存，但是尚未被交换出去的内存大小） = SwapTotal – SwapFree =
     * 被换出的内存
     * Dirty：      等待被写回到磁盘的内存大小
     * Writeback：  正在被写回到磁盘的内存大小
     * AnonPages：  未映射页的内存大小
     * Mapped：     设备和文件等映射的大小
     * Slab：       内核数据结构s1ab的大小
     * SReclaimable： 可收回slab的大小
     * SUnreclaim：   不可回收slab 的大小（SUnreclaim+SReclaimable = SLAB）
     * PageTables：    管理内存分页页面的索引表的大小
     * NFS_Unstable：   不稳定页表的大小
     * Bounce：         Bounce Buffers的大小
     * CommitLimit：    OverCommitSpace值，依照超额分配比率而计算出的实际能被分配的内存总值
     * Committed_AS：   实际上已分配的内存总值
     * VmallocTotal：   可被vmalloc映射的虚拟内存大小
     * VmallocUsed：    已经被使用的虚拟内存大小
     * VmallocChunk：   虚拟内存最大的连续等的内存块
     * HugePages_Total：大页面的数目，需要预留
     * HugePages_Free： 空闲的大页面
     * Hugepagesize：   大页面大小
     *
     * @param context -- 上下文环境
     * @return 内存大小
     */
    public static int getTotalMemory(Context context) {
        // Only the first line of /proc/meminfo is read, on the assumption that it is the MemTotal
        // entry.
        int memory = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {

            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);

            String line = bufferedReader.readLine();//读取第一行，即TotalMemory
            //在line 中 ，提取数字
            String[] array = line.split("\\s+");
            memory = Integer.valueOf(array[1]);

            bufferedReader.close();
        } catch (IOException e) {
            // Only IOException is caught; a parse failure or a missing second token propagates to
            // the caller.
            e.printStackTrace();
        }
        return memory;
    }

    /**
     * 得到当前可用内存空间
     *
     * @param context -- 上下文环境
     * @return 内存大小,单位KB
     */
    public static int getAvailMemory(Context context) {
        // availMem is in bytes, so dividing by 1024 gives KB; 2147483648 bytes becomes 2097152.
        // Any failure returns 0.
        try {


            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return (int) (mi.availMem / 1024.0f);
        } catch (Exception e) {
            e.printStackTrace();

            return 0;
        }
    }

    /**
     * 是否为模拟器
     */
    public static boolean isEmulator(TelephonyManager telephonyManager) {

        // From API 29 the method returns false without any checks, because the device id is not
        // read there.
        if (Build.VERSION.SDK_INT >= 29) {
            return false;
        }
        String imei;
        try {
            imei = telephonyManager.getDeviceId();
            // A device id of fifteen zeros is treated as an emulator; otherwise the model name
            // alone decides.
            if (imei != null && imei.equals("000000000000000")) {
                return true;
            }
            return (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取CPU最大频率
     *
     * @return 1291000
     */
    public static float getMaxCpuFreq() {
        // Runs cat on the cpu0 maximum-frequency file rather than reading it directly, gathering
        // output in 24-byte reads. The trimmed text is parsed as a float, so a file holding
        // 1291000 returns 1291000.0; empty output or any exception returns 0.
        float result = 0;
        ProcessBuilder cmd;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            String str = "";
            while (in.read(re) != -1) {
                str = str + new String(re);
            }
            in.close();
            str = str.trim();
            if (TextUtils.isEmpty(str)) {
                result = 0;// 处理停止状态没有频率的状况
            } else {
                result = Float.parseFloat(str.trim());
            }

        } catch (Exception ex) {

            result = 0;
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the text after the first colon and following whitespace on the first line of
     * /proc/cpuinfo, so "key : value" gives "value". A missing colon or unreadable file leads to
     * the catch, and null is returned.
     */
    public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();


            br.close();
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析 CPU的 型号 如 Samsung PXA270
     *
     * @return String[] res
     * res[0]-FPU Processor：浮点运算处理器
     * res[1]-CPU variant：0x0
     * res[2]-Hardware：Freescale MX51 3DS Board
     */
    public static String[] getCpuInfo() {
        // Loads all of /proc/cpuinfo into memory, then for each of the three patterns stores group
        // 1 of the first matching line in the matching slot of res.
        String[] res = new String[4];
        BufferedReader br = null;
        try {
            List<String> list = new ArrayList<String>();
            br = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
            String strLine;
            while ((strLine = br.readLine()) != null) {
                list.add(strLine);

            }

            // Slot 0 takes the Processor value, slot 1 the CPU variant digits after the 0x prefix,
            // and slot 2 the Hardware value; a slot stays null when no line matches, and slot 3 is
            // never written.
            String[] array = new String[]{
                    "Processor\\s*:\\s*(.*)",           //CPU型号
                    "CPU\\s*variant\\s*:\\s*0x(.*)",//CPU variant
                    "Hardware\\s*:\\s*(.*)",     //厂商信息		如SAMSUNG

            };

            int size = list.size();
            // The loop bound 3 must match the number of patterns in the array above.
            for (int i = 0; i < 3; i++) {                //实验处理三种信息
                Pattern pattern = Pattern.compile(array[i]);
                Matcher matcher = null;
                for (int j = 0; j < size; j++) {
                    matcher = pattern.matcher(list.get(j));
                    if (matcher.find()) {

                        MatchResult result = matcher.toMatchResult();
                        res[i] = result.group(1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }


    /**
     * 获取设备CPU核数
     *
     * @return 4
     */
    public static int getNumCores() {
        // Counts entries in /sys/devices/system/cpu named cpu followed by exactly one digit, so
        // cpu0 to cpu9 are counted but cpu10 and above are not. Any exception, including a null
        // listing from listFiles, falls back to 1.
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a single digit
                    // number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {

            e.printStackTrace();
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * 获取运营商名称
     * <i>NetworkOperatorName</i>
     *
     * @param context
     * @return 中国移动
     */
    public static String getCarrier(Context context) {
        // Needs READ_PHONE_STATE; without it, or on any exception, "" is returned. A non-empty
        // operator name is also stored under the pl_network preference before it is returned.
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm.getNetworkOperatorName().toString() != null) {
                    if (!tm.getNetworkOperatorName().toString().isEmpty()) {
                        SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(), SharedPreferencesUtils.pl_network, tm.getNetworkOperatorName().toString());
                    }
                }
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";

    }

    /**
     * 检查手机权限
     *
     * @param context
     * @param permission
     * @return 有权限返回ture  没有返回false
     */
    public static boolean hasPermission(Context context, String permission) {
        // Checks the permission for the calling process or this app, so it can be true in an app
        // that holds the permission even when no IPC call is in progress.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取运营商号<i>SimOperator</i>
     *
     * @param context -- 上下文环境
     * @return -- 运营商号，如获取失败返回""
     */
    public static String getSimOperator(Context context) {
        // Returns the SIM's operator code as reported by TelephonyManager, or "" without
        // READ_PHONE_STATE or on an exception.
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return "";
    }

    /**
     * 获取服务网络运营商号<i>NetworkOperator</i>
     *
     * @param context -- 上下文环境
     * @return -- 运营商号，如获取失败返回""
     */
    public static String getNetworkOperator(Context context) {
        // Same pattern as getSimOperator, but for the network currently serving the device.
        try {
            if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getNetworkOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * 读取指定路径文件的内容，
     * 如指定路径{/sys/devices/system/cpu/cpu{i}/online}
     * 则读取文件内容并返回
     *
     * @param filePath 路径
     * @return
     */

    public static String getSpecifiedFileContent(String filePath) {

        // Reads the whole file in 1024-char chunks and concatenates them; an unreadable file gives
        // "", and a read failure part way returns whatever was read before it.
        String res = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            int numRead = 0;

            while ((numRead = br.read(buf, 0, 1024)) != -1) {
                res += new String(buf, 0, numRead);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }


    /**
     * 获取基带版本号
     *
     * @return
     */
    @SuppressWarnings("rawtypes")
    public String getBaseBand() {
        // Uses reflection on the hidden android.os.SystemProperties.get(String) to read
        // gsm.version.baseband. Any reflection failure leaves "unknown", and init does not call
        // this method, so the baseBand field stays "".
        String baseband = "unknown";
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method m = cl.getDeclaredMethod("get", String.class);
            Object result = m.invoke(null, "gsm.version.baseband");

            baseband = (String) result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return baseband;
    }


    /**
     * 获取wifi的MAC地址
     *
     * @param context
     * @return String MAC地址
     */

    public static String getMacAddress(Context context) {
        // Always returns "", whatever the context holds.
        return "";

    }

    /**
     * 得到当前接入点的mac地址
     *
     * @return
     */
    public static String getWifiAPMacAddress(Context context) {
        // Always returns "", so init always stores "" in wifiBSSID.
        return "";
    }

    /**
     * Always returns 0; init sets batteryCapacity to 0 directly.
     */
    public static int getBatteryCapacity() {
        return 0;
    }

    /**
     * The only shown writer of mac; it can store null, and check turns that into "" only when
     * update runs afterwards.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * 检查apn设置
     * 查询APN表，读取NAME,MCC,MNC,PROXY字段，
     * 其中PROXY如果不为空，则apnProxy设为true。
     *
     * @param context —Context
     */
    public void setApnInfo(Context context) {

        // The preferred-APN content URI holds the current APN settings row.
        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
        // A nonzero result means the read grant is missing, since PERMISSION_GRANTED is 0; the APN
        // fields are then left as they were.
        if (context.checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {

            return;
        }
        Cursor cur = context.getContentResolver().query(
                uri, null, null, null, null);

        if (cur == null) {
            return;
        }
        // Only the first row is read, and the cursor is closed on both branches so it is released
        // whether or not a row exists.
        if (cur.moveToFirst()) {
            try {
                apnName = cur.getString(cur.getColumnIndex("apn"));
                apnMcc = cur.getString(cur.getColumnIndex("mcc"));
                apnMnc = cur.getString(cur.getColumnIndex("mnc"));
                String proxy = cur.getString(cur.getColumnIndex("proxy"));
                // apnProxy is set to true for a non-blank proxy but never set back to false here,
                // so once true it stays true for the life of the object.
                if (proxy != null && !proxy.trim().equals("")) {
                    apnProxy = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cur.close();
            }
        } else {
            cur.close();
        }
    }


    /**
     * Tries the wlan0, eth0 and virtual wlan0 address files in that order and returns the first
     * one whose first line is non-empty; null when none gives a value.
     */
    private static String getMacAddressBySysFile(Context context) {
        String result = null;

        try {

            String[] paths = new String[]{"/sys/class/net/wlan0/address",
                    "/sys/class/net/eth0/address",
                    "/sys/devices/virtual/net/wlan0/address"};
            for (int i = 0; i < paths.length; i++) {
                result = DeviceInfo.readStringFromFile(paths[i]);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        return null;

    }

    /**
     * Returns the first line of the file, or null if it cannot be opened or read; close errors are
     * swallowed so they never replace the result.
     */
    private static String readStringFromFile(String filePath) {
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(filePath);
            br = new BufferedReader(fr, 1024);

            result = br.readLine();
        } catch (Throwable t) {

            t.printStackTrace();
        } finally {
            try {
                fr.close();
            } catch (Throwable t1) {
            }
            try {
                br.close();
            } catch (Throwable t2) {
            }
        }
        return result;

    }

    /**
     * Stops at the first interface named wlan0 or eth0; if that interface has no hardware address
     * the loop breaks and null is returned, without checking the other name.
     */
    private static String getMacAddressByNetworkInterface(Context context) throws Throwable {
        Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
        while (nis.hasMoreElements()) {
            NetworkInterface ni = nis.nextElement();
            if ("wlan0".equals(ni.getName()) || ("eth0".equals(ni.getName()))) {
                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, for example
                        // bytes 0x0A and 0x1B give "0A:1B:"; the trailing colon is then removed
                        // and the text lowercased to "0a:1b".
                        address.append(String.format("%02X:", b));
                    }

                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString().toLowerCase(Locale.getDefault());
                }
                break;
            }
        }
        return null;

    }

    /**
     * Includes only mid, model, osVer and brand, not the collected identifiers.
     */
    @Override
    public String toString() {
        return "DeviceInfo [mid=" + mid + ", model=" + model + ", osVer=" + osVer + ", brand=" + brand + "]";
    }


    /**
     * From API 29 the method returns null without reading anything. Below that it reads the device
     * id, SIM serial and subscriber id, and stores the non-empty device id and subscriber id under
     * their preference keys.
     */
    public String initImei(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // These assignments can store null; check runs only in the constructor and update, so
            // the fields stay null until update is called.
            this.imei = tm.getDeviceId();
            if (this.imei != null) {
                if (!this.imei.isEmpty()) {
                    SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(), SharedPreferencesUtils.pl_imei, this.imei);
                }
            }
            BFDataLogger.i("imei --->" + this.imei);
            this.simId = tm.getSimSerialNumber();
            this.imsi = tm.getSubscriberId();
            if (this.imsi != null) {
                if (!this.imsi.isEmpty()) {
                    SharedPreferencesUtils.setPLStringToSP(SharedPreferencesUtils.getPLSPName(), SharedPreferencesUtils.pl_imsi, this.imsi);
                }
            }

            this.isEmulator = 0;


        } catch (Exception e) {
            e.printStackTrace();
            BFDataLogger.i("没有权限 ---READ_PHONE_STATE");
        }
        return imei;

    }

    /**
     * Below API 19 the user agent comes from a newly created WebView's settings; from API 19
     * WebSettings.getDefaultUserAgent is used instead. On failure ua keeps its previous value.
     */
    public void setUa(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            try {
                WebView wb = new WebView(context);
                ua = wb.getSettings().getUserAgentString();
                Logger.i("ua1 is " + ua);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ua = WebSettings.getDefaultUserAgent(context);

                Logger.i("ua2 is " + ua);
            } catch (Exception e) {
                e.printStackTrace();


            }
        }
    }

    public void setOaid(Context context, String oaid) {

    }

    public String getUa() {
        return ua;
    }
}
