package com.ixridor.sdk.network.app.entities.entities;

import com.ixridor.sdk.network.base.ito.network.NetworkTask;
import com.ixridor.sdk.utils.Utils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The ad contract: {"impression_url":..., "ad":{"type":..., "refresh_interval":...,
 * "tag_data":{"type":..., "src":...}}}. Missing parts stay null, so getSource gives null for an
 * answer without a creative; an answer that is not JSON fails the parser.
 */
public class AdServingEntity implements Serializable {
    public static final NetworkTask.ResponseParser<AdServingEntity> responseParser = new NetworkTask.ResponseParser<AdServingEntity>() {
        @Override
        public AdServingEntity parse(String response) throws Exception {
            JSONObject json = new JSONObject(response);
            JSONObject ad = json.optJSONObject("ad");
            JSONObject tag = ad == null ? null : ad.optJSONObject("tag_data");
            return new AdServingEntity(json.optString("impression_url", null), ad == null ? null
                    : new AdEntity(ad.optString("type", null), ad.optInt("refresh_interval"),
                    tag == null ? null : new TagDataEntity(tag.optString("type", null), tag.optString("src", null))));
        }
    };

    private final String impressionUrl;
    private final AdEntity adEntity;

    public AdServingEntity(String impressionUrl, AdEntity adEntity) {
        this.impressionUrl = impressionUrl;
        this.adEntity = adEntity;
    }

    public AdEntity getAdEntity() {
        return adEntity;
    }

    public static String getSource(AdServingEntity entity) {
        return entity == null || entity.adEntity == null || entity.adEntity.getTagDataEntity() == null ? null
                : entity.adEntity.getTagDataEntity().getSrc();
    }

    public static String getImpressionUrl(AdServingEntity entity) {
        return entity == null ? null : entity.impressionUrl;
    }

    /**
     * The offline content cache file name of this ad's creative.
     */
    public String generateEntityHashName() {
        return Utils.stringToHash(getSource(this));
    }
}
