package com.rentalio.customui.datamodel;

import org.json.JSONArray;

/**
 * One spine item of a CFI index: its idref, its href and its CFI entries.
 */
public class CFIItemVO {

    private String idref;
    private String href;
    private JSONArray content;

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public JSONArray getContent() {
        return content;
    }

    public void setContent(JSONArray content) {
        this.content = content;
    }
}
