/*
 * Describes a recording as a FileResource that also carries its reference text and a parsed
 * JsonResult. The class is final and refuses cloning.
 */
package com.lanvatia.cube.output;

import java.io.File;

/**
 * 该类为录音文件等文件资源的描述类封装，其目的是为了提供对文件以及其所处目录管理
 */
public final class RecordFile extends FileResource {

    protected String id;
    private String refText;
    private JsonResult jsonResult;

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public JsonResult getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(JsonResult jsonResult) {
        this.jsonResult = jsonResult;
    }

    /**
     * Builds a new File from resDir and resName on each call, so later changes made through either
     * setter show up in the next result.
     */
    public File getRecordFile() {
        return new File(resDir, resName);
    }

    public RecordFile(String resDir, String resName) {
        this(resDir, resName, null);
    }

    public RecordFile(String resDir, String resName, String refText) {
        super(resDir, resName);
        setRefText(refText);
    }

    @Override
    public int delete() {
        return 0;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Always throws, so a copy can only be made by constructing a new RecordFile.
        throw new CloneNotSupportedException();
    }

    @Override
    protected boolean isExist() {
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
