/*
 * Plain holder for one voice clip, filled through its setters. VoiceListAdapter reads it for the
 * row's time, its length label, its side and the path it plays.
 */
package com.yw.audio;

/** One voice clip of a device: its id, the address of the sound file, when it was made and how long it lasts. */
public class VoiceRecord {

    private String voiceId;
    private String path;
    private String createTime;
    /**
     * Kept as text. The list shows it with its seconds mark and never parses it.
     */
    private String length;
    private String amrType;
    /**
     * Chooses the row side in VoiceListAdapter: true aligns the bubble to the start and false to
     * the end.
     */
    private boolean sourceFlag;

    public String getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setAmrType(String amrType) {
        this.amrType = amrType;
    }

    /** false for a clip whose Source is "1", true otherwise; the list shows the two kinds on opposite sides. */
    public boolean isSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(boolean sourceFlag) {
        this.sourceFlag = sourceFlag;
    }
}
