package com.renvanex.base.support;

import java.io.IOException;

/**
 * Location slot of DeviceInfo. Nothing fills it, so it packs an empty array.
 */
public class LocationInfo implements DataPackable {

    @Override
    public void messagePack(DataPacker packer) throws IOException {
        // Count 0 and no elements: 4 bytes in all.
        packer.packArray(0);
    }

    @Override
    public int getPackSize() {
        // getPackSize(0) picks the int overload: 4, matching packArray(0).
        return DataPacker.getPackSize(0);
    }
}
