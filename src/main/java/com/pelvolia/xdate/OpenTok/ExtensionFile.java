/*
 * Carries profile details (avatar, nickname, birthday, VIP status) and an optional action code as
 * a custom Smack extension element. The setters fill the fields, and toXML writes them as one
 * video-call element with four attributes, adding an action child only when the code is nonzero.
 */
package com.pelvolia.xdate.OpenTok;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ExtensionFile implements ExtensionElement {

    public static final String ELEMENT = "video-call";
    public static final String ELEMENT_NAME_SPE = "video:namespace";

    private String avatar;
    private String nickname;
    private String birthday;
    private String vipStatus;
    /**
     * 0 means no action, and toXML omits the child element for it.
     */
    private int action;

    /**
     * Example: with nickname "A&B" and action 2, the output is <video-call avatar="…"
     * nickname="A&amp;B" …><action>2</action></video-call>.
     */
    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<" + getElementName() + " avatar=\"" + attr(getAvatar())  + "\" nickname=\"" + attr(getNickname())  + "\" birthday=\"" + attr(getBirthday()) + "\" vipStatus=\"" + attr(getVipStatus()) + "\">");

        if(action!=0){
            sb.append("<action>"+action+"</action>");
        }

        sb.append(
                "</" + getElementName() + ">");
        return sb.toString();
    }

    /**
     * Escapes markup characters so attribute values cannot break the quoted XML; String.valueOf
     * turns a null field into the text "null" instead of failing.
     */
    private static String attr(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public String toString() {
        return "ExtensionFile{" +
                "avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", birthday='" + birthday + '\'' +
                ", vipStatus='" + vipStatus + '\'' +
                ", action=" + action +
                '}';
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return ELEMENT_NAME_SPE;
    }

}
