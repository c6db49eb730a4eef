/*
 * Splits an e-mail settings body on <br> into host, port, sender name, password, security level
 * and receiver, which the getters return after parse succeeds.
 */
package com.tutk.P2PCam264.cgi;

import android.text.TextUtils;

public final class EmailSettings
{
    private String host;
    private String port;
    private int security;
    private String senderPassword;

    public final String getHost() {
		return host;
	}

	private String senderName;
    private String receiver;

    /**
     * Segment 0 is skipped, and segments 1 to 5 must contain hub=, sender_name=, sender_pwd=,
     * sender_security= and receiver, in that order. Too few segments throw and return false;
     * fields assigned before a failure keep their new values.
     */
    public final boolean parse(String body) {
    	boolean ret = true;
    	
        try {
        	String strs[] = body.split("<br>");
        	if (strs[1].contains("hub=") && strs[2].contains("sender_name=") 
            	&& strs[3].contains("sender_pwd=") && strs[4].contains("sender_security=") 
            	&& strs[5].contains("receiver"))
            {
              // hub=mailhost:25 gives host mailhost and port 25. A hub with no colon throws on
              // hubs[1], and anything after a second colon is dropped.
              String hubs[] = strs[1].replace("hub=", "").split(":");
              host = hubs[0];
              port = hubs[1];
              senderName = strs[2].replace("sender_name=", "");
              senderPassword = strs[3].replace("sender_pwd=", "");
              String sSecurity = strs[4].replace("sender_security=", "");

              // An empty value means 0; non-numeric text throws, and parse returns false.
              security = (TextUtils.isEmpty(sSecurity) ? 0 : Integer.parseInt(sSecurity));

              receiver = strs[5].replace("receiver=", "");
            } else {
              ret = false;
            }
        } catch (Exception e) {
          e.printStackTrace();
          ret = false;
        }
        return ret;
      }

    public final String getPort() {
		return port;
	}

	public final String getSenderName() {
		return senderName;
	}

	public final String getSenderPassword() {
		return senderPassword;
	}

	public final String getReceiver() {
		return receiver;
	}

	public final int getSecurity() {
		return security;
	}
}
