/*
 * Holds one audio item: its id, name, text and remote audio link, plus the category it belongs to,
 * a local file location and an active flag. Gson fills the annotated fields from JSON keys, and
 * the constructor lets code build an item directly. After creation only the local location and the
 * active flag can change.
 */
package com.Velvanor.Deutsch.Deutschlernenhorenkostenlos.Model;

import com.google.gson.annotations.SerializedName;

public class AudioModel {

    @SerializedName("AudioId")
    private int AudioId;
    @SerializedName("name")
    private String name;
    @SerializedName("text")
    private String text;
    @SerializedName("audioLink")
    private String audioLink;
    /**
     * Has no SerializedName, so Gson matches it by its field name.
     */
    private int catId;

    private String localUrl;
    private int isActive;

    public AudioModel() {
    }

    /**
     * The fifth argument, url, goes into localUrl, and catId comes last, after isActive; the order
     * differs from the field order above.
     */
    public AudioModel(int audioId, String name, String text, String audioLink, String url, int isActive, int catId) {
        AudioId = audioId;
        this.name = name;
        this.text = text;
        this.audioLink = audioLink;
        this.isActive = isActive;
        this.localUrl = url;
        this.catId = catId;
    }

    public int getCatId() {
        return catId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getAudioId() {
        return AudioId;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
