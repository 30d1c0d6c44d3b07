// Stand-in for the Smaato SOMA SDK's ad settings (com.smaato.soma.AdSettings): keeps what it is given.
package com.smaato.soma;

public class AdSettings {
    public int publisherId, adspaceId;
    public AdDimension adDimension;

    public void setPublisherId(int publisherId) { this.publisherId = publisherId; }
    public void setAdspaceId(int adspaceId) { this.adspaceId = adspaceId; }
    public void setAdDimension(AdDimension adDimension) { this.adDimension = adDimension; }
}
