/*
 * Describes a synthesized audio file as a FileResource that also carries the reference text it was
 * produced from.
 */
package com.lanvatia.cube.output;

/**
 * 该类为录音文件等文件资源的描述类封装，其目的是为了提供对文件以及其所处目录管理
 */
public class SyntheFile extends FileResource {

    private String refText;

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public SyntheFile(String resDir, String resName) {
        // Delegates with a null reference text, which can be set later through setRefText.
        this(resDir, resName, null);
    }

    public SyntheFile(String resDir, String resName, String refText) {
        super(resDir, resName);
        setRefText(refText);
    }

    @Override
    protected int delete() {
        return 0;
    }

    @Override
    protected boolean isExist() {
        return false;
    }
}
