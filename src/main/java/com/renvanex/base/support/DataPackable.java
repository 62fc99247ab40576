package com.renvanex.base.support;

import java.io.IOException;

/**
 * Something that writes itself through a DataPacker and knows how many bytes that takes.
 */
public interface DataPackable {
    /**
     * Must write exactly getPackSize() bytes.
     */
    void messagePack(DataPacker packer) throws IOException;

    /**
     * Must equal the bytes messagePack writes, or callers sizing by it go wrong.
     */
    int getPackSize();
}
