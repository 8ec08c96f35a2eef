package com.galtenor.assetsonly.base;

/**
 * The HTTP status of a request (-1 when there was no answer) and the body of a 200 answer.
 */
public class HttpResult {
    /**
     * Test this before body; -1 means there was no connection or answer at all.
     */
    public int responseCode;
    public String body;
}
