package com.nornera.android.core.private_;

/**
 * The bytes of a response body, their size, and whether they came from the cache.
 */
public class ResponseBody
{
    private byte[] bytes;
    /**
     * size is kept separately from bytes. setBytes does not change it, so the two can disagree.
     */
    private int size;
    private boolean cached;

    /**
     * Leaves bytes null, size 0 and cached false.
     */
    public ResponseBody()
    {
    }

    public ResponseBody(byte[] bytes, int size, boolean cached)
    {
        this.bytes = bytes;
        this.size = size;
        this.cached = cached;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public int getSize()
    {
        return size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public boolean isCached()
    {
        return cached;
    }
}
