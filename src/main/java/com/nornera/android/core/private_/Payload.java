package com.nornera.android.core.private_;

/**
 * Bytes to upload, with their type (1 and 2 are JSON) and an optional subtype.
 */
public class Payload
{
    private final byte[] data;
    private final int type;
    /**
     * Null when the two-argument constructor was used.
     */
    private final Integer subtype;

    public Payload(byte[] data, int type)
    {
        this(data, type, null);
    }

    public Payload(byte[] data, int type, Integer subtype)
    {
        // The array is kept as given, not copied.
        this.data = data;
        this.type = type;
        this.subtype = subtype;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getType()
    {
        return type;
    }

    public Integer getSubtype()
    {
        return subtype;
    }
}
