/*
 * Carries a request's result code and body text; CgiHandler treats code 0 as success before
 * parsing the body.
 */
package com.tutk.P2PCam264.cgi;

public final class CgiResponse
{
    private int code;
    private String body;
    
	public final int getCode() {
		return code;
	}

	public final void setCode(int code) {
		this.code = code;
	}
	
	public final void setBody(String bodyMsg) {
		body = bodyMsg;
	}

	public final String getBody() {
		return body;
	}
	
}
