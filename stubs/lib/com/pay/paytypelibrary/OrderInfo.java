// Stand-in for com.pay.paytypelibrary (OrderInfo), which no registry serves; plain stand-in, not rebuilt:
// the order details a cashier would return for the app to finish a payment (all strings).
package com.pay.paytypelibrary;

import java.io.Serializable;

public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tokenId;
    private String tradeNo;
    private String sandTn;
    private String tradeUrl;
    private String wxAppId;
    private String ghOriId;
    private String pathUrl;
    private String miniProgramType;

    public String getTokenId() {
        return tokenId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getSandTn() {
        return sandTn;
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getGhOriId() {
        return ghOriId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }
}
