package com.tutk.P2PCam264.cgi;

public final class WifiNetwork {
    public WifiNetwork(String ssid, String enctype) {
        this.ssid = ssid;
        
        // encryption type
        if (enctype.equalsIgnoreCase("None")) { // none
            this.securityType = 0;
        }
        else if (enctype.equals("WPA")) { // WPA
            this.securityType = 2;
        }
        else if (enctype.contains("WPA2-PSK")) { // WPA2-PSK
            this.securityType = 3;
        }
        else if (enctype.equalsIgnoreCase("WEP")) { // WEP
            this.securityType = 4;
        }
    }
    
    public String getSsid() {
        return ssid;
    }
    
    public int getSecurityType() {
        return securityType;
    }
    
    private String ssid;
    
    /**
     * Encryption type:<br>
     * <table border=1>
     * <tr>
     * <td>0</td>
     * <td>None</td>
     * </tr>
     * <tr>
     * <td>2</td>
     * <td>WPA</td>
     * </tr>
     * <tr>
     * <td>3</td>
     * <td>WPA2-PSK</td>
     * </tr>
     * <tr>
     * <td>4</td>
     * <td>WEP</td>
     * </tr>
     * </table>
     */
    private int securityType;
}
