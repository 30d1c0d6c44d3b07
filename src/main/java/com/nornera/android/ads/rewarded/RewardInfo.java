/*
 * Holds the reward named in an ad response: the item, its amount and the URL to register when it
 * is granted. Each field is bound through a required JsonField annotation and filled by
 * parseFromJSON in the constructor, which declares ConfigException.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.core.private_.ConfigException;
import com.nornera.android.core.private_.JsonModel;

import org.json.JSONObject;

public class RewardInfo extends JsonModel {

    @JsonField(name = "item", required = true)
    private String item;

    @JsonField(name = "amount", required = true)
    private int amount;

    @JsonField(name = "reward_url", required = true)
    private String rewardUrl;

    public RewardInfo(JSONObject jsonObject) throws ConfigException {
        parseFromJSON(jsonObject);
    }

    public String getItem() {
        return item;
    }

    public int getAmount() {
        return amount;
    }

    public String getRewardUrl() {
        return rewardUrl;
    }
}
