/*
 * Carries the text of a share request (title, content, summary, position, message type) and turns
 * it into a sorted key-value map for reporting through getAttractMap(); MessageReqImage builds on
 * it to add an image.
 */
package com.torbedor.iReader.Platform.Share;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import util.StringUtil;

public class MessageReq {

    public String mMsgType;
    public String mPos;
    public ShareEnum mEnum;
    public String mContent;
    public String mSummary;
    public String mTitle;
    public boolean isHideEdit;
    public String mAttract;
    public String mSpeaker; // 讲述人
    public UIShareCard.ShareContentType mShareType;

    public MessageReq() {
    }

    /**
     * Unlike the no-argument constructor, this one sets isHideEdit to true; mEnum, mAttract,
     * mSpeaker and mShareType stay null.
     */
    public MessageReq(String title, String content, String summary, String pos, String msgType) {
        mPos = pos;
        mMsgType = msgType;
        mContent = content;
        mSummary = summary;
        isHideEdit = true;
        mTitle = title;
    }

    /**
     * Replaces any earlier value; the string is later placed under "attr" unchanged.
     */
    public void add(String attract) {
        mAttract = attract;
    }

    public void setTitle(String t) {
        mTitle = t;
    }

    /**
     * The TreeMap keeps keys in alphabetical order (attr, open_uid, pos, type, user_name, way).
     * Null or empty type and pos become "", a null mEnum becomes "null", and an empty mAttract
     * becomes "{}". Any exception is swallowed and the map filled so far is returned.
     */
    public Map<String, String> getAttractMap(String user_name, String openId) {
        Map<String, String> map = new TreeMap<String, String>();
        try {
            map.put("user_name", user_name);
            map.put("open_uid", openId);
            String type = mMsgType;
            String pos = mPos;
            map.put("type", StringUtil.isEmpty(type) ? "" : type);
            map.put("pos", StringUtil.isEmpty(pos) ? "" : pos);
            map.put("way", String.valueOf(mEnum).toLowerCase());
            if (StringUtil.isEmpty(mAttract)) {
                map.put("attr", new JSONObject().toString());
            } else {
                map.put("attr", mAttract);
            }
        } catch (Exception e) {
        }
        return map;
    }
}
