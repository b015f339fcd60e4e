// Stand-in for the FIDO UAF SDK's AuthenticatorInfo bean: one authenticator offered to the user.
package com.weldera.union.fido.bean.uafclient;

import java.io.Serializable;

public class AuthenticatorInfo implements Serializable {
    private final String aaid, title, icon, description;

    public AuthenticatorInfo(String aaid, String title, String icon, String description) {
        this.aaid = aaid;
        this.title = title;
        this.icon = icon;
        this.description = description;
    }

    public String getAaid() {
        return aaid;
    }

    public String getTitle() {
        return title;
    }

    // "data:image/png;base64,<data>"
    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }
}
