/*
 * Small working replacement of the crash-report service (com.netease.androidcrashhandler): a file
 * to send with the reports, made from a name and its text.
 */
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    private final String name;
    private final String content;

    public NTAssociatedFile(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
